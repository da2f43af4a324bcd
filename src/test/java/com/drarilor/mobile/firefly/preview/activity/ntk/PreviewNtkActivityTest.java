/*
 * Drives the NTK preview screens under Robolectric against an NtkCamera started before each test
 * at Util.getDeciceIP(), with the HotspotOff shadow on every test. connect(ssid) joins the
 * camera's Wi-Fi and returns the intent ConnectActivity starts. open() builds the class that
 * intent names, which is PreviewNtkNewActivity for the Firefly8 SSID, and ready() waits for the
 * live view and its labels. Tests assert on the camera's ordered command log, its settings, card,
 * mode and recording flag. Teardown destroys the screens, then waits for the log to go quiet
 * before stopping the camera.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.ntk.AlbumNtkActivity;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.setting.activity.ntk.SettingNtkActivity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.start.UploadActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.MstarCamera;
import standin.NtkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewNtkActivityTest.HotspotOff.class)
public class PreviewNtkActivityTest {

    /** The phone's hotspot is off, as on a phone joined to the camera (Robolectric's Wi-Fi service answers 0). */
    @Implements(android.net.wifi.WifiManager.class)
    public static class HotspotOff extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            // 11 is WifiManager.WIFI_AP_STATE_DISABLED.
            return 11;
        }
    }

    private NtkCamera camera;
    private ActivityController<ConnectActivity> connect;
    /**
     * Typed with a wildcard because the class that starts depends on the SSID.
     */
    private ActivityController<? extends PreviewNtkActivity> preview;

    @Before
    public void startCamera() throws Exception {
        // These static flags survive from test to test in one run, so each test starts with them
        // cleared.
        PreviewNtkActivity.isForceMovie = false;
        SettingNtkActivity.isSet = false;
        AlbumNtkActivity.isFileList = false;
        camera = NtkCamera.start(Util.getDeciceIP());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopCamera() {
        // Some tests destroy the preview themselves and leave the field set; the isDestroyed()
        // check keeps it from being destroyed twice.
        if (preview != null && !preview.get().isDestroyed()) {
            preview.pause().stop().destroy();
        }
        // cameraNotificationsCloseThePreview nulls connect after destroying it.
        if (connect != null) {
            connect.pause().stop().destroy();
        }
        // Drops the activities MyApplication holds, so none of them carries into the next test.
        MyApplication.getCameraActivity().clear();
        // the screens' worker threads finish their last commands before the camera goes
        quiet();
        camera.stop();
    }

    /** Waits until the app has sent the camera nothing for a while. */
    private void quiet() {
        int sent;
        do {
            // Exits only after a whole 1.5 s window in which the log did not grow, so it always
            // takes at least 1.5 s. Any growth starts a new window.
            sent = camera.commands.size();
            idle(1500);
        } while (sent != camera.commands.size());
    }

    /** Joins the camera's Wi-Fi and taps the connect button; returns the screen ConnectActivity starts. */
    private Intent connect(String ssid) throws Exception {
        Phone.joinWifi("\"" + ssid + "\"", Util.getDeciceIP());
        connect = Robolectric.buildActivity(ConnectActivity.class).setup();
        connect.get().findViewById(R.id.button_home).performClick();
        final Intent[] next = new Intent[1];
        // Unlike the Mstar test, any started intent is accepted here; callers read its component.
        Phone.waitFor("the preview to start", 8000,
                () -> (next[0] = shadowOf(connect.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Connects and opens the preview as the phone does, until the live view plays and the labels are read. */
    private PreviewNtkActivity open(String ssid) throws Exception {
        Intent intent = connect(ssid);
        // ConnectActivity is paused before the next screen is built, as happens when one activity
        // replaces another.
        connect.pause();
        preview = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(PreviewNtkActivity.class), intent).setup();
        return ready(preview.get());
    }

    private PreviewNtkActivity ready(PreviewNtkActivity p) {
        RecyclerView menus = p.findViewById(R.id.horizon_listview_menus);
        // The max-record-time label counts as read once it holds only digits and colons, such as
        // 02:03:04 in video or 2000 in photo mode. MyApplication.isFirst must also be false.
        Phone.waitFor("live view", 8000, () -> p.isPlaying() && menus.getAdapter() != null
                && p.findViewById(R.id.video_loading).getVisibility() != View.VISIBLE
                && !MyApplication.isFirst && text(p, R.id.textView_top_max_record_time).matches("[\\d:]+"));
        return p;
    }

    /** Runs the main looper for this long. */
    private static void idle(long millis) {
        // The deadline is wall-clock time. The extra 5 s on the timeout keeps waitFor from giving
        // up before the deadline passes.
        long end = System.currentTimeMillis() + millis;
        Phone.waitFor("time to pass", millis + 5000, () -> System.currentTimeMillis() > end);
    }

    private static String text(PreviewNtkActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void drag(View v, float[] xs) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        // The gesture ends with a MOVE and an UP at the same point, both 2 s after DOWN. With a
        // single x, as for the EV bar, this is a touch at that x.
        float last = xs[xs.length - 1];
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, last, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, last, y, 0));
    }

    /** Drags the mode wheel until item `to` sits in the middle (three items show across its width). */
    private static void swipeWheel(PreviewNtkActivity p, int to) {
        AbstractWheel wheel = p.findViewById(R.id.HorizontalView);
        float mid = wheel.getWidth() / 2f;
        // Moving left advances the wheel. For a 900 px wheel on item 1, to = 3 drags from 450 to
        // 450 - 2 × 300 = -150.
        drag(wheel, new float[]{mid, mid - (to - wheel.getCurrentItem()) * wheel.getWidth() / 3f});
    }

    /** A mode change sends its switch twice (the resume task and changeMode): waits for both, then for the idle screen. */
    private void waitSwitches(PreviewNtkActivity p, String command, int times) {
        // Counts every switch sent since the camera started, so callers pass the earlier count
        // plus two.
        Phone.waitFor(command + " x" + times, 8000, () -> Collections.frequency(camera.commands, command) >= times);
        ready(p);
    }

    /** Waits for the status refresh that follows the last `command` (its last call is 1003) and lets it show. */
    private void refreshed(String command) {
        // Holds once a 1003 call comes after the last occurrence of command. Idling the looper
        // then lets the answer reach the views.
        Phone.waitFor("status refresh", 10000, () -> camera.commands.lastIndexOf("/?custom=1&cmd=1003")
                > camera.commands.lastIndexOf(command));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void tapMenu(PreviewNtkActivity p, int position) {
        RecyclerView list = p.findViewById(R.id.horizon_listview_menus);
        // Scrolling binds the target's view holder, which may appear only after a layout pass, so
        // it is awaited before the click.
        list.scrollToPosition(position);
        Phone.waitFor("menu item " + position, 3000, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void pickFromPopup(int index) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.set_list);
        // No row view is passed; the position and the id are both index.
        list.performItemClick(null, index, index);
    }

    @Test
    public void connectShowsLiveViewAndItsButtonsOpenSettingsAlbumAndLeave() throws Exception {
        Intent intent = connect("NTK_CAM");
        assertEquals(PreviewNtkActivity.class.getName(), intent.getComponent().getClassName());
        connect.pause();
        preview = Robolectric.buildActivity(PreviewNtkActivity.class, intent).setup();
        PreviewNtkActivity p = ready(preview.get());

        // After connecting, the camera is in mode 1, shown as video, and calls 3005 and 3006
        // carrying a str parameter have been sent.
        assertEquals(1, camera.mode);
        assertTrue(camera.commands.stream().anyMatch(c -> c.contains("cmd=3005&str=")));
        assertTrue(camera.commands.stream().anyMatch(c -> c.contains("cmd=3006&str=")));
        assertEquals(string(R.string.mode_video), text(p, R.id.current_modle));
        assertEquals("1080P 60fps", text(p, R.id.textView_top_resolution));
        assertEquals("02:03:04", text(p, R.id.textView_top_max_record_time));
        assertEquals("0.0", text(p, R.id.ev_seekbar));

        p.findViewById(R.id.button_menu).performClick();
        Intent settings = shadowOf(p).getNextStartedActivity();
        assertEquals(SettingNtkActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries networkCaching 300 and the album intent flags movie mode.
        // Back then starts UploadActivity and finishes the screen.
        assertEquals(300, settings.getIntExtra("networkCaching", 0));
        p.findViewById(R.id.button_album).performClick();
        Intent album = shadowOf(p).getNextStartedActivity();
        assertEquals(AlbumNtkActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("isModeMovie", false));
        p.findViewById(R.id.title_back).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void firefly8OpensTheSevenModeWheel() throws Exception {
        PreviewNtkActivity p = open("Firefly8_A1");
        // The Firefly8_A1 SSID opens PreviewNtkNewActivity. Wheel item 3 turns setting 8021 on and
        // shows burst with 3P/S.
        assertEquals(PreviewNtkNewActivity.class, p.getClass());
        swipeWheel(p, 3);
        Phone.waitFor("burst on", 8000, () -> Integer.valueOf(1).equals(camera.settings.get(8021)));
        Phone.waitFor("burst label", 8000, () -> text(p, R.id.delay_text).equals("3P/S"));
        assertEquals(string(R.string.mode_burst), text(p, R.id.current_modle));
        assertEquals(View.VISIBLE, p.findViewById(R.id.delay_status).getVisibility());
        // the choice holds through the status refresh, and the shutter takes a photo in photo mode
        waitSwitches(p, "/?custom=1&cmd=3001&par=0", 2);
        refreshed("/?custom=1&cmd=3001&par=0");
        AbstractWheel wheel = p.findViewById(R.id.HorizontalView);
        // After two par=0 switches and the status refresh that follows, the wheel, label and burst
        // text are unchanged.
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(string(R.string.mode_burst), text(p, R.id.current_modle));
        assertEquals("3P/S", text(p, R.id.delay_text));
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("a burst", 10000, () -> camera.commands.contains("/?custom=1&cmd=1001"));
        // The shutter sends 1001 and never 2001 with par=1.
        assertFalse(camera.commands.contains("/?custom=1&cmd=2001&par=1"));

        swipeWheel(p, 1);
        // Waits for three par=0 switches in all, counting the two above. Item 1 then sets 8004 to
        // 1 and shows long exposure at one second.
        waitSwitches(p, "/?custom=1&cmd=3001&par=0", 3);
        refreshed("/?custom=1&cmd=3001&par=0");
        assertEquals(Integer.valueOf(1), camera.settings.get(8004));
        assertEquals(string(R.string.long_exposure), text(p, R.id.current_modle));
        assertEquals(string(R.string.time_1sec), text(p, R.id.delay_text));

        // time-lapse records in movie mode, and a drag while recording puts the wheel back
        int videoSwitches = Collections.frequency(camera.commands, "/?custom=1&cmd=3001&par=1");
        swipeWheel(p, 5);
        waitSwitches(p, "/?custom=1&cmd=3001&par=1", videoSwitches + 2);
        refreshed("/?custom=1&cmd=3001&par=1");
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(string(R.string.time_1sec), text(p, R.id.delay_text));
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("recording", 10000, () -> camera.recording);
        swipeWheel(p, 3);
        // A drag during recording shows please_wait, and the wheel stays on item 5 until recording
        // stops.
        Phone.waitFor("refused", 10000, () -> string(R.string.please_wait).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, wheel.getCurrentItem());
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("stopped", 10000, () -> !camera.recording);
    }

    @Test
    public void photoAndVideoWheelTakesPhotoSetsSelfTimerAndRecords() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");
        // Card size before the photo. skip(files) then checks only the new entries, provided the
        // card iterates in insertion order.
        int files = camera.card.size();

        swipeWheel(p, 0);
        waitSwitches(p, "/?custom=1&cmd=3001&par=0", 2);
        // In photo mode the max-record-time label reads 2000 and the resolution label shows the
        // photo size.
        Phone.waitFor("photo labels", 5000, () -> text(p, R.id.textView_top_max_record_time).equals("2000"));
        assertEquals(0, camera.mode);
        assertEquals(string(R.string.mode_photo), text(p, R.id.current_modle));
        assertEquals(View.VISIBLE, p.findViewById(R.id.delay_status).getVisibility());
        assertEquals(string(R.string.off), text(p, R.id.delay_text));
        assertEquals("12M 4032x3024", text(p, R.id.textView_top_resolution));
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("a photo", 5000, () -> camera.card.size() == files + 1);
        assertTrue(camera.card.keySet().stream().skip(files).allMatch(f -> f.startsWith("/CARDV/PHOTO/")));

        p.findViewById(R.id.delay_text).performClick();
        // Index 2 of the self-timer popup sets 8020 to 2 and the label to five seconds.
        pickFromPopup(2);
        Phone.waitFor("self-timer", 5000, () -> Integer.valueOf(2).equals(camera.settings.get(8020)));
        Phone.waitFor("self-timer label", 5000, () -> text(p, R.id.delay_text).equals(string(R.string.time_5sec)));

        int videoSwitches = Collections.frequency(camera.commands, "/?custom=1&cmd=3001&par=1");
        swipeWheel(p, 1);
        waitSwitches(p, "/?custom=1&cmd=3001&par=1", videoSwitches + 2);
        assertEquals(1, camera.mode);
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("recording", 5000, () -> camera.recording && p.isPlaying());
        Phone.waitFor("record timer", 5000, () -> text(p, R.id.record_time).matches("00:00:0[1-9]"));
        p.findViewById(R.id.button_album).performClick();
        // While recording, the album button is refused with recording_msg3.
        assertEquals(string(R.string.recording_msg3), ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.button_record).performClick();
        // After stopping, record_time is hidden and the card holds one photo and one movie more
        // than at the start.
        Phone.waitFor("stopped", 5000, () -> !camera.recording
                && p.findViewById(R.id.record_time).getVisibility() == View.INVISIBLE);
        assertTrue(camera.card.keySet().stream().skip(files + 1).allMatch(f -> f.startsWith("/CARDV/MOVIE/")));
        assertEquals(files + 2, camera.card.size());
    }

    @Test
    public void resolutionEvAndQuickSettingsReachTheCameraOrAreRefused() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");

        p.findViewById(R.id.textView_top_resolution).performClick();
        pickFromPopup(1);
        Phone.waitFor("resolution label", 8000, () -> text(p, R.id.textView_top_resolution).equals("720P 60fps"));
        // Copied so that the index and the sublist come from one snapshot of a log that keeps
        // growing.
        List<String> sent = new ArrayList<String>(camera.commands);
        int i = sent.indexOf("/test.htm?custom=1&cmd=2015&par=0");
        // The 2002 par=1 set is sent between 2015 par=0 and 2015 par=1, with no other command
        // between them.
        assertEquals(sent.subList(i, i + 3).toString(), "[/test.htm?custom=1&cmd=2015&par=0, "
                + "/?custom=1&cmd=2002&par=1, /test.htm?custom=1&cmd=2015&par=1]");
        assertEquals(Integer.valueOf(1), camera.settings.get(2002));
        ready(p);

        SeekBar ev = p.findViewById(R.id.seekBar_MovieEV);
        // Lays the bar out with an 800 px track (8 × 100) between its paddings. A touch 600 px
        // into the track is expected to set 2005 to 6, shown as +1.0.
        ev.layout(0, 0, 8 * 100 + ev.getPaddingLeft() + ev.getPaddingRight(), 40);
        drag(ev, new float[]{ev.getPaddingLeft() + 600});
        Phone.waitFor("EV", 5000, () -> Integer.valueOf(6).equals(camera.settings.get(2005)));
        Phone.waitFor("EV label", 5000, () -> text(p, R.id.ev_seekbar).equals("+1.0"));

        // Menu item 1 opens the ISO options, and option 2 then sets 8012 to 2.
        tapMenu(p, 1);
        assertEquals(string(R.string.video_iso), text(p, R.id.item_text));
        tapMenu(p, 2);
        Phone.waitFor("ISO set", 5000, () -> string(R.string.set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(2), camera.settings.get(8012));
        // cardState 0 makes the camera report no card, so record is refused with no_sdcard.
        camera.cardState = 0;
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("no card", 5000, () -> string(R.string.no_sdcard).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.recording);
        // With fail set, option 3 is refused with set_fail and 8012 keeps the value 2.
        camera.fail = true;
        tapMenu(p, 3);
        Phone.waitFor("refused", 5000, () -> string(R.string.set_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(2), camera.settings.get(8012));
    }

    @Test
    public void rotatedInPhotoModeThenVideoDropsTheEffectEntry() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");
        swipeWheel(p, 0);
        waitSwitches(p, "/?custom=1&cmd=3001&par=0", 2);
        Phone.waitFor("photo labels", 5000, () -> text(p, R.id.textView_top_resolution).equals("12M 4032x3024"));
        p.findViewById(R.id.button_mode_switch).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        // The qualifier and recreate() apply the rotation the button requested, giving a new
        // instance q.
        RuntimeEnvironment.setQualifiers("+land");
        preview.recreate();
        PreviewNtkActivity q = preview.get();
        RecyclerView menus = q.findViewById(R.id.horizon_listview_menus);
        Phone.waitFor("photo view again", 5000, () -> q.isPlaying() && menus.getAdapter() != null);
        assertEquals(string(R.string.mode_photo), text(q, R.id.current_modle));
        assertEquals("12M 4032x3024", text(q, R.id.textView_top_resolution));
        // In photo mode the quick menu lists video_effect. After switching to video it drops out,
        // leaving six items with sharpness at position 3.
        assertTrue(q.menus.contains(string(R.string.video_effect)));

        int videoSwitches = Collections.frequency(camera.commands, "/?custom=1&cmd=3001&par=1");
        swipeWheel(q, 1);
        waitSwitches(q, "/?custom=1&cmd=3001&par=1", videoSwitches + 2);
        assertFalse(q.menus.contains(string(R.string.video_effect)));
        assertEquals(6, ((RecyclerView) q.findViewById(R.id.horizon_listview_menus)).getAdapter().getItemCount());
        tapMenu(q, 3);
        assertEquals(string(R.string.video_sharpness), text(q, R.id.item_text));
        tapMenu(q, 0);
        Phone.waitFor("sharpness set", 5000, () -> Integer.valueOf(0).equals(camera.settings.get(8015)));
    }

    @Test
    public void rotatingWhileRecordingStopsTheOldScreensTimerAndPlayer() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("record timer", 5000, () -> camera.recording && text(p, R.id.record_time).matches("00:00:0[1-9]"));
        p.findViewById(R.id.button_mode_switch).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        preview.recreate();
        PreviewNtkActivity q = preview.get();
        // After recreate, the old instance p keeps its record_time text while q's timer moves on.
        idle(1200);
        String old = text(p, R.id.record_time), now = text(q, R.id.record_time);
        idle(2500);
        assertEquals(old, text(p, R.id.record_time));
        assertFalse(now.equals(text(q, R.id.record_time)));
        // startPlay on the old instance must not start playback.
        p.startPlay("rtsp://" + Util.getDeciceIP() + "/xxx.mov");
        idle(1000);
        assertFalse(p.isPlaying());
    }

    @Test
    public void failedOptionInRecordModeKeepsTheOpenSetting() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");
        tapMenu(p, 3);
        assertEquals(string(R.string.video_sharpness), text(p, R.id.item_text));
        // A refused option leaves the sharpness menu open, so position 0 afterwards still sets
        // 8015 to 0.
        camera.fail = true;
        tapMenu(p, 2);
        Phone.waitFor("refused", 5000, () -> string(R.string.set_fail).equals(ShadowToast.getTextOfLatestToast()));
        camera.fail = false;
        tapMenu(p, 0);
        Phone.waitFor("sharpness set", 5000, () -> Integer.valueOf(0).equals(camera.settings.get(8015)));
    }

    @Test
    public void silentCameraOnPhotoSizeGivesTheScreenBackAndReportsTheLostLink() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");
        swipeWheel(p, 0);
        waitSwitches(p, "/?custom=1&cmd=3001&par=0", 2);
        // Waits for the log to go quiet, so no earlier command is in flight when the camera stops.
        quiet();
        camera.stop();
        p.findViewById(R.id.textView_top_resolution).performClick();
        pickFromPopup(1);
        // Picking a photo size with the camera gone shows the Connection Fail dialog and hides the
        // loading indicator.
        Phone.waitFor("connection failed", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && "Connection Fail!!!".equals(((TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals(View.INVISIBLE, p.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void silentCameraWhenTimeLapseStops() throws Exception {
        PreviewNtkActivity p = open("Firefly8_A1");
        swipeWheel(p, 5);
        // On the Firefly8 wheel, item 5 turns 8017 on. Stopping the time-lapse with the camera
        // gone then shows get file fail and hides the loading indicator.
        Phone.waitFor("time-lapse on", 8000, () -> Integer.valueOf(1).equals(camera.settings.get(8017)));
        ready(p);
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("recording", 10000, () -> camera.recording);
        camera.stop();
        p.findViewById(R.id.button_record).performClick();
        Phone.waitFor("no new file", 10000, () -> "get file fail !".equals(ShadowToast.getTextOfLatestToast())
                && p.findViewById(R.id.video_loading).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void wheelSettlingOnTheSameModeKeepsTheLiveView() throws Exception {
        PreviewNtkActivity p = open("NTK_CAM");
        int sent = camera.commands.size();
        AbstractWheel wheel = p.findViewById(R.id.HorizontalView);
        float mid = wheel.getWidth() / 2f;
        // Drags one item right and back to the middle, so the wheel settles on item 1 again.
        drag(wheel, new float[]{mid, mid + wheel.getWidth() / 3f, mid});
        Phone.waitFor("settled", 2000, () -> wheel.getCurrentItem() == 1);
        idle(1000);
        assertTrue(p.isPlaying());
        // No command is sent and the live view keeps playing.
        assertEquals(sent, camera.commands.size());
    }

    @Test
    public void cameraNotificationsCloseThePreview() throws Exception {
        // Each case pairs a notification code with the message its dialog must show.
        String[][] cases = {{"3", string(R.string.msg_wifi_disconnect)}, {"6", string(R.string.msg_power_off)}};
        for (int k = 0; k < cases.length; k++) {
            String[] c = cases[k];
            int earlierWatches = k; // an earlier preview's socket stays open
            PreviewNtkActivity p = open("NTK_CAM");
            // sendNotification is retried until its result exceeds k, the number of sockets left
            // open by earlier iterations.
            Phone.waitFor("watch on 3333", 5000, () -> camera.sendNotification(c[0]) > earlierWatches);
            Phone.waitFor("dialog", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                    .performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(p.isFinishing());
            ShadowAlertDialog.reset();
            // Both screens are torn down here and connect is nulled. @After then skips connect,
            // and skips the preview because it is already destroyed.
            preview.pause().stop().destroy();
            connect.pause().stop().destroy();
            connect = null;
        }
    }

    @Test
    public void slowCameraStillConnectsWithoutTryingOtherFamilies() throws Exception {
        // An Mstar camera runs at CameraCommand.getCameraIp() beside the NTK one. With a reply
        // delay of 600, connecting must still start PreviewNtkActivity, start nothing else within
        // 2.5 s and send no request to the Mstar camera.
        MstarCamera mstar = MstarCamera.start(CameraCommand.getCameraIp());
        try {
            camera.delay = 600;
            Intent intent = connect("NTK_CAM");
            assertEquals(PreviewNtkActivity.class.getName(), intent.getComponent().getClassName());
            idle(2500);
            assertNull(shadowOf(connect.get()).getNextStartedActivity());
            assertTrue(mstar.requests.toString(), mstar.requests.isEmpty());
        } finally {
            mstar.stop();
        }
    }
}
