/*
 * Names the event strings used in camera notifications: photo and burst capture, recording start,
 * pause, resume and completion, viewfinder start and stop, PIV, USB storage, firmware update, mode
 * switches and card or storage errors. Each constant is only its string, spelled and cased as
 * listed, so renaming a constant changes nothing while changing a value changes which strings it
 * equals.
 */
package com.drarilor.mobile.firefly.a12.connect.lib;

public class AmbaNotification {
	public final static String PHOTO_TAKEN = "photo_taken";
	public static final String BATTERY = "battery";
	public final static String START_RECORD = "start_video_record";
	public final static String RECORD_COMPLETE = "video_record_complete";
	/**
	 * Same string as AmbaParam.SD_CARD_STATUS and AmbaCommandHelper.TYPE_SD_CARD_STATUS.
	 */
	public final static String SD_CARD_STATUSE = "sd_card_status";
	public final static String BATTERY_STATUSE = "battery_status";
	public final static String ADAPTER_STATUSE = "adapter_status";
	public final static String VF_START = "vf_start";
	public final static String VF_STOP = "vf_stop";

	public final static String PIV_COMPLETE = "piv_complete";
	/**
	 * Upper case, unlike the lowercase values around it; String comparison is case-sensitive, so
	 * the case must stay as written.
	 */
	public final static String CANNOT_ISSUE_PIV = "CANNOT_ISSUE_PIV";
	public final static String START_USB_STORAGE = "start_usb_storage";
	public final static String START_TAKE_PHOTO = "start_photo_capture";
	public final static String START_FW_UPDATE = "start_fwupdate";

	/**
	 * This block of error values is upper case as well, while the state values that follow return
	 * to lower case.
	 */
	public final static String MUXER_FILE_LIMIT = "MUXER_FILE_LIMIT";
	public final static String MUXER_INDEX_LIMIT = "MUXER_INDEX_LIMIT";
	public final static String STORAGE_RUN_OUT = "STORAGE_RUNOUT";
	public final static String STORAGE_IO_ERROR = "STORAGE_IO_ERROR";
	public final static String CARD_REMOVED = "CARD_REMOVED";
	public final static String CARD_NOT_EXIST = "CARD_NOT_EXIST";
	public final static String CARD_SIZE_INVALID = "CARD_SIZE_INVALID";
	public final static String LOW_SPEED_CARD = "LOW_SPEED_CARD";
	public final static String BURST_COMPLETE = "burst_complete";
	public final static String RECORD_PAUSE = "record_pause";
	public final static String RECORD_RESUME = "record_resume";
	public final static String SWITCH_TO_CAPTURE_MODE = "switch_to_cap_mode";
	public final static String SWITCH_TO_RECORD_MODE = "switch_to_rec_mode";

	public final static String PRECISE_CONT_COMPLETE = "precise_cont_complete";
	public final static String QUICK_RECORD_START = "start_quick_record";
	
}
