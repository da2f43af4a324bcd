/*
 * Holds the camera's network address and the local storage paths, and offers static helpers used
 * across the app. Every field and method is static, so a value set here is seen app-wide, and the
 * URL and path fields are computed once when the class loads, from device_ip and the external
 * storage directory. checkLocalFolder and copyfile work on those local folders. getAmbaCameraInfo
 * copies key/value settings from a JSON array into the shared ConnectActivity.setInfo object, and
 * showResolution turns a resolution string into a shorter label.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.drarilor.mobile.firefly.R;
import com.drarilor.mobile.firefly.start.ConnectActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

	/**
	 * Read from the ntk.ip system property, falling back to the built-in default when that
	 * property is unset.
	 */
	public static String device_ip = System.getProperty("ntk.ip", "192.168.1.254");
	/**
	 * Built from device_ip once at class load; setDeciceIP changes device_ip only, so this URL and
	 * photo_url keep the address held at load time.
	 */
	public static String movie_url = "rtsp://" + device_ip + "/xxx.mov";
	public static String photo_url = "http://" + device_ip + ":8192";
	
	/**
	 * Resolved once at class load; every local folder and firmware path below is derived from it
	 * by string concatenation.
	 */
	public static String root_path = Environment.getExternalStorageDirectory().toString();
	public static String local_photo_path = root_path + "/DCIM/Hawkeye";
	/**
	 * Same folder as local_photo_path, so checkLocalFolder ends up checking one directory twice.
	 */
	public static String local_movie_path = root_path + "/DCIM/Hawkeye";
	public static String firmwareName = "fw.bin";
	public static String firmwareNameU = "fwx.bin";
	public static String firmwareNameX = "fwx.bin";
	public static String firmwareNameXS = "fwxs.bin";
	/**
	 * Each firmware path is the photo folder plus its file name, fixed at class load;
	 * firmwareNameU and firmwareNameX hold the same string, so firmwarePathU and firmwarePathX
	 * name the same file.
	 */
	public static String firmwarePath = local_photo_path + "/" + firmwareName;
	public static String firmwarePathU = local_photo_path + "/" + firmwareNameU;
	public static String firmwarePathX = local_photo_path + "/" + firmwareNameX;
	public static String firmwarePathXS = local_photo_path + "/" + firmwareNameXS;
	
	public static String firmwareName8SE = "fw8se.bin";
	public static String firmwarePath8SE = local_photo_path + "/" + firmwareName8SE;
	
	public static final String FireFlyX = "Firefly_X";
	public static final String FireFly8SE = "FireFly8SE";
	public static final String FireFlyXS = "Firefly_XS";

	public static String getDeciceIP() {
		return device_ip;
	}

	public static void setDeciceIP(String device_ip) {
		Util.device_ip = device_ip;
	}
	
	/**
	 * Creates any missing folder with mkdirs, ignoring its result, then reports true only when
	 * both directories exist afterwards. A folder that already exists counts as success without
	 * any creation.
	 */
	public static boolean checkLocalFolder() {
		File file1 = new File(local_photo_path);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File file2 = new File(local_movie_path);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		if (file1.exists() && file2.exists())
			return true;
		else
			return false;
	}

	/**
	 * Wraps specificWord in \b word boundaries so it matches only as a whole word: "cat" is found
	 * in "the cat sat" but not in "concat". specificWord is used as a regular expression as given,
	 * and a new Pattern is compiled on every call.
	 */
	public static boolean isContainExactWord(String fullText, String specificWord) { 
	    return Pattern 
	            .compile("\\b" + specificWord + "\\b") 
	            .matcher(fullText).find(); 
	} 
	
	/**
	 * Looks up a string resource through the given Context's resources.
	 */
	public static String getString(Context cxt, int id) {
		return cxt.getResources().getString(id);
	}
		
	/**
	 * Reports its outcome as a message string rather than by throwing: a localized resource text
	 * for each checked case, or the exception message if the copy itself fails. The source checks
	 * run in order (exists, is a regular file, is readable), and the first that fails decides the
	 * message.
	 */
	public static String copyfile(Context cxt, File srcFile, File dstFile, Boolean overwrite) {  
        if (!srcFile.exists()) {  
            return MyResources.getString(cxt, R.string.file_no_exists);  
        } else if (!srcFile.isFile()) {  
            return MyResources.getString(cxt, R.string.file_no_file);  
        } else if (!srcFile.canRead()) {  
            return MyResources.getString(cxt, R.string.file_no_canread);  
        }  
  
        // 拷貝檔案  
  
        // 檢查目待目錄是否存在，沒有則建立  
        if (!dstFile.getParentFile().exists())  
        	dstFile.getParentFile().mkdirs();  
        // 檔案存在時  
        if (dstFile.exists()) {  
            // With overwrite set, the old file is deleted before the new stream is opened; without
            // it the existing destination is left untouched and the method returns early.
            if (overwrite) {  
            	dstFile.delete();  
            } else {  
                return MyResources.getString(cxt, R.string.file_exists);  
            }  
        }  
  
        // 操作檔案  
        int byteread = 0; // 讀取的位元組數  
        FileInputStream in = null;  
        FileOutputStream out = null;  
        try {  
            in = new FileInputStream(srcFile);  
            out = new FileOutputStream(dstFile);  
            // Copies in 1024-byte chunks; a 2500-byte file is written as 1024, 1024 and 452 bytes.
            // read returns -1 at end of file, which ends the loop.
            byte[] buffer = new byte[1024];  
  
            while ((byteread = in.read(buffer)) > 0) {  
                out.write(buffer, 0, byteread);  
            }  
  
            // Closing here releases both files before the success message reaches the caller.
            in.close();  
            out.close();  
            return MyResources.getString(cxt, R.string.file_success);  
        } catch (Exception e) {  
        	Log.e("readfile", e.getMessage() );  
            return e.getMessage();  
        } finally {
            // Already closed after a full copy; closed here when the copy failed.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }  
           
    }  
	
	// Each array entry is a single key/value object; camera firmwares report
	// the same settings under lowercase or mixed-case keys.
	public static void getAmbaCameraInfo(JSONArray array){
		// Reused across iterations; each pass overwrites them with the current entry's key and
		// value.
		JSONObject joj = null;
		String key = null;
		String value = null;
		for (int i = 0; i < array.length(); i++){
			joj = array.optJSONObject(i);
			// Only the first key of each object is read; extra keys in the same object are
			// ignored. optString yields the value as text, so numbers and booleans arrive as
			// strings. For [{"photo_size":"12M"},{"EIS":"on"}] the loop calls setPhoto_size("12M")
			// and then setEis("on").
			key = joj.keys().next().toString();
			value = joj.optString(joj.keys().next().toString());
			// Matching is case-sensitive, and a key matching no branch is skipped. A
			// video_resolution value is also copied into the time-lapse and slow-motion
			// resolutions.
			if (key.equals("video_resolution")) {
				ConnectActivity.setInfo.setVideo_resolution(value);
				ConnectActivity.setInfo.setTl_video_res(value);
				ConnectActivity.setInfo.setSlow_motion_res(value);
			} else if (key.equals("photo_size")) {
				ConnectActivity.setInfo.setPhoto_size(value);
			} else if (key.equals("video_quality")) {
				ConnectActivity.setInfo.setVideo_quality(value);
			} else if (key.equals("photo_quality")) {
				ConnectActivity.setInfo.setPhoto_quality(value);
			} else if (key.equals("quick_capture")) {
				ConnectActivity.setInfo.setQuick_capture(value);
			} else if (key.equals("eis")) {
				ConnectActivity.setInfo.setEis(value);
			} else if (key.equals("detection")) {
				ConnectActivity.setInfo.setDetection(value);
			} else if (key.equals("long_exposure")) {
				ConnectActivity.setInfo.setLong_exposure(value);
			} else if (key.equals("dual_files")) {
				ConnectActivity.setInfo.setDual_files(value);
			} else if (key.equals("video_stamp")) {
				ConnectActivity.setInfo.setVideo_stamp(value);
			} else if (key.equals("photo_stamp")) {
				ConnectActivity.setInfo.setPhoto_stamp(value);
			} else if (key.equals("video_timelapse")) {
				ConnectActivity.setInfo.setVideo_timelapse(value);
			} else if (key.equals("loop_record")) {
				ConnectActivity.setInfo.setLoop_record(value);
			} else if (key.equals("photo_selftimer")) {
				ConnectActivity.setInfo.setPhoto_selftimer(value);
			} else if (key.equals("photo_burstrate")) {
				ConnectActivity.setInfo.setPhoto_burstrate(value);
			} else if (key.equals("photo_autoshoot")) {
				ConnectActivity.setInfo.setPhoto_autoshoot(value);
			} else if (key.equals("auto_dvr")) {
				ConnectActivity.setInfo.setAuto_dvr(value);
			} else if (key.equals("delay_off")) {
				ConnectActivity.setInfo.setDelay_off(value);
			} else if (key.equals("tv_mode")) {
				ConnectActivity.setInfo.setTv_mode(value);
			} else if (key.equals("light_freq")) {
				ConnectActivity.setInfo.setLight_freq(value);
			} else if (key.equals("osd")) {
				ConnectActivity.setInfo.setOsd(value);
			} else if (key.equals("auto_shutdown")) {
				ConnectActivity.setInfo.setAuto_shutdown(value);
			} else if (key.equals("screen_off")) {
				ConnectActivity.setInfo.setScreen_off(value);
			} else if (key.equals("status_led")) {
				ConnectActivity.setInfo.setStatus_led(value);
			} else if (key.equals("wifi_led")) {
				ConnectActivity.setInfo.setWifi_led(value);
			} else if (key.equals("tv_out")) {
				ConnectActivity.setInfo.setTv_out(value);
			} else if (key.equals("beep")) {
				ConnectActivity.setInfo.setBeep(value);
			} else if (key.equals("mic_volume")) {
				ConnectActivity.setInfo.setMic_volume(value);
			} else if (key.equals("video_wb")) {
				ConnectActivity.setInfo.setVideo_wb(value);
			} else if (key.equals("photo_wb")) {
				ConnectActivity.setInfo.setPhoto_wb(value);
			} else if (key.equals("video_sharpness")) {
				ConnectActivity.setInfo.setVideo_sharpness(value);
			} else if (key.equals("photo_sharpness")) {
				ConnectActivity.setInfo.setPhoto_sharpness(value);
			} else if (key.equals("video_ev")) {
				ConnectActivity.setInfo.setVideo_ev(value);
			} else if (key.equals("photo_ev")) {
				ConnectActivity.setInfo.setPhoto_ev(value);
			} else if (key.equals("video_iso")) {
				ConnectActivity.setInfo.setVideo_iso(value);
			} else if (key.equals("photo_iso")) {
				ConnectActivity.setInfo.setPhoto_iso(value);
			} else if (key.equals("video_metering")) {
				ConnectActivity.setInfo.setVideo_metering(value);
			} else if (key.equals("photo_metering")) {
				ConnectActivity.setInfo.setPhoto_metering(value);
			} else if (key.equals("camera_clock")) {
				ConnectActivity.setInfo.setCamera_clock(value);
			} else if (key.equals("date_format")) {
				ConnectActivity.setInfo.setDate_format(value);
			} else if (key.equals("language")) {
				ConnectActivity.setInfo.setLanguage(value);
			} else if (key.equals("wifi")) {
				ConnectActivity.setInfo.setWifi(value);
			} else if (key.equals("wifi_ssid")) {
				ConnectActivity.setInfo.setWifi_ssid(value);
			} else if (key.equals("wifi_password")) {
				ConnectActivity.setInfo.setWifi_password(value);
			} else if (key.equals("default_setting")) {
				ConnectActivity.setInfo.setDefault_setting(value);
			} else if (key.equals("sw_version")) {
				ConnectActivity.setInfo.setSw_version(value);
			} else if (key.equals("hw_version")) {
				ConnectActivity.setInfo.setHw_version(value);
			} else if (key.equals("app_status")) {
				ConnectActivity.setInfo.setApp_status(value);
			} else if (key.equals("camera_mode")) {
				ConnectActivity.setInfo.setCamera_mode(value);
			} else if (key.equals("slow_motion")) {
				ConnectActivity.setInfo.setSlow_motion(value);
			} else if (key.equals("fov")) {
				ConnectActivity.setInfo.setFov(value);
			} else if (key.equals("Loop_Record")) {
				ConnectActivity.setInfo.setLoop_record(value);
			} else if (key.equals("photo_autoShoot")) {
				ConnectActivity.setInfo.setPhoto_autoshoot(value);
			} else if (key.equals("photo_selfTimer")) {
				ConnectActivity.setInfo.setPhoto_selftimer(value);
			} else if (key.equals("Long_Exposure")) {
				ConnectActivity.setInfo.setLong_exposure(value);
			} else if (key.equals("Auto_DVR")) {
				ConnectActivity.setInfo.setAuto_dvr(value);
			} else if (key.equals("Detection")) {
				ConnectActivity.setInfo.setDetection(value);
			} else if (key.equals("Quick_Capture")) {
				ConnectActivity.setInfo.setQuick_capture(value);
			} else if (key.equals("EIS")) {
				ConnectActivity.setInfo.setEis(value);
			} else if (key.equals("Dual_Files")) {
				ConnectActivity.setInfo.setDual_files(value);
			} else if (key.equals("photo_burstRate")) {
				ConnectActivity.setInfo.setPhoto_burstrate(value);
			} else if (key.equals("Delay_OFF")) {
				ConnectActivity.setInfo.setDelay_off(value);
			} else if (key.equals("TV_Mode")) {
				ConnectActivity.setInfo.setTv_mode(value);
			} else if (key.equals("Light_Freq")) {
				ConnectActivity.setInfo.setLight_freq(value);
			} else if (key.equals("auto_shutdown")) {
				ConnectActivity.setInfo.setAuto_shutdown(value);
			} else if (key.equals("Screen_OFF")) {
				ConnectActivity.setInfo.setScreen_off(value);
			} else if (key.equals("Status_LED")) {
				ConnectActivity.setInfo.setStatus_led(value);
			} else if (key.equals("wifi_LED")) {
				ConnectActivity.setInfo.setWifi_led(value);
			} else if (key.equals("TV OUT")) {
				ConnectActivity.setInfo.setTv_out(value);
			} else if (key.equals("Beep")) {
				ConnectActivity.setInfo.setBeep(value);
			} else if (key.equals("Mic_Volume")) {
				ConnectActivity.setInfo.setMic_volume(value);
			} else if (key.equals("Video_Sharpness")) {
				ConnectActivity.setInfo.setVideo_sharpness(value);
			} else if (key.equals("Phoro_Sharpness")) {
				ConnectActivity.setInfo.setPhoto_sharpness(value);
			} else if (key.equals("Video_AWB")) {
				ConnectActivity.setInfo.setVideo_wb(value);
			} else if (key.equals("Photo_AWB")) {
				ConnectActivity.setInfo.setPhoto_wb(value);
			} else if (key.equals("Video_EV_Value")) {
				ConnectActivity.setInfo.setVideo_ev(value);
			} else if (key.equals("EV_Value")) {
				ConnectActivity.setInfo.setPhoto_ev(value);
			} else if (key.equals("Video_ISO")) {
				ConnectActivity.setInfo.setVideo_iso(value);
			} else if (key.equals("Photo_ISO")) {
				ConnectActivity.setInfo.setPhoto_iso(value);
			} else if (key.equals("Video_Metering")) {
				ConnectActivity.setInfo.setVideo_metering(value);
			} else if (key.equals("Photo_Metering")) {
				ConnectActivity.setInfo.setPhoto_metering(value);
			} else if (key.equals("Language")) {
				ConnectActivity.setInfo.setLanguage(value);
			} else if (key.equals("FOV")) {
				ConnectActivity.setInfo.setFov(value);
			}
		}		
	}
	/**
	 * Maps a known resolution prefix to a short label, then shortens SuperView to SView. An input
	 * such as "2704x1520 60fps SuperView" becomes "2.7K 60fps SView", and an input with an unknown
	 * prefix passes through unchanged apart from the SuperView step.
	 */
	public static String showResolution(String str){
		String fps = "fps";
		String temp = "";
		String supervw = "SuperView";		
		str.replace("P", fps);
		temp = str;
		// Prefixes are tested in this order and only the first match is replaced. Both 2704-wide
		// sizes give the same 2.7K label, so the label alone does not tell them apart, and
		// 2880x2160 is labelled 2160P rather than 4K.
		if(temp.startsWith("3840x2160")){
			temp = temp.replace("3840x2160", "4K");
		} else if(temp.startsWith("2880x2160")){
			temp = temp.replace("2880x2160", "2160P");
		} else if(temp.startsWith("2704x2028")){
			temp = temp.replace("2704x2028", "2.7K");
		} else if(temp.startsWith("2704x1520")){
			temp = temp.replace("2704x1520", "2.7K");	
		} else if(temp.startsWith("2560x1440")){
			temp = temp.replace("2560x1440", "1440P");
		} else if(temp.startsWith("1920x1080")){
			temp = temp.replace("1920x1080", "1080P");
		} else if(temp.startsWith("1280x960")){
			temp = temp.replace("1280x960", "960P");
		} else if(temp.startsWith("1280x720")){
			temp = temp.replace("1280x720", "720P");
		}
		// String.replace changes every occurrence of SuperView, not just the first.
		if (temp.contains(supervw)){
			temp = temp.replace(supervw, "SView");
		}
		return temp;
	}
}
