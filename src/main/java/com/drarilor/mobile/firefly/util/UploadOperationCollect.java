/*
 * One photo or video operation of an upload record, turned into a JSONObject by toJson for
 * UploadMsgCollect.
 */
package com.drarilor.mobile.firefly.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 上传的一次拍照/录像操作
 */
public class UploadOperationCollect implements Serializable {
	private static final long serialVersionUID = 1L;

	private String useTime;
	private int operType;
	private String picSize;
	private String positionGPS;

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public void setPositionGPS(String positionGPS) {
		this.positionGPS = positionGPS;
	}

	JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("useTime", useTime);
		// operType is an int, so it is always written, as 0 when never set. Null string fields are
		// dropped.
		json.put("operType", operType);
		json.put("picSize", picSize);
		json.put("positionGPS", positionGPS);
		return json;
	}
}
