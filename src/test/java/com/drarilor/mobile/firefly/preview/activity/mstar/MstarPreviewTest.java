/*
 * Drives the Mstar preview screens end to end under Robolectric, against an MstarCamera that is
 * started before each test at CameraCommand.getCameraIp() and stopped after it. Each test goes
 * through connect(), which joins the camera's Wi-Fi, taps ConnectActivity's button and builds
 * MainActivity from the intent it started. By default connect() also waits for an RTSP connection
 * and for the progress dialog to close. The helpers share the controller `main` and the player
 * fragment `live`; `main` is null whenever no MainActivity is open, and close() and the @After
 * method rely on that. Assertions read both the views and what the camera recorded: its requests,
 * properties and card files.
 */
package com.drarilor.mobile.firefly.preview.activity.mstar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.mstar.PLVideoViewMstarActivity;
import com.drarilor.mobile.firefly.preview.activity.mstar.Control.CameraSettingsFragment;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.BrowserSettingFragment;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.FileBrowserFragment;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;
import com.drarilor.mobile.firefly.preview.activity.mstar.Viewer.StreamPlayerFragment;
import com.drarilor.mobile.firefly.start.ConnectActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import standin.MstarCamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MstarPreviewTest {

    /**
     * Matched as a substring of the camera's request log, so any request containing this query
     * counts. connectShowsLiveViewOfTheCamera expects it after TimeStamp and before Camid.
     */
    private static final String STATUS = "action=get&property=Camera.Preview.MJPEG.status.*";
    private MstarCamera camera;
    /**
     * Null when no MainActivity is open; connect() sets it and close() clears it.
     */
    private ActivityController<MainActivity> main;
    /**
     * The player found at connect time. It must be fetched again with player() after a recreate,
     * because dialogShowing() reads its private field.
     */
    private StreamPlayerFragment live;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startCamera() throws Exception {
        // The camera listens at the address the app itself connects to, so it must be up before
        // any connect().
        camera = MstarCamera.start(CameraCommand.getCameraIp());
        // These statics outlive activities within the run. Each test therefore starts from empty
        // UI, record and sensor modes rather than what the previous test left. `mode` is private
        // and is set to 1 through reflection.
        StreamPlayerFragment.mUIMode = "";
        StreamPlayerFragment.mRecordStatus = "";
        StreamPlayerFragment.mSensorMode = "";
        setStatic("mode", 1);
    }

    @After
    public void stopCamera() throws Exception {
        // Tests that never connect, or that already called close(), leave main null and skip the
        // activity teardown.
        if (main != null) {
            close();
        }
        camera.stop();
    }

    private void close() throws Exception {
        // Pause, stop and destroy run in Android's lifecycle order. Nulling main keeps @After from
        // closing a destroyed controller a second time.
        main.pause().stop().destroy();
        main = null;
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField sees private fields declared on StreamPlayerFragment itself, but not
        // inherited ones. A wrong name throws NoSuchFieldException.
        Field f = StreamPlayerFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(String name, Object value) throws Exception {
        // A null target makes Field.set write the static field.
        field(name).set(null, value);
    }

    private StreamPlayerFragment player() {
        // Returns null when another fragment, such as settings or the file browser, has replaced
        // the player in android.R.id.content.
        Fragment f = main.get().getFragmentManager().findFragmentById(android.R.id.content);
        return f instanceof StreamPlayerFragment ? (StreamPlayerFragment) f : null;
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** From ConnectActivity's button on the camera's Wi-Fi to a playing live view. */
    private MainActivity connect() throws Exception {
        return connect(true);
    }

    private MainActivity connect(boolean stream) throws Exception {
        // Permissions are granted before ConnectActivity starts, so its storage and location
        // checks pass without prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The SSID is wrapped in quotes, the form in which Android's WifiInfo reports it.
        Phone.joinWifi("\"CARDV_MSTAR\"", CameraCommand.getCameraIp());
        ActivityController<ConnectActivity> cc = Robolectric.buildActivity(ConnectActivity.class).setup();
        cc.get().findViewById(R.id.button_home).performClick();
        // A one-element array lets the lambda below store the intent, because a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        // Waits up to 5 s for an intent with a resolved component. getNextStartedActivity removes
        // each intent it returns.
        Phone.waitFor("MainActivity", 5000, () -> (next[0] = shadowOf(cc.get()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // ConnectActivity is destroyed before MainActivity is built, so only one activity is live.
        cc.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        live = player();
        if (stream) {
            // stream is false only where the camera is expected to refuse the live view. Otherwise
            // this waits up to 8 s for an RTSP connection and for the progress dialog to be gone.
            Phone.waitFor("live stream", 8000, () -> camera.rtspConnections > 0 && !dialogShowing());
        }
        return main.get();
    }

    private boolean dialogShowing() {
        try {
            // Reflection exceptions are rethrown as AssertionError, so callers such as waitFor
            // lambdas need not handle checked exceptions.
            android.app.ProgressDialog d = (android.app.ProgressDialog) field("mProgressDialog").get(live);
            return d != null && d.isShowing();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void connectShowsLiveViewOfTheCamera() throws Exception {
        connect();
        assertEquals("MSTAR", app.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE).getString("type", ""));
        assertTrue(ConnectActivity.upMsgC.toString().contains("MSTAR-STANDIN-V1.0"));
        String asked = camera.requests.toString();
        // Each indexOf starts at the previous match, so the next assertion holds only if
        // TimeStamp, the MJPEG status query, Camid and Adas were requested in that order. A
        // missing request gives -1 and fails it.
        int time = asked.indexOf("TimeStamp.*"), status = asked.indexOf(STATUS, time);
        int camid = asked.indexOf("Camid", status);
        assertTrue(asked, time > 0 && status > time && camid > status && asked.indexOf("Adas.*", camid) > camid);
        // With clock sync left off, no TimeSettings request is sent; settingsTurnOnTheClockSync
        // covers the other case.
        assertFalse(asked, asked.contains("TimeSettings"));
        Phone.waitFor("video resolution", 3000, () -> text(R.id.video_resolution_text).equals("FHD 30fps"));
        assertEquals(app.getString(R.string.mode_video), text(R.id.current_modle));
        assertTrue(MainActivity.isPreview);
    }

    @Test
    public void recordToggleRunsTheTimer() throws Exception {
        connect();
        view(R.id.start).performClick();
        // The pattern accepts 00:00:02 through 00:00:09, so recording has run for at least two
        // seconds.
        Phone.waitFor("recording", 4000, () -> text(R.id.record_time).matches("00:00:0[2-9]"));
        assertEquals("Recording", camera.properties.get(MstarCamera.STATUS + "record"));
        // msg_rl is hidden while recording and shown in standby; the tests use it to tell the two
        // states apart.
        assertEquals(View.GONE, view(R.id.msg_rl).getVisibility());
        int before = camera.files("Normal").size();
        view(R.id.start).performClick();
        Phone.waitFor("standby", 4000, () -> view(R.id.msg_rl).getVisibility() == View.VISIBLE);
        assertEquals("", text(R.id.record_time));
        assertEquals("Standby", camera.properties.get(MstarCamera.STATUS + "record"));
        // Stopping adds exactly one file to the camera's Normal folder.
        assertEquals(before + 1, camera.files("Normal").size());
    }

    @Test
    public void recreatedLiveViewKeepsShowingTheRecording() throws Exception {
        connect();
        view(R.id.start).performClick();
        Phone.waitFor("recording", 4000, () -> text(R.id.record_time).matches("00:00:0[2-9]"));
        // recreate() builds a new activity and fragment, so live is fetched again. The timer must
        // go on, reaching 00:00:03 or later, rather than restart.
        main.recreate();
        live = player();
        Phone.waitFor("timer on the new view", 4000, () -> text(R.id.record_time).matches("00:00:0[3-9]"));
        assertEquals(View.GONE, view(R.id.msg_rl).getVisibility());
    }

    /** Drags the mode wheel one item to the right, from video to photo, as a finger would. */
    private void swipeWheelToPhoto() {
        AbstractWheel wheel = (AbstractWheel) view(R.id.HorizontalView);
        // Four moves of width/12 add up to width/3, the width of one item. For a 900 px wheel the
        // finger goes from 450 to 750 in steps of 75, and moving right lowers the item from 1
        // (video) to 0.
        float y = wheel.getHeight() / 2f, x = wheel.getWidth() / 2f, step = wheel.getWidth() / 3f / 4;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x + i * step, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x + 4 * step, y, 0));
        Phone.waitFor("wheel settles", 2000, () -> wheel.getCurrentItem() == 0);
    }

    @Test
    public void photoModeTakesASnapshot() throws Exception {
        connect();
        swipeWheelToPhoto();
        assertEquals(app.getString(R.string.mode_photo), text(R.id.current_modle));
        Phone.waitFor("image resolution", 3000, () -> text(R.id.video_resolution_text).equals("12M Pixels"));
        // After the wheel moves, the shutter adds one file to Photo by sending the Video capture
        // request.
        int before = camera.files("Photo").size();
        view(R.id.start).performClick();
        Phone.waitFor("photo on the card", 4000, () -> camera.files("Photo").size() == before + 1);
        assertTrue(camera.requests.contains("action=set&property=Video&value=capture"));
    }

    @Test
    public void resolutionPopupSetsTheCamera() throws Exception {
        connect();
        Phone.waitFor("video resolution", 3000, () -> text(R.id.video_resolution_text).equals("FHD 30fps"));
        view(R.id.video_resolution_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.set_list);
        // Position 2 is expected to be FHD 60fps, which the camera stores as 1080P60 under
        // Camera.Menu.VideoRes. The popup closes after the choice.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Phone.waitFor("new resolution", 4000, () -> text(R.id.video_resolution_text).equals("FHD 60fps"));
        assertEquals("1080P60", camera.properties.get("Camera.Menu.VideoRes"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void settingsTurnOnTheClockSync() throws Exception {
        connect();
        view(R.id.setting).performClick();
        // Fragment commits are asynchronous; executing them makes the settings fragment current
        // before it is looked up.
        main.get().getFragmentManager().executePendingTransactions();
        assertTrue(main.get().getFragmentManager().findFragmentById(android.R.id.content) instanceof CameraSettingsFragment);
        LinearLayout settings = (LinearLayout) main.get().getFragmentManager()
                .findFragmentById(android.R.id.content).getView();
        // Child 0 of the settings layout is the clock-sync checkbox. Clicking child 1 after it
        // leaves isSync true in the auto_toggle preferences.
        CheckBox sync = (CheckBox) settings.getChildAt(0);
        assertEquals(app.getString(R.string.camera_clock), sync.getText().toString());
        sync.performClick();
        settings.getChildAt(1).performClick();
        assertTrue(app.getSharedPreferences("auto_toggle", Context.MODE_PRIVATE).getBoolean("isSync", false));
        close();
        // With sync on, reconnecting to a camera clock one hour behind must send TimeSettings and
        // bring the camera within five seconds of the phone.
        camera.clockOffset = -3600_000L;
        connect();
        assertTrue(camera.requests.toString(), camera.requests.stream().anyMatch(r -> r.startsWith("action=set&property=TimeSettings&value=")));
        assertTrue(Math.abs(camera.clockOffset) < 5000);
        File log = new File(MainActivity.getAppDir(), "output.txt");
        close();
        // output.txt in the app directory is written on closing, so it is polled after close(); it
        // must report no lost frames.
        Phone.waitFor("stream log written on closing", 3000, () -> log.length() > 0);
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("lost frame:0"));
    }

    @Test
    public void adasAlarmsShowTheirIcons() throws Exception {
        connect();
        Phone.waitFor("video resolution", 3000, () -> text(R.id.video_resolution_text).length() > 0);
        int[] icons = {R.drawable.adas_left, R.drawable.adas_fcws};
        String[][] raised = {{"ldws", "LEFT"}, {"fcws", "ALARM"}};
        for (int i = 0; i < raised.length; i++) {
            // Reset so the wait sees only the toast that this alarm raises.
            ShadowToast.reset();
            // raised[i] and icons[i] are index-aligned: a left LDWS alarm expects adas_left, and
            // an FCWS alarm expects adas_fcws.
            camera.raiseAlarm(raised[i][0], raised[i][1]);
            Phone.waitFor("alarm toast", 4000, () -> ShadowToast.getLatestToast() != null);
            Toast toast = ShadowToast.getLatestToast();
            ImageView icon = (ImageView) toast.getView().findViewById(R.id.adasimage);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rotateAndLeave() throws Exception {
        MainActivity m = connect();
        view(R.id.iv_modle).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        view(R.id.title_back).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button. Afterwards
        // UploadActivity has been started and MainActivity is finishing.
        shadowOf(getMainLooper()).idle();
        assertEquals(UploadActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void fileBrowserListsAndOpensTheCardFiles() throws Exception {
        MainActivity m = connect();
        view(R.id.image_list).performClick();
        m.getFragmentManager().executePendingTransactions();
        assertFalse(MainActivity.isPreview);
        FileBrowserFragment browser = (FileBrowserFragment) m.getFragmentManager().findFragmentById(android.R.id.content);
        // The browser's root LinearLayout holds the button bar at child 0 and the file list at
        // child 1.
        ListView list = (ListView) ((LinearLayout) browser.getView()).getChildAt(1);
        Phone.waitFor("file list", 4000, () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("FILE0001.MP4", ((TextView) row.findViewById(R.id.fileListName)).getText().toString());
        FileNode node = (FileNode) list.getAdapter().getItem(0);
        Phone.waitFor("thumbnail", 4000, () -> node.mTmb != null);
        // Tapping a video opens PLVideoViewMstarActivity with the file's HTTP URL on the camera,
        // built from its /SD/Normal path.
        list.performItemClick(row, 0, 0);
        Intent video = shadowOf(m).getNextStartedActivity();
        assertEquals(PLVideoViewMstarActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://" + CameraCommand.getCameraIp() + "/SD/Normal/FILE0001.MP4", video.getStringExtra("videoUrl"));
        assertEquals("FILE0001.MP4", video.getStringExtra("videoName"));

        LinearLayout buttons = (LinearLayout) ((LinearLayout) browser.getView()).getChildAt(0);
        File saved = new File(Util.local_photo_path, "FILE0002.MP4");
        // Deleted first, so the 5000-byte check can pass only for a fresh download.
        saved.delete();
        // The listener receives position 1 and so selects FILE0002.MP4, even though row is the
        // view for position 0. Button 0 then downloads it to Util.local_photo_path.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        buttons.getChildAt(0).performClick();
        Phone.waitFor("download", 4000, () -> app.getString(R.string.downloadover).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5000, saved.length());
        saved.delete();
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        // Button 1 deletes the selection after confirmation, leaving only FILE0001.MP4 in the list
        // and on the card.
        buttons.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor("delete", 4000, () -> list.getAdapter().getCount() == 1);
        assertEquals("[/SD/Normal/FILE0001.MP4]", camera.files("Normal").toString());
        // The back key, as Activity.onBackPressed does it (Robolectric's shadow of it only finishes).
        assertTrue(m.getFragmentManager().popBackStackImmediate());
        // Popping the browser brings the live view back and sets isPreview again.
        assertTrue(MainActivity.isPreview);
    }

    @Test
    public void manualFormBrowsesTheCameraAtTheGateway() throws Exception {
        MainActivity m = connect();
        // Puts the manual form over the player; its ip field is expected to be filled with the
        // camera address.
        MainActivity.addFragment(live, new BrowserSettingFragment());
        m.getFragmentManager().executePendingTransactions();
        assertEquals(CameraCommand.getCameraIp(), text(R.id.ip));
        view(R.id.connectButton).performClick();
        m.getFragmentManager().executePendingTransactions();
        FileBrowserFragment browser = (FileBrowserFragment) m.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) ((LinearLayout) browser.getView()).getChildAt(1);
        Phone.waitFor("file list", 4000, () -> list.getAdapter().getCount() == 2);
        assertEquals("/SD/Normal/FILE0001.MP4", ((FileNode) list.getAdapter().getItem(0)).mName);
    }

    @Test
    public void missingCardIsReported() throws Exception {
        // Without a card, recording, snapshots and listing are each refused with a toast, and the
        // record status stays Standby.
        camera.sdCard = false;
        connect();
        view(R.id.start).performClick();
        Phone.waitFor("record refused", 4000, () -> app.getString(R.string.label_sd_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Standby", camera.properties.get(MstarCamera.STATUS + "record"));
        swipeWheelToPhoto();
        // The previous toast has the same text, so without this reset the wait would pass at once.
        ShadowToast.reset();
        view(R.id.start).performClick();
        Phone.waitFor("snapshot refused", 4000, () -> app.getString(R.string.label_sd_error).equals(ShadowToast.getTextOfLatestToast()));
        view(R.id.image_list).performClick();
        Phone.waitFor("no listing", 4000, () -> app.getString(R.string.message_fail_get_info).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recordingLocksTheOtherControls() throws Exception {
        connect();
        view(R.id.start).performClick();
        Phone.waitFor("recording", 4000, () -> view(R.id.msg_rl).getVisibility() == View.GONE);
        // While recording, each of these controls answers with the recording toast straight away,
        // and the player stays in place.
        for (int id : new int[]{R.id.title_back, R.id.image_list, R.id.setting, R.id.video_resolution_text}) {
            ShadowToast.reset();
            view(id).performClick();
            assertEquals(app.getString(R.string.recording), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(player().isVisible());
        AbstractWheel wheel = (AbstractWheel) view(R.id.HorizontalView);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag of one item to the right in a single move; the wheel refuses it and stays on item
        // 1.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x + wheel.getWidth() / 3f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x + wheel.getWidth() / 3f, y, 0));
        Phone.waitFor("wheel refused", 2000, () -> app.getString(R.string.please_wait).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, wheel.getCurrentItem());
        view(R.id.start).performClick();
        Phone.waitFor("standby", 4000, () -> view(R.id.msg_rl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cameraModeDecidesTheLiveView() throws Exception {
        // In Playbackmode, no stream is awaited. The app shows this error, keeps the progress
        // dialog hidden and opens no RTSP connection.
        camera.properties.put(MstarCamera.STATUS + "mode", "Playbackmode");
        connect(false);
        String wrong = "Camera is not at Video mode, please exit live view";
        Phone.waitFor("mode error", 4000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) != null
                && wrong.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        assertFalse(dialogShowing());
        assertEquals(0, camera.rtspConnections);
        close();

        camera.properties.put(MstarCamera.STATUS + "mode", "Videomode");
        MainActivity m = connect();
        // Changing the reported mode while the live view runs makes MainActivity finish, so the
        // status keeps being polled after opening.
        camera.properties.put(MstarCamera.STATUS + "mode", "Capturemode");
        Phone.waitFor("live view left", 4000, m::isFinishing);
    }

    @Test
    public void photoModeAtOpenKeepsTheLiveView() throws Exception {
        // Capturemode at open is accepted; the alarm toast shows that the status loop kept running
        // without finishing the screen.
        camera.properties.put(MstarCamera.STATUS + "mode", "Capturemode");
        MainActivity m = connect();
        ShadowToast.reset();
        camera.raiseAlarm("fcws", "ALARM");
        Phone.waitFor("alarm toast", 4000, () -> ShadowToast.getLatestToast() != null);
        assertFalse(m.isFinishing());
    }
}
