package com.drarilor.mobile.firefly.a12.connect.lib;

/**
 * socket连接状态通知
 */
public abstract class ConnectionController {
    /**
     * 连接成功
     */
    public static final int CONNECTION_SUCCESS = 1;

    /**
     * 连接失败
     */
    public static final int CONNECTION_FAILD = 2;

    /**
     * session连接失败
     */
    public static final int SESSION_START_FAILD = 3;

    /**
     * 根据传递结果采取相应操作
     */
    public abstract void onConnectionNotify(int result);
}
