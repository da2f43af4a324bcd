/*
 * Drives NewPreviewAmbaActivity against an AmbaCamera started at A12_IP before each test, and
 * checks both the screen and what the camera records. Each test reaches the screen through open(),
 * which calls AmbaSession.connect and then waits for live view and for the card answer. The test
 * then acts on views and polls camera.settings, camera.card and camera.received with
 * Phone.waitFor. tearDown destroys any opened screen, then calls AmbaSession.reset and stops the
 * camera.
 */
package com.drarilor.mobile.firefly.newprogram;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.a12.AmbaSession;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.FirmwareUpdateActivity;
import com.drarilor.mobile.firefly.start.UploadActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.Util;
import com.lib.Wheel.AbstractWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.AmbaCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPreviewAmbaActivityTest {
    private AmbaCamera camera;
    /**
     * Set by open(), and null in tests that never call it, which is why tearDown checks it before
     * destroying.
     */
    private ActivityController<NewPreviewAmbaActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The camera is started with the model Firefly_X_V1, and the first test expects the screen
        // to store productModel as Firefly_X.
        camera = AmbaCamera.start(AppConstant.A12_IP, "Firefly_X_V1");
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AmbaSession.reset();
        camera.stop();
    }

    private NewPreviewAmbaActivity open() throws Exception {
        screen = AmbaSession.connect(NewPreviewAmbaActivity.class);
        NewPreviewAmbaActivity a = screen.get();
        Phone.waitFor("live view", 5000, a::isPlaying);
        // With camera.noCard the wait ends once a message containing "msg_id":5 has been sent.
        // Otherwise it waits for the static isOk flag, which AmbaSession.reset clears after each
        // test.
        Phone.waitFor("the card's answer", 5000, () -> camera.noCard ? sent("\"msg_id\":5") > 0 : NewPreviewAmbaActivity.isOk);
        return a;
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Counts received messages that contain the fragment as a substring, so "\"msg_id\":5" also
     * counts ids such as 513. Pass a fuller fragment when ids share a prefix.
     */
    private int sent(String part) {
        int n = 0;
        for (String r : camera.received) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fireflyXOpensNewPreviewAndRecordsInVideoMode() throws Exception {
        NewPreviewAmbaActivity a = open();
        Context prefs = a;
        assertEquals("Firefly_X", prefs.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE).getString("productModel", ""));
        // On this screen one wheel item reaches video. camera_mode must become normal_record after
        // exactly one Switch_mode message.
        AmbaSession.drag((AbstractWheel) a.findViewById(R.id.HorizontalView), 1);
        Phone.waitFor("video mode", 5000, () -> "normal_record".equals(camera.settings.get("camera_mode")));
        assertEquals(1, sent("\"type\":\"Switch_mode\""));
        assertEquals(a.getString(R.string.mode_video), text(R.id.current_modle));
        // Switching mode reopens the preview, so the shutter is pressed only after the loading
        // overlay has come and gone.
        AmbaSession.waitReopened(a.findViewById(R.id.video_loading));
        // 65 s is 00:01:05, so the display should start with 00:01:0. Matching only the prefix
        // leaves up to four more seconds of slack.
        camera.recordSecondsAdd = 65;
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the record time", 5000, () -> text(R.id.record_time).startsWith("00:01:0"));
        // The count is taken while recording, so the second press must add exactly one file as it
        // stops.
        int files = camera.card.size();
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the recording stopped", 5000, () -> camera.card.size() == files + 1);
    }

    @Test
    public void photoEvAndPowerOff() throws Exception {
        NewPreviewAmbaActivity a = open();
        int files = camera.card.size();
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the photo", 5000, () -> camera.card.size() == files + 1);
        // The overlay has to be gone, meaning the preview is back, before the parameter bar is
        // used.
        Phone.waitFor("the preview back", 5000, () -> a.findViewById(R.id.video_loading).getVisibility() == View.GONE);

        android.support.v7.widget.RecyclerView bar = a.findViewById(R.id.horizon_listview_menus);
        // A RecyclerView has no holder for a position until it has laid it out, so the test waits
        // for position 0, the item that shows the EV bar.
        Phone.waitFor("the bar", 3000, () -> bar.findViewHolderForAdapterPosition(0) != null);
        bar.findViewHolderForAdapterPosition(0).itemView.performClick();
        SeekBar ev = a.findViewById(R.id.progressBar);
        // setProgress never calls onStopTrackingTouch, so the test calls the listener itself.
        // Progress 58 must send +0.3.
        ev.setProgress(58);
        shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
        Phone.waitFor("EV +0.3", 3000, () -> "+0.3".equals(camera.settings.get("photo_ev")));
        assertEquals(1, sent("\"type\":\"EV_Value\""));

        a.findViewById(R.id.power_off).performClick();
        // Power off asks for confirmation first, and the positive button must lead to the camera
        // powering off and to UploadActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor("power off", 3000, () -> camera.poweredOff);
        Phone.waitFor("the upload screen", 3000, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(UploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Exactly one message with msg_id 258 must go out on the way out. The back button test
        // expects the same.
        Phone.waitFor("258", 3000, () -> sent("\"msg_id\":258") == 1);
    }

    @Test
    public void resolutionAndTimerPopupsSetTheCamera() throws Exception {
        NewPreviewAmbaActivity a = open();
        a.findViewById(R.id.video_resolution_text).performClick();
        Phone.waitFor("the resolution list", 3000, () -> AmbaSession.popupList() != null);
        // Position 2 of the resolution list must set photo_size to "5M ( 4:3)" and show "5M " with
        // its trailing space.
        AmbaSession.pick(AmbaSession.popupList(), 2);
        Phone.waitFor("the new size", 3000, () -> "5M ".equals(text(R.id.video_resolution_text)));
        assertEquals("5M ( 4:3)", camera.settings.get("photo_size"));
        // On a 320 px wide screen the expected height is 320 * 9 / 16 = 180. Integer division
        // rounds down.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels * 9 / 16, // the 4:3 size set the live view's box
                a.findViewById(R.id.video_root).getLayoutParams().height);
        a.findViewById(R.id.delay_text).performClick();
        // Waiting for four entries tells the timer list apart from the resolution list, because
        // popupList returns the newest window that holds a set_list.
        Phone.waitFor("the timer list", 3000, () -> AmbaSession.popupList() != null
                && AmbaSession.popupList().getAdapter().getCount() == 4);
        // Position 3 of the four timer entries must set photo_selftimer to 10s.
        AmbaSession.pick(AmbaSession.popupList(), 3);
        Phone.waitFor("the self timer", 3000, () -> "10s".equals(camera.settings.get("photo_selftimer")));
    }

    @Test
    public void firmwareOfferAndBack() throws Exception {
        // A 1024-byte file at firmwarePathX and a stored FWVersion of X1.0.6 are set before open,
        // so the update dialog is the latest dialog once the screen is up.
        File fw = new File(Util.firmwarePathX);
        fw.getParentFile().mkdirs();
        Files.write(fw.toPath(), new byte[1024]);
        RuntimeEnvironment.getApplication().getSharedPreferences("checkUpdate", Context.MODE_PRIVATE)
                .edit().putString("FWVersion", "X1.0.6").commit();
        NewPreviewAmbaActivity a = open();
        // The dialog is used only after the free-space label has filled in.
        Phone.waitFor("free space", 3000, () -> !text(R.id.sd_card).isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.update_now).performClick();
        assertEquals(FirmwareUpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Deleted before leaving so the file is not present for later tests.
        fw.delete();
        // Back must start UploadActivity, send msg_id 258 once and finish the screen.
        a.findViewById(R.id.title_back).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Phone.waitFor("258", 3000, () -> sent("\"msg_id\":258") == 1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingModeOrStateLeavesTheScreen() throws Exception {
        // Without camera_mode, the connect screen still starts the preview, but the preview must
        // finish itself.
        camera.settings.remove("camera_mode");
        ConnectActivity connect = AmbaSession.tapConnect().get();
        Phone.waitFor("the preview to start", 10000, () -> shadowOf(connect).peekNextStartedActivity() != null);
        Intent next = shadowOf(connect).getNextStartedActivity();
        // Only create() runs, so isFinishing shows that the screen gave up before start.
        assertTrue(Robolectric.buildActivity(NewPreviewAmbaActivity.class, next).create().get().isFinishing());
        ConnectActivity.setInfo = null; // as when the process is restored
        assertTrue(Robolectric.buildActivity(NewPreviewAmbaActivity.class, next).create().get().isFinishing());
    }
}
