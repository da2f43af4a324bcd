/*
 * Contract for a camera command channel: bind a status controller, register notification
 * callbacks, start and stop the link, queue command messages, and move raw bytes or a file.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import android.os.Handler;

import java.io.File;

public interface CameraCommandHandler {
    void bindController(ConnectionController controller);

    void registerNotificationHandler(CameraMessageCallback callback);

    void start();

    void sendMessage(CameraMessage message);

    /**
     * 停止预览
     */
    void stop();

    void unRegisterNotificationHandler(CameraMessageCallback callback);

    void unBindController(ConnectionController controller);

    byte[] recv(int length);

    void sendFile(File file, Handler handler);
}
