/*
 * Builds the lists of shooting-mode labels for several camera families and turns raw setting
 * tokens from a camera into localized text. Each mode method resolves a fixed list of string
 * resource ids with MyResources.getString and passes each text through getRString. getRString
 * returns mapped text for a known token and its input unchanged for anything else. The order of
 * the ids sets the order of each returned array.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;

import com.drarilor.mobile.firefly.R;

public class StringNtkUtil {

    /**
     * Two entries: photo at index 0, video at index 1.
     */
    public static String[] getModeNtkArr(Context context) {
        int[] arrayStringids = new int[]{R.string.mode_photo,
                R.string.mode_video};
        // The resolved mode text also goes through getRString and changes only if it equals one of
        // its tokens; a translation reading exactly "AUTO" would become the text of R.string.auto.
        String[] item = {
                getRString(context, MyResources.getString(context,arrayStringids[0])),
                getRString(context, MyResources.getString(context, arrayStringids[1]))};
        return item;
    }

    /**
     * Seven entries in this index order: photo, long exposure, auto, burst, video, timelapse,
     * slow; getModeAmbaArr builds the same order.
     */
    public static String[] getModeNtkNewArr(Context context) {
        int[] arrayStringids = new int[]{R.string.mode_photo, R.string.long_exposure, R.string.mode_auto,
                R.string.mode_burst, R.string.mode_video, R.string.mode_timelapse, R.string.mode_slow};
        String[] item = {
                getRString(context, MyResources.getString(context,arrayStringids[0])),
                getRString(context, MyResources.getString(context, arrayStringids[1])),
                getRString(context, MyResources.getString(context, arrayStringids[2])),
                getRString(context, MyResources.getString(context, arrayStringids[3])),
                getRString(context, MyResources.getString(context, arrayStringids[4])),
                getRString(context, MyResources.getString(context, arrayStringids[5])),
                getRString(context, MyResources.getString(context, arrayStringids[6]))};
        return item;
    }
    
    public static String[] getModeAmbaArr(Context context) {
    	int[] ambaStringids = new int[] {R.string.mode_photo, R.string.long_exposure,
    			R.string.mode_auto, R.string.mode_burst, R.string.mode_video,
    			R.string.mode_timelapse, R.string.mode_slow};
    	String[] item = {
    			getRString(context, MyResources.getString(context, ambaStringids[0])),
    			getRString(context, MyResources.getString(context, ambaStringids[1])),
    			getRString(context, MyResources.getString(context, ambaStringids[2])),
    			getRString(context, MyResources.getString(context, ambaStringids[3])),
    			getRString(context, MyResources.getString(context, ambaStringids[4])),
    			getRString(context, MyResources.getString(context, ambaStringids[5])),
    			getRString(context, MyResources.getString(context, ambaStringids[6]))
    	};
    	return item;
    }
    
    /**
     * Same seven modes as getModeAmbaArr but with video moved to index 1, so an index means a
     * different mode here; index 4 is burst here and video in getModeAmbaArr.
     */
    public static String[] getModeH22Arr(Context context) {
    	int[] stringids = new int[] {R.string.mode_photo, R.string.mode_video,
    			R.string.long_exposure, R.string.mode_auto,R.string.mode_burst,
    			R.string.mode_timelapse, R.string.mode_slow};
    	String[] item = {
    			getRString(context, MyResources.getString(context, stringids[0])),
    			getRString(context, MyResources.getString(context, stringids[1])),
    			getRString(context, MyResources.getString(context, stringids[2])),
    			getRString(context, MyResources.getString(context, stringids[3])),
    			getRString(context, MyResources.getString(context, stringids[4])),
    			getRString(context, MyResources.getString(context, stringids[5])),
    			getRString(context, MyResources.getString(context, stringids[6]))
    	};
    	return item;
    }
    
    /**
     * Two entries in the same order as getModeNtkArr.
     */
    public static String[] getModeMstarArr(Context context) {
        int[] arrayStringids = new int[] {R.string.mode_photo, R.string.mode_video};
        String[] item = {
                getRString(context, MyResources.getString(context, arrayStringids[0])),
                getRString(context, MyResources.getString(context, arrayStringids[1]))
        };

        return item;
    }

    /**
     * Compares by exact, case-sensitive equality, checked top to bottom, and the first matching
     * branch decides. "1MIN" gives the text of R.string.time_1min, while "1min" comes back
     * unchanged. str_ntk must not be null, since equals is called on it.
     */
    public static String getRString(Context context_ntk, String str_ntk) {
		String value = str_ntk;
		if (str_ntk.equals("ON")) {
			value = MyResources.getString(context_ntk,R.string.on);
		} else if (str_ntk.equals("OFF")) {
			value = MyResources.getString(context_ntk,R.string.off);
		} else if (str_ntk.equals("0.5S")) {
			// Second-based delay tokens; "30S" here and "30SEC" below both map to the time_30sec
			// text.
			value = MyResources.getString(context_ntk, R.string.time_05sec);
		}else if(str_ntk.equals("1S")){
			value = MyResources.getString(context_ntk, R.string.time_1sec);
		}else if (str_ntk.equals("2S")) {
			value = MyResources.getString(context_ntk,R.string.time_2sec);
		} else if (str_ntk.equals("5S")) {
			value = MyResources.getString(context_ntk,R.string.time_5sec);
		} else if (str_ntk.equals("10S")) {
			value = MyResources.getString(context_ntk,R.string.time_10sec);
		} else if (str_ntk.equals("20S")) {
			value = MyResources.getString(context_ntk,R.string.time_20sec);
		} else if (str_ntk.equals("30S")) {
			value = MyResources.getString(context_ntk,R.string.time_30sec);
		} else if (str_ntk.equals("60S")) {
			value = MyResources.getString(context_ntk,R.string.time_60sec);
		}else if (str_ntk.equals("30SEC")) {
			value = MyResources.getString(context_ntk,R.string.time_30sec);
		} else if (str_ntk.equals("1MIN")) {
			value = MyResources.getString(context_ntk,R.string.time_1min);
		} else if (str_ntk.equals("2MIN")) {
			value = MyResources.getString(context_ntk,R.string.time_2min);
		} else if (str_ntk.equals("5MIN")) {
			value = MyResources.getString(context_ntk,R.string.time_5min);
		} else if (str_ntk.equals("10MIN")) {
			value = MyResources.getString(context_ntk,R.string.time_10min);
		} else if (str_ntk.equals("DATE")) {
			value = MyResources.getString(context_ntk,R.string.date);
		} else if (str_ntk.equals("DATETIME")) {
			value = MyResources.getString(context_ntk,R.string.date_time);
		} else if (str_ntk.equals("LOW")) {
			value = MyResources.getString(context_ntk,R.string.low);
		} else if (str_ntk.equals("HIGH")) {
			value = MyResources.getString(context_ntk,R.string.high);
		}else if (str_ntk.equals("SMALL")) {
			value = MyResources.getString(context_ntk,R.string.smal);
		}else if (str_ntk.equals("MIDDLE")) {
			value = MyResources.getString(context_ntk,R.string.middle);
		}else if (str_ntk.equals("LARGE")) {
			value = MyResources.getString(context_ntk,R.string.big);
		} else if (str_ntk.equals("NORMAL")) {
			value = MyResources.getString(context_ntk,R.string.normal);
		} else if (str_ntk.equals("FINE")) {
			value = MyResources.getString(context_ntk,R.string.fine);
		} else if (str_ntk.equals("SUPER")) {
			value = MyResources.getString(context_ntk,R.string.superfine);
		}else if (str_ntk.equals("50HZ")) {
			value = MyResources.getString(context_ntk,R.string.HZ50);
		}else if (str_ntk.equals("60HZ")) {
			value = MyResources.getString(context_ntk,R.string.HZ60);
		}else if (str_ntk.equals("SEPIA")) {
			value = MyResources.getString(context_ntk,R.string.SEPIA);
		}else if (str_ntk.equals("BW")) {
			value = MyResources.getString(context_ntk,R.string.BW);
		}else if (str_ntk.equals("COLOR")) {
			value = MyResources.getString(context_ntk,R.string.COLOR);
		}else if (str_ntk.equals("PAL")) {
			value = MyResources.getString(context_ntk,R.string.PAL);
		}else if (str_ntk.equals("NTSC")) {
			value = MyResources.getString(context_ntk,R.string.NTSC);
		} else if (str_ntk.equals("DE")) {
			value = MyResources.getString(context_ntk, R.string.language_de);
		} else if (str_ntk.equals("ES")) {
			value = MyResources.getString(context_ntk, R.string.language_es);
		} else if (str_ntk.equals("KR")) {
			value = MyResources.getString(context_ntk, R.string.language_kr);
		} else if (str_ntk.equals("FR")) {
			value = MyResources.getString(context_ntk, R.string.language_fr);
		} else if (str_ntk.equals("EN")) {
			value = MyResources.getString(context_ntk, R.string.language_en);
		} else if (str_ntk.equals("TC")) {
			value = MyResources.getString(context_ntk, R.string.language_tc);
		} else if (str_ntk.equals("SC")) {
			value = MyResources.getString(context_ntk, R.string.language_sc);
		} else if (str_ntk.equals("IT")) {
			value = MyResources.getString(context_ntk, R.string.language_it);
		} else if (str_ntk.equals("PO")) {
			value = MyResources.getString(context_ntk, R.string.language_po);
		} else if (str_ntk.equals("RU")) {
			value = MyResources.getString(context_ntk, R.string.language_ru);
		} else if (str_ntk.equals("JP")) {
			value = MyResources.getString(context_ntk, R.string.language_ja);
		} else if (str_ntk.equals("PL")) {
			value = MyResources.getString(context_ntk, R.string.language_pl);
		} else if (str_ntk.equals("720P60")) {
			value = MyResources.getString(context_ntk, R.string.HDMI1);
		} else if (str_ntk.equals("1080P30")) {
			value = MyResources.getString(context_ntk, R.string.HDMI2);
		} else if (str_ntk.equals("1080I60")) {
			value = MyResources.getString(context_ntk, R.string.HDMI3);
		}else if (str_ntk.equals("AUTO")) {
			value = MyResources.getString(context_ntk,R.string.auto);
		}else if (str_ntk.equals("ISO100")) {
			value = MyResources.getString(context_ntk,R.string.ISO_100);
		}else if (str_ntk.equals("ISO200")) {
			value = MyResources.getString(context_ntk,R.string.ISO_200);
		}else if (str_ntk.equals("ISO400")) {
			value = MyResources.getString(context_ntk,R.string.ISO_400);
		}else if (str_ntk.equals("ISO800")) {
			value = MyResources.getString(context_ntk,R.string.ISO_800);
		}else if (str_ntk.equals("ISO1600")) {
			value = MyResources.getString(context_ntk,R.string.ISO_1600);
		}else if (str_ntk.equals("TUNGSTEN")) {
			value = MyResources.getString(context_ntk,R.string.awb_tungsten);
		}else if (str_ntk.equals("CLOUDY")) {
			value = MyResources.getString(context_ntk,R.string.awb_cloudy);
		}else if (str_ntk.equals("DAYLIGHT")) {
			value = MyResources.getString(context_ntk,R.string.awb_daylight);
		}else if (str_ntk.equals("FLUORESCENT")) {
			value = MyResources.getString(context_ntk,R.string.awb_fluorescent);
		}else if (str_ntk.equals("UNDERWATER")) {
			value = MyResources.getString(context_ntk,R.string.awb_underwater);
		}else if (str_ntk.equals("CCID")) {
			value = MyResources.getString(context_ntk,R.string.effect_ccid);
		}else if (str_ntk.equals("COLORPENCIL")) {
			value = MyResources.getString(context_ntk,R.string.effect_pencil);
		}else if (str_ntk.equals("ROCK")) {
			value = MyResources.getString(context_ntk,R.string.effect_rock);
		}else if (str_ntk.equals("SKETCH")) {
			value = MyResources.getString(context_ntk,R.string.effect_sketch);
		}else if (str_ntk.equals("SHARP")) {
			value = MyResources.getString(context_ntk,R.string.sharpness_sharp);
		}else if (str_ntk.equals("SOFT")) {
			value = MyResources.getString(context_ntk,R.string.sharpness_soft);
		}else if (str_ntk.equals("SMALL")) {
			value = MyResources.getString(context_ntk,R.string.fov_small);
		}else if (str_ntk.equals("MIDDLE")) {
			value = MyResources.getString(context_ntk,R.string.fov_middle);
		}else if (str_ntk.equals("LARGE")) {
			value = MyResources.getString(context_ntk,R.string.fov_large);
		}

		// A token with no branch comes back as given, so a new camera value shows up raw until a
		// branch is added for it.
		return value;
	}
}
