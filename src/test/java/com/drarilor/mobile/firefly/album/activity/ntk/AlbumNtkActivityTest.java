/*
 * Drives AlbumNtkActivity through NtkAlbumTestBase against the NtkCamera server. Each test opens
 * the album and acts on the grid with clicks, selections and confirm dialogs. It then checks
 * toasts, the camera's command log and card map, and the files written under
 * Util.local_photo_path. The camera's cut, delay and fail fields shape its replies, so each one is
 * set before the click that triggers the request. Downloads and deletes finish later, so the
 * checks after them wait with Phone.waitFor.
 */
package com.drarilor.mobile.firefly.album.activity.ntk;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.NtkCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumNtkActivityTest extends NtkAlbumTestBase {

    /**
     * Switches tab and waits until the grid holds exactly expected items, so the caller's next
     * checks see the new list and not the old one.
     */
    private void tab(int id, int expected) {
        click(album, id);
        waitGrid("the tab", expected);
    }

    @Test
    public void albumListsTabsThumbnailsDownloadsAndDeletes() throws Exception {
        // Movie mode opens on the videos, and the first two requests the camera logs are the
        // commands the album sends on opening, in this order.
        open(true, 2);
        assertEquals("/?custom=1&cmd=3001&par=2", camera.commands.get(0));
        assertEquals("/?custom=1&cmd=3015", camera.commands.get(1));
        assertEquals(List.of(VIDEO1, VIDEO2), shown());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.video_icon).getVisibility());
        // The test waits for VIDEO2's thumbnail, then expects VIDEO1's to be there already.
        Phone.waitFor("the thumbnails", 5000, () -> new File(MyApplication.thumbnail_path, VIDEO2).length() > 0);
        assertTrue(new File(MyApplication.thumbnail_path, VIDEO1).length() > 0);

        // radio_one holds the photos: the grid switches to the two JPGs and hides the video icon.
        tab(R.id.radio_one, 2);
        assertEquals(List.of(PHOTO1, PHOTO2), shown());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.video_icon).getVisibility());

        // select the second photo and download it
        click(album, R.id.select);
        // In select mode a tap marks the item instead of opening it, and the counter then shows
        // the selection count and size.
        tapItem(1);
        TextView count = (TextView) album.findViewById(R.id.totalNumText);
        assertEquals("1 selected (0K)", count.getText().toString());
        click(album, R.id.translate);
        confirm();
        // The download panel shows while the transfer runs and hides when it ends, which is what
        // the wait below polls.
        assertEquals(View.VISIBLE, album.findViewById(R.id.downloadManager).getVisibility());
        Phone.waitFor("the download", 5000, () -> album.findViewById(R.id.downloadManager).getVisibility() == View.GONE);
        assertEquals("Download complete", resultText());
        assertEquals(100, ((ProgressBar) album.findViewById(R.id.progressBar)).getProgress());
        assertEquals("Downloading 1 of 1", ((TextView) album.findViewById(R.id.download_msg)).getText().toString());
        // The saved file must match the card's bytes exactly.
        assertArrayEquals(camera.card.get("/CARDV/PHOTO/" + PHOTO2).data,
                Files.readAllBytes(new File(Util.local_photo_path, PHOTO2).toPath()));

        // select all photos and delete them
        click(album, R.id.select);
        // After these two taps both photos are selected, as the counter check below shows.
        click(album, R.id.select);
        assertTrue(count.getText().toString().startsWith("2 selected"));
        click(album, R.id.delete);
        confirm();
        Phone.waitFor("the delete", 5000, () -> grid.getAdapter().getCount() == 0);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The delete request goes to /test.htm with the photo's card path percent-encoded, here
        // A:\CARDV\PHOTO\ followed by the name.
        assertTrue(camera.commands.contains("/test.htm?custom=1&cmd=4003&str=A%3A%5CCARDV%5CPHOTO%5C" + PHOTO1));
        assertFalse(camera.card.containsKey("/CARDV/PHOTO/" + PHOTO1));
        assertFalse(camera.card.containsKey("/CARDV/PHOTO/" + PHOTO2));
        // the deleted photos stay gone when the tabs are switched
        tab(R.id.radio_three, 2);
        tab(R.id.radio_one, 0);
    }

    /**
     * Selects every item with the same two select taps as above and confirms a download of all of
     * them.
     */
    private void downloadAll() {
        click(album, R.id.select);
        click(album, R.id.select);
        click(album, R.id.translate);
        confirm();
    }

    @Test
    public void fileCutShortFailsTheDownloadAndIsFetchedAgain() throws Exception {
        open(true, 2);
        // first run: VIDEO1 (3000 bytes) arrives whole, VIDEO2 (5000 bytes) stops partway and is not kept;
        // the second fetches VIDEO2, and the third finds both on the phone
        camera.cut = 4000;
        // Each pass downloads everything, and cut is cleared at the end of the first pass, so only
        // run 0 is cut short. Trace: run 0 fails with VIDEO1 saved and no VIDEO2, run 1 reports
        // complete and adds VIDEO2, and run 2 also reports complete.
        for (int run = 0; run < 3; run++) {
            downloadAll();
            Phone.waitFor("the download", 5000, () -> album.findViewById(R.id.downloadManager).getVisibility() == View.GONE);
            assertEquals(run == 0 ? "Download failed" : "Download complete", resultText());
            assertTrue(new File(Util.local_photo_path, VIDEO1).exists());
            assertEquals(run > 0, new File(Util.local_photo_path, VIDEO2).exists());
            camera.cut = 0;
        }
        // The refetched VIDEO2 matches the card in full, so nothing from the cut run remains in
        // it.
        assertArrayEquals(camera.card.get("/CARDV/MOVIE/" + VIDEO2).data,
                Files.readAllBytes(new File(Util.local_photo_path, VIDEO2).toPath()));
    }

    @Test
    public void cancelRemovesThePartAndFetchesNothingMore() throws Exception {
        // A third video with VIDEO1's bytes gives the album something to fetch after VIDEO2.
        String third = "2026_1201_102000_005.MP4";
        camera.card.put("/CARDV/MOVIE/" + third, new NtkCamera.CardFile("/CARDV/MOVIE/" + third, "2026/12/01 10:20:00",
                camera.card.get("/CARDV/MOVIE/" + VIDEO1).data));
        open(true, 3);
        // VIDEO2 stalls after 4000 bytes for 3 s, then its connection drops
        camera.cut = 4000;
        camera.delay = 3000;
        downloadAll();
        File part = new File(Util.local_photo_path, VIDEO2);
        // 4000 bytes is the cut point, so this wait ends once the partial file holds everything it
        // gets before the stall.
        Phone.waitFor("the part", 3000, () -> part.length() == 4000);
        // draw_back cancels the running download: the partial VIDEO2 is deleted, and VIDEO1,
        // already complete, stays.
        click(album, R.id.draw_back);
        Phone.waitFor("the cancel", 1500, () -> !part.exists());
        assertTrue(new File(Util.local_photo_path, VIDEO1).exists());
        // the stalled connection drops; nothing is fetched after it
        Thread.sleep(3500);
        assertFalse(new File(Util.local_photo_path, third).exists());
    }

    @Test
    public void listCutShortByLeavingLoadsOnReturn() {
        // Each reply is held back 1000 ms, so the pause, stop, restart and resume cycle lands
        // while the file list is still loading.
        camera.delay = 1000;
        start(true);
        albumController.pause().stop().restart().resume();
        // After the return the list must load in full and not stay empty.
        waitGrid("the file list", 2);
        assertEquals(List.of(VIDEO1, VIDEO2), shown());
    }

    @Test
    public void movVideoOpensInThePlayer() {
        // The added .MOV file is the third item, at grid position 2, which is the item tapped
        // below.
        String mov = "/CARDV/MOVIE/2026_1201_102000_005.MOV";
        camera.card.put(mov, new NtkCamera.CardFile(mov, "2026/12/01 10:20:00", camera.card.get("/CARDV/MOVIE/" + VIDEO1).data));
        open(true, 3);
        ActivityController<PLVideoViewActivity> player = tapAndOpen(2, PLVideoViewActivity.class);
        // CoverView hides once playback has started.
        Phone.waitFor("playback", 10000, () -> player.get().findViewById(R.id.CoverView).getVisibility() == View.GONE);
        backToAlbum(player);
    }

    @Test
    public void emptySelectionMissingFileAndRefusedDeleteFail() {
        // Photo mode. The first select tap enters select mode with nothing marked, so both
        // download and delete are refused with a toast and no dialog.
        open(false, 2);
        click(album, R.id.select);
        click(album, R.id.translate);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        click(album, R.id.delete);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        // the file is gone from the card before the phone fetches it
        camera.card.remove("/CARDV/PHOTO/" + PHOTO1);
        // Still in select mode, the tap marks PHOTO1, whose card entry is already gone, so the
        // fetch fails and no local file is left behind.
        tapItem(0);
        click(album, R.id.translate);
        confirm();
        Phone.waitFor("the download", 5000, () -> album.findViewById(R.id.downloadManager).getVisibility() == View.GONE);
        assertEquals("Download failed", resultText());
        assertFalse(new File(Util.local_photo_path, PHOTO1).exists());
        // the camera refuses the delete: the photos stay in the grid
        camera.fail = true;
        click(album, R.id.select);
        click(album, R.id.select);
        click(album, R.id.delete);
        confirm();
        Phone.waitFor("the delete", 5000, () -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        // The grid still lists both photos, in their order, after the refused delete.
        assertEquals(List.of(PHOTO1, PHOTO2), shown());
    }
}
