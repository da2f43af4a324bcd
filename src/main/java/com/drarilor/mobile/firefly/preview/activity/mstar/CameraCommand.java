package com.drarilor.mobile.firefly.preview.activity.mstar;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera's commands, all sent as HTTP GET to
 * http://&lt;ip&gt;/cgi-bin/Config.cgi?action=...&amp;property=...
 *
 * Every reply is plain text: a status line ("0" on success, an error code such as 703 or 716
 * otherwise), then "OK" on success, then one key=value line per property. For example the status
 * query answers
 *
 * 0
 * OK
 * Camera.Preview.MJPEG.status.mode=Videomode
 * Camera.Preview.MJPEG.status.record=Standby
 *
 * A set command answers only "0\nOK\n". The file listing and the status keys the sniffer reads
 * are described at commandListFileUrl and in CameraSniffer.
 */
public class CameraCommand {

	private static final String TAG = "CameraCommand";

	/**
	 * The camera's address, a bare host. Runs and tests point it elsewhere with -Dmstar.ip.
	 */
	public static String mCameraIp = System.getProperty("mstar.ip", "192.72.1.1");

	public static String getCameraIp() {
		return mCameraIp;
	}

	/**
	 * The live preview stream.
	 */
	public static String getLiveStreamUrl() {
		return "rtsp://" + getCameraIp() + "/liveRTSP/av1";
	}

	private static URL buildUrl(String query) {
		try {
			return new URL("http://" + getCameraIp() + "/cgi-bin/Config.cgi?" + query);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reply: Camera.Menu.FWversion=&lt;version&gt; */
	public static URL commandFindCameraUrl() {
		return buildUrl("action=get&property=Camera.Menu.FWversion");
	}

	/** Sets the camera clock to the phone's, as yyyyMMddHHmmss. */
	public static URL commandCameraTimeSettingsUrl() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		return buildUrl("action=set&property=TimeSettings&value=" + format.format(new Date()));
	}

	/** Starts recording when the camera is in standby and stops it while recording. 716: SD card error. */
	public static URL commandCameraRecordUrl() {
		return buildUrl("action=set&property=Video&value=record");
	}

	/** Takes one photo. 716: SD card error. */
	public static URL commandCameraSnapshotUrl() {
		return buildUrl("action=set&property=Video&value=capture");
	}

	/**
	 * Reply: Camera.Preview.MJPEG.status.mode= and .record=, plus the keys listed in
	 * CameraSniffer.
	 */
	public static URL commandCameraStautsUrl() {
		return buildUrl("action=get&property=Camera.Preview.MJPEG.status.*");
	}

	/** Reply: Camera.Preview.Source.1.Camid=front or rear, as the last line. */
	public static URL commandCameraGetcamidUrl() {
		return buildUrl("action=get&property=Camera.Preview.Source.1.Camid");
	}

	/**
	 * Reply: Camera.Menu.Adas.Enable=0|1 and, when enabled, Camera.Menu.Adas.Height=,
	 * Camera.Menu.Adas.Yone= and Camera.Menu.Adas.Ytwo= with whole numbers.
	 */
	public static URL commandAdasEnableUrl() {
		return buildUrl("action=get&property=Camera.Menu.Adas.*");
	}

	/** Sends the ADAS region as value=&lt;height&gt;,&lt;y1&gt;,&lt;y2&gt;. */
	public static URL commandAdasRoiUrl(String height, String y1, String y2, String action) {
		return buildUrl("action=" + action + "&property=AdasRoi&value=" + height + "," + y1 + "," + y2);
	}

	/**
	 * Reply: Camera.Preview.MJPEG.TimeStamp.year=, .month=, .day=, .hour=, .minute= and
	 * .second= with whole numbers.
	 */
	public static URL commandTimeStampUrl() {
		return buildUrl("action=get&property=Camera.Preview.MJPEG.TimeStamp.*");
	}

	/** Deletes one file, given by its path on the camera as listed, e.g. /SD/Normal/FILE0001.MP4. */
	public static URL commandSetdeletesinglefileUrl(String path) {
		return buildUrl("action=del&property=" + path);
	}

	/**
	 * Lists up to count files of folder dir, starting at index from. After "0\nOK\n" the reply
	 * has one line per file: &lt;path&gt;,&lt;size in bytes&gt;,&lt;time&gt;, e.g.
	 * /SD/Normal/FILE0001.MP4,1048576,2019-01-02 03:04:05. The path is where the file is served
	 * on the camera (http://&lt;ip&gt;&lt;path&gt;). A page with fewer than count lines is the last.
	 */
	public static URL commandListFileUrl(String ip, String path, String dir, int from, int count) {
		try {
			return new URL("http://" + ip + path + "?action=dir&property=" + dir
					+ "&format=all&count=" + count + "&from=" + from);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends a GET and returns the reply body, each line ended by "\n", or null on any failure.
	 */
	public static String sendRequest(URL url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line).append("\n");
			}
			reader.close();
			return result.toString();
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + url);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Sends the first URL in the background; subclasses handle the reply in onPostExecute.
	 */
	public static class SendRequest extends AsyncTask<URL, Integer, String> {

		@Override
		protected String doInBackground(URL... params) {
			return sendRequest(params[0]);
		}
	}
}
