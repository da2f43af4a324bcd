package com.drarilor.mobile.firefly.util.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One gallery page: downloads the image at an http URL on a background thread and shows it in a
 * TouchImageView, which zooms by pinch or double tap and pans while zoomed.
 */
public class FileTouchImageView extends FrameLayout {

    private static final String TAG = "FileTouchImageView";
    /**
     * Longest side of the decoded bitmap. Camera photos are larger than a view can draw, so they
     * are decoded at a power-of-two reduction that fits.
     */
    private static final int MAX_SIDE = 2048;

    private TouchImageView mImageView;

    public FileTouchImageView(Context context) {
        super(context);
        mImageView = new TouchImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * Starts the download of imageUrl. The image is shown when it arrives; a failed download
     * leaves the page empty.
     */
    public void setUrl(final String imageUrl) {
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(imageUrl);
                // Not View.post: from this thread it can race the page's attach and be lost.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }.start();
    }

    private static Bitmap loadBitmap(String imageUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            conn.disconnect();
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.e(TAG, "load " + imageUrl + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * ImageView drawn through a Matrix: the image starts fitted and centred, a pinch zooms it
     * between 1x and MAX_ZOOM around the fingers, a double tap toggles between fitted and 2x at the
     * tap, and a drag pans it while zoomed. The image is kept inside the view, or centred on an
     * axis where it is smaller than the view.
     */
    public static class TouchImageView extends ImageView {

        private static final float MAX_ZOOM = 4f;
        private static final float DOUBLE_TAP_ZOOM = 2f;

        private final Matrix mMatrix = new Matrix();
        private final float[] mValues = new float[9];
        /** Scale of the fitted image; zoom is measured relative to it. */
        private float mFitScale = 1f;
        private ScaleGestureDetector mScaleDetector;
        private GestureDetector mGestureDetector;

        public TouchImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float zoom = getZoom();
                    float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                    zoomBy(target / zoom, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (isZoomed()) {
                        fitImage();
                    } else {
                        zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (isZoomed()) {
                        mMatrix.postTranslate(-distanceX, -distanceY);
                        keepInView();
                    }
                    return true;
                }
            });
        }

        /**
         * True while the image is shown larger than fitted; the pager leaves swipes to the image
         * then.
         */
        public boolean isZoomed() {
            return getZoom() > 1.01f;
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            fitImage();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitImage();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            return true;
        }

        private float getZoom() {
            mMatrix.getValues(mValues);
            return mValues[Matrix.MSCALE_X] / mFitScale;
        }

        private void zoomBy(float factor, float focusX, float focusY) {
            mMatrix.postScale(factor, factor, focusX, focusY);
            keepInView();
        }

        /** Scales the image to fit the view and centres it. */
        private void fitImage() {
            Drawable drawable = getDrawable();
            if (drawable == null || getWidth() == 0 || getHeight() == 0
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            mFitScale = Math.min(getWidth() / dw, getHeight() / dh);
            mMatrix.reset();
            mMatrix.postScale(mFitScale, mFitScale);
            mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
            setImageMatrix(mMatrix);
        }

        private void keepInView() {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                    correction(rect.top, rect.bottom, getHeight()));
            setImageMatrix(mMatrix);
        }

        /**
         * Shift along one axis that centres an image smaller than the view, or closes a gap
         * between a larger image's edge and the view's edge.
         */
        private static float correction(float start, float end, float viewSize) {
            if (end - start <= viewSize) {
                return (viewSize - (end - start)) / 2 - start;
            }
            if (start > 0) {
                return -start;
            }
            if (end < viewSize) {
                return viewSize - end;
            }
            return 0;
        }
    }

}
