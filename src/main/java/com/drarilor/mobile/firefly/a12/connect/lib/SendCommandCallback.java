/*
 * Reports a command's outcome as failure or success, each with request and response.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import org.json.JSONObject;

public interface SendCommandCallback {
    void onFail(CameraMessage request, JSONObject response);

    void onSuccess(CameraMessage request, JSONObject response);
}
