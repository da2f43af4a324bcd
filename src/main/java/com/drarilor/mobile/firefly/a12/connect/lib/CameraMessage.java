/*
 * Holds one camera command as an integer id, a map of extra fields and an optional callback, and
 * renders it as a JSON object whose msg_id is the command, with each field beside it. Equality and
 * hash depend only on the command, so two messages with the same id but different fields are
 * equal, and the connection's queue de-duplication relies on that.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMessage {
    private int command;
    private volatile boolean isReceivedResponse;
    /**
     * Static, so every instance's flag reads and writes share this one lock.
     */
    private static final Object mutex = new Object();
    /**
     * Fields are written after msg_id, so a key named msg_id would replace the command in the
     * output.
     */
    private Map<String, Object> data;
    private CameraMessageCallback messageCallback;

    public CameraMessage() {
        data = new HashMap<String, Object>();
    }

    public CameraMessage(int command) {
        this.command = command;
        data = new HashMap<String, Object>();
    }

    public CameraMessage(int command, CameraMessageCallback callBack) {
        this.command = command;
        data = new HashMap<String, Object>();
        messageCallback = callBack;
    }

    /**
     * Returns true for the same object or any CameraMessage with the same command, whatever the
     * fields or callback.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            CameraMessage other = (CameraMessage) obj;
            if (command != other.command) {
                equal = false;
            }
            // Every constructor creates data, so this branch never changes the result.
            if (data == null && other.data == null) {
                equal = false;
            }
        }
        return equal;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public int getCommand() {
        return command;
    }

    public CameraMessageCallback getCallBack() {
        return messageCallback;
    }

    /**
     * Builds the same content as toJsonObject, as a string, but returns null if a field cannot be
     * added.
     */
    public String getMessageContent() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg_id", command);
            Iterator<String> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                jsonObject.put(key, data.get(key));
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the command counts; for command 257, (31 * 1 + 257) * 31 = 8928.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + command;
        // data不参与哈希计算
        result = 31 * result;

        return result;
    }

    public boolean isReceivedResponse() {
        synchronized (mutex) {
            return isReceivedResponse;
        }
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setCallback(CameraMessageCallback callback) {
        messageCallback = callback;
    }

    public void setReceivedResponse(boolean isReceivedResponse) {
        synchronized (mutex) {
            this.isReceivedResponse = isReceivedResponse;
        }
    }

    /**
     * If a field cannot be added, the result holds only the fields added before the failure.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg_id", command);
            Iterator<String> iterator = data.keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                jsonObject.put(key, data.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "CameraMessage [command=" + command + "]data:"
                + data.toString();
    }
}
