/*
 * Robolectric tests of AmbaCommandHelper's data paths, run against a camera from
 * AmbaPhone.connect. The test class is itself the CameraMessageCallback: replies and notifications
 * land in volatile fields, and Phone.waitFor spins the main looper until a field is set. One test
 * reads a split thumbnail and compares MD5s. One announces and uploads a file, then waits for the
 * camera's verdict. One checks that an unreadable file reaches the handler as a failure.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.a12.connect.lib.util.FileUtil;
import com.drarilor.mobile.firefly.album.activity.a12.AmbaPhone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.AmbaCamera;

import static org.junit.Assert.assertEquals;

/** The Amba library's data links in a session that ConnectActivity started: thumbnails in, files up, failures. */
@RunWith(RobolectricTestRunner.class)
public class AmbaLinkTest implements CameraMessageCallback {

    private AmbaCamera camera;
    /**
     * Built with this test as its message callback, so replies come back to onReceiveMessage.
     */
    private final AmbaCommandHelper helper = new AmbaCommandHelper(this);
    private volatile String heard, thumbMd5;
    private volatile boolean putArmed;

    @Before
    public void setUp() throws Exception {
        camera = AmbaPhone.connect(AmbaCamera.HW_A12);
    }

    @After
    public void tearDown() {
        // Closed after each test so that the next setUp starts a new session.
        AmbaPhone.close();
    }

    public void onReceiveMessage(CameraMessage request, JSONObject response) {
        if (request.getCommand() == 1025) { // as the album reads a thumbnail
            byte[] bytes = helper.recv(response.optInt("size"));
            // The computed and reported MD5s are joined by a space, for the test to split and
            // compare.
            thumbMd5 = FileUtil.md5(bytes) + " " + response.optString("md5sum");
        }
        // Uses |= so the flag stays true once the put reply has been seen.
        putArmed |= request.getCommand() == 1286;
    }

    public void onReceiveErrorMessage(CameraMessage request, JSONObject errorMessage) {
    }

    public void onReceiveNotification(JSONObject notification) {
        heard = notification.optString("type");
    }

    @Test
    public void thumbnailArrivingInTwoPartsIsReadWhole() {
        // Splits the thumbnail send with a 300 ms gap, so recv must keep reading until size bytes
        // have arrived.
        camera.thumbSplitMillis = 300;
        helper.sendGetThumb("thumb", AmbaCamera.ROOT + AmbaCamera.DIR + "IMG_0001.JPG");
        Phone.waitFor("the thumbnail", 5000, () -> thumbMd5 != null);
        String[] md5s = thumbMd5.split(" ");
        assertEquals(md5s[1], md5s[0]);
    }

    @Test
    public void uploadThreadSendsTheAnnouncedFileOnTheSessionsDataSocket() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.bin");
        Files.write(file.toPath(), "firmware 51".getBytes()); // its MD5 starts with three zeros
        helper.registerNotificationHandler(this);
        helper.sendPutFIle(file, "fw.bin");
        // The upload thread starts only after the 1286 reply, so the file is sent after the put
        // was acknowledged.
        Phone.waitFor("the 1286 reply", 5000, () -> putArmed);
        new UploadFileThread(file, size -> { }).start();
        Phone.waitFor("the camera's verdict", 5000, () -> heard != null);
        assertEquals("put_file_complete", heard);
    }

    @Test
    public void firmwareThatCannotBeReadIsReportedAsAFailedUpload() {
        // A one-element array, so the anonymous Handler can write to it.
        Object[] shown = new Object[1];
        helper.sendFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.bin"),
                new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        // Only a message with what equal to 100 sets it; any other message keeps
                        // the earlier value.
                        shown[0] = msg.what == 100 ? msg.obj : shown[0]; // as FirmwareUpdateActivity reads it
                    }
                });
        Phone.waitFor("the failure", 5000, () -> shown[0] != null);
        assertEquals("put_file_fail", shown[0]);
    }
}
