/*
 * Drives AlbumActivity and the viewers it starts against an AmbaCamera that AmbaPhone.connect
 * brings up before each test. AmbaPhone.close ends it after each test, so no session or static
 * screen flag carries into the next test. Each test first calls openAlbum, which sends the
 * preview's space request and waits until the grid has one child for each adapter item. open then
 * taps a cell, checks which viewer the album started and builds that viewer from a Parcel copy of
 * the intent. The tests act through clicks and confirm the latest AlertDialog. Downloads and
 * deletes finish on other threads, so the tests poll with Phone.waitFor for toasts, phone files
 * and the camera's card map.
 */
package com.drarilor.mobile.firefly.album.activity.a12;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AmbaCommandHelper;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.touchgallery.GalleryWidget.GalleryViewPager;

import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import standin.AmbaCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Amba album as the preview's image_list opens it, and the photo and video viewers it opens. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * These are keys of camera.card built on AmbaCamera.DIR; the tests expect the photo listing to
     * hold the two photos and the video listing to hold the one video.
     */
    private static final String PHOTO1 = AmbaCamera.DIR + "IMG_0001.JPG", PHOTO2 = AmbaCamera.DIR + "IMG_0002.JPG",
            VIDEO = AmbaCamera.DIR + "VID_0003.MP4";
    private AmbaCamera camera;
    /**
     * The controller is kept so open() can pause the album while a viewer runs, and so tests can
     * resume it afterwards, when the grid count is checked again.
     */
    private ActivityController<AlbumActivity> controller;
    private AlbumActivity album;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // connect also deletes earlier copies of the card's files from the phone's photo and
        // thumbnail folders, so no test sees another test's downloads.
        camera = AmbaPhone.connect(AmbaCamera.HW_A12);
    }

    @After
    public void tearDown() {
        // close also resets the static flags the screens keep (isOk, isDelete, pbMode), so one
        // test's state does not reach the next.
        AmbaPhone.close();
    }

    /** The preview's image_list: the space question, then the album with isModeMovie. */
    private void openAlbum(boolean movie) {
        // This mirrors the preview sending its free-space request before image_list opens the
        // album, and it waits until the reply has set isOk on both preview classes.
        AmbaPhone.askSpace();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("isModeMovie", movie);
        controller = Robolectric.buildActivity(AlbumActivity.class, intent).setup();
        album = controller.get();
        grid = album.findViewById(R.id.photo_wall);
        // The listing counts as done only when select is visible and every adapter item has a
        // laid-out child; checking the adapter count alone could let a test tap a cell that has no
        // view yet.
        Phone.waitFor("the listing", 10000, () -> album.findViewById(R.id.select).getVisibility() == View.VISIBLE
                && grid.getChildCount() == grid.getAdapter().getCount());
    }

    /** Taps a cell in playback mode and builds the viewer the album starts. */
    private <T extends Activity> T open(Class<T> viewer, int position) {
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent[] next = new Intent[1];
        // The single-element array carries the intent out of the lambda, because the lambda can
        // only capture effectively final locals.
        Phone.waitFor("the viewer", 5000, () -> (next[0] = shadowOf(album).getNextStartedActivity()) != null);
        assertEquals(viewer.getName(), next[0].getComponent().getClassName());
        // Pausing the album mirrors it leaving the foreground; tests later call
        // controller.resume() to see how the album refreshes after a viewer has changed the card.
        controller.pause();
        // Between two activities of a phone the extras go through a Parcel: the viewer gets its own copy.
        Parcel parcel = Parcel.obtain();
        // Writing the intent and reading it back gives the viewer new extra objects, so a viewer
        // that changes its list cannot change the album's list by sharing it.
        next[0].writeToParcel(parcel, 0);
        // This rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // setup() runs create, start, resume and visible, so the returned viewer has its views
        // laid out.
        return Robolectric.buildActivity(viewer, copy).setup().get();
    }

    /** The next activity the screen started for a result with this action (the list is the app's). */
    static Intent startedForResult(Activity activity, String action) {
        Intent[] found = new Intent[1];
        // Each poll drains the queue of activities started for a result and skips entries with
        // another action; skipped entries are consumed, so later calls never see them.
        Phone.waitFor(action, 5000, () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (action.equals(next.intent.getAction())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void confirm() {
        // Callers invoke this right after the tap that opens a confirmation, so the latest dialog
        // is the one meant; with no dialog shown, the getButton call fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void waitForResultToast(String text) {
        // Result toasts carry a custom view whose tv_dear text holds the message, so the text is
        // read from that view; the null checks skip toasts without a view.
        Phone.waitFor(text, 10000, () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_dear)).getText().toString()));
    }

    @Test
    public void albumListsTheCardThenDownloadsAndDeletesTheSelection() throws Exception {
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // A 160 by 120 frame is registered for the video's URL, so the album's thumbnail step for
        // VID_0003 gets a bitmap and writes the thumbnail file checked below.
        ShadowMediaMetadataRetriever.addFrame(AppConstant.UrlHeadA12 + VIDEO, new HashMap<String, String>(), 1, frame);
        openAlbum(true);
        String sent = camera.received.toString();
        // The escaped slashes match the requests as recorded; the check wants the playback switch
        // before the AMBA folder listing, and the 100MEDIA folder listed as well.
        assertTrue(sent, sent.indexOf("goto_playback") < sent.indexOf("AMBA\\/ -D -S") && sent.contains("100MEDIA\\/ -D -S"));
        // With isModeMovie true, only the video is listed.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.video_icon).getVisibility());
        File thumb = new File(MyApplication.thumbnail_path, "VID_0003.MP4");
        Phone.waitFor("the video thumbnail", 5000, thumb::exists);

        album.findViewById(R.id.radio_one).performClick();
        // radio_one switches to photos; both the adapter and the laid-out children must reach two
        // before a cell is tapped.
        Phone.waitFor("the photo tab", 5000, () -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        album.findViewById(R.id.select).performClick();
        // With selection mode on, tapping cell 1 toggles IMG_0001; position 0 is IMG_0002, as the
        // photo viewer test shows.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The summary uses integer division, so a 5000-byte photo would show as "1 selected (4K)".
        assertEquals("1 selected (" + camera.card.get(PHOTO1).data.length / 1024 + "K)",
                ((TextView) album.findViewById(R.id.totalNumText)).getText().toString());
        // translate is the download action; after the confirmation, the saved copy must equal the
        // card's bytes.
        album.findViewById(R.id.translate).performClick();
        confirm();
        waitForResultToast("Download complete");
        assertArrayEquals(camera.card.get(PHOTO1).data, Files.readAllBytes(new File(Util.local_photo_path, "IMG_0001.JPG").toPath()));
        assertEquals(View.GONE, album.findViewById(R.id.downloadManager).getVisibility());

        // The first tap enters selection mode again and the second selects every listed photo.
        album.findViewById(R.id.select).performClick();
        album.findViewById(R.id.select).performClick(); // select all
        album.findViewById(R.id.delete).performClick();
        confirm();
        Phone.waitFor("the delete", 10000, () -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getCount());
        // Only the photo tab's items are deleted, so the video must stay on the card.
        assertFalse(camera.card.containsKey(PHOTO1) || camera.card.containsKey(PHOTO2));
        assertTrue(camera.card.containsKey(VIDEO));
    }

    @Test
    public void downloadOfSeveralSkipsTheCopiesAlreadyOnThePhone() throws Exception {
        File kept = new File(Util.local_photo_path, "IMG_0002.JPG"), fetched = new File(Util.local_photo_path, "IMG_0001.JPG");
        // IMG_0002 already exists locally with the card's bytes, so only IMG_0001 has to be
        // fetched.
        Files.write(kept.toPath(), camera.card.get(PHOTO2).data);
        openAlbum(false);
        for (int round = 0; round < 2; round++) { // the second time both are on the phone
            // Resetting clears the previous round's toast, so the wait sees only this round's
            // result.
            ShadowToast.reset();
            album.findViewById(R.id.select).performClick();
            album.findViewById(R.id.select).performClick(); // select all
            album.findViewById(R.id.translate).performClick();
            confirm();
            waitForResultToast("Download complete");
        }
        assertArrayEquals(camera.card.get(PHOTO1).data, Files.readAllBytes(fetched.toPath()));
        // Over both rounds the media scanner gets just the one fetched path; neither the file that
        // was already there nor the second round's skipped files are scanned.
        assertEquals(Collections.singleton(fetched.getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void cancelRemovesThePartOnThePhone() throws Exception {
        File part = new File(Util.local_photo_path, "IMG_0001.JPG");
        // The camera sends half of IMG_0001's bytes and then holds the connection, so a 4000-byte
        // photo stops at 2000 bytes and a partial file exists when the cancel comes.
        camera.cutAfter = camera.card.get(PHOTO1).data.length / 2;
        camera.cutHoldMillis = 10000; // the download stalls, the cancel ends it
        openAlbum(false);
        album.findViewById(R.id.select).performClick();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        album.findViewById(R.id.translate).performClick();
        confirm();
        Phone.waitFor("the part", 5000, () -> part.length() > 0);
        // draw_back cancels the running download; once it is confirmed, the partial file must be
        // deleted.
        album.findViewById(R.id.draw_back).performClick();
        confirm();
        Phone.waitFor("the part removed", 5000, () -> !part.exists());
    }

    @Test
    public void theVideoTabFillsTheGridOnTheMainThreadWithoutAStalePhoto() throws Exception {
        openAlbum(false);
        ImageView cell = grid.getChildAt(0).findViewById(R.id.photo_pb);
        // The wait ends once the first cell no longer shows the empty_photo placeholder, so a
        // photo bitmap is bound to the view the video tab will reuse.
        Phone.waitFor("the photo's thumbnail", 10000, () -> shadowOf(cell.getDrawable()).getCreatedFromResId() != R.mipmap.empty_photo);
        album.findViewById(R.id.radio_three).performClick();
        Thread.sleep(1000); // past the switch's wait, with the main thread idle: the grid's list is not changed meanwhile
        // A count of 0 after the idle second shows the adapter was not handed the video list from
        // another thread.
        assertEquals(0, grid.getAdapter().getCount());
        Phone.waitFor("the video tab", 5000, () -> grid.getChildCount() == 1);
        ImageView reused = grid.getChildAt(0).findViewById(R.id.photo_pb);
        // The recycled cell must be reset to the placeholder rather than keep the earlier photo.
        assertEquals(R.mipmap.empty_photo, shadowOf(reused.getDrawable()).getCreatedFromResId()); // VID_0003 has no frame
    }

    @Test
    public void photoThumbnailsNotSavedYetComeFromTheCamera() throws Exception {
        // A one-byte file makes IMG_0002's thumbnail count as already present, so the album must
        // ask the camera only for IMG_0001's thumbnail.
        Files.write(new File(MyApplication.thumbnail_path, "IMG_0002.JPG").toPath(), new byte[1]);
        openAlbum(false);
        String thumb = new File(MyApplication.thumbnail_path, "IMG_0001.JPG").getPath();
        // the camera's quarter-size thumbnail (40 wide), not the photo over HTTP (10 wide)
        Phone.waitFor("the thumbnail", 10000, () -> BitmapFactory.decodeFile(thumb) != null
                && BitmapFactory.decodeFile(thumb).getWidth() == 40);
        List<String> asked = camera.received.stream().filter(r -> r.contains("\"msg_id\":1025")).collect(Collectors.toList());
        // Exactly one request carries that msg_id, and it names IMG_0001.
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("IMG_0001.JPG"));
    }

    @Test
    public void photoViewerDownloadsSharesAndDeletes() throws Exception {
        openAlbum(false);
        ReviewsImageActivity viewer = open(ReviewsImageActivity.class, 0);
        Phone.waitFor("the pager", 5000, () -> ((TextView) viewer.findViewById(R.id.advert_view_text)).getText().length() > 0);
        // Position 0 of the photo tab is IMG_0002; the counter shows 1 of 2 and the name appears
        // without its extension.
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.advert_view_text)).getText().toString());
        assertEquals("IMG_0002", ((TextView) viewer.findViewById(R.id.tv_name)).getText().toString());
        GalleryViewPager pager = viewer.findViewById(R.id.advert_view_pager);
        Phone.waitFor("the photo", 5000, () -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);
        assertEquals(160, pager.mCurrentView.getDrawable().getIntrinsicWidth());
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 150 ms apart at the same point form a double tap, which must zoom the
        // image.
        for (int i = 0; i < 2; i++) { // double tap
            pager.mCurrentView.dispatchTouchEvent(MotionEvent.obtain(t + i * 150, t + i * 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
            pager.mCurrentView.dispatchTouchEvent(MotionEvent.obtain(t + i * 150, t + i * 150 + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        assertTrue(pager.mCurrentView.isZoomed());

        viewer.findViewById(R.id.down).performClick();
        waitForResultToast("Download complete");
        assertArrayEquals(camera.card.get(PHOTO2).data, Files.readAllBytes(new File(Util.local_photo_path, "IMG_0002.JPG").toPath()));
        viewer.findViewById(R.id.share).performClick();
        confirm(); // change network: the Wi-Fi settings, then the share chooser
        // Cancelling the Wi-Fi settings still leads to the chooser, whose inner intent streams the
        // file downloaded just before.
        Intent settings = startedForResult(viewer, Settings.ACTION_WIFI_SETTINGS);
        shadowOf(viewer).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent chooser = startedForResult(viewer, Intent.ACTION_CHOOSER);
        assertEquals(Uri.fromFile(new File(Util.local_photo_path, "IMG_0002.JPG")),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.delete).performClick();
        confirm();
        // After the delete, the pager shrinks to one page and moves on to IMG_0001.
        Phone.waitFor("the delete", 10000, () -> "1/1".equals(((TextView) viewer.findViewById(R.id.advert_view_text)).getText().toString()));
        assertFalse(camera.card.containsKey(PHOTO2));
        assertEquals("IMG_0001", ((TextView) viewer.findViewById(R.id.tv_name)).getText().toString());
        viewer.finish();
        // Resuming the album after the viewer finishes must show the delete in its grid, which
        // drops from two items to one.
        controller.resume();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void photoViewerDownloadCutShortLeavesNoFile() throws Exception {
        camera.cutAfter = camera.card.get(PHOTO2).data.length / 2;
        openAlbum(false);
        ReviewsImageActivity viewer = open(ReviewsImageActivity.class, 0);
        Phone.waitFor("the pager", 5000, () -> ((TextView) viewer.findViewById(R.id.tv_name)).getText().length() > 0);
        viewer.findViewById(R.id.down).performClick();
        waitForResultToast("Download failed. Please check the space on the phone.");
        assertFalse(new File(Util.local_photo_path, "IMG_0002.JPG").exists());
    }

    @Test
    public void videoPlayerPlaysDownloadsAndDeletes() throws Exception {
        openAlbum(true);
        // In movie mode the only cell is the video, so the player opens for position 0.
        PLVideoViewAmbaActivity player = open(PLVideoViewAmbaActivity.class, 0);
        assertEquals("VID_0003", ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
        PLVideoView video = player.findViewById(R.id.VideoView);
        Phone.waitFor("playback", 5000, video::isPlaying);

        player.findViewById(R.id.down).performClick();
        waitForResultToast("Download complete");
        assertArrayEquals(camera.card.get(VIDEO).data, Files.readAllBytes(new File(Util.local_photo_path, "VID_0003.MP4").toPath()));
        player.findViewById(R.id.share).performClick();
        confirm();
        shadowOf(player).receiveResult(startedForResult(player, Settings.ACTION_WIFI_SETTINGS), Activity.RESULT_CANCELED, null);
        Intent chooser = startedForResult(player, Intent.ACTION_CHOOSER);
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        player.findViewById(R.id.delete).performClick();
        confirm();
        // Deleting the video closes the player.
        Phone.waitFor("the delete", 10000, player::isFinishing);
        assertFalse(camera.card.containsKey(VIDEO));
        controller.resume();
        assertEquals(0, grid.getAdapter().getCount());
        // After the resume and refresh, the album leaves the isDelete flag that the player sets
        // back at false.
        assertFalse(PLVideoViewAmbaActivity.isDelete);
    }

    @Test
    public void withoutACardOrASelectionNothingIsSent() throws Exception {
        camera.noCard = true;
        // The request is sent directly and the wait is on what the camera received, because
        // askSpace would wait for the isOk flags.
        new AmbaCommandHelper().sendGetSpace("free");
        Phone.waitFor("the space reply", 5000, () -> camera.received.toString().contains("\"msg_id\":5"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("isModeMovie", false);
        AlbumActivity empty = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.select).getVisibility());
        // With no card, the request containing 1282 is never sent.
        assertFalse(camera.received.toString().contains("1282"));

        camera.noCard = false;
        openAlbum(false);
        album.findViewById(R.id.select).performClick();
        // In selection mode with nothing chosen, both download and delete only show a toast, and
        // no dialog is opened.
        album.findViewById(R.id.translate).performClick();
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.delete).performClick();
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
