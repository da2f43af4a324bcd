/*
 * Builds one CameraMessage per camera request, attaches fields such as "param", "type", "offset"
 * or "md5sum", and hands it to the command handler returned by
 * AntsSportsCameraSocketConnection.getInstance(). Each message carries the callback held at the
 * moment it is built. By default that callback is the helper itself, whose three callback methods
 * do nothing, so replies only reach a caller that passes its own callback to the constructor or to
 * setMessageHandler. startSession starts the handler and binds this helper as controller, and
 * onConnectionNotify reports connection success or failure to the callback as a start-session
 * reply or error.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

import android.os.Handler;

import com.drarilor.mobile.firefly.a12.connect.lib.util.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class AmbaCommandHelper extends ConnectionController implements CameraMessageCallback{
	/**
	 * Appended by sendListingWithOptions to the path it is given.
	 */
	public static final String OPTION_LISTING = " -D -S";
	/**
	 * Several TYPE_ values are the same strings as AmbaParam constants, so either set can name a
	 * setting type.
	 */
	public static final String TYPE_APP_STATUS = "app_status";
	public static final String TYPE_CAPTURE_MODE = "capture_mode";
	public static final String TYPE_PHOTO_SIZE = "photo_size";
	public static final String TYPE_PIV_ENABLE = "piv_enable";
	public static final String TYPE_PRECISE_CONT_CAPTURING = "precise_cont_capturing";
	public static final String TYPE_SD_CARD_STATUS = "sd_card_status";
	public static final String TYPE_VIDEO_RESOLUTION = "video_resolution";
	public static final String TYPE_ZOOM_FAST = "fast";

	/**
	 * All send methods, recv, sendFile and the notification registrations go through this handler.
	 */
	private CameraCommandHandler commandHandler ;
	/**
	 * Holds only the most recently built message; each send method overwrites it before handing it
	 * over.
	 */
	private CameraMessage message;
	/**
	 * Read when each message is built, so changing it through setMessageHandler or
	 * unRegisterMessageHandler affects only later messages, not ones already handed to the
	 * handler.
	 */
	private CameraMessageCallback mMessageCallback;

	/**
	 * Uses the helper itself as callback; its empty onReceive methods discard every reply.
	 */
	public AmbaCommandHelper() {
		this.mMessageCallback = this;
		this.commandHandler = AntsSportsCameraSocketConnection.getInstance();
	}
	
	public AmbaCommandHelper(CameraMessageCallback messageCallback) {
		this.mMessageCallback = messageCallback;
		this.commandHandler = AntsSportsCameraSocketConnection.getInstance();
	}
	
	/**
	 * Static, so it works without a helper: it clears the shared queue first and then forces out a
	 * stop-session message whose callback is null.
	 */
	public static void stop(){
		CameraMessage msg = new CameraMessage(AmbaCommand.AMBA_STOP_SESSION, null);
		AntsSportsCameraSocketConnection.getInstance().clearMessageQueue();
		AntsSportsCameraSocketConnection.getInstance().forceSendStopSessionMessage(msg);
	}
	
	public CameraMessageCallback getMessageHandler() {
		return mMessageCallback;
	}
	
	@Override
	public void onConnectionNotify(int state) {
		// A fresh start-session message stands for the connection result; states other than
		// CONNECTION_SUCCESS and CONNECTION_FAILD are ignored.
		CameraMessage message = new CameraMessage(AmbaCommand.AMBA_START_SESSION);
		switch (state) {
		case CONNECTION_SUCCESS:
			// With no callback registered the result is dropped.
			if (this.mMessageCallback == null) {
				return;
			}
			
			this.mMessageCallback.onReceiveMessage(message, null);
			break;
		case CONNECTION_FAILD:
			if (this.mMessageCallback == null) {
				return;
			}
			
			this.mMessageCallback.onReceiveErrorMessage(message, null);
			break;
		}
	}
	
	/**
	 * Left empty, so the default constructor's self-callback discards errors, replies and
	 * notifications.
	 */
	@Override
	public void onReceiveErrorMessage(CameraMessage message, JSONObject object) {
	}

	@Override
	public void onReceiveMessage(CameraMessage message, JSONObject object) {
	}

	@Override
	public void onReceiveNotification(JSONObject object) {
	}
	
	/**
	 * Notification callbacks are registered on the handler, not stored here, so they are separate
	 * from the per-message callback.
	 */
	public void registerNotificationHandler(CameraMessageCallback messageCallback) {
		this.commandHandler.registerNotificationHandler(messageCallback);
	}
	
	public void sendCancelGetFile(String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_CANCEL_GET_FILE, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * Reuses the AMBA_CANCEL_GET_FILE id and adds "sent_size", the bytes already sent, beside the
	 * file path.
	 */
	public void sendCancelPutFile(String filepath, int sentSize) {
		this.message = new CameraMessage(AmbaCommand.AMBA_CANCEL_GET_FILE, this.mMessageCallback);
		this.message.put("param", filepath);
		this.message.put("sent_size", sentSize);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendChangeBitRate(int bitrate) {
		this.message = new CameraMessage(AmbaCommand.AMBA_CHANGE_BITRATE, this.mMessageCallback);
		this.message.put("param", bitrate);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendChangeDirectory(String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_CD, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}
		
	public void sendDeleteFile(String data) {   
		this.message = new CameraMessage(AmbaCommand.AMBA_DEL_FILE, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * Uses the raw id 1284 rather than a named AmbaCommand constant, and sends no fields.
	 */
	public void sendDirectoryPWD() {
		this.message = new CameraMessage(1284, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * Sends AMBA_BOSS_RESETVF with no param; sendResetVF sends the same id with param
	 * "none_force".
	 */
	public void sendForceResetVF() {
		this.message = new CameraMessage(AmbaCommand.AMBA_BOSS_RESETVF, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendFormat(String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_FORMAT, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendGetAllCurrentSetting() {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * Uses the same id as sendGetAllCurrentSetting and differs from it only by the "param" field.
	 */
	public void sendGetAllSettingOption(String option) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS, this.mMessageCallback);
		this.message.put("param", option);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendGetBatteryLevel() {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_BATTERY_LEVEL, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * The option goes under "type", not "param", as in sendGetSetting and sendGetSpace.
	 */
	public void sendGetDigitalZoomInfo(String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_DIGITAL_ZOOM_INFO, this.mMessageCallback);
		this.message.put("type", data);
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * Requests a slice of a camera file: offset is where the slice starts and fetch_size how many
	 * bytes it spans, both sent as longs.
	 */
	public void sendGetFile(String data, long offset, long fetch_size) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_FILE, this.mMessageCallback);
		this.message.put("param", data);
		this.message.put("offset", offset);
		this.message.put("fetch_size", fetch_size);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendGetMediaInfo(String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_MEDIAINFO, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendGetRecordTime() {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_RECORD_TIME, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendGetSetting(String option) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_SETTING, this.mMessageCallback);
		this.message.put("type", option);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendGetSingleSettingOptions(String param) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS, this.mMessageCallback);
		this.message.put("param", param);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendGetSpace(String option) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_SPACE, this.mMessageCallback);
		this.message.put("type", option);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendGetThumb(String option, String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_GET_THUMB, this.mMessageCallback);
		this.message.put("type", option);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * Same fields as sendGetThumb but under the raw id 261.
	 */
	public void sendGetThumbTcp(String option, String data) {
		this.message = new CameraMessage(261, this.mMessageCallback);
		this.message.put("type", option);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}
		
	public void sendIntoIdleStateMode() {
		this.message = new CameraMessage(16777229, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * Three listing forms share AMBA_LS: no param, a given param, or the given path followed by
	 * OPTION_LISTING.
	 */
	public void sendListing() {
		this.message = new CameraMessage(AmbaCommand.AMBA_LS, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendListingWithOption(String data) {
		this.message = new CameraMessage(AmbaCommand.AMBA_LS, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendListingWithOptions(String option) {
		this.message = new CameraMessage(AmbaCommand.AMBA_LS, this.mMessageCallback);
		// For option "/DCIM/" the param becomes "/DCIM/ -D -S".
		this.message.put("param", option + OPTION_LISTING);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendOutIdleStateMode() {
		this.message = new CameraMessage(16777230, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendPIV() {
		this.message = new CameraMessage(16777227, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * The three power-off methods all use AMBA_SET_SETTING and differ only in the fixed type and
	 * param pair they send: "Power" with "Power_Off", "power_off" with "off", and "power_off" with
	 * "1".
	 */
	public void sendPowerOff(String param) {
		this.message = new CameraMessage(AmbaCommand.AMBA_SET_SETTING, this.mMessageCallback);
		this.message.put("param", "Power_Off");
		this.message.put("type", "Power");
		this.commandHandler.sendMessage(this.message);
	}
	public void send8SePowerOff(String param) {
		this.message = new CameraMessage(AmbaCommand.AMBA_SET_SETTING, this.mMessageCallback);
		this.message.put("param", "off");
		this.message.put("type", "power_off");
		this.commandHandler.sendMessage(this.message);
	}
	public void send8SPowerOff(String param) {
		this.message = new CameraMessage(AmbaCommand.AMBA_SET_SETTING, this.mMessageCallback);
		this.message.put("param", "1");
		this.message.put("type", "power_off");
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * Computes the MD5 of the whole file before sending, so the call takes longer as the file
	 * grows; size comes from file.length() and offset is fixed at 0, so the upload is announced
	 * from the file's start.
	 */
	public void sendPutFIle(File file, String filepath) {
		this.message = new CameraMessage(1286, this.mMessageCallback);
		this.message.put("md5sum", FileUtil.getFileMD5(file));
		this.message.put("param", filepath);
		this.message.put("size", file.length());
		this.message.put("offset", 0);
		this.commandHandler.sendMessage(this.message);
	}
	
	/**
	 * The quick record pause, resume and start methods each send a bare raw id with no fields.
	 */
	public void sendQuickRecordPause() {
		this.message = new CameraMessage(16777222, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendQuickRecordResume() {
		this.message = new CameraMessage(16777223, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendQuickRecordStart() {
		this.message = new CameraMessage(16777221, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendResetVF() {
		this.message = new CameraMessage(AmbaCommand.AMBA_BOSS_RESETVF, this.mMessageCallback);
		this.message.put("param", "none_force");
		this.commandHandler.sendMessage(this.message);
	}

	public void sendRestartWiFi() {
		this.message = new CameraMessage(16777224, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendRestartWiFis() {
		this.message = new CameraMessage(1537, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * The capture mode travels as "param" under its own raw id, not through sendSetSetting.
	 */
	public void sendSetCaptureMode(String data) {
		this.message = new CameraMessage(16777228, this.mMessageCallback);
		this.message.put("param", data);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * Id 1543 is also used by goToPlayBcak and exitPlayBcak, which add a "token" field that this
	 * method does not send.
	 */
	public void sendFirmwareUploading(String params){
		this.message = new CameraMessage(1543, this.mMessageCallback);
		this.message.put("param", params);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendSetDigitalZoom(String type, String param) {
		this.message = new CameraMessage(AmbaCommand.AMBA_DIGITAL_ZOOM, this.mMessageCallback);
		this.message.put("type", type);
		this.message.put("param", param);
		this.commandHandler.sendMessage(this.message);
	}

	/**
	 * General setting write: type names the setting, for example AmbaParam.VIDEO_RESOLUTION, and
	 * param carries its new value.
	 */
	public void sendSetSetting(String type, String param) {
		this.message = new CameraMessage(AmbaCommand.AMBA_SET_SETTING, this.mMessageCallback);
		this.message.put("type", type);
		this.message.put("param", param);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendStartRecord() {
		this.message = new CameraMessage(AmbaCommand.AMBA_RECORD_START, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendStopRecord() {
		this.message = new CameraMessage(AmbaCommand.AMBA_RECORD_STOP, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendStopVF() {
		this.message = new CameraMessage(AmbaCommand.AMBA_STOP_VF, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendFirmwateUpdate(){
		this.message = new CameraMessage(8, this.mMessageCallback);		
		this.commandHandler.sendMessage(this.message);
	}

	public void sendTakePhoto() {
		this.message = new CameraMessage(AmbaCommand.AMBA_TAKE_PHOTO, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}
	
	public void sendTakePhotoWithMode(String value) {
		this.message = new CameraMessage(16777220, this.mMessageCallback);
		this.message.put("param", value);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendStopTimerCapture() {
		this.message = new CameraMessage(16777238, this.mMessageCallback);
		this.commandHandler.sendMessage(this.message);
	}

	public void sendUpgrade(String upgradeFile) {
		this.message = new CameraMessage(16777219, this.mMessageCallback);
		this.message.put("param", upgradeFile);
		this.commandHandler.sendMessage(this.message);
	}

	public void setMessageHandler(
			CameraMessageCallback messageHandler) {
		this.mMessageCallback = messageHandler;
	}

	/**
	 * Order here is: start the handler, hand it the start-session message, then bind this helper
	 * as controller.
	 */
	public void startSession() {
		this.message = new CameraMessage(AmbaCommand.AMBA_START_SESSION, this.mMessageCallback);
		this.commandHandler.start();
		this.commandHandler.sendMessage(this.message);
		this.commandHandler.bindController(this);
	}

	/**
	 * The length is passed straight to the handler's recv and its byte array is returned as is.
	 */
	public byte[] recv(int length) {
		return this.commandHandler.recv(length);
	}

	public void sendFile(File file, Handler handler){
		this.commandHandler.sendFile(file, handler);
	}
	/**
	 * Sends stop-session only while the connection's static sessionStart flag is set; otherwise
	 * nothing is sent and no callback is reached.
	 */
	public void stopSession() {
		if(AntsSportsCameraSocketConnection.sessionStart){
			this.message = new CameraMessage(AmbaCommand.AMBA_STOP_SESSION, this.mMessageCallback);
			this.commandHandler.sendMessage(this.message);		
		}
	}
	
	/**
	 * After this, new messages carry a null callback and onConnectionNotify returns without
	 * reporting.
	 */
	public void unRegisterMessageHandler() {
		this.mMessageCallback = null;
	}
	
	public void unRegisterNotificationHandler(CameraMessageCallback messageCallback) {
		this.commandHandler.unRegisterNotificationHandler(messageCallback);
	}
		
	/**
	 * Both playback methods send id 1543 with token "1"; the param, "goto_playback" or "exit",
	 * selects the action.
	 */
	public void goToPlayBcak(){
		this.message = new CameraMessage(1543, this.mMessageCallback);
		this.message.put("token", "1");
		this.message.put("param", "goto_playback");
		this.commandHandler.sendMessage(this.message);		
	}
	
	public void exitPlayBcak(){
		this.message = new CameraMessage(1543, this.mMessageCallback);
		this.message.put("token", "1");
		this.message.put("param", "exit");
		this.commandHandler.sendMessage(this.message);	
	}
}
