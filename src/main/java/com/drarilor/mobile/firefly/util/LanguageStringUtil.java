/*
 * Turns a camera mode, setting or value key into display text from the app's string resources, and
 * returns the key unchanged when nothing matches. getRString runs three separate if/else-if chains
 * in a row. The second starts with a fresh if at the video_quality test and the third at the
 * russian test, so one key can match in more than one chain, and the last chain that matches sets
 * the result. Each lookup goes through MyResources.getString with the caller's context. Matching
 * uses String.equals, so it is exact and case-sensitive.
 */
package com.drarilor.mobile.firefly.util;

import android.content.Context;

import com.drarilor.mobile.firefly.R;

public class LanguageStringUtil
{
    /**
     * getRString compares keys against modeArrA12 and string literals, not against this array. Of
     * these entries only slow_motion also appears in modeArrA12, so it is the only one that gets
     * translated; the others come back as passed.
     */
    public static String[] modeArr = {"record", "record_timelapse","precise quality","precise quality cont.","precise self quality","burst quality",
            "edit", "freedom","slow_motion", "loop"};
    /**
     * getRString reads this array by index: 0 gives mode_photo, 1 mode_burst, 2 mode_auto, 3
     * long_exposure, 4 mode_video, 5 mode_timelapse and 6 mode_slow. Reordering or inserting
     * entries changes which resource each key gets.
     */
    public static String[] modeArrA12 = {"normal_capture", "burst_capture","timelapse_photo","long_exposure","normal_record","timelapse_video","slow_motion"};
    /**
     * str must not be null, because the first test calls str.equals on it and a null throws
     * NullPointerException. For example, "60s" returns the time_1min text, while "record" matches
     * no test in any chain and comes back as "record".
     */
    public static String getRString(Context context, String str)
    {
        // Starting from the key itself means a key found in none of the three chains is shown as
        // raw text rather than blank.
        String tempStr = str;
        // The mode tests go through modeArrA12 by position, so each branch follows whatever
        // literal sits at that index. normal_record at index 4 is checked first.
        if (str.equals(modeArrA12[4]))
        {
            tempStr = MyResources.getString(context, R.string.mode_video);
        }
        else if (str.equals(modeArrA12[5]))
        {
            tempStr = MyResources.getString(context, R.string.mode_timelapse);
        }
        else if(str.equals(modeArrA12[0])){
            tempStr = MyResources.getString(context, R.string.mode_photo);
        }
        else if(str.equals(modeArrA12[2])){
            tempStr = MyResources.getString(context, R.string.mode_auto);
        }
        else if(str.equals(modeArrA12[1])){
            tempStr = MyResources.getString(context, R.string.mode_burst);
        }
        else if(str.equals(modeArrA12[6])){
            tempStr = MyResources.getString(context, R.string.mode_slow);
        }
        else if(str.equals(modeArrA12[3])){
            tempStr = MyResources.getString(context, R.string.long_exposure);
        }

        else if(str.equals("eis")){
            tempStr = MyResources.getString(context, R.string.eis);
        }
        else if(str.equals("video_ev")||str.equals("photo_ev")){
            tempStr = MyResources.getString(context, R.string.video_ev);
        }else if(str.equals("video_iso")||str.equals("photo_iso")){
        tempStr = MyResources.getString(context, R.string.video_iso);
    }else if(str.equals("video_wb")||str.equals("photo_wb")){
        tempStr = MyResources.getString(context, R.string.video_wb);
    }else if(str.equals("video_metering")||str.equals("photo_metering")){
        tempStr = MyResources.getString(context, R.string.video_metering);
    }else if(str.equals("video_sharpness")||str.equals("photo_sharpness")){
        tempStr = MyResources.getString(context, R.string.video_sharpness);
    }
        else if(str.equals("incandescent")){
            tempStr = MyResources.getString(context, R.string.incandescent);
        }else if(str.equals("sunny")){
        tempStr = MyResources.getString(context, R.string.sunny);
    }else if(str.equals("clouldy")){
        tempStr = MyResources.getString(context, R.string.clouldy);
    }else if(str.equals("flash")){
        tempStr = MyResources.getString(context, R.string.flash);
    } else if(str.equals("fluorescent")){
            tempStr = MyResources.getString(context, R.string.fluorescent);
        } else if(str.equals("water")){
            tempStr = MyResources.getString(context, R.string.water);
        } else if(str.equals("outdoor")){
            tempStr = MyResources.getString(context, R.string.outdoor);
        } else if(str.equals("multi")){
            tempStr = MyResources.getString(context, R.string.multi);
        } else if(str.equals("center")){
            tempStr = MyResources.getString(context, R.string.center);
        } else if(str.equals("spot")){
            tempStr = MyResources.getString(context, R.string.spot);
        } else if(str.equals("soft")){
            tempStr = MyResources.getString(context, R.string.soft);
        } else if(str.equals("strong")){
            tempStr = MyResources.getString(context, R.string.strong);
        } else if(str.equals("60s")){
            tempStr = MyResources.getString(context, R.string.time_1min);
        } else if(str.equals("120s")){
            tempStr = MyResources.getString(context, R.string.time_2min);
        } else if(str.equals("180s")){
            tempStr = MyResources.getString(context, R.string.time_3min);
        } else if(str.equals("300s")){
            tempStr = MyResources.getString(context, R.string.time_5min);
        } else if(str.equals("600s")){
            tempStr = MyResources.getString(context, R.string.time_10min);
        } else if(str.equals("1/30s")){
            tempStr = MyResources.getString(context, R.string.time_130sec);
        } else if(str.equals("1s")){
            tempStr = MyResources.getString(context, R.string.time_1sec);
        } else if(str.equals("2s")){
            tempStr = MyResources.getString(context, R.string.time_2sec);
        } else if(str.equals("3s")){
            tempStr = MyResources.getString(context, R.string.time_3sec);
        } else if(str.equals("5s")){
            tempStr = MyResources.getString(context, R.string.time_5sec);
        } else if(str.equals("10s")){
            tempStr = MyResources.getString(context, R.string.time_10sec);
        } else if(str.equals("30s")){
            tempStr = MyResources.getString(context, R.string.time_30sec);
        } else if(str.equals("60s")){
            tempStr = MyResources.getString(context, R.string.time_60sec);
        } else if(str.equals("3p")){
            tempStr = MyResources.getString(context, R.string.time_3ps);
        } else if(str.equals("5p")){
            tempStr = MyResources.getString(context, R.string.time_5ps);
        } else if(str.equals("10p")){
            tempStr = MyResources.getString(context, R.string.time_10ps);
        } else if(str.equals("fov")){
            tempStr = MyResources.getString(context, R.string.video_fov);
        } else if(str.equals("wide")){
            tempStr = MyResources.getString(context, R.string.fov_large);
        } else if(str.equals("medium")){
            tempStr = MyResources.getString(context, R.string.fov_middle);
        } else if(str.equals("narrow")){
            tempStr = MyResources.getString(context, R.string.fov_small);
        }

        else if(str.equals("Video_EV_Value")||str.equals("EV_Value")){
            tempStr = MyResources.getString(context, R.string.video_ev);
        }else if(str.equals("Video_ISO")||str.equals("Photo_ISO")){
            tempStr = MyResources.getString(context, R.string.video_iso);
        }else if(str.equals("Video_AWB")||str.equals("Photo_AWB")){
            tempStr = MyResources.getString(context, R.string.video_wb);
        }else if(str.equals("Video_Metering")||str.equals("Photo_Metering")){
            tempStr = MyResources.getString(context, R.string.video_metering);
        }else if(str.equals("Video_Sharpness")||str.equals("Phoro_Sharpness")){
            tempStr = MyResources.getString(context, R.string.video_sharpness);
        }

        else if(str.equals("EIS")){
            tempStr = MyResources.getString(context, R.string.eis);
        }
        else if(str.equals("Detection")){
            tempStr = MyResources.getString(context, R.string.detection);
        }
        else if(str.equals("Dual_Files")){
            tempStr = MyResources.getString(context, R.string.dual_files);
        }
        else if(str.equals("Loop_Record")){
            tempStr = MyResources.getString(context, R.string.loop_record);
        }
        else if(str.equals("Quick_Capture")){
            tempStr = MyResources.getString(context, R.string.quick_capture);
        }
        else if(str.equals("Auto_DVR")){
            tempStr = MyResources.getString(context, R.string.auto_dvr);
        }
        else if(str.equals("Mic_Volume")){
            tempStr = MyResources.getString(context, R.string.mic_volume);
        }
        else if(str.equals("Long_Exposure")){
            tempStr = MyResources.getString(context, R.string.long_exposure);
        }
        else if(str.equals("Delay_OFF")){
            tempStr = MyResources.getString(context, R.string.delay_off);
        }
        else if(str.equals("TV_Mode")){
            tempStr = MyResources.getString(context, R.string.tv_mode);
        }
        else if(str.equals("Light_Freq")){
            tempStr = MyResources.getString(context, R.string.light_freq);
        }
        else if(str.equals("Auto_Shutdown")){
            tempStr = MyResources.getString(context, R.string.auto_shutdown);
        }
        else if(str.equals("Screen_OFF")){
            tempStr = MyResources.getString(context, R.string.screen_off);
        }
        else if(str.equals("Status_LED")){
            tempStr = MyResources.getString(context, R.string.status_led);
        }
        else if(str.equals("Beep")){
            tempStr = MyResources.getString(context, R.string.beep);
        }
        else if(str.equals("Language")){
            tempStr = MyResources.getString(context, R.string.language);
        }



        // This plain if opens the second chain. It runs whatever the first chain did and can
        // overwrite tempStr. Only medium and long_exposure are tested in both chains, and only
        // medium gets a different result.
        if(str.equals("video_quality")){
            tempStr = MyResources.getString(context, R.string.video_quality);
        }else if(str.equals("S.Fine")){
            tempStr = MyResources.getString(context, R.string.S_Fine);
        }else if(str.equals("Fine")){
            tempStr = MyResources.getString(context, R.string.Fine);
        }else if(str.equals("Normal")){
            tempStr = MyResources.getString(context, R.string.normal);
        } else if(str.equals("detection")){
            tempStr = MyResources.getString(context, R.string.detection);
        }else if(str.equals("high")){
            tempStr = MyResources.getString(context, R.string.hight);
        }else if(str.equals("medium")){
            tempStr = MyResources.getString(context, R.string.middle);
        }else if(str.equals("low")){
            tempStr = MyResources.getString(context, R.string.low);
        } else if(str.equals("dual_files")){
            tempStr = MyResources.getString(context, R.string.dual_files);
        } else if(str.equals("loop_record")){
            tempStr = MyResources.getString(context, R.string.loop_record);
        } else if(str.equals("quick_capture")){
            tempStr = MyResources.getString(context, R.string.quick_capture);
        } else if(str.equals("auto_dvr")){
            tempStr = MyResources.getString(context, R.string.auto_dvr);
        } else if(str.equals("mic_volume")){
            tempStr = MyResources.getString(context, R.string.mic_volume);
        } else if(str.equals("photo_quality")){
            tempStr = MyResources.getString(context, R.string.photo_quality);
        } else if(str.equals("long_exposure")){
            tempStr = MyResources.getString(context, R.string.long_exposure);
        } else if(str.equals("delay_off")){
            tempStr = MyResources.getString(context, R.string.delay_off);
        } else if(str.equals("tv_mode")){
            tempStr = MyResources.getString(context, R.string.tv_mode);
        } else if(str.equals("light_freq")){
            tempStr = MyResources.getString(context, R.string.light_freq);
        } else if(str.equals("auto_shutdown")){
            tempStr = MyResources.getString(context, R.string.auto_shutdown);
        } else if(str.equals("screen_off")){
            tempStr = MyResources.getString(context, R.string.screen_off);
        } else if(str.equals("status_led")){
            tempStr = MyResources.getString(context, R.string.status_led);
        } else if(str.equals("tv_out")){
            tempStr = MyResources.getString(context, R.string.tv_out);
        }
        else if(str.equals("beep")){
            tempStr = MyResources.getString(context, R.string.beep);
        }
        else if(str.equals("date_format")){
            tempStr = MyResources.getString(context, R.string.date_format);
        }

        else if(str.equals("language")){
            tempStr = MyResources.getString(context, R.string.language);
        }
        else if(str.equals("default_setting")){
            tempStr = MyResources.getString(context, R.string.default_setting);
        }
        else if(str.equals("auto")){
            tempStr = MyResources.getString(context, R.string.auto);
        }
        else if(str.equals("english")){
            tempStr = MyResources.getString(context, R.string.english);
        }
        else if(str.equals("chinese")){
            tempStr = MyResources.getString(context, R.string.chinese);
        }
        // A plain if opens the third chain, which runs after the second and can overwrite its
        // result. Of its keys, only high and low were already tested in the second chain, and they
        // get the same resources again.
        if(str.equals("russian")){
            tempStr = MyResources.getString(context, R.string.russian);
        } else if(str.equals("ntsc")){
            tempStr = MyResources.getString(context, R.string.ntsc);
        } else if(str.equals("pal")){
            tempStr = MyResources.getString(context, R.string.pal);
        } else if(str.equals("ymd")){
            tempStr = MyResources.getString(context, R.string.ymd);
        } else if(str.equals("dmy")){
            tempStr = MyResources.getString(context, R.string.dmy);
        } else if(str.equals("mdy")){
            tempStr = MyResources.getString(context, R.string.mdy);
        }
        else if(str.equals("photo_autoShoot")){
        tempStr = MyResources.getString(context, R.string.mode_burst);
        }
        else if(str.equals("photo_selfTimer")){
            tempStr = MyResources.getString(context, R.string.mode_self_timer);
        }
        else if(str.equals("photo_burstRate")){
            tempStr = MyResources.getString(context, R.string.mode_burst);
        }
        else if(str.equals("sfine")){
            tempStr = MyResources.getString(context, R.string.S_Fine);
        }else if(str.equals("fine")){
            tempStr = MyResources.getString(context, R.string.Fine);
        }else if(str.equals("normal")){
            tempStr = MyResources.getString(context, R.string.normal);
        }
        else if(str.equals("video_stamp")){
            tempStr = MyResources.getString(context, R.string.video_stamp);
        }
        else if(str.equals("off")){
            tempStr = MyResources.getString(context, R.string.off);
        }
        else if(str.equals("date")){
            tempStr = MyResources.getString(context, R.string.date);
        }
        else if(str.equals("time")){
            tempStr = MyResources.getString(context, R.string.time);
        }
        else if(str.equals("date/time")){
            tempStr = MyResources.getString(context, R.string.date_time);
        }
        else if(str.equals("video_resolution")){
            tempStr = MyResources.getString(context, R.string.video_resolution);
        }
        else if(str.equals("photo_size")){
            tempStr = MyResources.getString(context, R.string.photo_size);
        }
        else if(str.equals("photo_stamp")){
            tempStr = MyResources.getString(context, R.string.photo_stamp);
        }
        else if(str.equals("preview_status")){
            tempStr = MyResources.getString(context, R.string.preview_status);
        }
        else if(str.equals("on")){
            tempStr = MyResources.getString(context, R.string.on);
        }
        else if(str.equals("buzzer_volume")){
            tempStr = MyResources.getString(context, R.string.buzzer_volume);
        }
        else if(str.equals("high")){
            tempStr = MyResources.getString(context, R.string.hight);
        }
        else if(str.equals("low")){
            tempStr = MyResources.getString(context, R.string.low);
        }
        else if(str.equals("mute")){
            tempStr = MyResources.getString(context, R.string.mute);
        }
        else if(str.equals("wifi_ssid")){
            tempStr = MyResources.getString(context, R.string.wifi_ssid);
        }

        else if(str.equals("wifi_ssid_name")){
            tempStr = MyResources.getString(context, R.string.wifi_ssid_name);
        }
        else if(str.equals("wifi_password")){
            tempStr = MyResources.getString(context, R.string.wifi_password);
        }
        else if(str.equals("led_mode")){
            tempStr = MyResources.getString(context, R.string.led_mode);
        }
        else if(str.equals("all enable")){
            tempStr = MyResources.getString(context, R.string.all_enable);
        }
        else if(str.equals("all disable")){
            tempStr = MyResources.getString(context, R.string.all_disable);
        }
        else if(str.equals("status enable")){
            tempStr = MyResources.getString(context, R.string.status_enable);
        }
        else if(str.equals("mode")){
            tempStr = MyResources.getString(context, R.string.led_check_mode);
        }
        else if(str.equals("status")){
            tempStr = MyResources.getString(context, R.string.led_check_status);
        }
        else if(str.equals("all")){
            tempStr = MyResources.getString(context, R.string.led_check_all);
        }
        else if(str.equals("camera_clock")){
            tempStr = MyResources.getString(context, R.string.camera_clock);
        }
        else if(str.equals("hw_version")){
            tempStr = MyResources.getString(context, R.string.hw_version);
        }
        else if(str.equals("serial_number")){
            tempStr = MyResources.getString(context, R.string.serial_number);
        }
        else if(str.equals("sw_version")){
            tempStr = MyResources.getString(context, R.string.sw_version);
        }
        else if(str.equals("sdcard_need_format")){
            tempStr = MyResources.getString(context, R.string.sdcard_need_format);
        }
        // tempStr holds the text from the last chain that matched, or the original key when none
        // did.
        return tempStr;
    }
}
