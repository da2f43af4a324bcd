package com.drarilor.mobile.firefly.util;

import android.os.Handler;
import android.os.Message;

/**
 * Handler消息机制
 *
 *
 */
public class MyHandler {

    /**
     * 发送消息
     *
     * @param message : what;
     * @param data    : 传递的数据;
     * @param h       : 发送指定的handler
     */
    public static void sendMessage(final int message, final Object data, Handler h) {
        Message msg = h.obtainMessage();
        msg.what = message;
        msg.obj = data;
        h.sendMessage(msg);
    }

    /**
     * 发送消息Delayed
     *
     * @param message : what;
     * @param data    : 传递的数据;
     * @param delay   : 延迟delay毫秒发送;
     * @param h       : 发送指定的handler
     */
    public static void sendMessage(final int message, final Object data, long delay, Handler h) {
        Message msg = h.obtainMessage();
        msg.what = message;
        msg.obj = data;
        h.sendMessageDelayed(msg, delay);
    }
}
