/*
 * Checks DialogActivity's option wheel when the camera's current value, "7 min", is not among the
 * options. Confirming without scrolling finishes the activity with SELECT_OPTION_CODE and returns
 * "off", the first option shown.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.content.Intent;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.util.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /** The settings screens' wheel intent, with a current value the camera reports outside the options. */
    @Test
    public void confirmingAnUnlistedValueWithoutScrollingReturnsTheShownFirstOption() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        intent.putExtra(AppConstant.OPTION_NAME_KEY, "Loop_Record");
        intent.putExtra(AppConstant.OPTION_CURRENT_KEY, "7 min");
        intent.putExtra(AppConstant.SET_OPTION_KEY, new ArrayList<String>(Arrays.asList("off", "1 min", "3 min")));
        // setup() runs create, start and resume, so the confirm button is laid out and clickable.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.wheel_confim).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(AppConstant.SELECT_OPTION_CODE, shadowOf(dialog).getResultCode());
        assertEquals("off", shadowOf(dialog).getResultIntent().getStringExtra(AppConstant.OPTION_KEY));
    }
}
