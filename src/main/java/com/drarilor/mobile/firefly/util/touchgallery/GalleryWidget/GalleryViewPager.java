package com.drarilor.mobile.firefly.util.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drarilor.mobile.firefly.util.touchgallery.TouchView.FileTouchImageView;

/**
 * ViewPager of zoomable image pages. The adapter sets mCurrentView to the image of the page in
 * front; while that image is zoomed, or two fingers are down on it, the pager does not take the
 * touch as a page swipe, so the image can pan and pinch.
 */
public class GalleryViewPager extends ViewPager {

    public FileTouchImageView.TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCurrentView != null && (mCurrentView.isZoomed() || ev.getPointerCount() > 1)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
