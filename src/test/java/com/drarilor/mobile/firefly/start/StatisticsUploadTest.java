/*
 * Checks how recorded camera sessions reach a local VendorServer. Sessions are written to the
 * hawkeyeupload record file with WriteFile. The launcher or UploadActivity sends them, and the
 * file is deleted once they have gone. UploadActivity also appends the current session held in
 * ConnectActivity.upMsgC and kills the process when it is done. A server is started before each
 * test, and the static upMsgC and camera activity list are cleared after, because statics outlive
 * a single test.
 */
package com.drarilor.mobile.firefly.start;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;

import com.drarilor.mobile.firefly.util.ReadFile;
import com.drarilor.mobile.firefly.util.UploadCameraCollect;
import com.drarilor.mobile.firefly.util.UploadMsgCollect;
import com.drarilor.mobile.firefly.util.UploadOperationCollect;
import com.drarilor.mobile.firefly.util.UploadPhoneCollect;
import com.drarilor.mobile.firefly.util.WriteFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.VendorServer;

import static com.drarilor.mobile.firefly.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * WriteFile and ReadFile take the bare name "hawkeyeupload"; this is the file they produce
     * under external storage, and the tests check whether it exists.
     */
    private final File records = new File(Environment.getExternalStorageDirectory(), "hawkeyeupload.txt");
    private VendorServer server;

    /**
     * A new server for each test means its lookups and records hold only this test's traffic.
     */
    @Before
    public void startServer() throws Exception {
        // The firmware file is not asked for here.
        server = VendorServer.start("127.0.0.10", new File("pom.xml"), "X1.0.6", "Firefly_X");
    }

    @After
    public void stopServer() {
        server.stop();
        ConnectActivity.upMsgC = null;
        MyApplication.getCameraActivity().clear();
    }

    /** One camera session as the app records it. */
    private static UploadMsgCollect session(String wifiName, int operType) {
        UploadPhoneCollect phone = new UploadPhoneCollect();
        phone.setBrand("robolectric");
        phone.setPhoneMAC("");
        UploadCameraCollect camera = new UploadCameraCollect();
        camera.setWifiName(wifiName);
        camera.setFirewareVersion("1.0.5");
        camera.setConnectState("1");
        UploadOperationCollect operation = new UploadOperationCollect();
        operation.setOperType(operType);
        operation.setUseTime("2024-05-01 10:00:00");
        UploadMsgCollect msg = new UploadMsgCollect();
        msg.setUpPhotoC(phone);
        msg.setUpCameraC(camera);
        msg.setUpOperationC(new ArrayList<UploadOperationCollect>(Arrays.asList(operation)));
        return msg;
    }

    /**
     * Reads the record file back and turns each entry into a string, so comparisons go by content
     * rather than by object equality.
     */
    private List<String> stored() {
        List<String> out = new ArrayList<String>();
        for (UploadMsgCollect m : new ReadFile().readFile(app, "hawkeyeupload")) {
            out.add(m.toString());
        }
        return out;
    }

    @Test
    public void launcherUploadsStoredSessionsWithThePhoneAddressAndDeletesThem() {
        UploadMsgCollect stored = session("Firefly_X_01", 1);
        new WriteFile().writeFile(app, new ArrayList<UploadMsgCollect>(Arrays.asList(stored)), "hawkeyeupload");

        StartScreens.launch();
        // The record file disappearing is the sign that the launcher's upload has finished.
        waitFor("record file deleted", 15000, () -> !records.exists());

        // The server answered exactly one address lookup. The record it received equals the stored
        // session with that lookup's value as the phone address, so the launcher fills in the
        // address before sending.
        assertEquals(1, server.lookups.size());
        stored.getUpPhotoC().setPhoneMAC(server.lookups.get(0));
        assertEquals(Arrays.asList(stored.toString()), server.records);
    }

    @Test
    public void leavingACameraAddsTheSessionUploadsAllAndExits() {
        UploadMsgCollect earlier = session("Firefly_X_01", 1);
        new WriteFile().writeFile(app, new ArrayList<UploadMsgCollect>(Arrays.asList(earlier)), "hawkeyeupload");
        // The current session lives in a static field, which UploadActivity reads when it starts.
        ConnectActivity.upMsgC = session("Firefly_A12_02", 2);

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent(app, UploadActivity.class)).setup().get();
        // Waits until both a kill of this process has been recorded and the activity is finishing.
        waitFor("exit", 15000, () -> ShadowProcess.wasKilled(Process.myPid()) && upload.isFinishing());

        // The stored session arrives first, followed by the current session that was appended
        // after it.
        assertEquals(Arrays.asList(earlier.toString(), ConnectActivity.upMsgC.toString()), server.records);
        assertFalse(records.exists());
    }

    @Test
    public void sessionsStayOnThePhoneWhileOnTheCameraWifiOrWithUploadOff() throws Exception {
        UploadMsgCollect earlier = session("Firefly_X_01", 1);
        new WriteFile().writeFile(app, new ArrayList<UploadMsgCollect>(Arrays.asList(earlier)), "hawkeyeupload");
        ConnectActivity.upMsgC = session("Firefly_A12_02", 2);
        // Still on the camera's Wi-Fi with an address: no way out to the server.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Gives the phone an address on the camera's network. UploadActivity then sends nothing,
        // keeps the stored session, writes the current one after it, and still kills the process.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.42.2"));
        shadowOf(wifi).setConnectionInfo(info);

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class,
                new Intent(app, UploadActivity.class)).setup().get();
        waitFor("exit", 15000, () -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(upload.isFinishing());
        List<String> kept = Arrays.asList(earlier.toString(), ConnectActivity.upMsgC.toString());
        assertEquals(kept, stored());

        // Upload switched off: nothing is added, the app exits at once.
        ShadowProcess.clearKilledProcesses();
        // With upload switched off, the kill happens during setup itself, so no wait is needed and
        // the record file stays as it was.
        MyApplication.isOpenMsgUpload = false;
        upload = Robolectric.buildActivity(UploadActivity.class, new Intent(app, UploadActivity.class)).setup().get();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(upload.isFinishing());
        assertEquals(kept, stored());
        // The server received nothing in either run.
        assertTrue(server.records.isEmpty());
    }

    @Test
    public void recordFileRoundTrip() {
        // Reading a record file that does not exist yields an empty list.
        assertTrue(new ReadFile().readFile(app, "hawkeyeupload").isEmpty());
        List<UploadMsgCollect> two = new ArrayList<UploadMsgCollect>(Arrays.asList(session("Firefly_X_01", 1), new UploadMsgCollect()));
        new WriteFile().writeFile(app, two, "hawkeyeupload");
        // An empty UploadMsgCollect is stored and read back as an object holding only an empty
        // operation array.
        assertEquals(Arrays.asList(two.get(0).toString(), "{\"operation\":[]}"), stored());
    }
}
