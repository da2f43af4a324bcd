/*
 * Groups the phone section, the camera section and the operation list of one camera connection,
 * and renders them as JSON text through toString. Each part is set on its own, and toString asks
 * each part for its JSONObject and joins them.
 */
package com.drarilor.mobile.firefly.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 一次连接摄像头的上传信息：手机、摄像头和操作记录
 */
public class UploadMsgCollect implements Serializable {
	private static final long serialVersionUID = 1L;

	private UploadPhoneCollect upPhotoC;
	private UploadCameraCollect upCameraC;
	private List<UploadOperationCollect> upOperationC;

	public UploadPhoneCollect getUpPhotoC() {
		return upPhotoC;
	}

	public void setUpPhotoC(UploadPhoneCollect upPhotoC) {
		this.upPhotoC = upPhotoC;
	}

	public void setUpCameraC(UploadCameraCollect upCameraC) {
		this.upCameraC = upCameraC;
	}

	public List<UploadOperationCollect> getUpOperationC() {
		return upOperationC;
	}

	public void setUpOperationC(List<UploadOperationCollect> upOperationC) {
		this.upOperationC = upOperationC;
	}

	/**
	 * 上传给服务器的monitorOP内容：{"phone":{...},"camera":{...},"operation":[{...}]}，
	 * 没有设置的部分不出现
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			if (upPhotoC != null) {
				json.put("phone", upPhotoC.toJson());
			}
			if (upCameraC != null) {
				json.put("camera", upCameraC.toJson());
			}
			// Unlike phone and camera, the operation key is always written, as an empty array when
			// no list was set.
			JSONArray operations = new JSONArray();
			if (upOperationC != null) {
				for (UploadOperationCollect oper : upOperationC) {
					operations.put(oper.toJson());
				}
			}
			json.put("operation", operations);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
