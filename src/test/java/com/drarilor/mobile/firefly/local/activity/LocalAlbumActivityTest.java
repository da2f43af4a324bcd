/*
 * Checks LocalAlbumActivity, reached from ConnectActivity's icon_setting button. It shows that the
 * activity lists the files in Util.local_photo_path by tab and opens each with the right screen.
 * The test writes four files with known sizes and modification times, and removeFiles deletes them
 * after the test.
 */
package com.drarilor.mobile.firefly.local.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.ntk.PLVideoViewActivity;
import com.drarilor.mobile.firefly.start.ConnectActivity;
import com.drarilor.mobile.firefly.start.StartScreens;
import com.drarilor.mobile.firefly.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumActivityTest {

    /**
     * Four local files: two photos, one video and fwx.bin, which the tab counts below show in
     * neither the photo nor the video tab.
     */
    private final File[] files = {new File(Util.local_photo_path, "IMG_0001.jpg"),
            new File(Util.local_photo_path, "IMG_0002.jpg"), new File(Util.local_photo_path, "MOV_0003.MP4"),
            new File(Util.local_photo_path, "fwx.bin")};

    @After
    public void removeFiles() {
        for (File f : files) {
            f.delete();
        }
    }

    @Test
    public void albumTileShowsDownloadedFilesAndOpensThem() throws Exception {
        for (int i = 0; i < files.length; i++) {
            // Sizes come to 2048, 4096, 6144 and 8192 bytes, and each file is 1 s newer than the
            // one before.
            Files.write(files[i].toPath(), new byte[2048 * (i + 1)]);
            files[i].setLastModified(1700000000000L + i * 1000L);
        }
        ConnectActivity connect = StartScreens.launch();
        connect.findViewById(R.id.icon_setting).performClick();
        LocalAlbumActivity album = StartScreens.follow(connect, LocalAlbumActivity.class);
        GridView grid = album.findViewById(R.id.photo_wall);

        // Photos, newest first.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 is IMG_0002.jpg, the newer photo. Its 4096 bytes give 4096 / 1000 = 4.096,
        // shown as 4.10 kB.
        TextView size = grid.getAdapter().getView(0, null, grid).findViewById(R.id.file_size);
        assertEquals("4.10 kB", size.getText().toString());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent photo = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals(Uri.fromFile(files[1]), photo.getData());
        assertEquals("image/*", photo.getType());

        ((RadioGroup) album.findViewById(R.id.file_tab)).check(R.id.radio_three);
        // Idling the main looper lets the tab change reach the adapter before the count is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        // A video opens PLVideoViewActivity with its absolute path in the videoPath extra.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent video = shadowOf(album).getNextStartedActivity();
        assertEquals(PLVideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(files[2].getAbsolutePath(), video.getStringExtra("videoPath"));
    }
}
