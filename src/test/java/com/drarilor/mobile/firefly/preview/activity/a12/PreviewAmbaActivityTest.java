/*
 * Drives PreviewAmbaActivity against an AmbaCamera started at A12_IP before each test. It covers
 * connecting, mode changes, capture in several modes, the popups, the image parameter bar, leaving
 * the camera, and the failure and refusal paths. Tests change camera.settings or timing fields
 * before open() where the screen must find them while connecting. They then act on views and poll
 * camera.received, camera.settings and camera.card through Phone.waitFor. tearDown destroys any
 * opened screen, then AmbaSession.reset closes the connection and clears static flags, and the
 * camera is stopped.
 */
package com.drarilor.mobile.firefly.preview.activity.a12;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.lib.Wheel.AbstractWheel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AmbaCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewAmbaActivityTest {
    private AmbaCamera camera;
    /**
     * Set by open(), so it holds only the latest screen when a test opens several, and stays null
     * when a test never opens one.
     */
    private ActivityController<PreviewAmbaActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Started without a model name. The first test expects productModel FireFly8SE and version
        // 1.0.5 to be stored.
        camera = AmbaCamera.start(AppConstant.A12_IP);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AmbaSession.reset();
        camera.stop();
    }

    private PreviewAmbaActivity open() throws Exception {
        screen = AmbaSession.connect(PreviewAmbaActivity.class);
        final PreviewAmbaActivity a = screen.get();
        Phone.waitFor("live view", 5000, a::isPlaying);
        // With camera.noCard the wait ends on any sent message containing "msg_id":5. Otherwise it
        // ends on the static isOk flag, which reset clears.
        Phone.waitFor("the card's answer", 5000, () -> camera.noCard ? sent("\"msg_id\":5") > 0 : PreviewAmbaActivity.isOk);
        return a;
    }

    /**
     * Presses the shutter, then runs the main looper for 800 ms before the test goes on.
     */
    private void shutter(PreviewAmbaActivity a) {
        a.findViewById(R.id.start).performClick();
        AmbaSession.idle(800);
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private static void tap(android.support.v7.widget.RecyclerView bar, int position) {
        // findViewHolderForAdapterPosition returns null until that position is laid out, so the
        // tap waits for it first.
        Phone.waitFor("the bar's item", 3000, () -> bar.findViewHolderForAdapterPosition(position) != null);
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A substring count, so "\"msg_id\":9" also counts ids such as 91, and "\"msg_id\":5" counts
     * 513.
     */
    private int sent(String part) {
        int n = 0;
        for (String r : camera.received) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void connectOpensPreviewWithLiveView() throws Exception {
        PreviewAmbaActivity a = open();
        // The first three messages must be msg_id 257, then camera_clock, then msg_id 3. Because
        // they are read by index, any message sent earlier breaks the check.
        assertTrue(camera.received.get(0).contains("\"msg_id\":257"));
        assertTrue(camera.received.get(1).contains("\"type\":\"camera_clock\""));
        assertTrue(camera.received.get(2).contains("\"msg_id\":3"));
        assertEquals(a.getString(R.string.mode_photo), text(R.id.current_modle));
        // The label keeps a trailing space after the size, as "8M " does later for the value "8M
        // (16:9)".
        assertEquals("12M ", text(R.id.video_resolution_text));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels * 9 / 16, // the 4:3 size set the live view's box
                a.findViewById(R.id.video_root).getLayoutParams().height);
        // The free-space label fills in after the screen opens, so it is waited for.
        Phone.waitFor("free space", 3000, () -> "29.6G".equals(text(R.id.sd_card)));
        SharedPreferences prefs = a.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
        assertEquals("FireFly8SE", prefs.getString("productModel", ""));
        assertEquals("1.0.5", prefs.getString("version", ""));
    }

    @Test
    public void modeNotifiedAfterHeartbeatsShows() throws Exception {
        // 200 ms heartbeats let the test see one answered well inside the 10 s wait.
        camera.heartbeatMillis = 200;
        PreviewAmbaActivity a = open();
        // Counted after open, so the wait needs a reply sent once the preview is up.
        int answered = sent("\"msg_id\":1793");
        Phone.waitFor("a heartbeat answered", 10000, () -> sent("\"msg_id\":1793") > answered);
        // The setting changes before the notice, so anything the screen reads back agrees with it.
        camera.settings.put("camera_mode", "normal_record");
        camera.notify("normal_record");
        Phone.waitFor("video mode", 10000, () -> a.getString(R.string.mode_video).equals(text(R.id.current_modle)));
    }

    @Test
    public void photoIsTakenAndPreviewReturns() throws Exception {
        PreviewAmbaActivity a = open();
        int files = camera.card.size();
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the photo", 5000, () -> camera.card.size() == files + 1);
        Phone.waitFor("the preview back", 5000, () -> a.findViewById(R.id.video_loading).getVisibility() == View.GONE);
        // One photo must send msg_id 769 once and add one entry to ConnectActivity.upMsgC's
        // operation list.
        assertTrue(sent("\"msg_id\":769") == 1);
        assertEquals(1, ConnectActivity.upMsgC.getUpOperationC().size());
    }

    @Test
    public void recordingShowsItsTimeAndStops() throws Exception {
        PreviewAmbaActivity a = open();
        // This screen needs four wheel items to reach video, where NewPreviewAmbaActivity needs
        // one.
        AmbaSession.drag((AbstractWheel) a.findViewById(R.id.HorizontalView), 4);
        Phone.waitFor("video mode", 5000, () -> "normal_record".equals(camera.settings.get("camera_mode")));
        // 3725 s is 1 h 2 min 5 s, so the display should start with 01:02:0.
        camera.recordSecondsAdd = 3725;
        AmbaSession.waitReopened(a.findViewById(R.id.video_loading));
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the record time", 5000, () -> text(R.id.record_time).startsWith("01:02:0"));
        int files = camera.card.size();
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the recording stopped", 5000, () -> camera.card.size() == files + 1);
        // Once recording stops, the record time is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.record_time).getVisibility());
    }

    @Test
    public void burstTimelapseAndLongExposureCapture() throws Exception {
        // Burst mode must write three files for one shutter press.
        camera.settings.put("camera_mode", "burst_capture");
        PreviewAmbaActivity a = open();
        int files = camera.card.size();
        shutter(a);
        Phone.waitFor("three photos", 5000, () -> camera.card.size() == files + 3);
        // Destroying and resetting here lets open() connect again in the next mode. tearDown
        // handles the last screen.
        screen.pause().stop().destroy();
        AmbaSession.reset();

        camera.settings.put("camera_mode", "timelapse_photo");
        a = open();
        shutter(a);
        // After the first press the overlay counts the interval down from 5. Reaching 4 shows that
        // it ticks.
        Phone.waitFor("the interval countdown", 3000, () -> "5".equals(text(R.id.video_loading_text)));
        Phone.waitFor("the next tick", 5000, () -> "4".equals(text(R.id.video_loading_text)));
        // Counted before the second press, which stops the series and must send msg_id 769 exactly
        // once more.
        int shots = sent("\"msg_id\":769");
        shutter(a);
        Phone.waitFor("the series stopped", 5000, () -> sent("\"msg_id\":769") == shots + 1);
        // a is reassigned later, so the lambda needs this effectively final copy.
        final PreviewAmbaActivity lapse = a;
        Phone.waitFor("the preview back", 5000, () -> lapse.findViewById(R.id.video_loading).getVisibility() == View.GONE);
        screen.pause().stop().destroy();
        AmbaSession.reset();

        camera.settings.put("camera_mode", "long_exposure");
        camera.settings.put("long_exposure", "2s");
        // The photo takes 2500 ms, longer than the 2 s exposure, while the overlay counts down
        // from 2.
        camera.photoMillis = 2500;
        a = open();
        int before = camera.card.size();
        shutter(a);
        Phone.waitFor("the exposure countdown", 3000, () -> "2".equals(text(R.id.video_loading_text)));
        Phone.waitFor("the long exposure", 5000, () -> camera.card.size() == before + 1);
    }

    @Test
    public void resolutionAndTimerPopupsSetTheCamera() throws Exception {
        PreviewAmbaActivity a = open();
        a.findViewById(R.id.video_resolution_text).performClick();
        Phone.waitFor("the resolution list", 3000, () -> AmbaSession.popupList() != null);
        // Position 1 must set "8M (16:9)", show "8M " and send msg_id 259 once. msg_id 260 must
        // also go out once.
        AmbaSession.pick(AmbaSession.popupList(), 1);
        Phone.waitFor("the new size", 3000, () -> "8M ".equals(text(R.id.video_resolution_text)) && sent("\"msg_id\":259") == 1);
        assertEquals("8M (16:9)", camera.settings.get("photo_size"));
        assertEquals(1, sent("\"msg_id\":260"));

        a.findViewById(R.id.delay_text).performClick();
        // Four entries tell the timer list apart from the still-attached resolution list, since
        // popupList returns the newest set_list window.
        Phone.waitFor("the timer list", 3000, () -> AmbaSession.popupList() != null
                && AmbaSession.popupList().getAdapter().getCount() == 4);
        // Position 2 of the timer list must set photo_selftimer to 5s and put 5 in the delay
        // label.
        AmbaSession.pick(AmbaSession.popupList(), 2);
        Phone.waitFor("the self timer", 3000, () -> "5s".equals(camera.settings.get("photo_selftimer")));
        Phone.waitFor("the label", 3000, () -> text(R.id.delay_text).contains("5"));
    }

    @Test
    public void imageParameterBarSetsIsoAndEv() throws Exception {
        PreviewAmbaActivity a = open();
        android.support.v7.widget.RecyclerView bar = a.findViewById(R.id.horizon_listview_menus);
        // Item 1 opens the ISO choices, after which the bar holds seven items. Item 2 then selects
        // ISO 200, confirmed by the set_ok toast.
        tap(bar, 1);
        Phone.waitFor("the ISO options", 3000, () -> bar.getAdapter().getItemCount() == 7);
        tap(bar, 2);
        Phone.waitFor("ISO 200", 3000, () -> "200".equals(camera.settings.get("photo_iso")));
        Phone.waitFor("the confirmation", 3000, () -> a.getString(R.string.set_ok).equals(ShadowToast.getTextOfLatestToast()));

        // item_ll is pressed before item 0 is tapped to bring up the EV bar.
        a.findViewById(R.id.item_ll).performClick();
        tap(bar, 0);
        android.widget.SeekBar ev = a.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ev_rl).getVisibility());
        // The EV bar opens at progress 50, which the camera stores as 0.0.
        assertEquals(50, ev.getProgress());
        // setProgress never calls onStopTrackingTouch, so the test invokes the listener. A send
        // happens even when the value is unchanged.
        shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
        Phone.waitFor("EV sent", 3000, () -> sent("\"photo_ev\"") == 1);
        assertEquals("0.0", camera.settings.get("photo_ev"));
        // Progress 83 must become +1.3, both on the camera and on the ev_seekbar label.
        ev.setProgress(83);
        shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
        Phone.waitFor("EV +1.3", 3000, () -> "+1.3".equals(camera.settings.get("photo_ev")));
        Phone.waitFor("its label", 3000, () -> "+1.3".equals(text(R.id.ev_seekbar)));
    }

    @Test
    public void rotateAndPowerOff() throws Exception {
        PreviewAmbaActivity a = open();
        // Pressing iv_modle must request landscape orientation.
        a.findViewById(R.id.iv_modle).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.power_off).performClick();
        // The latest dialog is the power-off confirmation. Its positive button must power the
        // camera off and move to UploadActivity.
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor("power off", 3000, () -> camera.poweredOff);
        Phone.waitFor("the upload screen", 3000, () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(com.drarilor.mobile.firefly.start.UploadActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Phone.waitFor("258", 3000, () -> sent("\"msg_id\":258") == 1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backLeavesTheCamera() throws Exception {
        PreviewAmbaActivity a = open();
        // Back must start UploadActivity, send msg_id 258 once and finish the screen.
        a.findViewById(R.id.title_back).performClick();
        assertEquals(com.drarilor.mobile.firefly.start.UploadActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Phone.waitFor("258", 3000, () -> sent("\"msg_id\":258") == 1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void silentCameraEndsInTheFailureDialog() throws Exception {
        // With the camera stopped before connecting, ConnectActivity must end in the connect_fail
        // dialog within 15 s.
        camera.stop();
        ActivityController<ConnectActivity> connect = AmbaSession.tapConnect();
        Phone.waitFor("the failure dialog", 15000, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getContext().getString(R.string.connect_fail), shadowOf(d).getTitle().toString());
        assertEquals(d.getContext().getString(R.string.recon_hint), shadowOf(d).getMessage().toString());
        // cameraType must still read 9 after the failure.
        assertEquals(9, ConnectActivity.cameraType);
        // screen was never set in this test, so the test destroys the connect screen itself.
        connect.pause().stop().destroy();
    }

    @Test
    public void firmwareOfferOpensTheUpdate() throws Exception {
        // A 1024-byte firmware file and a stored FWVersion of U1.0.6 are set before open, so the
        // update offer is the latest dialog once the screen is up.
        java.io.File fw = new java.io.File(com.drarilor.mobile.firefly.util.Util.firmwarePath8SE);
        fw.getParentFile().mkdirs();
        java.nio.file.Files.write(fw.toPath(), new byte[1024]);
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("checkUpdate", Context.MODE_PRIVATE)
                .edit().putString("FWVersion", "U1.0.6").commit();
        PreviewAmbaActivity a = open();
        android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.update_now).performClick();
        assertEquals(com.drarilor.mobile.firefly.start.FirmwareUpdateActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Deleted after the check, so later tests start without the file.
        fw.delete();
    }

    @Test
    public void refusesWithoutCardAndTimelapseAbove30P() throws Exception {
        camera.settings.put("camera_mode", "timelapse_video");
        camera.settings.put("video_resolution", "1920x1080 60P 16:9");
        // No card, plus a 60P resolution in timelapse video mode. The shutter must be refused with
        // no_sdcard and the timer with timelapse_limit.
        camera.noCard = true;
        PreviewAmbaActivity a = open();
        a.findViewById(R.id.start).performClick();
        Phone.waitFor("the refusal", 5000, () -> a.getString(R.string.no_sdcard).equals(ShadowToast.getTextOfLatestToast()));
        // With no card the space label reads 00H00M.
        assertEquals("00H00M", text(R.id.sd_card));
        a.findViewById(R.id.delay_text).performClick();
        // Checked without a wait, so the toast has to appear during the click itself.
        assertEquals(a.getString(R.string.timelapse_limit), ShadowToast.getTextOfLatestToast());
        AmbaSession.idle(1000);
        // After a second of looper time neither msg_id 9 nor 513 may have been sent. The substring
        // count also catches ids that begin with these digits.
        assertEquals(0, sent("\"msg_id\":9") + sent("\"msg_id\":513"));
    }

    @Test
    public void missingModeOrStateLeavesTheScreen() throws Exception {
        // Without camera_mode the preview is still started, but it must finish itself.
        camera.settings.remove("camera_mode");
        ConnectActivity connect = AmbaSession.tapConnect().get();
        Phone.waitFor("the preview to start", 10000, () -> shadowOf(connect).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(connect).getNextStartedActivity();
        // Only create() runs on each built screen, so isFinishing shows that it gave up before
        // start.
        assertTrue(org.robolectric.Robolectric.buildActivity(PreviewAmbaActivity.class, next).create().get().isFinishing());
        ConnectActivity.setInfo = null; // as when the process is restored
        assertTrue(org.robolectric.Robolectric.buildActivity(PreviewAmbaActivity.class, next).create().get().isFinishing());
    }
}
