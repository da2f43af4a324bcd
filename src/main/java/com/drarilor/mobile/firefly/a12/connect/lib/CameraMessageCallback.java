/*
 * Receives outcomes of a queued camera request: its reply, its refusal, and unsolicited camera
 * notifications.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import org.json.JSONObject;

public interface CameraMessageCallback {
    /**
     * 接收消息回调
     */
    void onReceiveMessage(CameraMessage request, JSONObject response);

    /**
     * 接收错误回调
     */
    void onReceiveErrorMessage(CameraMessage request, JSONObject errorMessage);

    /**
     * 摄影机主动回调处理
     */
    void onReceiveNotification(JSONObject notification);
}
