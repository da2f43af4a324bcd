/*
 * The camera section of an upload record. The setters fill the fields, and toJson, called by
 * UploadMsgCollect, turns them into a JSONObject.
 */
package com.drarilor.mobile.firefly.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传的摄像头信息
 */
public class UploadCameraCollect implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cameraMAC;
	private String firewareVersion;
	private String model;
	private String wifiName;
	private String connectState;

	public void setCameraMAC(String cameraMAC) {
		this.cameraMAC = cameraMAC;
	}

	public void setFirewareVersion(String firewareVersion) {
		this.firewareVersion = firewareVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public void setConnectState(String connectState) {
		this.connectState = connectState;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// The key is cameraMac, not the field name cameraMAC. A field left null is dropped,
		// because JSONObject.put with a null value removes the key.
		json.put("cameraMac", cameraMAC);
		json.put("firewareVersion", firewareVersion);
		json.put("model", model);
		json.put("wifiName", wifiName);
		json.put("connectState", connectState);
		return json;
	}
}
