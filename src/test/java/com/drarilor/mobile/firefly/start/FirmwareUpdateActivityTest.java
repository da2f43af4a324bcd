/*
 * Drives the firmware upload screen against a simulated Amba camera connection. setUp connects the
 * camera first and only then builds FirmwareUpdateActivity, and tearDown closes the connection
 * after every test. Each test puts a firmware file at the 8SE path (or leaves none) and taps the
 * one button that starts the upload and later closes the screen. It then checks the bytes and
 * messages the camera received, the progress text, the toasts, and how the back key behaves.
 * Phone.waitFor polls with a timeout because the upload and the camera's replies complete
 * asynchronously.
 */
package com.drarilor.mobile.firefly.start;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.a12.AmbaPhone;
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
import java.util.Random;

import standin.AmbaCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The firmware upload as the Amba preview's firmware offer opens it, after a connect that stored the model. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    /**
     * Records what the camera was sent (the received message list, the firmware bytes and name),
     * and lets a test set noCard or push a notification.
     */
    private AmbaCamera camera;
    private FirmwareUpdateActivity update;

    @Before
    public void setUp() throws Exception {
        // The connection has to exist before the activity is built, so the screen starts with the
        // camera session already in place.
        camera = AmbaPhone.connect(AmbaCamera.HW_A12); // sw_version FireFly8SE-V1.0.5: model FireFly8SE
        update = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirmwareUpdateActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        // Closing the connection after each test keeps one camera session from carrying over into
        // the next test.
        AmbaPhone.close();
    }

    private TextView text(int id) {
        return update.findViewById(id);
    }

    @Test
    public void firmwareGoesUpOnTheDataPortAndTheCameraIsToldToUpdate() throws Exception {
        // The fixed seed makes the payload the same on every run, so a byte mismatch in the later
        // comparison can be reproduced.
        byte[] firmware = new byte[300 * 1024];
        new Random(8).nextBytes(firmware);
        // The file must sit at the path the activity uploads from. The end of this test checks
        // that the activity removes it after the screen closes.
        File file = new File(Util.firmwarePath8SE);
        Files.write(file.toPath(), firmware);

        text(R.id.updating_now).performClick();
        // The progress layout is visible right after the tap, before the camera has replied to
        // anything.
        assertEquals(View.VISIBLE, update.findViewById(R.id.updating_progress_rl).getVisibility());
        // Waits up to 10 s for the toast that ends a completed upload, then compares the received
        // bytes with the written ones.
        Phone.waitFor("the upload", 10000, () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(firmware, camera.firmware); // the stand-in also checked size and md5sum of the 1286
        assertEquals("fw8se.bin", camera.firmwareName);
        assertEquals("100%", text(R.id.down_progress).getText().toString());
        // The same button is relabelled on success, so the second tap below closes the screen
        // instead of starting another upload.
        assertEquals("Back to home", text(R.id.updating_now).getText().toString());
        // The update command is the last message sent, so the wait watches for the newest received
        // message to start with msg_id 8.
        Phone.waitFor("the update command", 5000, () -> camera.received.get(camera.received.size() - 1).startsWith("{\"msg_id\":8,"));
        // Skips the first three received messages, which belong to the connection made in setUp.
        // The rest are joined into one string so a single forward scan can check their order.
        String sent = String.join("\n", camera.received.subList(3, camera.received.size()));
        int at = 0;
        // Each search starts where the previous step was found, so the loop checks order as well
        // as presence. For example, if fw_upload_ok came before fw_uploading, the search for
        // fw_upload_ok would begin past it, return -1 and fail the assertion.
        for (String step : new String[]{"\"msg_id\":261,\"param\":\"0.0.0.0\",\"type\":\"TCP\"",
                "\"msg_id\":1283,\"param\":\"\\/tmp\\/SD0\"", "\"msg_id\":1286",
                "fw_uploading", "fw_upload_ok", "\"exit\"", "\"msg_id\":8"}) {
            at = sent.indexOf(step, at);
            assertTrue(step + " in\n" + sent, at >= 0);
        }

        text(R.id.updating_now).performClick();
        // The second tap finishes the activity, and the firmware file is gone afterwards.
        Phone.waitFor("the screen to close", 5000, update::isFinishing);
        assertFalse(file.exists());
    }

    @Test
    public void backLeavesTheScreenBeforeTheUpload() {
        // A down and an up event are both sent, as a real key press would send them. With no
        // upload started, back finishes the screen at once.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(update.isFinishing());
    }

    @Test
    public void cameraWithoutCardRefusesTheUploadAndTheScreenCloses() throws Exception {
        File file = new File(Util.firmwarePath8SE);
        Files.write(file.toPath(), new byte[1024]);
        // With noCard set the camera refuses the upload. The finally block deletes the 1 KB file,
        // because on this failure path the test cannot count on the activity to remove it.
        camera.noCard = true;
        try {
            text(R.id.updating_now).performClick();
            Phone.waitFor("the failure", 5000, () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(update.isFinishing());
            // A null firmware shows the camera stored nothing.
            assertEquals(null, camera.firmware);
        } finally {
            file.delete();
        }
    }

    @Test
    public void backIsIgnoredWhileUploadingAndAFailedUploadClosesTheScreen() {
        text(R.id.updating_now).performClick(); // no firmware file on the phone: nothing goes up
        // While the upload runs, onKeyDown returns true, which consumes the back key instead of
        // leaving the screen.
        assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Phone.waitFor("the upload to start", 5000, () -> camera.received.get(camera.received.size() - 1).contains("fw_uploading"));
        // Pushes a put_file_fail notification from the camera so the app takes its failure path in
        // the middle of the upload.
        camera.notify("put_file_fail");
        Phone.waitFor("the failure", 5000, () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.isFinishing());
        // After the failure, the exit message is the last one sent and fw_upload_err comes right
        // before it.
        Phone.waitFor("the exit", 5000, () -> camera.received.get(camera.received.size() - 1).contains("\"exit\""));
        assertTrue(camera.received.get(camera.received.size() - 2).contains("fw_upload_err"));
        assertEquals(null, camera.firmware);
    }
}
