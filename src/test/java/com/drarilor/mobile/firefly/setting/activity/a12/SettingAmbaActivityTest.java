/*
 * Drives SettingAmbaActivity under Robolectric against an AmbaCamera that AmbaPhone.connect starts
 * before each test and AmbaPhone.close ends after it. Each test first arranges the camera (card
 * size, files, settings, no card), then calls open(). It then checks two things: the values the
 * list rows show, and what the camera recorded, namely its received message log, its settings map
 * and its card. Replies come back on the camera's reply thread, so checks go through Phone.waitFor
 * or waitOffMain with time limits instead of asserting at once.
 */
package com.drarilor.mobile.firefly.setting.activity.a12;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.album.activity.a12.AmbaPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.AmbaCamera;

import static android.os.Looper.getMainLooper;
import static com.drarilor.mobile.firefly.album.activity.a12.AmbaPhone.shown;
import static com.drarilor.mobile.firefly.album.activity.a12.AmbaPhone.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Amba settings as the preview's setting button opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingAmbaActivityTest {

    /**
     * Created afresh by setUp for each test; its received list logs every message the app sent,
     * and sent() counts it.
     */
    private AmbaCamera camera;
    private SettingAmbaActivity settings;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        camera = AmbaPhone.connect(AmbaCamera.HW_A12);
    }

    @After
    public void tearDown() {
        AmbaPhone.close();
    }

    /**
     * Runs the activity through its setup lifecycle, then waits up to ten seconds for the
     * default_setting row, which the tests take as the end of the load. Tests arrange the camera
     * before calling it because the load reads the camera's state at that moment.
     */
    private void open() {
        settings = Robolectric.buildActivity(SettingAmbaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAmbaActivity.class)).setup().get();
        list = settings.findViewById(R.id.setting_list);
        Phone.waitFor("the settings", 10000, () -> AmbaPhone.row(list, "default_setting") >= 0);
    }

    private int sent() {
        return camera.received.size();
    }

    /**
     * Presses the positive button of the most recently shown alert dialog, so it has to follow the
     * tap that opened that dialog.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for what the camera's reply thread does, running nothing on the main thread meanwhile. */
    private static void waitOffMain(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 checks 10 ms apart, about five seconds: the assertion fails when i
        // reaches 500 with the condition still false.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 500);
            Thread.sleep(10);
        }
    }

    @Test
    public void settingsLoadAndAnOptionIsChangedOnTheWheel() throws InterruptedException {
        AmbaPhone.askSpace();
        open();
        assertEquals("On", shown(list, "beep"));
        assertEquals("Firefly_A12", shown(list, "wifi_ssid"));
        assertEquals("29.6G", shown(list, "sdcard_need_format"));
        // Tapping beep opens the option wheel; picking index 1 sends the new value, which the
        // camera stores as off.
        tap(list, "beep");
        AmbaPhone.chooseOnWheel(settings, 1);
        // The reload's rows, built on the reply thread, are listed only when the main thread takes them.
        waitOffMain("the set reply", () -> settings.handler.hasMessages(2));
        // Runs main-looper tasks one at a time only while message 2 is queued, so the set reply is
        // handled but the reload's message 3 can be seen queued before anything takes it.
        while (settings.handler.hasMessages(2)) {
            shadowOf(getMainLooper()).runOneTask();
        }
        waitOffMain("the reloaded rows", () -> settings.handler.hasMessages(3));
        // Still On: the reloaded rows wait in message 3, and the following waits are what let them
        // be listed as Off.
        assertEquals("On", shown(list, "beep"));
        Phone.waitFor("the new value", 5000, () -> "off".equals(camera.settings.get("beep")));
        Phone.waitFor("the reload", 5000, () -> "Off".equals(shown(list, "beep")));
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        // Checks ordering by position: the msg_id 260 message must sit exactly three entries
        // before the last recorded one.
        assertTrue(camera.received.get(camera.received.size() - 4).equals("{\"msg_id\":260,\"token\":1}"));
    }

    /** Types into the Wi-Fi dialog of a row and presses Set. */
    private void wifi(String key, int field, String text) {
        tap(list, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to two seconds for the dialog to close; the refusal checks below read the
        // latest toast once this returns.
        Phone.waitFor("the dialog to close", 2000, () -> !dialog.isShowing());
    }

    @Test
    public void wifiNameAndPasswordKeepTheirLengthsThenTheAppCloses() {
        AmbaPhone.askSpace();
        open();
        // Baseline so the count below sees only what these four refused entries send.
        int before = sent();
        // 19 characters, one over the limit; the empty name next covers the lower bound.
        wifi("wifi_ssid", R.id.camera_name, "Firefly_A12_19chars");
        assertEquals("The Wi-Fi name must be 1 to 18 characters long.", ShadowToast.getTextOfLatestToast());
        wifi("wifi_ssid", R.id.camera_name, "");
        assertEquals("The Wi-Fi name must be 1 to 18 characters long.", ShadowToast.getTextOfLatestToast());
        // 7 and 11 digits sit just outside the 8 to 10 range the toast states.
        wifi("wifi_password", R.id.wifi_password, "1234567");
        assertEquals("The password must be 8 to 10 characters long.", ShadowToast.getTextOfLatestToast());
        wifi("wifi_password", R.id.wifi_password, "12345678901");
        assertEquals("The password must be 8 to 10 characters long.", ShadowToast.getTextOfLatestToast());
        // Waiting for at least four and then asserting exactly four proves that no refused entry
        // sent a set command.
        Phone.waitFor("the taps", 3000, () -> sent() >= before + 4);
        assertEquals(before + 4, sent()); // only the 260 of each tap
        // Exactly 18 characters, the upper bound, so this name is accepted, the camera stores it,
        // and the app finishes itself.
        wifi("wifi_ssid", R.id.camera_name, "Firefly_18_chars_x");
        Phone.waitFor("the new name", 5000, () -> "Firefly_18_chars_x".equals(camera.settings.get("wifi_ssid")));
        Phone.waitFor("the hint", 5000, () -> ShadowToast.getTextOfLatestToast().startsWith("Wi-Fi changed."));
        Phone.waitFor("the app to close", 8000, settings::isFinishing);
    }

    @Test
    public void formatEmptiesTheCardAndDefaultSettingsResetTheCamera() {
        // A 1100 KB card plus this 100 KB file and any files the camera already holds. The loop
        // sums all of them so the expected free space follows: with only this file, 1100 - 100 =
        // 1000, shown as 1000.0K.
        camera.cardKB = 1100;
        camera.addFile(AmbaCamera.DIR + "VID_0009.MP4", new byte[100 * 1024], System.currentTimeMillis());
        camera.settings.put("beep", "off");
        AmbaPhone.askSpace();
        open();
        long used = 0;
        for (AmbaCamera.CardFile f : camera.card.values()) {
            // Summed in bytes, then divided by 1024 with integer division to compare against the
            // KB card size.
            used += f.data.length;
        }
        assertEquals((1100 - used / 1024) + ".0K", shown(list, "sdcard_need_format"));
        tap(list, "sdcard_need_format");
        confirm();
        // After the format the emptied card's free space is shown in megabytes.
        Phone.waitFor("the format", 5000, () -> "1.0M".equals(shown(list, "sdcard_need_format")));
        assertTrue(camera.card.isEmpty());
        // The format goes out as msg_id 4 with param C.
        assertTrue(camera.received.contains("{\"msg_id\":4,\"param\":\"C\",\"token\":1}"));

        // beep was set to off before loading, so seeing on again proves the reset reached the
        // camera.
        tap(list, "default_setting");
        confirm();
        Phone.waitFor("the reset", 5000, () -> "on".equals(camera.settings.get("beep")));
        Phone.waitFor("the app to close", 5000, settings::isFinishing);
    }

    @Test
    public void withoutACardSettingsLoadButFormatIsRefused() {
        // Without a card the load still completes, but it raises the no-card toast and leaves the
        // space row empty.
        camera.noCard = true;
        open();
        assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(list, "sdcard_need_format"));
        // Clears the load's toast so the next assertion proves the tap raised it again.
        ShadowToast.reset();
        int before = sent();
        tap(list, "sdcard_need_format");
        assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());
        tap(list, "Video settings"); // a header
        tap(list, "hw_version"); // read-only
        Phone.waitFor("the taps", 3000, () -> sent() == before + 3); // each a 260, nothing else
        // No dialog opened during the whole test: the refused format, the header and the read-only
        // row each open none.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
