/*
 * The phone section of an upload record. Each setter stores one device or app property, and
 * toJson, called by UploadMsgCollect.toString, writes them under the phone key.
 */
package com.drarilor.mobile.firefly.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传的手机信息
 */
public class UploadPhoneCollect implements Serializable {
	private static final long serialVersionUID = 1L;

	private String brand;
	private String model;
	private String version;
	private String resolution;
	private String os;
	private String phoneMAC;
	private String bundleID;
	private String appVersion;
	private String bundleVersion;
	private String bundleDisplayName;
	private String networkStatus;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPhoneMAC(String phoneMAC) {
		this.phoneMAC = phoneMAC;
	}

	public void setBundleID(String bundleID) {
		this.bundleID = bundleID;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setBundleVersion(String bundleVersion) {
		this.bundleVersion = bundleVersion;
	}

	public void setBundleDisplayName(String bundleDisplayName) {
		this.bundleDisplayName = bundleDisplayName;
	}

	public void setNetworkStatus(String networkStatus) {
		this.networkStatus = networkStatus;
	}

	/**
	 * Every field is a String, so any field left unset is missing from the output, because
	 * JSONObject.put with a null value removes the key.
	 */
	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("brand", brand);
		json.put("model", model);
		// Stored as version but written as androidVersion. The JSON names differ from the field
		// names here and at phoneMac, so renaming a field leaves the output unchanged.
		json.put("androidVersion", version);
		json.put("resolution", resolution);
		json.put("os", os);
		json.put("phoneMac", phoneMAC);
		json.put("bundleID", bundleID);
		json.put("appVersion", appVersion);
		json.put("bundleVersion", bundleVersion);
		json.put("bundleDisplayName", bundleDisplayName);
		json.put("networkStatus", networkStatus);
		return json;
	}
}
