/*
 * Pairs a numeric message id with a map of named fields and turns both into one JSON object, where
 * "msg_id" holds the id and every map entry becomes a field beside it. The constants give ids for
 * settings, sessions, recording, capture, media and file commands, grouped by the comments above
 * them. Equality and hashing go by the id only.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbaCommand {
	public static final int AMBA_UNKNOW = 0x5000001;
	//----- Command List ----//
	// GP
	public static final int AMBA_GET_SETTING 		 = 0x001;
	public static final int AMBA_SET_SETTING 		 = 0x002;
	public static final int AMBA_GET_ALL_CURRENT_SETTINGS = 0x003;
	public static final int AMBA_FORMAT				 = 0x004;
	public static final int AMBA_GET_SPACE			 = 0x005;
	public static final int AMBA_NOTIFICATION  		 = 0x007;	//server notification command id
	public static final int AMBA_GET_SINGLE_SETTING_OPTIONS	= 0x009;

	// GP_EXT
	public static final int AMBA_GET_BATTERY_LEVEL = 0x00D;
	public static final int AMBA_DIGITAL_ZOOM = 0x00E;
	public static final int AMBA_DIGITAL_ZOOM_INFO = 0x00F;
	
	// SS
	public static final int AMBA_START_SESSION = 0x101;
	public static final int AMBA_STOP_SESSION  = 0x102;
	public static final int AMBA_BOSS_RESETVF  = 0x103;
	public static final int AMBA_STOP_VF	   = 0x104;
	
	// REC
	public static final int AMBA_RECORD_START  = 0x201;
	public static final int AMBA_RECORD_STOP   = 0x202;
	public static final int AMBA_GET_RECORD_TIME = 0x203;
	
	// CA
	public static final int AMBA_TAKE_PHOTO    = 0x301;
	public static final int AMBA_CONTINUE_CAPTURE_STOP = 0x302;
	
	// MSS
	public static final int AMBA_GET_THUMB     = 0x401;
	public static final int AMBA_GET_MEDIAINFO = 0x402;

	// CHA
	public static final int AMBA_DEL_FILE      = 0x501;
	public static final int AMBA_LS            = 0x502;
	public static final int AMBA_CHANGE_BITRATE = 0x0010;
	public static final int AMBA_CD            = 0x503;
	public static final int AMBA_GET_FILE      = 0x505;
	public static final int AMBA_CANCEL_GET_FILE = 0x507;

	public static final int AMBA_SD_TYPE = 0x1000001;
	public static final int AMBA_SD_SPEED = 0x1000002;

	private int command;
	/**
	 * Filled through put and read only by toJsonObject; the constructor creates it empty, so it is
	 * never null for objects built here.
	 */
	private Map<String, Object> data;
	public AmbaCommand(int command) {
		data = new HashMap<String, Object>();
		this.command = command;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;

		if (object == null)
			return false;

		if (getClass() != object.getClass())
			return false;

		AmbaCommand other = (AmbaCommand) object;
		// Only the id decides equality; the field maps' contents are not compared, so two commands
		// with the same id and different fields are equal.
		if (command != other.command)
			return false;

		if (data == null && other.data == null)
			return false;

		return true;
	}

	public int getCommand() {
		return this.command;
	}

	@Override
	public int hashCode() {
		// Depends on the id alone, in line with equals; for AMBA_LS (0x502, that is 1282) it gives
		// 1313.
		return 31 + this.command;
	}

	public void put(String key, Object value) {
		this.data.put(key, value);
	}

	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();
		try {
			// "msg_id" is written first, so a field that was also put under "msg_id" replaces the
			// id in the result.
			object.put("msg_id", this.command);
			for (String key : data.keySet()) {
				object.put(key, data.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
