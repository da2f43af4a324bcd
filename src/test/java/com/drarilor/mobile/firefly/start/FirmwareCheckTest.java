package com.drarilor.mobile.firefly.start;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AntsSportsCameraSocketConnection;
import com.drarilor.mobile.firefly.preview.activity.a12.PreviewAmbaActivity;
import com.drarilor.mobile.firefly.util.AppConstant;
import com.drarilor.mobile.firefly.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.AmbaCamera;
import standin.VendorServer;

import static com.drarilor.mobile.firefly.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private File firmware;
    private VendorServer server;

    @Before
    public void makeFirmware() throws Exception {
        // 1536 KB of bytes from a Random seeded with 7, identical on every run; the about screen
        // reports this size as 1536 / 1024 = 1.5M.
        firmware = File.createTempFile("fwx", ".bin");
        byte[] body = new byte[1536 * 1024];
        new Random(7).nextBytes(body);
        Files.write(firmware.toPath(), body);
    }

    @After
    public void stopServer() {
        // Only some tests start the server, so it may still be null here.
        if (server != null) {
            server.stop();
        }
        firmware.delete();
        // Also removes any downloaded or planted copy so the next test starts without one.
        new File(Util.firmwarePathX).delete();
    }

    private void startServer() throws Exception {
        // Offers X1.0.6 for the product model that cameraMet stores.
        server = VendorServer.start("127.0.0.10", firmware, "X1.0.6", "Firefly_X");
    }

    /** What the app stored from the last camera it met (a Firefly_X reporting sw "Firefly_X-" + version). */
    private void cameraMet(String type, String version) {
        // commit writes synchronously, so the values are in place before launch reads them.
        app.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE).edit().putString("type", type)
                .putString("project", "Hawkeye").putString("productModel", "Firefly_X")
                .putString("version", version).putString("versionType", "X").commit();
    }

    /** Runs the main looper a second: the icon message follows the answer's last field. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only once a full second has passed, so waitFor spends that
        // second on its own waiting; the 3000 ms limit leaves room.
        waitFor("the icon message", 3000, () -> System.currentTimeMillis() >= end);
    }

    private static int aboutIcon(ConnectActivity connect) {
        ImageView about = connect.findViewById(R.id.about);
        // Reads the resource id the about image was created from, so tests compare drawable ids
        // rather than images.
        return shadowOf(about.getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private DeviceAbout openAbout(ConnectActivity connect) {
        connect.findViewById(R.id.icon_about).performClick();
        // The about screen is the activity the icon click started, followed from ConnectActivity.
        return StartScreens.follow(connect, DeviceAbout.class);
    }

    @Test
    public void aboutTileMarkedWhenTheServerOffersNewerFirmware() throws Exception {
        startServer();
        // The stored camera at 1.0.5 against the offered X1.0.6, so an update exists.
        cameraMet("A12", "1.0.5");
        ConnectActivity connect = StartScreens.launch();
        waitFor("icon_about_new", 15000, () -> aboutIcon(connect) == R.drawable.icon_about_new);
    }

    @Test
    public void aboutTileMarkedOnlyForAnUpdateOfAnAmbaCamera() throws Exception {
        startServer();
        cameraMet("A12", "1.0.6");
        ConnectActivity connect = StartScreens.launch();
        // The check's answer is read from the static entity: latest here, since 1.0.6 matches the
        // offer.
        waitFor("check answered", 15000, () -> "latest".equals(ConnectActivity.entity.getMessage()));
        settle();
        assertEquals(R.drawable.icon_about, aboutIcon(connect));

        // An NTK camera one version behind gets update, yet the icon stays plain, so only the A12
        // type marks the tile.
        cameraMet("NTK", "1.0.5");
        ConnectActivity ntk = StartScreens.launch();
        waitFor("check answered", 15000, () -> "update".equals(ConnectActivity.entity.getMessage()));
        settle();
        assertEquals(R.drawable.icon_about, aboutIcon(ntk));
    }

    @Test
    public void aboutDownloadsTheOfferedFirmwareWithProgress() throws Exception {
        startServer();
        cameraMet("A12", "1.0.5");
        ConnectActivity connect = StartScreens.launch();
        waitFor("icon_about_new", 15000, () -> aboutIcon(connect) == R.drawable.icon_about_new);
        DeviceAbout about = openAbout(connect);
        assertEquals("V1.0", text(about, R.id.app_version));
        // Shows the version stored for the camera, 1.0.5, not the app's.
        assertEquals("1.0.5", text(about, R.id.update_version));
        assertTrue(shown(about, R.id.update_icon));

        about.findViewById(R.id.update_rl).performClick();
        assertTrue(shown(about, R.id.firmware_rl));
        assertEquals("X1.0.6", text(about, R.id.firmware_version));
        assertEquals("Firmware X1.0.6", text(about, R.id.firmware_feature));
        // The 1536 KB file shown as 1.5M.
        assertEquals("1.5M", text(about, R.id.firmware_size));

        about.findViewById(R.id.firmware_now).performClick();
        // Starting the download shows the manager panel; by the time the result appears, progress
        // is 100 and the panel is hidden.
        assertTrue(shown(about, R.id.downloadManager));
        waitFor("download result", 15000, () -> shown(about, R.id.downloadResult));
        assertEquals(about.getString(R.string.firmware_finish), text(about, R.id.down_status));
        assertEquals("100%", text(about, R.id.down_progress));
        assertEquals(100, ((ProgressBar) about.findViewById(R.id.progressBar)).getProgress());
        assertFalse(shown(about, R.id.downloadManager));
        // The saved file must equal the served one byte for byte, and FWVersion records the offer
        // so a later visit counts it as downloaded.
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(new File(Util.firmwarePathX).toPath()));
        assertEquals("X1.0.6", app.getSharedPreferences("checkUpdate", 0).getString("FWVersion", ""));
    }

    @Test
    public void aboutChecksAgainAfterAFailedCheck() throws Exception {
        // No server is started, so the check at launch fails and no update icon appears.
        cameraMet("A12", "1.0.5");
        ConnectActivity connect = StartScreens.launch();
        DeviceAbout about = openAbout(connect);
        assertFalse(shown(about, R.id.update_icon));

        // The check at start found no server: the panel asks to check again, which fails too.
        about.findViewById(R.id.update_rl).performClick();
        assertEquals(about.getString(R.string.hint_check), text(about, R.id.down_hint));
        about.findViewById(R.id.down_ok).performClick();
        // The check runs in the background and loading stays set until the failure shows.
        assertTrue(about.isLoading());
        waitFor("check failed", 15000, () -> shown(about, R.id.downloadResult));
        assertEquals(about.getString(R.string.check_fial), text(about, R.id.down_hint));
        assertFalse(about.isLoading());
        about.findViewById(R.id.down_ok).performClick();
        assertFalse(shown(about, R.id.downloadResult));

        // With the server back the check offers the update.
        startServer();
        // With the server running, tapping the panel and its OK button runs the check again, and
        // this time the update is offered.
        about.findViewById(R.id.update_rl).performClick();
        about.findViewById(R.id.down_ok).performClick();
        waitFor("update offered", 15000, () -> shown(about, R.id.update_icon));
        assertFalse(shown(about, R.id.downloadResult));
    }

    @Test
    public void downloadedFirmwareCountsAsDoneOnlyForTheOfferedVersion() throws Exception {
        startServer();
        cameraMet("A12", "1.0.5");
        // An older download is still on the phone.
        app.getSharedPreferences("checkUpdate", 0).edit().putString("FWVersion", "X1.0.5").commit();
        // 16 bytes recorded as X1.0.5 do not match the offer, so the panel still offers X1.0.6
        // without a result.
        Files.write(new File(Util.firmwarePathX).toPath(), new byte[16]);
        ConnectActivity connect = StartScreens.launch();
        waitFor("icon_about_new", 15000, () -> aboutIcon(connect) == R.drawable.icon_about_new);

        DeviceAbout about = openAbout(connect);
        about.findViewById(R.id.update_rl).performClick();
        assertTrue(shown(about, R.id.firmware_rl));
        assertFalse(shown(about, R.id.downloadResult));
        assertEquals("X1.0.6", text(about, R.id.firmware_version));

        // Once FWVersion names the offered version, the same file counts as finished and the offer
        // panel stays hidden.
        app.getSharedPreferences("checkUpdate", 0).edit().putString("FWVersion", "X1.0.6").commit();
        DeviceAbout again = openAbout(connect);
        again.findViewById(R.id.update_rl).performClick();
        assertFalse(shown(again, R.id.firmware_rl));
        assertEquals(about.getString(R.string.firmware_finish), text(again, R.id.down_status));
    }

    @Test
    public void cancelStopsTheDownloadWithoutAResult() throws Exception {
        startServer();
        cameraMet("A12", "1.0.5");
        ConnectActivity connect = StartScreens.launch();
        waitFor("icon_about_new", 15000, () -> aboutIcon(connect) == R.drawable.icon_about_new);
        DeviceAbout about = openAbout(connect);
        about.findViewById(R.id.update_rl).performClick();
        about.findViewById(R.id.firmware_now).performClick();
        // Cancelled right after starting: the manager panel closes at once, loading lasts until
        // the download stops, and FWVersion stays empty.
        about.findViewById(R.id.down_cancle).performClick();

        assertFalse(shown(about, R.id.downloadManager));
        assertTrue(about.isLoading());
        waitFor("cancelled", 15000, () -> !about.isLoading());
        assertFalse(shown(about, R.id.downloadResult));
        assertEquals("", app.getSharedPreferences("checkUpdate", 0).getString("FWVersion", ""));
    }

    @Test
    public void cameraVersionWithoutAHyphenOpensThePreviewAndOffersNoFirmware() throws Exception {
        cameraMet("A12", "1.0.5");
        // The camera on the A12 address reports sw_version V1.0.5, which has no hyphen.
        AmbaCamera camera = AmbaCamera.start(AppConstant.A12_IP, AmbaCamera.HW_A12);
        try {
            camera.settings.put("sw_version", "V1.0.5");
            // The SSID is passed with quotes, in the form Android's WifiInfo reports it.
            Phone.joinWifi("\"Firefly_A12\"", AppConstant.A12_IP);
            ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
            connect.findViewById(R.id.button_home).performClick();
            waitFor("the preview", 15000, () -> {
                Intent next = shadowOf(connect).getNextStartedActivity();
                return next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(PreviewAmbaActivity.class.getName());
            });
            // The null default separates an absent key from the empty productModel the app writes,
            // so no firmware is matched for this camera.
            assertEquals("", app.getSharedPreferences("checkUpdate", 0).getString("productModel", null));
        } finally {
            // Stops the socket connection and the camera even when an assertion fails, so later
            // tests can use the address.
            AntsSportsCameraSocketConnection.getInstance().stop();
            camera.stop();
        }
    }

    @Test
    public void clearCacheEmptiesTheCacheAndThumbnails() throws Exception {
        ConnectActivity connect = StartScreens.launch();
        DeviceAbout about = openAbout(connect);
        // The image cache folder and the thumbnail file must both be removed, while thumbnail_path
        // itself remains a directory.
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache");
        cached.mkdirs();
        Files.write(new File(cached, "a.0").toPath(), new byte[8]);
        File thumb = new File(MyApplication.thumbnail_path, "IMG_0001.JPG");
        Files.write(thumb.toPath(), new byte[8]);

        about.findViewById(R.id.ll_clear_cache).performClick();
        waitFor("cleared", 15000, () -> about.getString(R.string.clear_over).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertFalse(thumb.exists());
        assertTrue(new File(MyApplication.thumbnail_path).isDirectory());
    }

    @Test
    public void shopLinkOpensTheShopPage() {
        DeviceAbout about = openAbout(StartScreens.launch());
        about.findViewById(R.id.store_rl).performClick();
        // An implicit ACTION_VIEW intent with no component, so the system picks the app that opens
        // the page.
        Intent shop = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.shop-vendor.example", shop.getDataString());
        assertNull(shop.getComponent());
    }
}
