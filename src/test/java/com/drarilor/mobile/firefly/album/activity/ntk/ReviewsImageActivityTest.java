/*
 * Opens ReviewsImageActivity on the second photo through NtkAlbumTestBase and runs it against the
 * NtkCamera server. The tests check the pager counter and title, double-tap zoom, download, the
 * already-downloaded guard, sharing and deleting. openSecondPhoto stores the controller and viewer
 * in fields and waits until the pager's current view has a drawable, so the tests can read
 * mCurrentView at once. After a delete the pager moves to the remaining photo and its counter
 * shrinks. A refused delete leaves the counter, ImagePagerTextFragment.isDelete and its entities
 * list as they were.
 */
package com.drarilor.mobile.firefly.album.activity.ntk;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.Util;
import com.drarilor.mobile.firefly.util.touchgallery.GalleryWidget.GalleryViewPager;
import com.drarilor.mobile.firefly.util.touchgallery.TouchView.FileTouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewsImageActivityTest extends NtkAlbumTestBase {

    private ActivityController<ReviewsImageActivity> controller;
    private ReviewsImageActivity viewer;

    /**
     * Text of the viewer's TextView with this id.
     */
    private String text(int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * Opens the album in photo mode and taps position 1, which is PHOTO2.
     */
    private void openSecondPhoto() {
        open(false, 2);
        controller = tapAndOpen(1, ReviewsImageActivity.class);
        viewer = controller.get();
        GalleryViewPager pager = (GalleryViewPager) viewer.findViewById(R.id.advert_view_pager);
        // The photo loads after the screen is up, so the wait is for a drawable on the current
        // page.
        Phone.waitFor("the photo", 5000, () -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);
    }

    /**
     * One tap: down and up at the same point (40, 30), 50 ms apart, with both events carrying at
     * as their down time.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 40, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 40, 30, 0));
    }

    @Test
    public void photoViewerZoomsDownloadsSharesAndDeletes() throws Exception {
        openSecondPhoto();
        // The counter reads position/total, here 2 of 2.
        assertEquals("2/2", text(R.id.advert_view_text));
        assertEquals(PHOTO2.substring(0, PHOTO2.length() - 4), text(R.id.tv_name));
        FileTouchImageView.TouchImageView image = ((GalleryViewPager) viewer.findViewById(R.id.advert_view_pager)).mCurrentView;
        assertFalse(image.isZoomed());
        long now = SystemClock.uptimeMillis();
        // Two taps 150 ms apart form a double tap, which zooms the image.
        tap(image, now);
        tap(image, now + 150);
        assertTrue(image.isZoomed());

        click(viewer, R.id.down);
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        Phone.waitFor("the download", 5000, () -> viewer.findViewById(R.id.pro_ll).getVisibility() == View.GONE
                && "Download complete".equals(resultText()));
        File local = new File(Util.local_photo_path, PHOTO2);
        assertArrayEquals(camera.card.get("/CARDV/PHOTO/" + PHOTO2).data, Files.readAllBytes(local.toPath()));
        // A second download of the same photo is refused with a toast once the local copy exists.
        click(viewer, R.id.down);
        assertEquals("This file has already been downloaded", ShadowToast.getTextOfLatestToast());

        // share: the phone is asked to leave the camera's Wi-Fi, then the photo goes to the chooser
        click(viewer, R.id.share);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Current Wi-Fi: Firefly8NTK", shadowOf(ask).getTitle().toString());
        confirm();
        ShadowActivity.IntentForResult settings = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        shadowOf(viewer).receiveResult(settings.intent, 0, null);
        // The chooser carries an ACTION_SEND intent with the local copy as EXTRA_STREAM.
        Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(local), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(viewer, R.id.delete);
        confirm();
        // After the delete one photo remains: the counter reads 1/1 and the title switches to
        // PHOTO1.
        Phone.waitFor("the delete", 5000, () -> "1/1".equals(text(R.id.advert_view_text)));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(camera.commands.contains("/test.htm?custom=1&cmd=4003&str=A%3A%5CCARDV%5CPHOTO%5C" + PHOTO2));
        assertFalse(camera.card.containsKey("/CARDV/PHOTO/" + PHOTO2));
        assertEquals(PHOTO1.substring(0, PHOTO1.length() - 4), text(R.id.tv_name));
        // Back in the album, the grid lists only PHOTO1.
        backToAlbum(controller);
        assertEquals(List.of(PHOTO1), shown());
    }

    @Test
    public void refusedDeleteKeepsThePhoto() {
        openSecondPhoto();
        // With fail set the camera refuses the delete.
        camera.fail = true;
        click(viewer, R.id.delete);
        confirm();
        Phone.waitFor("the answer", 5000, () -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing moves: the counter stays 2/2, isDelete stays false and the fragment's static
        // entities list still holds both photos.
        assertEquals("2/2", text(R.id.advert_view_text));
        assertFalse(ImagePagerTextFragment.isDelete);
        assertEquals(2, ImagePagerTextFragment.entities.size());
    }
}
