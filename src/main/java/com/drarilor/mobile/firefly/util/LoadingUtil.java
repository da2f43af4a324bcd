/*
 * Shows a looping frame animation in an overlay window and removes it on request. showWaiting
 * builds window parameters and, when no view is held, inflates loading_update. It then creates a
 * Handler that sets one frame per message, starts the frame thread in play, and adds the view
 * through WindowManager. hideWaiting clears isWaiting and removes the view. isWaiting is the
 * shared state: the frame thread loops while it is true, and the handler ignores messages once it
 * is false. Call hideWaiting between shows, because it nulls waitView so the next show inflates a
 * fresh view.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarilor.mobile.firefly.R;

public class LoadingUtil {

    private static final String TAG = "loadingUtil";

    private Context context;

    WindowManager mWindowManager;
    // 载入的View
    private View waitView;
    private ImageView img_loading;
    private TextView text_loading;

    /**
     * Set true at the start of showWaiting. hideWaiting or a failed show sets it back to false,
     * and both the frame thread and the handler read it to know when to stop.
     */
    private boolean isWaiting = false;
    /**
     * Created in showWaiting with the no-argument constructor, so frames are applied on the looper
     * of the thread that called showWaiting. That thread must have a looper. play sends to this
     * field, so the field must be assigned before play runs.
     */
    private Handler handler;
    /**
     * Twelve frames, indexed 0 to 11 by msg.what. At 100 ms per frame, one full cycle takes about
     * 1.2 seconds.
     */
    private int[] ids = { R.mipmap.loading_1, R.mipmap.loading_2,
            R.mipmap.loading_3, R.mipmap.loading_4, R.mipmap.loading_5,
            R.mipmap.loading_6, R.mipmap.loading_7, R.mipmap.loading_8,
            R.mipmap.loading_9, R.mipmap.loading_10, R.mipmap.loading_11,
            R.mipmap.loading_12 };


    public LoadingUtil(Context context) {
        super();
        this.context = context;

    }

    /**
     * With a supplied view, showWaiting skips inflation. No handler is made, play is not started,
     * and the view is added as given.
     */
    public LoadingUtil(Context context, View v) {
        super();
        this.context = context;
        this.waitView = v;
    }

    public boolean isShowWaiting() {
        return isWaiting;
    }

    /**
     * Full-screen mode uses FLAG_FULLSCREEN with outside-touch watching. Otherwise the window is
     * neither focusable nor touchable, so input reaches the app underneath. Both modes keep the
     * screen on.
     */
    final public void showWaiting(boolean IsFullScreen) {
        isWaiting = true;
        try {
            WindowManager.LayoutParams complexWindowManger = null;
            if (IsFullScreen) {
                complexWindowManger = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            } else {
                complexWindowManger = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            }
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null == waitView) {
                // 构建待加载的View
                LayoutInflater mInflater = (LayoutInflater) (context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                waitView = mInflater.inflate(R.layout.loading_update, null);
                img_loading = (ImageView) waitView
                        .findViewById(R.id.iv_loading_update);
                text_loading =  (TextView) waitView
                        .findViewById(R.id.tv_loading_text);
                // Without a text argument the caption is hidden.
                text_loading.setVisibility(View.GONE);
                handler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        if (isWaiting) {
                            img_loading.setImageDrawable(getDrawable(msg.what));
                        }
                    }
                };
                // This call must come after the handler is assigned, because the new thread sends
                // to handler straight away.
                this.play();
            }
            mWindowManager.addView(waitView, complexWindowManger);
        } catch (Throwable e) {
            isWaiting = false;
            Log.e(TAG, "[showWaiting]");
        }

    }


    /**
     * Works like the one-argument version but shows text in the caption. The text is set only when
     * the view is inflated here, so a view that is already held keeps its earlier caption.
     */
    final public void showWaiting(boolean IsFullScreen,String text) {
        isWaiting = true;
        try {
            WindowManager.LayoutParams complexWindowManger = null;
            if (IsFullScreen) {
                complexWindowManger = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            } else {
                complexWindowManger = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        PixelFormat.TRANSLUCENT);
            }
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null == waitView) {
                // 构建待加载的View
                LayoutInflater mInflater = (LayoutInflater) (context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                waitView = mInflater.inflate(R.layout.loading_update, null);
                img_loading = (ImageView) waitView
                        .findViewById(R.id.iv_loading_update);
                text_loading =  (TextView) waitView
                        .findViewById(R.id.tv_loading_text);
                text_loading.setVisibility(View.VISIBLE);
                text_loading.setText(text);
                handler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        if (isWaiting) {
                            img_loading.setImageDrawable(getDrawable(msg.what));
                        }
                    }
                };
                this.play();
            }
            mWindowManager.addView(waitView, complexWindowManger);
        } catch (Throwable e) {
            isWaiting = false;
            Log.e(TAG, "[showWaiting]");
        }

    }

    /**
     * index comes from msg.what, and play only sends 0 to ids.length - 1, so the array access
     * stays in range.
     */
    private Drawable getDrawable(int index) {
        return context.getResources().getDrawable(ids[index]);
    }

    private void play() {
        Thread t = new Thread() {

            @Override
            public void run() {
                // Once isWaiting turns false, the inner check skips sending and sleeping for the
                // remaining frames, and the outer test then ends the thread.
                while (isWaiting) {
                    for (int i = 0; i < ids.length; i++) {
                        if (isWaiting) {
                            handler.sendEmptyMessage(i);
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        t.start();
    }



    /**
     * Always clears isWaiting, even when no view is held and there is nothing to remove.
     */
    final public void hideWaiting() {
        isWaiting = false;
        try {
            if (null != waitView) {

                mWindowManager = (WindowManager)context
                        .getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeViewImmediate(waitView);
                // Nulling the view makes the next showWaiting inflate a fresh one and start a new
                // frame thread.
                waitView = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[showWaiting]", e);
        }
    }
}
