/*
 * Shared setup and steps for the NtkCamera album tests. setUp starts the camera at
 * Util.getDeciceIP(), joins its Wi-Fi and resets the static flags and local folders. tearDown
 * stops the camera and resets them again, so no state carries into the next test. The helpers work
 * on the album held in albumController, album and grid, so start or open must run before any
 * helper that reads those fields. Waits go through Phone.waitFor with a timeout and a condition,
 * and dialogs and toasts are read from Robolectric's shadows.
 */
package com.drarilor.mobile.firefly.album.activity.ntk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.entity.FileEntity;
import com.drarilor.mobile.firefly.start.MyApplication;
import com.drarilor.mobile.firefly.util.Util;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.NtkCamera;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The Novatek stand-in, the album opened as the preview's button_album opens it, and the steps of a person on it. */
abstract class NtkAlbumTestBase {

    /**
     * Names of the two videos and two photos the tests expect on the card; the grid lists each
     * pair in this order.
     */
    static final String VIDEO1 = "2026_1201_100000_001.MP4", VIDEO2 = "2026_1201_100500_002.MP4";
    static final String PHOTO1 = "2026_1201_101000_003.JPG", PHOTO2 = "2026_1201_101100_004.JPG";

    /**
     * Set in setUp. Tests change its cut, delay and fail fields and read its commands log and card
     * map.
     */
    NtkCamera camera;
    ActivityController<AlbumNtkActivity> albumController;
    AlbumNtkActivity album;
    GridView grid;

    @Before
    public void setUp() throws Exception {
        camera = NtkCamera.start(Util.getDeciceIP());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Firefly8NTK is the network name the share dialogs show in their titles.
        Phone.joinWifi("Firefly8NTK", Util.getDeciceIP());
        // These statics belong to the activity and fragment classes and keep their values across
        // tests, so each test starts in playback mode with both delete flags false.
        AlbumNtkActivity.pbMode = AlbumNtkActivity.MODE_PLAYBACK;
        ImagePagerTextFragment.isDelete = false;
        PLVideoViewActivity.isDelete = false;
        // The local photo and thumbnail folders must exist before the album writes to them, and
        // they are emptied so file checks see only this test's downloads.
        Util.checkLocalFolder();
        new File(MyApplication.thumbnail_path).mkdirs();
        clean(Util.local_photo_path);
        clean(MyApplication.thumbnail_path);
    }

    @After
    public void tearDown() {
        camera.stop();
        // isFileList is cleared here along with the statics that setUp also resets.
        AlbumNtkActivity.isFileList = false;
        AlbumNtkActivity.pbMode = AlbumNtkActivity.MODE_PLAYBACK;
        ImagePagerTextFragment.isDelete = false;
        PLVideoViewActivity.isDelete = false;
        clean(Util.local_photo_path);
        clean(MyApplication.thumbnail_path);
    }

    /**
     * Deletes the plain files directly in dir and leaves subfolders. listFiles gives null for a
     * missing folder, and the loop condition turns that into no work.
     */
    static void clean(String dir) {
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) files[i].delete();
        }
    }

    /** Opens the album with the preview's intent and waits for the grid. */
    void open(boolean movieMode, int expected) {
        start(movieMode);
        waitGrid("the file list", expected);
    }

    /** Opens the album with the preview's intent, its list still loading. */
    void start(boolean movieMode) {
        // isModeMovie picks the starting tab: true gives the videos and false the photos, as the
        // tests' expected lists show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumNtkActivity.class)
                .putExtra("isModeMovie", movieMode);
        // setup takes the activity through create, start and resume and makes it visible.
        albumController = Robolectric.buildActivity(AlbumNtkActivity.class, intent).setup();
        album = albumController.get();
        grid = (GridView) album.findViewById(R.id.photo_wall);
    }

    void waitGrid(String what, int expected) {
        // Waits up to 10 s for select to show, radio_one to be enabled, and both the adapter count
        // and the laid-out child count to equal expected. The child count matters because tapItem
        // and getChildAt use the item views.
        Phone.waitFor(what, 10000, () -> album.findViewById(R.id.select).getVisibility() == View.VISIBLE
                && album.findViewById(R.id.radio_one).isEnabled()
                && grid.getAdapter().getCount() == expected && grid.getChildCount() == expected);
    }

    /**
     * Names of the adapter's items, in grid order.
     */
    List<String> shown() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((FileEntity) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    void tapItem(int position) {
        // Clicks the item's view, using position as both the position and the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Taps a grid item in playback mode and builds the screen it starts, with the intent as the system hands it over. */
    <T extends Activity> ActivityController<T> tapAndOpen(int position, Class<T> screen) {
        tapItem(position);
        Intent next = shadowOf(album).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        // The started intent is written to a Parcel and read back, so the new screen gets only
        // what survives parcelling, as it would when the system delivers the intent.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(screen, delivered).setup();
    }

    /** Comes back to the album from the screen it opened. */
    void backToAlbum(ActivityController<?> screen) {
        // The opened screen is torn down first. Then the album's pause and resume run, so it can
        // react to what that screen did, such as a delete.
        screen.pause().stop().destroy();
        albumController.pause().resume();
        Phone.waitFor("the album", 2000, () -> true);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Phone.waitFor("the click", 1000, () -> true);
    }

    static AlertDialog confirm() {
        // Presses the positive button of the newest dialog, then idles the main looper so work
        // posted by the click has run when this returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    /** Text of the download result toast (dialog_result). */
    static String resultText() {
        // The result toast carries a custom view, and its tv_dear text holds the outcome, such as
        // Download complete.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_dear)).getText().toString();
    }
}
