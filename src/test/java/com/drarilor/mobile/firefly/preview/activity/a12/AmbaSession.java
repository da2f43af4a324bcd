/*
 * Gives tests one path from the connect screen to a running preview and back to a clean state.
 * tapConnect grants permissions, joins the camera's network and presses button_home. connect waits
 * for the screen ConnectActivity starts and builds it from that same Intent. The other helpers
 * work the preview's wheel, popups and loading overlay through Phone.waitFor, and reset clears
 * static state between tests.
 */
package com.drarilor.mobile.firefly.preview.activity.a12;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AntsSportsCameraSocketConnection;
import com.drarilor.mobile.firefly.newprogram.NewPreviewAmbaActivity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.lib.Wheel.AbstractWheel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The phone's side of an Ambarella session in tests: connect from button_home, use the preview's controls, clean up. */
public final class AmbaSession {

    private AmbaSession() {
    }

    /** Joins the camera's Wi-Fi, taps button_home and opens the screen the app starts. */
    public static ActivityController<ConnectActivity> tapConnect() throws Exception {
        // The permissions are granted before ConnectActivity is built, so they already hold when
        // it resumes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The SSID is passed in double quotes, the form in which Android reports SSIDs.
        Phone.joinWifi("\"Firefly_A12\"", AppConstant.A12_IP);
        ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.button_home).performClick();
        return connect;
    }

    public static <T extends Activity> ActivityController<T> connect(Class<T> screen) throws Exception {
        ConnectActivity connect = tapConnect().get();
        Phone.waitFor("the preview to start", 10000, () -> shadowOf(connect).peekNextStartedActivity() != null);
        Intent next = shadowOf(connect).getNextStartedActivity();
        // Fails if ConnectActivity started a different screen than the one asked for. Building
        // from the same Intent keeps its extras.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Drags the mode wheel by the given number of items (positive: towards later items) and lets it settle. */
    public static void drag(AbstractWheel wheel, int items) {
        // Four moves of one step each move the finger a third of the wheel's width per item. For
        // example, a 300 px wheel with items 1 gives a step of 25 and ends 100 px left of centre.
        float step = wheel.getWidth() / 3f * items / 4f;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        // A last move at the same point 1.9 s later leaves no recent motion before the finger
        // lifts.
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x - 4 * step, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x - 4 * step, y, 0));
        idle(1000);
    }

    /** Waits for the loading overlay to come up and go again: the preview reopening after the camera's reply. */
    public static void waitReopened(View loading) {
        boolean[] seen = {false};
        Phone.waitFor("the preview reopened", 8000,
                () -> (seen[0] |= loading.getVisibility() == View.VISIBLE) && loading.getVisibility() == View.GONE);
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The extra second of timeout keeps the wait from failing before the clock reaches end.
        Phone.waitFor("time to pass", millis + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** The option list of the latest popup window. */
    @SuppressWarnings("unchecked")
    public static ListView popupList() {
        List<View> roots;
        try {
            // WindowManagerGlobal keeps each added window's root view in its private mViews list,
            // which has no public getter.
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            roots = (List<View>) views.get(WindowManagerGlobal.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Scans newest first, so an older popup that is still attached is returned only when no
        // newer window has a set_list. The result is null when none is open.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View list = roots.get(i).findViewById(R.id.set_list);
            if (list != null) {
                return (ListView) list;
            }
        }
        return null;
    }

    public static void pick(ListView list, int position) {
        // Builds a row view from the adapter and calls performItemClick, which runs the list's
        // item click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Closes the command connection and clears the screens' static capture state. */
    public static void reset() throws Exception {
        AntsSportsCameraSocketConnection.getInstance().stop();
        AppConstant.start_photo = false;
        AppConstant.stop_photo = false;
        // Both screens must declare all six names as static booleans. getDeclaredField throws for
        // a missing one, and setBoolean with a null target needs a static field.
        for (Class<?> c : new Class<?>[]{PreviewAmbaActivity.class, NewPreviewAmbaActivity.class}) {
            for (String name : new String[]{"isRecord", "isPhoto", "isRecording", "isRec", "isCancelSelf", "isOk"}) {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.setBoolean(null, false);
            }
        }
    }
}
