/*
 * Opens NewSettingAmbaActivity directly against a camera connected through AmbaPhone as
 * Firefly_X1. It waits for the list to load, then checks that a value shown capitalised but sent
 * in lower case makes the round trip through the camera.
 */
package com.drarilor.mobile.firefly.newprogram;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import standin.AmbaCamera;

import static com.drarilor.mobile.firefly.album.activity.a12.AmbaPhone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Firefly_X settings as NewPreviewAmbaActivity's settings button opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewSettingAmbaActivityTest {

    private AmbaCamera camera;

    @Before
    public void setUp() throws Exception {
        camera = AmbaPhone.connect("Firefly_X1");
    }

    @After
    public void tearDown() {
        AmbaPhone.close();
    }

    @Test
    public void mixedCaseSettingsLoadAndChangeOnTheWheel() {
        AmbaPhone.askSpace();
        NewSettingAmbaActivity settings = Robolectric.buildActivity(NewSettingAmbaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewSettingAmbaActivity.class)).setup().get();
        ListView list = settings.findViewById(R.id.setting_list);
        // The list counts as loaded once the default_setting row is present.
        Phone.waitFor("the settings", 10000, () -> AmbaPhone.row(list, "default_setting") >= 0);
        assertEquals("Off", shown(list, "Loop_Record"));
        assertEquals("29.6G", shown(list, "sdcard_need_format"));
        assertTrue(AmbaPhone.row(list, "camera_clock") > 0);
        AmbaPhone.tap(list, "Loop_Record");
        // Moving the wheel by -1 takes Loop_Record from Off to On. The camera then stores "on",
        // and the list reloads to show "On".
        AmbaPhone.chooseOnWheel(settings, -1);
        Phone.waitFor("the new value", 5000, () -> "on".equals(camera.settings.get("loop_record")));
        Phone.waitFor("the reload", 5000, () -> "On".equals(shown(list, "Loop_Record")));
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        // The exact string must be an element of camera.received, so field order, the lower-case
        // param and token 1 all matter.
        assertTrue(camera.received.contains("{\"msg_id\":2,\"param\":\"on\",\"type\":\"Loop_Record\",\"token\":1}"));
    }
}
