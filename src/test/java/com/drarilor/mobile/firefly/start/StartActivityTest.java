/*
 * Tests the launcher after the privacy dialog is accepted and the fade runs out. With storage and
 * location permissions already granted it opens ConnectActivity and finishes. Without them it
 * requests the permissions, and when all are refused it shows a toast and finishes without opening
 * another screen.
 */
package com.drarilor.mobile.firefly.start;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * The same three permissions are granted in the first test and denied in the second. The
     * denial results array follows this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    /** Accepts the privacy dialog and lets the 3 s fade end. */
    private StartActivity startAndFade() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(privacy);
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four seconds of main-looper time covers the 3 s fade, so whatever the launcher schedules
        // after the fade has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return controller.get();
    }

    @Test
    public void grantedPermissionsOpenConnectActivity() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        StartActivity start = startAndFade();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        // Building ConnectActivity from the very intent the launcher sent shows the intent is
        // usable and the main screen lays out.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class, next).setup().get();
        assertNotNull(connect.findViewById(com.drarilor.mobile.firefly.R.id.button_home));
        assertTrue(start.isFinishing());
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        StartActivity start = startAndFade();
        // Without grants, the permission request shows up as a started-for-result intent. The test
        // answers it with the permission names and an all-denied results array.
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                                PackageManager.PERMISSION_DENIED});
        shadowOf(start).receiveResult(request, android.app.Activity.RESULT_OK, answer);
        shadowOf(getMainLooper()).idle();
        assertEquals("用户拒绝权限", ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        Intent next;
        // Every remaining started intent must lack an explicit component, so no screen of the app,
        // such as ConnectActivity, was opened.
        while ((next = shadowOf(start).getNextStartedActivity()) != null) {
            assertEquals(null, next.getComponent());
        }
    }
}
