package com.drarilor.mobile.firefly.preview.activity.mstar;

/**
 * Reads the reply of CameraCommand.commandCameraStautsUrl(), one key=value a line:
 *
 * Camera.Preview.MJPEG.status.mode=Videomode|Capturemode|Burstmode|Timelapsemode (other values
 *     are passed on as they are)
 * Camera.Preview.MJPEG.status.record=Recording|Standby
 * Camera.Preview.MJPEG.status.ipaddr=&lt;address&gt; (optional)
 * Camera.Preview.MJPEG.status.ldws=LEFT|RIGHT (optional, lane departure)
 * Camera.Preview.MJPEG.status.fcws=ALARM (optional, forward collision)
 * Camera.Preview.MJPEG.status.sag=ALARM (optional, stop and go)
 *
 * A key that is missing gives null.
 */
public class CameraSniffer {

	private static final String STATUS = "Camera.Preview.MJPEG.status.";

	private static String getValue(String status, String key) {
		if (status == null)
			return null;
		for (String line : status.split("\n")) {
			if (line.startsWith(STATUS + key + "=")) {
				return line.substring(STATUS.length() + key.length() + 1).trim();
			}
		}
		return null;
	}

	/**
	 * The camera mode as the live view names it: VIDEO, CAMERA, BURST or TIMELAPSE.
	 */
	public static String GetUIMode(String status) {
		String mode = getValue(status, "mode");
		if ("Videomode".equals(mode))
			return "VIDEO";
		if ("Capturemode".equals(mode))
			return "CAMERA";
		if ("Burstmode".equals(mode))
			return "BURST";
		if ("Timelapsemode".equals(mode))
			return "TIMELAPSE";
		return mode;
	}

	/**
	 * "YES" while recording, "NO" otherwise.
	 */
	public static String GetRecording(String status) {
		String record = getValue(status, "record");
		if (record == null)
			return null;
		return record.equals("Recording") ? "YES" : "NO";
	}

	public static String GetIpAddr(String status) {
		return getValue(status, "ipaddr");
	}

	public static String GetLdwsState(String status) {
		return getValue(status, "ldws");
	}

	public static String GetFcwsState(String status) {
		return getValue(status, "fcws");
	}

	public static String GetSagState(String status) {
		return getValue(status, "sag");
	}
}
