/*
 * Builds ReviewsImageMstarActivity and PLVideoViewMstarActivity directly from intents that carry
 * the extras the file browser sends. They run against an MstarCamera started at
 * CameraCommand.getCameraIp(), with the phone joined to its Wi-Fi. Each test names its expected
 * phone files through local(), which deletes any earlier copy and records the file so stopCamera
 * removes it. The tests tap download, share and delete and confirm the dialogs with confirm(),
 * which also drains the main looper. Where the camera's replies arrive on other threads, they poll
 * with Phone.waitFor.
 */
package com.drarilor.mobile.firefly.album.activity.mstar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.preview.activity.mstar.CameraCommand;
import com.drarilor.mobile.firefly.preview.activity.mstar.FileBrowser.Model.FileNode;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.touchgallery.GalleryWidget.GalleryViewPager;
import com.drarilor.mobile.firefly.util.touchgallery.TouchView.FileTouchImageView;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.MstarCamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo viewer and the video player, opened with the intents the camera's file browser sends. */
@RunWith(RobolectricTestRunner.class)
public class MstarViewersTest {

    private MstarCamera camera;
    /**
     * These are the files local() handed out; stopCamera deletes each one, including files a test
     * never wrote.
     */
    private final ArrayList<File> downloads = new ArrayList<File>();

    @Before
    public void startCamera() throws Exception {
        camera = MstarCamera.start(CameraCommand.getCameraIp());
        Phone.joinWifi("\"CARDV_MSTAR\"", CameraCommand.getCameraIp());
        // mkdirs makes sure the download folder exists before any test writes files there or
        // checks them.
        new File(Util.local_photo_path).mkdirs();
    }

    @After
    public void stopCamera() {
        camera.stop();
        for (File f : downloads) {
            f.delete();
        }
    }

    private File local(String name) {
        File f = new File(Util.local_photo_path, name);
        downloads.add(f);
        // Deleting the file first means a copy from an earlier run cannot make a download look
        // finished.
        f.delete();
        return f;
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Result toasts use a custom view, so their text is read from tv_dear; plain toasts are read
     * with getTextOfLatestToast instead.
     */
    private static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        return ((TextView) t.getView().findViewById(R.id.tv_dear)).getText().toString();
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so the next started activity or the
        // delete's effects are in place before the test reads them.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void photoViewerZoomsDownloadsSharesAndDeletes() {
        ArrayList<FileNode> photos = new ArrayList<FileNode>();
        // The FileNode list is built from the camera's Photo listing, with each file's time and
        // size; position 0 is IMG0001, the file later downloaded and deleted.
        for (String path : camera.files("Photo")) {
            photos.add(new FileNode(path, camera.card.get(path).time, camera.card.get(path).data.length));
        }
        File saved = local("IMG0001.JPG");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewsImageMstarActivity.class)
                .putExtra("imageposition", 0).putExtra("imagereview", photos);
        ActivityController<ReviewsImageMstarActivity> c = Robolectric.buildActivity(ReviewsImageMstarActivity.class, intent).setup();
        ReviewsImageMstarActivity a = c.get();
        Phone.waitFor("pager", 3000, () -> "1/2".equals(((TextView) a.findViewById(R.id.advert_view_text)).getText().toString()));
        GalleryViewPager pager = (GalleryViewPager) a.findViewById(R.id.advert_view_pager);
        Phone.waitFor("photo", 4000, () -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);
        FileTouchImageView.TouchImageView image = (FileTouchImageView.TouchImageView) pager.mCurrentView;
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart at the same point make a double tap, which must zoom the
        // image.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 20, 20, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 30, MotionEvent.ACTION_UP, 20, 20, 0));
        }
        assertTrue(image.isZoomed());

        a.findViewById(R.id.down).performClick();
        // The download counts as done when the file holds all of the card's bytes and the progress
        // panel pro_ll is hidden.
        Phone.waitFor("download", 4000, () -> saved.length() == camera.card.get("/SD/Photo/IMG0001.JPG").data.length
                && a.findViewById(R.id.pro_ll).getVisibility() == View.GONE);
        assertEquals(string(R.string.downloadover), toastText());
        // A second download of a file already on the phone shows only fileisdownover.
        a.findViewById(R.id.down).performClick();
        assertEquals(string(R.string.fileisdownover), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.share).performClick();
        confirm();
        // Share first starts the Wi-Fi settings for a result, and handing that result back is what
        // starts the chooser.
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.delete).performClick();
        confirm();
        Phone.waitFor("deleted", 4000, () -> "1/1".equals(((TextView) a.findViewById(R.id.advert_view_text)).getText().toString()));
        assertFalse(camera.card.containsKey("/SD/Photo/IMG0001.JPG"));
        // The fragment's static isDelete is set after a delete on the camera.
        assertTrue(ImagePagerTextMstarFragment.isDelete);
        // Running the rest of the lifecycle makes the activity's teardown happen inside the test.
        c.pause().stop().destroy();
    }

    @Test
    public void videoPlayerPlaysDownloadsSharesAndDeletes() {
        String path = "/SD/Normal/FILE0002.MP4";
        File saved = local("FILE0002.MP4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLVideoViewMstarActivity.class)
                .putExtra("videoUrl", "http://" + CameraCommand.getCameraIp() + path).putExtra("liveStreaming", 0)
                .putExtra("videoName", "FILE0002.MP4").putExtra("videoPath", path).putExtra("mediaCodec", 2);
        ActivityController<PLVideoViewMstarActivity> c = Robolectric.buildActivity(PLVideoViewMstarActivity.class, intent).setup();
        PLVideoViewMstarActivity a = c.get();
        // The title drops the extension.
        assertEquals("FILE0002", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        PLVideoView video = (PLVideoView) a.findViewById(R.id.VideoView);
        Phone.waitFor("playing", 4000, video::isPlaying);

        a.findViewById(R.id.down).performClick();
        Phone.waitFor("download", 4000, () -> saved.length() == camera.card.get(path).data.length
                && a.findViewById(R.id.pro_ll).getVisibility() == View.GONE);
        assertEquals(string(R.string.downloadover), toastText());

        a.findViewById(R.id.share).performClick();
        confirm();
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.delete).performClick();
        confirm();
        // Deleting closes the player, removes the file from the card and sets the static isDelete.
        Phone.waitFor("closed", 4000, a::isFinishing);
        assertFalse(camera.card.containsKey(path));
        assertTrue(PLVideoViewMstarActivity.isDelete);
        c.pause().stop().destroy();
    }

    @Test
    public void videoDownloadCutOffLeavesNoFile() {
        String path = "/SD/Normal/FILE0001.MP4";
        File saved = local("FILE0001.MP4");
        // The camera ends the reply after 1000 bytes, so the download fails and its partial file
        // must not remain.
        camera.cutAfter = 1000;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLVideoViewMstarActivity.class)
                .putExtra("videoUrl", "http://" + CameraCommand.getCameraIp() + path).putExtra("liveStreaming", 0)
                .putExtra("videoName", "FILE0001.MP4").putExtra("videoPath", path);
        ActivityController<PLVideoViewMstarActivity> c = Robolectric.buildActivity(PLVideoViewMstarActivity.class, intent).setup();
        c.get().findViewById(R.id.down).performClick();
        Phone.waitFor("download ends", 4000, () -> c.get().findViewById(R.id.pro_ll).getVisibility() == View.GONE);
        assertEquals(string(R.string.downloadfail), toastText());
        assertFalse(saved.exists());
        c.pause().stop().destroy();
    }

    @Test
    public void videoNamedByItsCameraPathIsKeptUnderTheSavedName() {
        String path = "/SD/Normal/FILE0002.MP4";
        File saved = local("FILE0002.MP4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLVideoViewMstarActivity.class)
                .putExtra("videoUrl", "http://" + CameraCommand.getCameraIp() + path).putExtra("liveStreaming", 0)
                .putExtra("videoName", path).putExtra("videoPath", path);
        ActivityController<PLVideoViewMstarActivity> c = Robolectric.buildActivity(PLVideoViewMstarActivity.class, intent).setup();
        PLVideoViewMstarActivity a = c.get();
        a.findViewById(R.id.down).performClick();
        Phone.waitFor("download", 4000, () -> saved.length() == camera.card.get(path).data.length
                && a.findViewById(R.id.pro_ll).getVisibility() == View.GONE);
        a.findViewById(R.id.down).performClick();
        assertEquals(string(R.string.fileisdownover), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.share).performClick();
        confirm();
        // The Wi-Fi settings result is handed straight back, so the next started activity is the
        // chooser.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        c.pause().stop().destroy();
    }
}
