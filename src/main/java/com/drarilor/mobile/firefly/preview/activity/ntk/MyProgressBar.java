/*
 * A ProgressBar that also draws its progress as a white percentage text centred over the bar. Each
 * setProgress call rebuilds the text from the progress and the maximum, and onDraw paints it after
 * the bar itself.
 */
package com.drarilor.mobile.firefly.preview.activity.ntk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
    private Paint mPaint;
    private String text_progress;  // 要绘制的文本

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyProgressBar(Context context) {
        super(context);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        mPaint.getTextBounds(text_progress, 0, text_progress.length(), rect);// 获取字体大小的边界
        // The view centre minus the text bounds' centre places the text centred. For example, with
        // width 200 and bounds centerX 15, x is 85. The y value uses the same rule, since the
        // bounds are relative to the baseline.
        int x = (getWidth() / 2 - rect.centerX());
        int y = (getHeight() / 2 - rect.centerY());
        canvas.drawText(text_progress, x, y, mPaint);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    private void setTextProgress(int progress) {
        // Truncating percentage: progress 37 with max 50 gives 74.0, shown as "74%", and 2 of 3
        // gives 66.66…, shown as "66%".
        double result = (progress * 1.0f / getMax())*100;
        text_progress = String.valueOf((int)result) + "%";
    }
}
