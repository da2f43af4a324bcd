/*
 * Follows a user through the start screens: the product list and its detail pager, the three-page
 * tutorial, and the connect-failure dialog. StartScreens.launch reaches ConnectActivity.
 * StartScreens.follow builds whichever activity the previous screen actually started, so every
 * step is checked against a real intent. The Wi-Fi tests set the network with Phone.joinWifi
 * before launching, so the connect button acts on that network.
 */
package com.drarilor.mobile.firefly.start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.Phone;
import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.a12.connect.lib.AntsSportsCameraSocketConnection;
import com.drarilor.mobile.firefly.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductAndTutorialTest {

    /**
     * Encodes the pager state as one string: "<" when the left arrow shows, then the current
     * index, then ">" when the right arrow shows. A middle page 2 with both arrows gives "<2>",
     * and the last page 5 with only the left arrow gives "<5".
     */
    private static String arrows(ProductDetailActivity detail) {
        return (detail.findViewById(R.id.iv_left).getVisibility() == View.VISIBLE ? "<" : "")
                + ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem()
                + (detail.findViewById(R.id.iv_right).getVisibility() == View.VISIBLE ? ">" : "");
    }

    /**
     * Builds the row view for the position and clicks with it, so the list's item handler runs
     * with position and id both equal to the index. It then opens the detail screen that the click
     * started.
     */
    private static ProductDetailActivity tapProduct(ProductSort sort, int position) {
        ListView list = sort.findViewById(R.id.product_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return StartScreens.follow(sort, ProductDetailActivity.class);
    }

    @Test
    public void productListOpensTheProductsPage() {
        ConnectActivity connect = StartScreens.launch();
        connect.findViewById(R.id.icon_product).performClick();
        ProductSort sort = StartScreens.follow(connect, ProductSort.class);
        ListView list = sort.findViewById(R.id.product_listview);
        // There are six products, so index 0 is the first detail page and index 5 is the last one.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("飞萤7S 2160P 双屏防抖运动相机", ((TextView) row.findViewById(R.id.titleItem)).getText().toString());

        // Tapping row 2 opens the pager at that same index.
        ProductDetailActivity detail = tapProduct(sort, 2);
        assertEquals("<2>", arrows(detail));
        assertEquals(detail.getString(R.string.product_detail),
                ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void detailArrowsStopAtTheFirstAndLastPages() {
        ConnectActivity connect = StartScreens.launch();
        connect.findViewById(R.id.icon_product).performClick();
        ProductSort sort = StartScreens.follow(connect, ProductSort.class);

        ProductDetailActivity last = tapProduct(sort, 5);
        // The last page shows only the left arrow. One step left reaches page 4, where both arrows
        // show again.
        assertEquals("<5", arrows(last));
        last.findViewById(R.id.iv_left).performClick();
        assertEquals("<4>", arrows(last));

        ProductDetailActivity first = tapProduct(sort, 0);
        // A detail screen opened from row 0 starts with only the right arrow, and going right then
        // left comes back to that state.
        assertEquals("0>", arrows(first));
        first.findViewById(R.id.iv_right).performClick();
        assertEquals("<1>", arrows(first));
        first.findViewById(R.id.iv_left).performClick();
        assertEquals("0>", arrows(first));
    }

    /** The tutorial page now shown (r_ye "n/3"). */
    private static View page(RemoteTeach teach) {
        // Running the main looper first lets the pager lay out its pages. The pager holds several
        // pages as children in no set order, so the loop picks the one whose r_ye label is the
        // current item plus one over 3; item 1 matches "2/3". If no child matches, it throws.
        shadowOf(getMainLooper()).idle();
        ViewPager pager = teach.findViewById(R.id.viewpager);
        String ye = (pager.getCurrentItem() + 1) + "/3";
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (ye.equals(((TextView) child.findViewById(R.id.r_ye)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("page " + ye + " not shown");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tutorialTileWalksThroughTheThreeSteps() {
        ConnectActivity connect = StartScreens.launch();
        connect.findViewById(R.id.icon_teach).performClick();
        RemoteTeach teach = StartScreens.follow(connect, RemoteTeach.class);

        View page = page(teach);
        assertEquals(teach.getString(R.string.step1), text(page, R.id.r_key));
        // The first page hides its left row, and r_button moves to the next page.
        assertEquals(View.GONE, page.findViewById(R.id.row_left).getVisibility());
        page.findViewById(R.id.r_button).performClick();
        page = page(teach);
        assertEquals(teach.getString(R.string.step2), text(page, R.id.r_key));
        page.findViewById(R.id.r_button).performClick();
        page = page(teach);
        assertEquals(teach.getString(R.string.step3), text(page, R.id.r_key));
        assertEquals(View.GONE, page.findViewById(R.id.row_right).getVisibility());
        // On the last page the right row is hidden and the button shows step9. Tapping it finishes
        // the tutorial.
        assertEquals(teach.getString(R.string.step9), text(page, R.id.r_button));
        page.findViewById(R.id.r_button).performClick();
        assertTrue(teach.isFinishing());

        // Opened again, the tutorial is registered anew and the finished one is let go.
        connect.findViewById(R.id.icon_teach).performClick();
        StartScreens.follow(connect, RemoteTeach.class);
        // The finished tutorial instance is no longer in MyApplication's camera activity list once
        // a new one is opened.
        assertFalse(MyApplication.getCameraActivity().contains(teach));
    }

    @Test
    public void failedConnectOffersTheTutorial() throws Exception {
        // A Wi-Fi whose gateway is none of the three camera families.
        Phone.joinWifi("\"HomeNet\"", "127.0.9.1");
        ConnectActivity connect = StartScreens.launch();
        connect.findViewById(R.id.button_home).performClick();
        // Running the looper lets the failed connect attempt post its dialog.
        shadowOf(getMainLooper()).idle();

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(connect.getString(R.string.connect_fail), shadowOf(failed).getTitle().toString());
        assertEquals(connect.getString(R.string.recon_hint), shadowOf(failed).getMessage().toString());
        // The dialog's positive button opens the tutorial, which starts on step 1.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemoteTeach teach = StartScreens.follow(connect, RemoteTeach.class);
        assertEquals(teach.getString(R.string.step1), text(page(teach), R.id.r_key));
    }

    @Test
    public void firefly8CameraThatDoesNotAnswerEndsInTheFailureDialog() throws Exception {
        // A one-element array lets the handler lambda store an exception while capturing only an
        // effectively final local.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e); // a phone ends the app
        try {
            // The Novatek camera's Wi-Fi, with no camera answering on it.
            Phone.joinWifi("\"Firefly8NTK\"", Util.getDeciceIP());
            ConnectActivity connect = StartScreens.launch();
            // The privacy dialog is kept so the wait can tell when a newer dialog, the failure
            // one, has replaced it as the latest.
            AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
            connect.findViewById(R.id.button_home).performClick();
            Phone.waitFor("the failure dialog", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != privacy);
            assertEquals(connect.getString(R.string.connect_fail),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // No thread died with an uncaught exception on the way to the dialog.
            assertNull(crash[0]);
        } finally {
            // Restores the earlier handler and stops the shared socket connection so neither leaks
            // into later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
            AntsSportsCameraSocketConnection.getInstance().stop();
        }
    }
}
