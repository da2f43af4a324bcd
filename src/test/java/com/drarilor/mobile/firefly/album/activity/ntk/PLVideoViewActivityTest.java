/*
 * Opens PLVideoViewActivity from the album's first video through NtkAlbumTestBase and checks
 * playback, download, share and delete against the NtkCamera server. It runs in portrait and,
 * through a land qualifier, in landscape. Each test reaches the player with openFirstVideo, which
 * stores the controller and activity in fields used by the test body and by backToAlbum. A
 * confirmed delete finishes the player and sets PLVideoViewActivity.isDelete, which reads false
 * again once the album has resumed.
 */
package com.drarilor.mobile.firefly.album.activity.ntk;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.Util;
import com.pili.pldroid.player.widget.PLVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
public class PLVideoViewActivityTest extends NtkAlbumTestBase {

    private ActivityController<PLVideoViewActivity> controller;
    private PLVideoViewActivity player;

    /**
     * Opens the album in movie mode and taps position 0, which is VIDEO1.
     */
    private void openFirstVideo() {
        open(true, 2);
        controller = tapAndOpen(0, PLVideoViewActivity.class);
        player = controller.get();
    }

    @Test
    public void playerPlaysDownloadsSharesAndDeletes() throws Exception {
        openFirstVideo();
        PLVideoView video = (PLVideoView) player.findViewById(R.id.VideoView);
        Phone.waitFor("playback", 5000, () -> player.findViewById(R.id.CoverView).getVisibility() == View.GONE);
        assertTrue(video.isPlaying());
        // The title is the file name minus its last four characters, the .MP4 extension.
        assertEquals(VIDEO1.substring(0, VIDEO1.length() - 4),
                ((TextView) player.findViewById(R.id.tv_name)).getText().toString());

        click(player, R.id.down);
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        // Starting a download pauses playback.
        assertFalse(video.isPlaying());
        // pro_ll hides when the transfer ends, and the result toast says how it ended.
        Phone.waitFor("the download", 5000, () -> player.findViewById(R.id.pro_ll).getVisibility() == View.GONE
                && "Download complete".equals(resultText()));
        File local = new File(Util.local_photo_path, VIDEO1);
        assertArrayEquals(camera.card.get("/CARDV/MOVIE/" + VIDEO1).data, Files.readAllBytes(local.toPath()));

        // Share first asks to leave the camera's Wi-Fi, titled with the name joined in setUp;
        // confirming opens the Wi-Fi settings for a result.
        click(player, R.id.share);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Current Wi-Fi: Firefly8NTK", shadowOf(ask).getTitle().toString());
        confirm();
        ShadowActivity.IntentForResult settings = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.intent.getAction());
        shadowOf(player).receiveResult(settings.intent, 0, null);
        Intent send = shadowOf(player).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(local), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(player, R.id.delete);
        assertFalse(video.isPlaying());
        confirm();
        // The confirmed delete finishes the player and raises isDelete. The album then drops
        // VIDEO1 from its grid, and the flag reads false.
        Phone.waitFor("the delete", 5000, () -> player.isFinishing());
        assertTrue(PLVideoViewActivity.isDelete);
        assertTrue(camera.commands.contains("/test.htm?custom=1&cmd=4003&str=A%3A%5CCARDV%5CMOVIE%5C" + VIDEO1));
        assertFalse(camera.card.containsKey("/CARDV/MOVIE/" + VIDEO1));
        backToAlbum(controller);
        assertEquals(List.of(VIDEO2), shown());
        assertFalse(PLVideoViewActivity.isDelete);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDownloadCutShortHoldsTheButtonsAndLeavesNoFile() {
        openFirstVideo();
        // cut = 1000 stops VIDEO1's reply after 1000 bytes, so this download fails.
        camera.cut = 1000;
        click(player, R.id.down_land);
        // All three landscape buttons are disabled while the download runs.
        for (int id : new int[]{R.id.down_land, R.id.share_land, R.id.delete_land}) {
            assertFalse(player.findViewById(id).isEnabled());
        }
        Phone.waitFor("the download", 5000, () -> player.findViewById(R.id.pro_ll).getVisibility() == View.GONE
                && "Download failed".equals(resultText()));
        // After the failure the partial file is gone and share is enabled again.
        assertFalse(new File(Util.local_photo_path, VIDEO1).exists());
        assertTrue(player.findViewById(R.id.share_land).isEnabled());
    }

    @Test
    public void refusedDeleteAndMissingFileFail() {
        openFirstVideo();
        // With fail set the camera refuses the delete: a Delete failed toast appears, the player
        // stays open and isDelete stays false.
        camera.fail = true;
        click(player, R.id.delete);
        confirm();
        Phone.waitFor("the answer", 5000, () -> "Delete failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player.isFinishing());
        assertFalse(PLVideoViewActivity.isDelete);

        // With VIDEO1 gone from the card, the download fails and leaves no local file.
        camera.card.remove("/CARDV/MOVIE/" + VIDEO1);
        click(player, R.id.down);
        Phone.waitFor("the download", 5000, () -> player.findViewById(R.id.pro_ll).getVisibility() == View.GONE
                && "Download failed".equals(resultText()));
        assertFalse(new File(Util.local_photo_path, VIDEO1).exists());
    }
}
