package com.drarilor.mobile.firefly.album.activity.a12;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.a12.connect.lib.AntsSportsCameraSocketConnection;
import com.drarilor.mobile.firefly.newprogram.NewPreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.preview.activity.ntk.DialogActivity;
import com.drarilor.mobile.firefly.setting.activity.ntk.SettingEntity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.Util;

import com.lib.Wheel.AbstractWheel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.AmbaCamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone on the Amba camera's Wi-Fi: the stand-in, and the session ConnectActivity opens on it. */
public final class AmbaPhone {

    /** The stand-in of the running test, stopped by close() even when connect() failed. */
    private static AmbaCamera camera;

    private AmbaPhone() {
    }

    /** Starts the stand-in, joins its Wi-Fi and taps button_home; returns once the preview is started. */
    public static AmbaCamera connect(String hwVersion) throws Exception {
        camera = AmbaCamera.start(AppConstant.A12_IP, hwVersion);
        // The phone's folders are fixed when Util loads, so they outlive a test: no copies of the card from before.
        for (String path : camera.card.keySet()) {
            String name = path.substring(path.indexOf('/') + 1);
            new File(Util.local_photo_path, name).delete();
            new File(MyApplication.thumbnail_path, name).delete();
        }
        new File(Util.firmwarePath8SE).delete();
        Phone.joinWifi("\"" + hwVersion + "\"", AppConstant.A12_IP);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.button_home).performClick();
        Phone.waitFor("the preview", 15000, () -> {
            Intent next = shadowOf(connect).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals((hwVersion.startsWith("Firefly_X")
                    ? NewPreviewAmbaActivity.class : PreviewAmbaActivity.class).getName());
        });
        return camera;
    }

    /** What the preview does before it opens the album or the settings: asks the card's free space. */
    public static void askSpace() {
        new AmbaCommandHelper().sendGetSpace("free");
        Phone.waitFor("the card's space", 5000, () -> PreviewAmbaActivity.isOk && NewPreviewAmbaActivity.isOk);
    }

    /** Index of the settings row with this key, or -1. */
    public static int row(ListView list, String key) {
        try {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((SettingEntity) list.getAdapter().getItem(i)).getName().equals(key)) {
                    return i;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // the reply thread is rebuilding the rows
        }
        return -1;
    }

    /** The value a settings row shows. */
    public static String shown(ListView list, String key) {
        try {
            View row = list.getAdapter().getView(row(list, key), null, list);
            return ((TextView) row.findViewById(R.id.setting_result)).getText().toString();
        } catch (IndexOutOfBoundsException e) {
            return null; // as in row()
        }
    }

    public static void tap(ListView list, String key) {
        int i = row(list, key);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Drags the option wheel by a number of items (positive: later items) and lets it settle. */
    public static void drag(AbstractWheel wheel, int items) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, step = wheel.getHeight() / 5f * items / 4f;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y - 4 * step, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 4 * step, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Waits for the option wheel the screen opens, moves it by a number of items, confirms and hands back the result. */
    public static void chooseOnWheel(Activity screen, int items) {
        ShadowActivity.IntentForResult[] wheel = new ShadowActivity.IntentForResult[1];
        Phone.waitFor("the wheel", 5000, () -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getClassName().equals(DialogActivity.class.getName())) {
                wheel[0] = next;
            }
            return wheel[0] != null;
        });
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, wheel[0].intent).setup().get();
        drag((AbstractWheel) dialog.findViewById(R.id.wheel_view), items);
        dialog.findViewById(R.id.wheel_confim).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(screen).receiveResult(wheel[0].intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** Ends the session and the stand-in, and clears what the screens keep in statics. */
    public static void close() {
        AntsSportsCameraSocketConnection.getInstance().stop();
        if (camera != null) {
            camera.stop();
            camera = null;
        }
        PreviewAmbaActivity.isOk = false;
        NewPreviewAmbaActivity.isOk = false;
        ImagePagerTextFragment.isDelete = false;
        PLVideoViewAmbaActivity.isDelete = false;
        AlbumActivity.pbMode = AlbumActivity.MODE_PLAYBACK;
    }
}
