// Stand-in for the wheel library's AbstractWheel: the picker wheel of the preview modes and the
// option dialog, used as a view in the layouts. It draws the adapter's items' text along the
// wheel with the current item in the middle. Dragging scrolls it and a fling runs on; when the
// finger lifts or the fling ends it settles on the nearest item, which becomes the current item.
// The scrolling listeners hear when a user's scroll or fling starts and when it has settled;
// setCurrentItem moves the wheel without telling them.
package com.lib.Wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AbstractWheel extends View {
    private static final int HORIZONTAL_ITEMS = 3;
    private static final int VERTICAL_ITEMS = 5;
    private static final int SETTLE_DURATION = 200;
    private static final int FRAME_DELAY = 16;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private ArrayWheelAdapter<?> viewAdapter;
    private int textColor;
    private int currentItem;
    /**
     * Distance scrolled in pixels: item i is in the middle when it is i * itemSize().
     */
    private int scrollPos;
    /**
     * A user's scroll or fling is under way and has not settled yet.
     */
    private boolean scrolling;
    private boolean settling;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            applyItemStyle();
            if (currentItem >= getItemsCount()) {
                currentItem = Math.max(0, getItemsCount() - 1);
            }
            scrollPos = currentItem * itemSize();
            invalidate();
        }
    };

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                return;
            }
            scrollPos = scroller.getCurrX();
            invalidate();
            if (!scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else if (settling) {
                finishScrolling();
            } else {
                settle();
            }
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                scrollTo((int) (scrollPos + (isVertical() ? distanceY : distanceX)));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                int velocity = (int) -(isVertical() ? velocityY : velocityX);
                scroller.fling(scrollPos, 0, velocity, 0, 0, maxScroll(), 0, 0);
                post(animation);
                return true;
            }
        });
        paint.setTextAlign(Paint.Align.CENTER);
        applyItemStyle();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        stopAnimation();
        currentItem = 0;
        scrollPos = 0;
        applyItemStyle();
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return viewAdapter;
    }

    /**
     * An index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        stopAnimation();
        currentItem = index;
        scrollPos = index * itemSize();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrolling && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stopAnimation();
        scrollPos = currentItem * itemSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int line = (int) (paint.getFontSpacing() * 2);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(isVertical() ? line * VERTICAL_ITEMS : line, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int size = itemSize();
        int length = isVertical() ? getHeight() : getWidth();
        int middle = nearestItem();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < count; i++) {
            float center = length / 2f + i * size - scrollPos;
            if (center < -size || center > length + size) {
                continue;
            }
            paint.setColor(textColor);
            if (i != middle) {
                paint.setAlpha(Color.alpha(textColor) / 2);
            }
            float x = isVertical() ? getWidth() / 2f : center;
            float y = (isVertical() ? center : getHeight() / 2f) - (metrics.ascent + metrics.descent) / 2;
            // Only each item's text is drawn here, with one shared Paint, unlike the wheel
            // library, which lays out the adapter's item views on the wheel.
            canvas.drawText(viewAdapter.getItemText(i), x, y, paint);
        }
    }

    private void startScrolling() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    /**
     * Runs the wheel to the nearest item, then finishes the scroll there.
     */
    private void settle() {
        int dest = nearestItem() * itemSize();
        if (dest == scrollPos) {
            finishScrolling();
            return;
        }
        settling = true;
        scroller.startScroll(scrollPos, 0, dest - scrollPos, 0, SETTLE_DURATION);
        post(animation);
    }

    private void finishScrolling() {
        settling = false;
        currentItem = nearestItem();
        scrollPos = currentItem * itemSize();
        invalidate();
        if (!scrolling) {
            return;
        }
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private void stopAnimation() {
        scroller.forceFinished(true);
        removeCallbacks(animation);
        settling = false;
    }

    private void scrollTo(int pos) {
        // Clamps at the first and last item, so a drag cannot pull the wheel past either end.
        scrollPos = Math.max(0, Math.min(pos, maxScroll()));
        invalidate();
    }

    private int nearestItem() {
        int index = Math.round((float) scrollPos / itemSize());
        return Math.max(0, Math.min(index, getItemsCount() - 1));
    }

    private int maxScroll() {
        return Math.max(0, getItemsCount() - 1) * itemSize();
    }

    private int itemSize() {
        int size = isVertical() ? getHeight() / VERTICAL_ITEMS : getWidth() / HORIZONTAL_ITEMS;
        return Math.max(size, 1);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private boolean isVertical() {
        return viewAdapter != null && viewAdapter.isVertical();
    }

    /**
     * Text size and colour come from the item layout's text view, else 16sp white.
     */
    private void applyItemStyle() {
        TextView itemText = viewAdapter == null ? null : viewAdapter.getItemTextView();
        if (itemText != null) {
            paint.setTextSize(itemText.getTextSize());
            textColor = itemText.getCurrentTextColor();
        } else {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                    getResources().getDisplayMetrics()));
            textColor = Color.WHITE;
        }
    }
}
