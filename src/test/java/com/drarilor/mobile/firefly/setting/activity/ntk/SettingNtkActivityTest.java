/*
 * Runs SettingNtkActivity under Robolectric against an NtkCamera started on the device IP. The
 * camera records each command path it receives in commands and keeps option values in settings,
 * keyed by command number. setUp waits for ProfileItem's static option lists to fill, then clears
 * commands so the tests see only what the settings screen sends. open joins a Wi-Fi by name before
 * building the activity, and that name decides whether the Wi-Fi rows appear. Helpers find a row
 * by its string resource, read its result, tap it to get its dialog and press a dialog button.
 * tearDown stops the camera and resets the static isSet flag so the next test starts with it
 * false.
 */
package com.drarilor.mobile.firefly.setting.activity.ntk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.ProfileItem;
import com.drarilor.mobile.firefly.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.NtkCamera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingNtkActivityTest {

    private NtkCamera camera;
    private SettingNtkActivity settings;
    private ListView list;

    /** The camera, and the option lists the preview fetches (3031) when it starts. */
    @Before
    public void setUp() throws Exception {
        camera = NtkCamera.start(Util.getDeciceIP());
        // The lists are static and filled after construction; the wait checks for the sizes this
        // camera offers: 5 power-off choices, 2 beep and 4 HDMI.
        new ProfileItem();
        Phone.waitFor("the option lists", 5000, () -> ProfileItem.list_auto_power_off_index.size() == 5
                && ProfileItem.list_BEEP.size() == 2 && ProfileItem.list_HDMI_OUTPUT.size() == 4);
        // A short pause after the lists appear, then the clear, keeps the option-list fetch out of
        // every command check in the tests.
        Thread.sleep(200);
        camera.commands.clear();
    }

    @After
    public void tearDown() {
        camera.stop();
        SettingNtkActivity.isSet = false;
    }

    /** Opens the settings as the preview's button_menu does, on the Wi-Fi named ssid. */
    private void open(String ssid) throws Exception {
        // The joined network's name picks the variant: the first name the tests use keeps the
        // Wi-Fi rows, and OtherCam drops them.
        Phone.joinWifi(ssid, Util.getDeciceIP());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingNtkActivity.class)
                .putExtra("networkCaching", 300);
        settings = Robolectric.buildActivity(SettingNtkActivity.class, intent).setup().get();
        list = (ListView) settings.findViewById(R.id.setting_list);
        // Done as soon as the adapter holds any row; the failing-query test shows the load still
        // ends when queries get no values.
        Phone.waitFor("the settings", 10000, () -> list.getAdapter().getCount() > 0);
    }

    /**
     * Matches the displayed name resolved from nameId against each SettingEntity; returns -1 when
     * no row carries it, as the OtherCam test expects for the Wi-Fi rows.
     */
    private int row(int nameId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (settings.getString(nameId).equals(((SettingEntity) list.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    private String value(int nameId) {
        return ((SettingEntity) list.getAdapter().getItem(row(nameId))).getResult();
    }

    private AlertDialog tapRow(int nameId) {
        // Clicks by position with no view; the returned dialog is whichever was shown last, so it
        // belongs to this tap only if the tap opened one.
        list.performItemClick(null, row(nameId), row(nameId));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper after the click so the button's handler, and any dialog or toast
        // it posts, has run before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    private void waitToast(String text) {
        Phone.waitFor(text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsLoadChangeFormatAndReset() throws Exception {
        // The loop option preset to index 1, shown as 1 min; the change below sets index 4, shown
        // as 10 min, and the reset brings the camera back to 2.
        camera.settings.put(2003, 1);
        open("Firefly8NTK");
        // The load sends exactly these six queries in this order, and nothing else after setUp's
        // clear.
        assertEquals(List.of("/?custom=1&cmd=3030", "/?custom=1&cmd=3029", "/?custom=1&cmd=3014",
                "/?custom=1&cmd=3024", "/?custom=1&cmd=3017", "/?custom=1&cmd=3012"), camera.commands);
        assertEquals("1 min", value(R.string.set_title_loop));
        assertEquals("32 GB", value(R.string.set_title_format));
        assertEquals("Firefly8NTK", value(R.string.wifi_ssid_name));
        assertEquals("12345678", value(R.string.wifi_password));
        assertEquals("NTK-STANDIN-V1.0", value(R.string.sw_version));

        // The fifth entry of the loop dialog, index 4.
        shadowOf(tapRow(R.string.set_title_loop)).clickOnItem(4);
        Phone.waitFor("the change", 5000, () -> "10 min".equals(value(R.string.set_title_loop)));
        assertEquals(Integer.valueOf(4), camera.settings.get(2003));
        assertTrue(camera.commands.contains("/?custom=1&cmd=2003&par=4"));

        // The camera's card empties after the format, yet the size row still reads 32 GB.
        press(tapRow(R.string.set_title_format), DialogInterface.BUTTON_POSITIVE);
        waitToast("Setting saved");
        assertTrue(camera.commands.contains("/?custom=1&cmd=3010&par=1"));
        assertTrue(camera.card.isEmpty());
        assertEquals("32 GB", value(R.string.set_title_format));

        press(tapRow(R.string.set_title_restore), DialogInterface.BUTTON_POSITIVE);
        // The reset finishes the activity; afterwards the camera holds 2 for the loop option.
        Phone.waitFor("the reset", 5000, () -> settings.isFinishing());
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), camera.settings.get(2003));
    }

    @Test
    public void wifiPasswordAndNameWithTheirChecks() throws Exception {
        open("Firefly8NTK");
        // One below 8 and one above 16 characters, 7 and 17 long.
        for (String wrong : new String[]{"1234567", "12345678901234567"}) {
            AlertDialog ask = tapRow(R.string.wifi_password);
            ((EditText) shadowOf(ask).getView()).setText(wrong);
            press(ask, DialogInterface.BUTTON_POSITIVE);
            assertEquals("The password must be 8 to 16 characters long.", ShadowToast.getTextOfLatestToast());
        }
        AlertDialog ask = tapRow(R.string.wifi_password);
        ((EditText) shadowOf(ask).getView()).setText("new&pass#99");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor("the password", 5000, () -> settings.isFinishing());
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals("new&pass#99", camera.passphrase);
        // Exactly one 3004 command, so the two refused attempts sent none.
        assertEquals(1, camera.commands.stream().filter(c -> c.contains("cmd=3004")).count());

        // The password change finished the screen, so a fresh activity is opened for the name.
        open("Firefly8NTK");
        ask = tapRow(R.string.wifi_ssid_name);
        EditText name = (EditText) shadowOf(ask).getView().findViewById(R.id.wifi_new);
        // The editor shows only NTK, the part after the prefix, and the saved name gets the prefix
        // back, as the camera's new ssid shows.
        assertEquals("NTK", name.getText().toString());
        name.setText("Cam 2");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor("the name", 5000, () -> settings.isFinishing());
        assertEquals("Firefly8Cam 2", camera.ssid);
        List<String> sent = camera.commands;
        assertEquals("/?custom=1&cmd=3018", sent.get(sent.size() - 1));
        // The space is sent encoded as +, and the 3003 command is followed by 3018 as the last
        // command.
        assertEquals("/?custom=1&cmd=3003&str=Firefly8Cam+2", sent.get(sent.size() - 2));
    }

    @Test
    public void otherWifiHasNoWifiRowsAndRefusedChangesKeepValues() throws Exception {
        camera.settings.remove(8018);
        open("OtherCam");
        assertEquals(-1, row(R.string.wifi_ssid_name));
        assertEquals(-1, row(R.string.wifi_password));
        assertEquals("2 min", value(R.string.set_title_loop));
        // a row without a value, drawn in the view the list reuses from another row, shows none
        View reused = list.getAdapter().getView(row(R.string.set_title_loop), null, list);
        // Passing the loop row's view as convertView makes the adapter reuse it, so the diving row
        // must replace 2 min with an empty text instead of leaving it.
        reused = list.getAdapter().getView(row(R.string.set_title_diving), reused, list);
        assertEquals("", ((TextView) reused.findViewById(R.id.setting_result)).getText().toString());
        // From here the camera refuses every command, so each change below must leave the shown
        // value and the card as they were.
        camera.fail = true;
        shadowOf(tapRow(R.string.set_title_loop)).clickOnItem(0);
        waitToast("Setting failed");
        assertEquals("2 min", value(R.string.set_title_loop));
        press(tapRow(R.string.set_title_format), DialogInterface.BUTTON_POSITIVE);
        waitToast("Setting failed SD卡:SD card inserted");
        assertFalse(camera.card.isEmpty());
        press(tapRow(R.string.set_title_restore), DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor("the reset", 5000, () -> camera.commands.contains("/?custom=1&cmd=3011"));
        waitToast("Setting failed");
        // A failed reset keeps the screen open and still ends the loading state.
        assertFalse(settings.isFinishing());
        assertFalse(settings.isLoading());
    }

    @Test
    public void failedQueriesStillEndTheLoading() throws Exception {
        camera.settings.put(8003, 7); // the menu offers three
        open("OtherCam");
        assertFalse(settings.isLoading());
        // No label matches index 7, so the FOV row's result is null, yet the load still ends.
        assertNull(value(R.string.set_title_fov));
        press(tapRow(R.string.set_title_format), DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor("the format", 5000, camera.card::isEmpty);
        // Set only once the card is empty, so the format itself succeeds and only the queries
        // after it fail; the toast still says saved and loading still ends.
        camera.fail = true; // the card queries after the format get no values
        waitToast("Setting saved");
        assertFalse(settings.isLoading());
    }
}
