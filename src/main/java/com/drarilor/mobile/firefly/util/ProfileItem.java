/*
 * Fetches an option menu description from the device at Util.getDeciceIP() and spreads it into
 * public static list pairs, one pair per option group, where a value list and its _index list stay
 * aligned by position. Constructing a ProfileItem clears every pair on the calling thread. A
 * background thread then fetches the body with WXClient, hands it to parseResults and routes each
 * returned ParseResult by its Cmd into the matching pair. parseResults reads the body as XML and
 * turns each Item element into a ParseResult whose map links an option's Index text to its Id
 * text. Because that map is a HashMap, fourteen pairs are then sorted by numeric index, and if no
 * Item is found a few pairs get built-in defaults.
 */
package com.drarilor.mobile.firefly.util;

import android.util.Log;

import com.drarilor.mobile.firefly.entity.ParseResult;
import com.drarilor.mobile.firefly.entity.WXClient;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProfileItem {

	/**
	 * Each option group has two public static lists filled in step: this one holds the Id text of
	 * each option, and list_capturesize_index holds the matching Index text, so position k in both
	 * lists describes one option. Being static, the pairs are shared by every ProfileItem and
	 * every reader, and each new instance clears and refills them.
	 */
	public static ArrayList<String> list_capturesize = new ArrayList<String>();
	public static ArrayList<String> list_capturesize_index = new ArrayList<String>();
	public static ArrayList<String> list_cyclic_rec = new ArrayList<String>();
	public static ArrayList<String> list_cyclic_rec_index = new ArrayList<String>();
	public static ArrayList<String> list_movie_hdr = new ArrayList<String>();
	public static ArrayList<String> list_movie_hdr_index = new ArrayList<String>();
	public static ArrayList<String> list_movie_ev = new ArrayList<String>();
	public static ArrayList<String> list_movie_ev_index = new ArrayList<String>();
	/**
	 * Filled by case 2006 without the duplicate-index checks the other cases use, so a second 2006
	 * Item appends its options again and this pair can hold repeated indexes.
	 */
	public static ArrayList<String> list_motion_det = new ArrayList<String>();
	public static ArrayList<String> list_motion_det_index = new ArrayList<String>();
	public static ArrayList<String> list_movie_audio = new ArrayList<String>();
	public static ArrayList<String> list_movie_audio_index = new ArrayList<String>();
	public static ArrayList<String> list_dateimprint = new ArrayList<String>();
	public static ArrayList<String> list_dateimprint_index = new ArrayList<String>();
	public static ArrayList<String> list_movie_gsensor_sens = new ArrayList<String>();
	public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<String>();
	public static ArrayList<String> list_set_auto_recording = new ArrayList<String>();
	public static ArrayList<String> list_set_auto_recording_index = new ArrayList<String>();
	/**
	 * After case 3007 fills this list, the first value equal to "ON" in map iteration order is
	 * replaced by "OFF". The defaults path adds a lowercase "off" entry itself and never reaches
	 * that replacement.
	 */
	public static ArrayList<String> list_auto_power_off = new ArrayList<String>();
	public static ArrayList<String> list_auto_power_off_index = new ArrayList<String>();
	public static ArrayList<String> list_language = new ArrayList<String>();
	public static ArrayList<String> list_language_index = new ArrayList<String>();
	public static ArrayList<String> list_tvformat = new ArrayList<String>();
	public static ArrayList<String> list_tvformat_index = new ArrayList<String>();
	public static ArrayList<String> list_gyr = new ArrayList<String>();
	public static ArrayList<String> list_gyr_index = new ArrayList<String>();
	public static ArrayList<String> list_FOV = new ArrayList<String>();
	public static ArrayList<String> list_FOV_index = new ArrayList<String>();
	public static ArrayList<String> list_LONG_EXPOSURE = new ArrayList<String>();
	public static ArrayList<String> list_LONG_EXPOSURE_index = new ArrayList<String>();
	public static ArrayList<String> list_SLOW_MOTION = new ArrayList<String>();
	public static ArrayList<String> list_SLOW_MOTION_index = new ArrayList<String>();
	public static ArrayList<String> list_AE_AWB_LOCK = new ArrayList<String>();
	public static ArrayList<String> list_AE_AWB_LOCK_index = new ArrayList<String>();
	public static ArrayList<String> list_FARME_FIRST = new ArrayList<String>();
	public static ArrayList<String> list_FARME_FIRST_index = new ArrayList<String>();
	public static ArrayList<String> list_HDMI_OUTPUT = new ArrayList<String>();
	public static ArrayList<String> list_HDMI_OUTPUT_index = new ArrayList<String>();
	public static ArrayList<String> list_FAST_BOOT = new ArrayList<String>();
	public static ArrayList<String> list_FAST_BOOT_index = new ArrayList<String>();
	public static ArrayList<String> list_USB_POWEROFF = new ArrayList<String>();
	public static ArrayList<String> list_USB_POWEROFF_index = new ArrayList<String>();
	public static ArrayList<String> list_NIGHT_MODE = new ArrayList<String>();
	public static ArrayList<String> list_NIGHT_MODE_index = new ArrayList<String>();
	public static ArrayList<String> list_ISO = new ArrayList<String>();
	public static ArrayList<String> list_ISO_index = new ArrayList<String>();
	public static ArrayList<String> list_AWB = new ArrayList<String>();
	public static ArrayList<String> list_AWB_index = new ArrayList<String>();
	public static ArrayList<String> list_SPECIAL_Effect = new ArrayList<String>();
	public static ArrayList<String> list_SPECIAL_Effect_index = new ArrayList<String>();
	public static ArrayList<String> list_Sharpness = new ArrayList<String>();
	public static ArrayList<String> list_Sharpness_index = new ArrayList<String>();
	public static ArrayList<String> list_Flip = new ArrayList<String>();
	public static ArrayList<String> list_Flip_index = new ArrayList<String>();
	public static ArrayList<String> list_Timelapse_video = new ArrayList<String>();
	public static ArrayList<String> list_Timelapse_video_index = new ArrayList<String>();
	public static ArrayList<String> list_Diving_mode = new ArrayList<String>();
	public static ArrayList<String> list_Diving_mode_index = new ArrayList<String>();
	public static ArrayList<String> list_Dual_Files = new ArrayList<String>();
	public static ArrayList<String> list_Dual_Files_index = new ArrayList<String>();
	public static ArrayList<String> list_Time_photo = new ArrayList<String>();
	public static ArrayList<String> list_Time_photo_index = new ArrayList<String>();
	/**
	 * Case 8021 stores each Id with "P/S" appended unless the Id equals "OFF", so an Id of "3" is
	 * stored as "3P/S", while the matching index entry keeps the raw Index text.
	 */
	public static ArrayList<String> list_continue_shot = new ArrayList<String>();
	public static ArrayList<String> list_continue_shot_index = new ArrayList<String>();
	public static ArrayList<String> list_auto_photo = new ArrayList<String>();
	public static ArrayList<String> list_auto_photo_index = new ArrayList<String>();
	public static ArrayList<String> list_RAW = new ArrayList<String>();
	public static ArrayList<String> list_RAW_index = new ArrayList<String>();
	public static ArrayList<String> list_Quality = new ArrayList<String>();
	public static ArrayList<String> list_Quality_index = new ArrayList<String>();
	public static ArrayList<String> list_photo_date_stamp = new ArrayList<String>();
	public static ArrayList<String> list_photo_date_stamp_index = new ArrayList<String>();
	public static ArrayList<String> list_OSD = new ArrayList<String>();
	public static ArrayList<String> list_OSD_index = new ArrayList<String>();
	public static ArrayList<String> list_Light_Frequency = new ArrayList<String>();
	public static ArrayList<String> list_Light_Frequency_index = new ArrayList<String>();
	public static ArrayList<String> list_color = new ArrayList<String>();
	public static ArrayList<String> list_color_index = new ArrayList<String>();
	public static ArrayList<String> list_TV_OUT = new ArrayList<String>();
	public static ArrayList<String> list_TV_OUT_index = new ArrayList<String>();
	public static ArrayList<String> list_Screen = new ArrayList<String>();
	public static ArrayList<String> list_Screen_index = new ArrayList<String>();
	public static ArrayList<String> list_BEEP = new ArrayList<String>();
	public static ArrayList<String> list_BEEP_index = new ArrayList<String>();
	public static ArrayList<String> list_LED = new ArrayList<String>();
	public static ArrayList<String> list_LED_index = new ArrayList<String>();
	public static ArrayList<String> list_Bireate = new ArrayList<String>();
	public static ArrayList<String> list_Bireate_index = new ArrayList<String>();
    String TAG="ProfileItem";
	
	/**
	 * Each construction reruns the refresh, so creating a ProfileItem is what reloads the shared
	 * lists. The instance itself keeps no option data of its own.
	 */
	public ProfileItem()
	{
		get_pofile();
	}
	
	/**
	 * Runs in two phases. The clears happen synchronously before this method returns, while
	 * fetching, parsing, filling and sorting happen on a new thread. The lists are therefore empty
	 * right after construction and fill in later, and nothing here waits for that thread or
	 * signals that it has finished.
	 */
	private void get_pofile()
	{
	        	// Clearing every pair first makes each refresh start from empty lists, with each
	        	// value list and its index list equal in length (zero). The paired adds and the
	        	// paired swaps below rely on that equal length.
	        	list_capturesize.clear();
	    		list_capturesize_index.clear();
	    		list_cyclic_rec.clear();
	    		list_cyclic_rec_index.clear();
	    		list_movie_hdr.clear();
	    		list_movie_hdr_index.clear();
	    		list_movie_ev.clear();
	    		list_movie_ev_index.clear();
	    		list_motion_det.clear();
	    		list_motion_det_index.clear();
	    		list_movie_audio.clear();
	    		list_movie_audio_index.clear();
	    		list_dateimprint.clear();
	    		list_dateimprint_index.clear();
	    		list_movie_gsensor_sens.clear();
	    		list_movie_gsensor_sens_index.clear();
	    		list_set_auto_recording.clear();
	    		list_set_auto_recording_index.clear();
	    		list_auto_power_off.clear();
	    		list_auto_power_off_index.clear();
	    		list_language.clear();
	    		list_language_index.clear();
	    		list_tvformat.clear();
	    		list_tvformat_index.clear();
	    		list_gyr.clear();
	    		list_gyr_index.clear();
	    		list_FOV.clear();
	    		list_FOV_index.clear();
	    		list_LONG_EXPOSURE.clear();
	    		list_LONG_EXPOSURE_index.clear();
	    		list_SLOW_MOTION.clear();
	    		list_SLOW_MOTION_index.clear();
	    		list_AE_AWB_LOCK.clear();
	    		list_AE_AWB_LOCK_index.clear();
	    		list_FARME_FIRST.clear();
	    		list_FARME_FIRST_index.clear();
	    		list_HDMI_OUTPUT.clear();
	    		list_HDMI_OUTPUT_index.clear();
	    		list_FAST_BOOT.clear();
	    		list_FAST_BOOT_index.clear();
	    		list_USB_POWEROFF.clear();
	    		list_USB_POWEROFF_index.clear();
	    		list_NIGHT_MODE.clear();
	    		list_NIGHT_MODE_index.clear();
	    		list_ISO.clear();
	    		list_ISO_index.clear();
	    		list_AWB.clear();
	    		list_AWB_index.clear();
	    		list_SPECIAL_Effect.clear();
	    		list_SPECIAL_Effect_index.clear();
	    		list_Sharpness.clear();
	    		list_Sharpness_index.clear();
	    		list_Flip.clear();
	    		list_Flip_index.clear();
	    		list_Timelapse_video.clear();
	    		list_Timelapse_video_index.clear();
	    		list_Diving_mode.clear();
	    		list_Diving_mode_index.clear();
	    		list_Dual_Files.clear();
	    		list_Dual_Files_index.clear();
	    		list_Time_photo.clear();
	    		list_Time_photo_index.clear();
	    		list_continue_shot.clear();
	    		list_continue_shot_index.clear();
	    		list_auto_photo.clear();
	    		list_auto_photo_index.clear();
	    		list_RAW.clear();
	    		list_RAW_index.clear();
	    		list_Quality.clear();
	    		list_Quality_index.clear();
	    		list_photo_date_stamp.clear();
	    		list_photo_date_stamp_index.clear();
	    		list_OSD.clear();
	    		list_OSD_index.clear();
	    		list_Light_Frequency.clear();
	    		list_Light_Frequency_index.clear();
	    		list_color.clear();
	    		list_color_index.clear();
	    		list_TV_OUT.clear();
	    		list_TV_OUT_index.clear();
	    		list_Screen.clear();
	    		list_Screen_index.clear();
	    		list_BEEP.clear();
	    		list_BEEP_index.clear();
	    		list_LED.clear();
	    		list_LED_index.clear();
	    		list_Bireate.clear();
	    		list_Bireate_index.clear();
	    		// All work after the clears runs on this new thread, so the constructor returns
	    		// without waiting for the request. Any exception not caught inside run propagates
	    		// out of it.
	    		new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Initialised so that JSON is non-null even when the request throws; it is
						// passed to parseResults in either case.
						String JSON  ="";
	    	    		try{
	    	    			// A new client is created for each refresh and is used only for this
	    	    			// one request.
	    	    			WXClient _client = new WXClient();
	    	    			 // Requests the menu description from the address returned by
	    	    			 // Util.getDeciceIP(). The body is parsed as XML by parseResults, so
	    	    			 // the device must answer with Item elements for any list to fill.
	    	    			 JSON = _client.requestGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3031&str=11223344", "application/json");
	    	    			// Logs the whole response body at error level with an empty tag.
	    	    			Log.e("", "JSON = "+JSON);
	    	    		}catch(Exception e)
	    	    		{
	    	    			// A failed request is logged but not rethrown, so processing continues
	    	    			// with JSON still at its initial value.
	    	    			e.printStackTrace();
	    	    			Log.e("", "JSON Exception = "+e.getMessage());
	    	    		}
	    	    		// A null result comes from null input or a read or parse failure. An empty
	    	    		// list comes from a body with no Item elements or a builder setup failure,
	    	    		// and only that empty case leads to the defaults below.
	    	    		List<ParseResult> results = parseResults(JSON);
	    	    		// When results is null the whole block is skipped, so every list stays as
	    	    		// cleared and neither the defaults nor the sorts run.
	    	    		if(results!=null)
	    	    		{
	    					// Items are handled in document order. Several Items with the same Cmd
	    					// all feed the same pair, and the contains checks in most cases keep
	    					// an Index from being added twice.
	    					for(int i=0;i<results.size();i++){
	    					ParseResult vo = results.get(i);
	    					// Keys are the Index texts and values are the Id texts, exactly as
	    					// parseResults puts them.
	    					HashMap<String, String> deviceStatusMap = vo.getDeviceStatusMap();
	    					// The map is a HashMap, so entries arrive in hash order rather than
	    					// document order. The numeric sorts further down restore index order
	    					// for some pairs only.
	    					Iterator iter = deviceStatusMap.entrySet().iterator();
	    					// A switch on a String compares with equals. Each of the 44 list pairs
	    					// has exactly one case, and a Cmd matching none of them reaches
	    					// default and its options are dropped.
	    					switch(vo.getCmd()){
	    					// Each case copies every map entry into its own pair: the Id goes to
	    					// the value list and the Index goes to the _index list.
	    					case "1002" :
	    					while (iter.hasNext()) {
								Map.Entry entry = (Map.Entry) iter.next();
								// Both checks test the Index before it is added, so a value and
								// its index are added together and stay paired by position, even
								// when two options share an Id. They also stop a second Item with
								// the same Cmd from repeating entries already added.
								if (!list_capturesize_index.contains((String)entry.getKey()))
									list_capturesize.add((String) (entry.getValue()));
								if (!list_capturesize_index.contains((String)entry.getKey()))
									list_capturesize_index.add((String) (entry.getKey()));
							}
	    					break;
	    					case "2003" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_cyclic_rec_index.contains((String)entry.getKey()))
										list_cyclic_rec.add((String) (entry.getValue()));
									if (!list_cyclic_rec_index.contains((String)entry.getKey()))
										list_cyclic_rec_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "2004" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_movie_hdr_index.contains((String)entry.getKey()))
										list_movie_hdr.add((String) (entry.getValue()));
									if (!list_movie_hdr_index.contains((String)entry.getKey()))
										list_movie_hdr_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "2005" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_movie_ev_index.contains((String)entry.getKey()))
										list_movie_ev.add((String) (entry.getValue()));
									if (!list_movie_ev_index.contains((String)entry.getKey()))
										list_movie_ev_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "2007" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_movie_audio_index.contains((String)entry.getKey()))
										list_movie_audio.add((String) (entry.getValue()));
									if (!list_movie_audio_index.contains((String)entry.getKey()))
										list_movie_audio_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "2008" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_dateimprint_index.contains((String)entry.getKey()))
										list_dateimprint.add((String) (entry.getValue()));
									if (!list_dateimprint_index.contains((String)entry.getKey()))
										list_dateimprint_index.add((String) (entry.getKey()));
								}
		    					break;
	    					// Same pattern as case 1002. The Index is tested before either add, so
	    					// the value and index lists grow together or not at all.
	    					case "2011" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
							
									if (!list_movie_gsensor_sens_index.contains((String)entry.getKey()))
										list_movie_gsensor_sens.add((String) (entry.getValue()));
									if (!list_movie_gsensor_sens_index.contains((String)entry.getKey()))
										list_movie_gsensor_sens_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "2012" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_set_auto_recording_index.contains((String)entry.getKey()))
										list_set_auto_recording.add((String) (entry.getValue()));
									if (!list_set_auto_recording_index.contains((String)entry.getKey()))
										list_set_auto_recording_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "3007" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_auto_power_off_index.contains((String)entry.getKey()))
										list_auto_power_off.add((String) (entry.getValue()));
									if (!list_auto_power_off_index.contains((String)entry.getKey()))
										list_auto_power_off_index.add((String) (entry.getKey()));
								}
								// the first "ON" entry is shown as "OFF"
								for (int i1 = 0; i1 < list_auto_power_off.size(); i1++) {
									// Runs after this Item's entries are added but before the
									// sort, so "first" means first in hash iteration order, not
									// lowest index. The break limits it to one replacement per
									// 3007 Item, and the match is case-sensitive, so "on" is left
									// unchanged.
									if (list_auto_power_off.get(i1).equals("ON")) {
										list_auto_power_off.set(i1, "OFF");
										break;
									}
								}
		    					break;
	    					case "3008" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_language_index.contains((String)entry.getKey()))
										list_language.add((String) (entry.getValue()));
									if (!list_language_index.contains((String)entry.getKey()))
										list_language_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "3009" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_tvformat_index.contains((String)entry.getKey()))
										list_tvformat.add((String) (entry.getValue()));
									if (!list_tvformat_index.contains((String)entry.getKey()))
										list_tvformat_index.add((String) (entry.getKey()));
								}
		    					break;
	    					// Adds every entry with no contains check. This is the only pair where
	    					// a repeated Index can appear, namely when more than one 2006 Item
	    					// arrives.
	    					case "2006" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
						
									// Value and index are still added together, so the pair stays
									// aligned even without the check.
									list_motion_det.add((String) (entry.getValue()));
									list_motion_det_index.add((String)entry.getKey());
								}
								
		    					break;
	    					case "8002" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_gyr_index.contains((String)entry.getKey()))
										list_gyr.add((String) (entry.getValue()));
									if (!list_gyr_index.contains((String)entry.getKey()))
										list_gyr_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8003" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_FOV_index.contains((String)entry.getKey()))
										list_FOV.add((String) (entry.getValue()));
									if (!list_FOV_index.contains((String)entry.getKey()))
										list_FOV_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8004" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_LONG_EXPOSURE_index.contains((String)entry.getKey()))
										list_LONG_EXPOSURE.add((String) (entry.getValue()));
									if (!list_LONG_EXPOSURE_index.contains((String)entry.getKey()))
										list_LONG_EXPOSURE_index.add((String) (entry.getKey()));
								}
		    					break;
	    					
	    					case "8005" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_SLOW_MOTION_index.contains((String)entry.getKey()))
										list_SLOW_MOTION.add((String) (entry.getValue()));
									if (!list_SLOW_MOTION_index.contains((String)entry.getKey()))
										list_SLOW_MOTION_index.add((String) (entry.getKey()));
								}
		    					break;
	    					
	    					case "8006" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_AE_AWB_LOCK_index.contains((String)entry.getKey()))
										list_AE_AWB_LOCK.add((String) (entry.getValue()));
									if (!list_AE_AWB_LOCK_index.contains((String)entry.getKey()))
										list_AE_AWB_LOCK_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8007" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_FARME_FIRST_index.contains((String)entry.getKey()))
										list_FARME_FIRST.add((String) (entry.getValue()));
									if (!list_FARME_FIRST_index.contains((String)entry.getKey()))
										list_FARME_FIRST_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8008" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_HDMI_OUTPUT_index.contains((String)entry.getKey()))
										list_HDMI_OUTPUT.add((String) (entry.getValue()));
									if (!list_HDMI_OUTPUT_index.contains((String)entry.getKey()))
										list_HDMI_OUTPUT_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8009" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_FAST_BOOT_index.contains((String)entry.getKey()))
										list_FAST_BOOT.add((String) (entry.getValue()));
									if (!list_FAST_BOOT_index.contains((String)entry.getKey()))
										list_FAST_BOOT_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8010" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_USB_POWEROFF_index.contains((String)entry.getKey()))
										list_USB_POWEROFF.add((String) (entry.getValue()));
									if (!list_USB_POWEROFF_index.contains((String)entry.getKey()))
										list_USB_POWEROFF_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8011" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_NIGHT_MODE_index.contains((String)entry.getKey()))
										list_NIGHT_MODE.add((String) (entry.getValue()));
									if (!list_NIGHT_MODE_index.contains((String)entry.getKey()))
										list_NIGHT_MODE_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8012" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_ISO_index.contains((String)entry.getKey()))
										list_ISO.add((String) (entry.getValue()));
									if (!list_ISO_index.contains((String)entry.getKey()))
										list_ISO_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8013" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_AWB_index.contains((String)entry.getKey()))
										list_AWB.add((String) (entry.getValue()));
									if (!list_AWB_index.contains((String)entry.getKey()))
										list_AWB_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8014" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_SPECIAL_Effect_index.contains((String)entry.getKey()))
										list_SPECIAL_Effect.add((String) (entry.getValue()));
									if (!list_SPECIAL_Effect_index.contains((String)entry.getKey()))
										list_SPECIAL_Effect_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8015" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Sharpness_index.contains((String)entry.getKey()))
										list_Sharpness.add((String) (entry.getValue()));
									if (!list_Sharpness_index.contains((String)entry.getKey()))
										list_Sharpness_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8016" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Flip_index.contains((String)entry.getKey()))
										list_Flip.add((String) (entry.getValue()));
									if (!list_Flip_index.contains((String)entry.getKey()))
										list_Flip_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8017" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Timelapse_video_index.contains((String)entry.getKey()))
										list_Timelapse_video.add((String) (entry.getValue()));
									if (!list_Timelapse_video_index.contains((String)entry.getKey()))
										list_Timelapse_video_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8018" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Diving_mode_index.contains((String)entry.getKey()))
										list_Diving_mode.add((String) (entry.getValue()));
									if (!list_Diving_mode_index.contains((String)entry.getKey()))
										list_Diving_mode_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8019" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Dual_Files_index.contains((String)entry.getKey()))
										list_Dual_Files.add((String) (entry.getValue()));
									if (!list_Dual_Files_index.contains((String)entry.getKey()))
										list_Dual_Files_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8020" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Time_photo_index.contains((String)entry.getKey()))
										list_Time_photo.add((String) (entry.getValue()));
									if (!list_Time_photo_index.contains((String)entry.getKey()))
										list_Time_photo_index.add((String) (entry.getKey()));
								}
		    					break;
	    					// The outer contains check guards both branches of the inner if/else,
	    					// which only decide whether "P/S" is appended. The suffix goes on the
	    					// value list only, never on the index.
	    					case "8021" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_continue_shot_index.contains((String)entry.getKey()))
										if (!((String)entry.getValue()).equals("OFF"))
											list_continue_shot.add((String) (entry.getValue())+"P/S");
										else
											list_continue_shot.add((String) (entry.getValue()));
									// Re-tests the index list, which is unchanged since the check
									// above, so the index is added exactly when a value was.
									if (!list_continue_shot_index.contains((String)entry.getKey()))
										list_continue_shot_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8022" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_auto_photo_index.contains((String)entry.getKey()))
										list_auto_photo.add((String) (entry.getValue()));
									if (!list_auto_photo_index.contains((String)entry.getKey()))
										list_auto_photo_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8023" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_RAW_index.contains((String)entry.getKey()))
										list_RAW.add((String) (entry.getValue()));
									if (!list_RAW_index.contains((String)entry.getKey()))
										list_RAW_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8024" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Quality_index.contains((String)entry.getKey()))
										list_Quality.add((String) (entry.getValue()));
									if (!list_Quality_index.contains((String)entry.getKey()))
										list_Quality_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8025" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_photo_date_stamp_index.contains((String)entry.getKey()))
										list_photo_date_stamp.add((String) (entry.getValue()));
									if (!list_photo_date_stamp_index.contains((String)entry.getKey()))
										list_photo_date_stamp_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8026" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_OSD_index.contains((String)entry.getKey()))
										list_OSD.add((String) (entry.getValue()));
									if (!list_OSD_index.contains((String)entry.getKey()))
										list_OSD_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8027" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Light_Frequency_index.contains((String)entry.getKey()))
										list_Light_Frequency.add((String) (entry.getValue()));
									if (!list_Light_Frequency_index.contains((String)entry.getKey()))
										list_Light_Frequency_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8028" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_color_index.contains((String)entry.getKey()))
										list_color.add((String) (entry.getValue()));
									if (!list_color_index.contains((String)entry.getKey()))
										list_color_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8029" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_TV_OUT_index.contains((String)entry.getKey()))
										list_TV_OUT.add((String) (entry.getValue()));
									if (!list_TV_OUT_index.contains((String)entry.getKey()))
										list_TV_OUT_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8030" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Screen_index.contains((String)entry.getKey()))
										list_Screen.add((String) (entry.getValue()));
									if (!list_Screen_index.contains((String)entry.getKey()))
										list_Screen_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8031" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_BEEP_index.contains((String)entry.getKey()))
										list_BEEP.add((String) (entry.getValue()));
									if (!list_BEEP_index.contains((String)entry.getKey()))
										list_BEEP_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8032" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_LED_index.contains((String)entry.getKey()))
										list_LED.add((String) (entry.getValue()));
									if (!list_LED_index.contains((String)entry.getKey()))
										list_LED_index.add((String) (entry.getKey()));
								}
		    					break;
	    					case "8033" : 
		    					while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!list_Bireate_index.contains((String)entry.getKey()))
										list_Bireate.add((String) (entry.getValue()));
									if (!list_Bireate_index.contains((String)entry.getKey()))
										list_Bireate_index.add((String) (entry.getKey()));
								}
		    					break;
	    					// Unknown Cmd values are ignored, and their options never reach any
	    					// list.
	    					default : break;
	    					}
	    					}
	    					// defaults when the device returned no items
	    					if(results.size()==0)
	    					{
	    						// Reached only when parsing succeeded but found no Item, because
	    						// this check sits inside the null guard. Only seven pairs get
	    						// fallback options here: list_capturesize, list_cyclic_rec,
	    						// list_movie_hdr, list_movie_ev, list_movie_audio,
	    						// list_auto_power_off and list_tvformat. All other pairs stay
	    						// empty.
	    						list_capturesize.add("16M 4608x3456");
	    						list_capturesize_index.add("0");
	    						list_capturesize.add("14M 4320x3240");
	    						list_capturesize_index.add("1");
	    						list_capturesize.add("12M 4032x3024");
	    						list_capturesize_index.add("2");
	    						list_capturesize.add("10M 3648x2736");
	    						list_capturesize_index.add("3");
	    						list_capturesize.add("8M 3264x2448");
	    						list_capturesize_index.add("4");
	    						list_capturesize.add("5M 2592x1944");
	    						list_capturesize_index.add("5");
	    						list_capturesize.add("3M 2048x1536");
	    						list_capturesize_index.add("6");
	    						list_capturesize.add("VGA 640x480");
	    						list_capturesize_index.add("7");
	    						
	    						// Indexes are written as consecutive strings from "0", so each
	    						// default pair is already in index order before the sorts run.
	    						list_cyclic_rec.add("off");
	    						list_cyclic_rec_index.add("0");
	    						list_cyclic_rec.add("3 Minutes");
	    						list_cyclic_rec_index.add("1");
	    						list_cyclic_rec.add("5 Minutes");
	    						list_cyclic_rec_index.add("2");
	    						list_cyclic_rec.add("10 Minutes");
	    						list_cyclic_rec_index.add("3");
	    						
	    						
	    						list_movie_hdr.add("off");
	    						list_movie_hdr_index.add("0");
	    						list_movie_hdr.add("on");
	    						list_movie_hdr_index.add("1");

	    						// Indexes run from 0 to 12 in the order written, from the highest
	    						// value down, so index 6 is "+0.0" and index 12 is "-2.0".
	    						list_movie_ev.add("+2.0");
	    						list_movie_ev_index.add("0");
	    						list_movie_ev.add("+5/3");
	    						list_movie_ev_index.add("1");
	    						list_movie_ev.add("+4/3");
	    						list_movie_ev_index.add("2");
	    						list_movie_ev.add("+1.0");
	    						list_movie_ev_index.add("3");
	    						list_movie_ev.add("+2/3");
	    						list_movie_ev_index.add("4");
	    						list_movie_ev.add("+1/3");
	    						list_movie_ev_index.add("5");
	    						list_movie_ev.add("+0.0");
	    						list_movie_ev_index.add("6");
	    						list_movie_ev.add("-1/3");
	    						list_movie_ev_index.add("7");
	    						list_movie_ev.add("-2/3");
	    						list_movie_ev_index.add("8");
	    						list_movie_ev.add("-1.0");
	    						list_movie_ev_index.add("9");
	    						list_movie_ev.add("-4/3");
	    						list_movie_ev_index.add("10");
	    						list_movie_ev.add("-5/3");
	    						list_movie_ev_index.add("11");
	    						list_movie_ev.add("-2.0");
	    						list_movie_ev_index.add("12");
	    						
	    						list_movie_audio.add("off");
	    						list_movie_audio_index.add("0");
	    						list_movie_audio.add("on");
	    						list_movie_audio_index.add("1");
	    						
	    						// Index 4 maps to "5 Minutes" and index 5 maps to "10 Minutes", so
	    						// these indexes are option positions, not minute counts.
	    						list_auto_power_off.add("off");
	    						list_auto_power_off_index.add("0");
	    						list_auto_power_off.add("1 Minutes");
	    						list_auto_power_off_index.add("1");
	    						list_auto_power_off.add("2 Minutes");
	    						list_auto_power_off_index.add("2");
	    						list_auto_power_off.add("3 Minutes");
	    						list_auto_power_off_index.add("3");
	    						list_auto_power_off.add("5 Minutes");
	    						list_auto_power_off_index.add("4");
	    						list_auto_power_off.add("10 Minutes");
	    						list_auto_power_off_index.add("5");
	    						
	    						
	    						// The last default pair. A second pass through this block cannot
	    						// happen within one thread, since the check runs once per refresh.
	    						list_tvformat.add("NTSC");
	    						list_tvformat_index.add("0");
	    						list_tvformat.add("PAL");
	    						list_tvformat_index.add("1");
	    					}
	    					
	    					// sort each option list by its numeric index, keeping values in step
	    					for(int i2=0;i2<list_auto_photo_index.size();i2++)
	    					{
	    						// An exchange sort. For each position i2, every later position i3
	    						// is compared, and whenever the index at i2 is numerically greater
	    						// the two entries swap, so after the inner loop position i2 holds
	    						// the smallest remaining index. Integer.valueOf gives numeric
	    						// order, so "10" sorts after "9", where a string compare would put
	    						// it first. Every index string must parse as an int, or a
	    						// NumberFormatException escapes run.
	    						for(int i3=i2+1;i3<list_auto_photo_index.size();i3++)
	    						{					
	    							// Both Integers are unboxed for a strict greater-than, so
	    							// equal indexes are never swapped and keep their relative
	    							// order.
	    							if(Integer.valueOf(list_auto_photo_index.get(i2))>Integer.valueOf(list_auto_photo_index.get(i3)))
	    							{
	    								// Saves the i2 entry before the list is reshaped by the
	    								// remove and add calls below.
	    								String index_tmp = list_auto_photo_index.get(i2);
	    								// Removing i2 shifts the later elements left by one, so
	    								// the entry that was at i3 now sits at i3-1, which is why
	    								// the next line reads i3-1.
	    								list_auto_photo_index.remove(i2);
	    								// Inserting at i2 shifts everything right again, putting
	    								// the original i3 entry back at i3 with a copy at i2.
	    								// Trace for [2,0,1] with i2=0 and i3=1: remove(0) gives
	    								// [0,1], then add(0, get(0)) gives [0,0,1].
	    								list_auto_photo_index.add(i2,list_auto_photo_index.get(i3-1));
	    								// Drops the original i3 entry. Continuing the trace,
	    								// [0,0,1] becomes [0,1].
	    								list_auto_photo_index.remove(i3);
	    								// Puts the saved i2 value at i3 to finish the swap, so
	    								// [0,1] becomes [2 at position 1] giving [0,2,1]. The
	    								// outer pass at i2=1 then swaps positions 1 and 2 to reach
	    								// [0,1,2].
	    								list_auto_photo_index.add(i3,index_tmp);
	    								
	    								// The value list gets the same swap at the same positions,
	    								// so each Id stays beside its Index. Sorting only the
	    								// index list would misalign the pair.
	    								String item_tmp = list_auto_photo.get(i2);
	    								list_auto_photo.remove(i2);
	    								list_auto_photo.add(i2,list_auto_photo.get(i3-1));
	    								list_auto_photo.remove(i3);
	    								list_auto_photo.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					// Same exchange sort for the list_continue_shot pair. Such a loop
	    					// exists for fourteen groups; pairs without one, such as list_language
	    					// or list_ISO, keep the hash iteration order produced by the switch.
	    					for(int i2=0;i2<list_continue_shot_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_continue_shot_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_continue_shot_index.get(i2))>Integer.valueOf(list_continue_shot_index.get(i3)))
	    							{
	    								String index_tmp = list_continue_shot_index.get(i2);
	    								list_continue_shot_index.remove(i2);
	    								list_continue_shot_index.add(i2,list_continue_shot_index.get(i3-1));
	    								list_continue_shot_index.remove(i3);
	    								list_continue_shot_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_continue_shot.get(i2);
	    								list_continue_shot.remove(i2);
	    								list_continue_shot.add(i2,list_continue_shot.get(i3-1));
	    								list_continue_shot.remove(i3);
	    								list_continue_shot.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					// Same exchange sort for the list_Timelapse_video pair.
	    					for(int i2=0;i2<list_Timelapse_video_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_Timelapse_video_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_Timelapse_video_index.get(i2))>Integer.valueOf(list_Timelapse_video_index.get(i3)))
	    							{
	    								String index_tmp = list_Timelapse_video_index.get(i2);
	    								list_Timelapse_video_index.remove(i2);
	    								list_Timelapse_video_index.add(i2,list_Timelapse_video_index.get(i3-1));
	    								list_Timelapse_video_index.remove(i3);
	    								list_Timelapse_video_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_Timelapse_video.get(i2);
	    								list_Timelapse_video.remove(i2);
	    								list_Timelapse_video.add(i2,list_Timelapse_video.get(i3-1));
	    								list_Timelapse_video.remove(i3);
	    								list_Timelapse_video.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_SLOW_MOTION_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_SLOW_MOTION_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_SLOW_MOTION_index.get(i2))>Integer.valueOf(list_SLOW_MOTION_index.get(i3)))
	    							{
	    								String index_tmp = list_SLOW_MOTION_index.get(i2);
	    								list_SLOW_MOTION_index.remove(i2);
	    								list_SLOW_MOTION_index.add(i2,list_SLOW_MOTION_index.get(i3-1));
	    								list_SLOW_MOTION_index.remove(i3);
	    								list_SLOW_MOTION_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_SLOW_MOTION.get(i2);
	    								list_SLOW_MOTION.remove(i2);
	    								list_SLOW_MOTION.add(i2,list_SLOW_MOTION.get(i3-1));
	    								list_SLOW_MOTION.remove(i3);
	    								list_SLOW_MOTION.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					// Also runs over the default capture sizes, which are already in
	    					// order, so no swaps happen on that path.
	    					for(int i2=0;i2<list_capturesize_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_capturesize_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_capturesize_index.get(i2))>Integer.valueOf(list_capturesize_index.get(i3)))
	    							{
	    								String index_tmp = list_capturesize_index.get(i2);
	    								list_capturesize_index.remove(i2);
	    								list_capturesize_index.add(i2,list_capturesize_index.get(i3-1));
	    								list_capturesize_index.remove(i3);
	    								list_capturesize_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_capturesize.get(i2);
	    								list_capturesize.remove(i2);
	    								list_capturesize.add(i2,list_capturesize.get(i3-1));
	    								list_capturesize.remove(i3);
	    								list_capturesize.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_Time_photo_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_Time_photo_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_Time_photo_index.get(i2))>Integer.valueOf(list_Time_photo_index.get(i3)))
	    							{
	    								String index_tmp = list_Time_photo_index.get(i2);
	    								list_Time_photo_index.remove(i2);
	    								list_Time_photo_index.add(i2,list_Time_photo_index.get(i3-1));
	    								list_Time_photo_index.remove(i3);
	    								list_Time_photo_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_Time_photo.get(i2);
	    								list_Time_photo.remove(i2);
	    								list_Time_photo.add(i2,list_Time_photo.get(i3-1));
	    								list_Time_photo.remove(i3);
	    								list_Time_photo.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					// Same exchange sort for the list_cyclic_rec pair, which covers both
	    					// device data and its defaults.
	    					for(int i2=0;i2<list_cyclic_rec_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_cyclic_rec_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_cyclic_rec_index.get(i2))>Integer.valueOf(list_cyclic_rec_index.get(i3)))
	    							{
	    								String index_tmp = list_cyclic_rec_index.get(i2);
	    								list_cyclic_rec_index.remove(i2);
	    								list_cyclic_rec_index.add(i2,list_cyclic_rec_index.get(i3-1));
	    								list_cyclic_rec_index.remove(i3);
	    								list_cyclic_rec_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_cyclic_rec.get(i2);
	    								list_cyclic_rec.remove(i2);
	    								list_cyclic_rec.add(i2,list_cyclic_rec.get(i3-1));
	    								list_cyclic_rec.remove(i3);
	    								list_cyclic_rec.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_dateimprint_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_dateimprint_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_dateimprint_index.get(i2))>Integer.valueOf(list_dateimprint_index.get(i3)))
	    							{
	    								String index_tmp = list_dateimprint_index.get(i2);
	    								list_dateimprint_index.remove(i2);
	    								list_dateimprint_index.add(i2,list_dateimprint_index.get(i3-1));
	    								list_dateimprint_index.remove(i3);
	    								list_dateimprint_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_dateimprint.get(i2);
	    								list_dateimprint.remove(i2);
	    								list_dateimprint.add(i2,list_dateimprint.get(i3-1));
	    								list_dateimprint.remove(i3);
	    								list_dateimprint.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_LONG_EXPOSURE_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_LONG_EXPOSURE_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_LONG_EXPOSURE_index.get(i2))>Integer.valueOf(list_LONG_EXPOSURE_index.get(i3)))
	    							{
	    								String index_tmp = list_LONG_EXPOSURE_index.get(i2);
	    								list_LONG_EXPOSURE_index.remove(i2);
	    								list_LONG_EXPOSURE_index.add(i2,list_LONG_EXPOSURE_index.get(i3-1));
	    								list_LONG_EXPOSURE_index.remove(i3);
	    								list_LONG_EXPOSURE_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_LONG_EXPOSURE.get(i2);
	    								list_LONG_EXPOSURE.remove(i2);
	    								list_LONG_EXPOSURE.add(i2,list_LONG_EXPOSURE.get(i3-1));
	    								list_LONG_EXPOSURE.remove(i3);
	    								list_LONG_EXPOSURE.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_Screen_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_Screen_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_Screen_index.get(i2))>Integer.valueOf(list_Screen_index.get(i3)))
	    							{
	    								String index_tmp = list_Screen_index.get(i2);
	    								list_Screen_index.remove(i2);
	    								list_Screen_index.add(i2,list_Screen_index.get(i3-1));
	    								list_Screen_index.remove(i3);
	    								list_Screen_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_Screen.get(i2);
	    								list_Screen.remove(i2);
	    								list_Screen.add(i2,list_Screen.get(i3-1));
	    								list_Screen.remove(i3);
	    								list_Screen.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_Light_Frequency_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_Light_Frequency_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_Light_Frequency_index.get(i2))>Integer.valueOf(list_Light_Frequency_index.get(i3)))
	    							{
	    								String index_tmp = list_Light_Frequency_index.get(i2);
	    								list_Light_Frequency_index.remove(i2);
	    								list_Light_Frequency_index.add(i2,list_Light_Frequency_index.get(i3-1));
	    								list_Light_Frequency_index.remove(i3);
	    								list_Light_Frequency_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_Light_Frequency.get(i2);
	    								list_Light_Frequency.remove(i2);
	    								list_Light_Frequency.add(i2,list_Light_Frequency.get(i3-1));
	    								list_Light_Frequency.remove(i3);
	    								list_Light_Frequency.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					for(int i2=0;i2<list_photo_date_stamp_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_photo_date_stamp_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_photo_date_stamp_index.get(i2))>Integer.valueOf(list_photo_date_stamp_index.get(i3)))
	    							{
	    								String index_tmp = list_photo_date_stamp_index.get(i2);
	    								list_photo_date_stamp_index.remove(i2);
	    								list_photo_date_stamp_index.add(i2,list_photo_date_stamp_index.get(i3-1));
	    								list_photo_date_stamp_index.remove(i3);
	    								list_photo_date_stamp_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_photo_date_stamp.get(i2);
	    								list_photo_date_stamp.remove(i2);
	    								list_photo_date_stamp.add(i2,list_photo_date_stamp.get(i3-1));
	    								list_photo_date_stamp.remove(i3);
	    								list_photo_date_stamp.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					// Because list_motion_det_index can hold repeated indexes, equal
	    					// entries stay in their hash order relative to each other.
	    					for(int i2=0;i2<list_motion_det_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_motion_det_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_motion_det_index.get(i2))>Integer.valueOf(list_motion_det_index.get(i3)))
	    							{
	    								String index_tmp = list_motion_det_index.get(i2);
	    								list_motion_det_index.remove(i2);
	    								list_motion_det_index.add(i2,list_motion_det_index.get(i3-1));
	    								list_motion_det_index.remove(i3);
	    								list_motion_det_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_motion_det.get(i2);
	    								list_motion_det.remove(i2);
	    								list_motion_det.add(i2,list_motion_det.get(i3-1));
	    								list_motion_det.remove(i3);
	    								list_motion_det.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					
	    					// This sort runs after the "ON" to "OFF" replacement in case 3007, so
	    					// the replaced value moves with its index to that index's sorted
	    					// position.
	    					for(int i2=0;i2<list_auto_power_off_index.size();i2++)
	    					{
	    						for(int i3=i2+1;i3<list_auto_power_off_index.size();i3++)
	    						{					
	    							if(Integer.valueOf(list_auto_power_off_index.get(i2))>Integer.valueOf(list_auto_power_off_index.get(i3)))
	    							{
	    								String index_tmp = list_auto_power_off_index.get(i2);
	    								list_auto_power_off_index.remove(i2);
	    								list_auto_power_off_index.add(i2,list_auto_power_off_index.get(i3-1));
	    								list_auto_power_off_index.remove(i3);
	    								list_auto_power_off_index.add(i3,index_tmp);
	    								
	    								String item_tmp = list_auto_power_off.get(i2);
	    								list_auto_power_off.remove(i2);
	    								list_auto_power_off.add(i2,list_auto_power_off.get(i3-1));
	    								list_auto_power_off.remove(i3);
	    								list_auto_power_off.add(i3,item_tmp);
	    							}
	    						}
	    					}
	    					
					}
				}
				}).start();
	    		
	}
	
	/**
	 * Turns the response text into one ParseResult per Item element. It returns null for null
	 * input or a read or parse failure, and an empty list when no Item is found or the builder
	 * cannot be configured. It is static and keeps no state between calls.
	 */
	protected static List<ParseResult> parseResults(String JSON){  
        // Created before the null check so that every path that does not return null returns this
        // same list.
        List<ParseResult> vos = new ArrayList<ParseResult>();  
        // A null body short-circuits to null, which the caller handles the same way as a parse
        // failure.
        if(JSON==null)
        return null;
        try {  
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
            try {
                // With this feature on, a document that declares a DOCTYPE fails to parse with
                // SAXException, so the method returns null for it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser; continue without it
            }
            // A ParserConfigurationException here skips the parse and goes to the last handler,
            // which lets the method return the still-empty vos.
            DocumentBuilder builder = factory.newDocumentBuilder();  
            StringReader sr = new StringReader (JSON);
            // The string is wrapped in a StringReader so the parser reads characters directly.
            // Malformed XML throws SAXException here.
            Document doc = builder.parse(new InputSource(sr));  
            
            // Collects Item elements at any depth, in document order, so nested Items would be
            // visited too.
            NodeList results = doc.getElementsByTagName("Item");  
            // With no Item elements the loop is skipped and an empty list is returned, which makes
            // the caller install its defaults.
            if (results.getLength() > 0) {  
                for (int index=0; index< results.getLength(); index++) {  
                    // 遍历解析所有的Result 
                    ParseResult result = new ParseResult();  
                    // Each Item becomes exactly one ParseResult, whatever it contains.
                    Node itemNode = results.item(index);
                    // Logs the node type of each Item, which is always an element here.
                    Log.e("","localNode.getNodeType() = "+itemNode.getNodeType());
                    		// getElementsByTagName returns only element nodes, so this cast always
                    		// holds.
                    		Element element = (Element)itemNode;
                    		NodeList list = element.getElementsByTagName("Cmd");
                    		// Takes the text of the first Cmd element anywhere under this Item. An
                    		// Item with no Cmd makes item(0) null, and getTextContent then throws
                    		// NullPointerException, which none of the handlers below catch.
                    		String Cmd = list.item(0).getTextContent();
                    		result.setCmd(Cmd);
                    		list = element.getElementsByTagName("Name");
                    		// Name is read the same way and is just as required as Cmd. get_pofile
                    		// does not use it.
                    		String Name = list.item(0).getTextContent();
                    		result.setName(Name);
                        	// Options are read only when the Item contains a MenuList; otherwise
                        	// this method sets no map on the ParseResult.
                        	NodeList optionLists = element.getElementsByTagName("MenuList");
                        	if (optionLists.getLength() > 0) {  
                        		HashMap<String,String> deviceStatusMap = new HashMap<String, String>();
                        		// Counts Option elements anywhere under the Item. This count
                        		// drives the loop, so it decides how many Index/Id pairs are read.
                        		list = element.getElementsByTagName("Option");
                        		for (int indexSub=0; indexSub< list.getLength(); indexSub++) 
                        		{
                        		// Pairs the k-th Option with the k-th Index and the k-th Id under
                        		// the Item by position, not by nesting, so each Option must hold
                        		// exactly one Index and one Id in the same order. If there are
                        		// fewer Index or Id elements than Options, item(indexSub) returns
                        		// null and the call throws NullPointerException.
                        		String Index = element.getElementsByTagName("Index").item(indexSub).getTextContent();
                        		String Id = element.getElementsByTagName("Id").item(indexSub).getTextContent();
                        		// Keyed by Index, so a repeated Index keeps only its last Id:
                        		// Options (0, "A") then (0, "B") leave {0="B"}.
                        		deviceStatusMap.put(Index,Id);
                        		}
                        		// The whole map is attached only after every Option has been read.
                        		result.setDeviceStatusMap(deviceStatusMap);
                        	} 
                    // Every Item is added, including one without a MenuList.
                    vos.add(result);  
                }  
            }  
        } catch (UnsupportedEncodingException e) {  
            // UnsupportedEncodingException is a subclass of IOException, so it has to be caught
            // before IOException. Both return null.
            e.printStackTrace();  
            return null;  
        } catch (SAXException e) {  
            e.printStackTrace();  
            // A malformed body, or one that declares a DOCTYPE, ends here and yields null.
            return null;  
        } catch (IOException e) {  
        	
            e.printStackTrace();  
            // A read failure from the StringReader also yields null.
            return null;  
        } catch (ParserConfigurationException e) {  
            // Unlike the other handlers this one does not return null, so a configuration failure
            // falls through to return the empty vos, and the caller treats it as a body with no
            // Items and installs its defaults.
            e.printStackTrace();  
        }  
        // Holds one ParseResult per Item in document order, or nothing when no Item was found.
        return vos;  
    }
	
}
