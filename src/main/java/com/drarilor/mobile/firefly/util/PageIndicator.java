package com.drarilor.mobile.firefly.util;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so an implementation can be registered on the ViewPager and follow
 * page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * 设置Pager切换监听
	 * 
	 * @param listener
	 *            A OnPageChangeListener to handle ViewPager page changes.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Call after the bound pager's adapter content changes so the indicator can redraw its pages.
	 */
	void notifyDataSetChanged();

}
