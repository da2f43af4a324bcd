/*
 * Names the setting keys sent to the camera, from clock, buzzer and LED settings to video, photo,
 * Wi-Fi, card and power options. sendGetSetting puts one of them under "type", and sendSetSetting
 * pairs one under "type" with a new value under "param", so sendGetSetting(VIDEO_RESOLUTION)
 * carries type "video_resolution". Each value must match the camera's spelling exactly, since the
 * string itself is what is sent.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

public class AmbaParam {
	//----- Param List ----//
	public final static String APP_STATUS           = "app_status";
	public final static String CAMERA_CLOCK         = "camera_clock";
	public final static String BUZZER_VOLUME        = "buzzer_volume";
	public final static String BUZZER_RING          = "buzzer_ring";
	public final static String HW_VERSION           = "hw_version";
	public final static String LED_MODE             = "led_mode";
	public final static String SW_VERSION           = "sw_version";
	public final static String SD_CARD_STATUS       = "sd_card_status";
	public final static String SYSTEM_MODE          = "system_mode";
	public final static String CAPTURE_MODE         = "capture_mode";
	public final static String DEFAULT_CAPTURE_MODE = "capture_default_mode";
	public final static String WIFI_SSID            = "wifi_ssid";
	public final static String WIFI_PASSWORD        = "wifi_password";
	public final static String VIDEO_RESOLUTION     = "video_resolution";
	public final static String WARP_ENABLE          = "warp_enable";
	public final static String VIDEO_STAMP          = "video_stamp";
	public final static String VIDEO_QUALITY        = "video_quality";
	public final static String AUTO_LOW_LIGHT       = "auto_low_light";
	public final static String PHOTO_STAMP          = "photo_stamp";
	public final static String PHOTO_SIZE           = "photo_size";
	/**
	 * The value inserts "capture" between the words of the constant's name.
	 */
	public final static String BURST_NUMBER         = "burst_capture_number";
	public final static String LOOP_RECORD          = "loop_record";
	public final static String AUTO_POWER_OFF       = "auto_power_off";
	public final static String STREAM_TYPE          = "stream_out_type";
	public final static String SUPPORT_AUTO_LOW_LIGHT = "support_auto_low_light";
	public final static String VIDEO_STANDARD       = "video_standard";
	public final static String METER_MODE           = "meter_mode";
	public final static String SERIAL_NUMBER        = "serial_number";
	public final static String DUAL_STREAM_STATUS = "dual_stream_status";
	public final static String PREVIEW_STATUS = "preview_status";
	public final static String PRECISE_CONT_CAPTURING = "precise_cont_capturing";
	/**
	 * The value "precise_cont_time" does not follow the constant's name.
	 */
	public final static String TIME_INTERVAL = "precise_cont_time";
	public final static String PIV_ENABLE = "piv_enable";
	/**
	 * These names are spelled PRECIES while their values read "precise".
	 */
	public final static String PRECIES_SELF_RUNNING = "precise_self_running";
	public final static String PRECIES_SELF_REMAIN_TIME = "precise_self_remain_time";
	public final static String PRECIES_SELFTIME           = "precise_selftime";
	/**
	 * The value writes "sdcard" as one word, unlike "sd_card_status" in SD_CARD_STATUS.
	 */
	public final static String SD_CARD_NEED_FORMAT       = "sdcard_need_format";
	public final static String SYSTEM_DEFAULT_MODE = "system_default_mode";
	public final static String START_WIFI_WHILE_BOOTED = "start_wifi_while_booted";
	public final static String RESTORE_FACTORY_SETTINGS = "restore_factory_settings";
	public final static String QUICK_RECORD_TIME                   = "quick_record_time";
	public final static String DEV_REBOOT                   = "dev_reboot";
	public final static String WIFI_STA_MAX = "wifi_sta_max";
	public final static String VIDEO_OUTPUT_DEV_TYPE = "video_output_dev_type";
}
