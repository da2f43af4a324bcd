/*
 * Holds the camera's settings as plain Strings, one private field per setting with its own
 * accessors. Nothing is parsed, converted or checked, so each field keeps exactly the text given
 * to its setter. Every field starts null and stays null until its setter is called, so readers
 * must expect null for any setting the filler did not set. The fields from auto_dvr down to
 * wifi_ssid have setters only, so the class can store them but gives no way to read them back.
 */
package com.drarilor.mobile.firefly.entity;

/**
 * The Amba camera's current settings as text, one field per setting key of its all-settings
 * reply (Util.getAmbaCameraInfo fills it), plus the self-timer label the preview keeps here.
 */
public class PreviewSetInfo {

    /**
     * Field order means nothing to the code: fields are reached only by name through their
     * accessors, so a new setting can go anywhere as a private String with its own getter and
     * setter.
     */
    private String app_status;
    private String camera_mode;
    /**
     * Independent of photo_selftimer: changing either one through its setter leaves the other as
     * it was.
     */
    private String delay_text;
    private String eis;
    private String fov;
    private String hw_version;
    private String long_exposure;
    private String photo_autoshoot;
    private String photo_burstrate;
    private String photo_ev;
    private String photo_iso;
    private String photo_metering;
    private String photo_selftimer;
    private String photo_sharpness;
    private String photo_size;
    private String photo_wb;
    private String slow_motion_res;
    /**
     * Version values are kept as text, so any numeric comparison of them needs parsing outside
     * this class.
     */
    private String sw_version;
    private String tl_video_res;
    private String video_ev;
    private String video_iso;
    private String video_metering;
    private String video_resolution;
    private String video_sharpness;
    private String video_timelapse;
    private String video_wb;
    /**
     * From here to wifi_ssid each field has only a setter, so code that needs one of these values
     * back must add a getter first.
     */
    private String auto_dvr;
    private String auto_shutdown;
    private String beep;
    private String camera_clock;
    private String date_format;
    private String default_setting;
    private String delay_off;
    private String detection;
    private String dual_files;
    private String language;
    private String light_freq;
    private String loop_record;
    private String mic_volume;
    private String osd;
    private String photo_quality;
    private String photo_stamp;
    private String quick_capture;
    private String screen_off;
    private String slow_motion;
    private String status_led;
    private String tv_mode;
    private String tv_out;
    private String video_quality;
    private String video_stamp;
    private String wifi;
    private String wifi_led;
    /**
     * Kept in memory as given, like every other field; the class neither masks nor clears it.
     */
    private String wifi_password;
    private String wifi_ssid;

    /**
     * Getters return the stored reference directly, so null means either that the setter never ran
     * or that it was called with null; the two cases look the same here.
     */
    public String getApp_status() {
        return app_status;
    }

    /**
     * Setters overwrite without any check: a null argument clears the value, and after repeated
     * calls only the last value remains.
     */
    public void setApp_status(String app_status) {
        this.app_status = app_status;
    }

    public String getCamera_mode() {
        return camera_mode;
    }

    public void setCamera_mode(String camera_mode) {
        this.camera_mode = camera_mode;
    }

    public String getDelay_text() {
        return delay_text;
    }

    public void setDelay_text(String delay_text) {
        this.delay_text = delay_text;
    }

    public String getEis() {
        return eis;
    }

    public void setEis(String eis) {
        this.eis = eis;
    }

    public String getFov() {
        return fov;
    }

    public void setFov(String fov) {
        this.fov = fov;
    }

    public String getHw_version() {
        return hw_version;
    }

    public void setHw_version(String hw_version) {
        this.hw_version = hw_version;
    }

    public String getLong_exposure() {
        return long_exposure;
    }

    public void setLong_exposure(String long_exposure) {
        this.long_exposure = long_exposure;
    }

    public String getPhoto_autoshoot() {
        return photo_autoshoot;
    }

    public void setPhoto_autoshoot(String photo_autoshoot) {
        this.photo_autoshoot = photo_autoshoot;
    }

    public String getPhoto_burstrate() {
        return photo_burstrate;
    }

    public void setPhoto_burstrate(String photo_burstrate) {
        this.photo_burstrate = photo_burstrate;
    }

    public String getPhoto_ev() {
        return photo_ev;
    }

    public void setPhoto_ev(String photo_ev) {
        this.photo_ev = photo_ev;
    }

    public String getPhoto_iso() {
        return photo_iso;
    }

    public void setPhoto_iso(String photo_iso) {
        this.photo_iso = photo_iso;
    }

    public String getPhoto_metering() {
        return photo_metering;
    }

    public void setPhoto_metering(String photo_metering) {
        this.photo_metering = photo_metering;
    }

    /**
     * Returns the text stored for this setting; the label in delay_text is separate and is not
     * derived from it here.
     */
    public String getPhoto_selftimer() {
        return photo_selftimer;
    }

    public void setPhoto_selftimer(String photo_selftimer) {
        this.photo_selftimer = photo_selftimer;
    }

    public String getPhoto_sharpness() {
        return photo_sharpness;
    }

    public void setPhoto_sharpness(String photo_sharpness) {
        this.photo_sharpness = photo_sharpness;
    }

    public String getPhoto_size() {
        return photo_size;
    }

    public void setPhoto_size(String photo_size) {
        this.photo_size = photo_size;
    }

    public String getPhoto_wb() {
        return photo_wb;
    }

    public void setPhoto_wb(String photo_wb) {
        this.photo_wb = photo_wb;
    }

    public String getSlow_motion_res() {
        return slow_motion_res;
    }

    public void setSlow_motion_res(String slow_motion_res) {
        this.slow_motion_res = slow_motion_res;
    }

    public String getSw_version() {
        return sw_version;
    }

    public void setSw_version(String sw_version) {
        this.sw_version = sw_version;
    }

    public String getTl_video_res() {
        return tl_video_res;
    }

    public void setTl_video_res(String tl_video_res) {
        this.tl_video_res = tl_video_res;
    }

    public String getVideo_ev() {
        return video_ev;
    }

    public void setVideo_ev(String video_ev) {
        this.video_ev = video_ev;
    }

    public String getVideo_iso() {
        return video_iso;
    }

    public void setVideo_iso(String video_iso) {
        this.video_iso = video_iso;
    }

    public String getVideo_metering() {
        return video_metering;
    }

    public void setVideo_metering(String video_metering) {
        this.video_metering = video_metering;
    }

    /**
     * Returns the stored text unchanged: if setVideo_resolution("x") ran last, this returns "x",
     * with no format assumed.
     */
    public String getVideo_resolution() {
        return video_resolution;
    }

    public void setVideo_resolution(String video_resolution) {
        this.video_resolution = video_resolution;
    }

    public String getVideo_sharpness() {
        return video_sharpness;
    }

    public void setVideo_sharpness(String video_sharpness) {
        this.video_sharpness = video_sharpness;
    }

    public String getVideo_timelapse() {
        return video_timelapse;
    }

    public void setVideo_timelapse(String video_timelapse) {
        this.video_timelapse = video_timelapse;
    }

    public String getVideo_wb() {
        return video_wb;
    }

    public void setVideo_wb(String video_wb) {
        this.video_wb = video_wb;
    }

    public void setAuto_dvr(String auto_dvr) {
        this.auto_dvr = auto_dvr;
    }

    public void setAuto_shutdown(String auto_shutdown) {
        this.auto_shutdown = auto_shutdown;
    }

    public void setBeep(String beep) {
        this.beep = beep;
    }

    public void setCamera_clock(String camera_clock) {
        this.camera_clock = camera_clock;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }

    public void setDefault_setting(String default_setting) {
        this.default_setting = default_setting;
    }

    public void setDelay_off(String delay_off) {
        this.delay_off = delay_off;
    }

    public void setDetection(String detection) {
        this.detection = detection;
    }

    public void setDual_files(String dual_files) {
        this.dual_files = dual_files;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLight_freq(String light_freq) {
        this.light_freq = light_freq;
    }

    public void setLoop_record(String loop_record) {
        this.loop_record = loop_record;
    }

    public void setMic_volume(String mic_volume) {
        this.mic_volume = mic_volume;
    }

    public void setOsd(String osd) {
        this.osd = osd;
    }

    public void setPhoto_quality(String photo_quality) {
        this.photo_quality = photo_quality;
    }

    public void setPhoto_stamp(String photo_stamp) {
        this.photo_stamp = photo_stamp;
    }

    public void setQuick_capture(String quick_capture) {
        this.quick_capture = quick_capture;
    }

    public void setScreen_off(String screen_off) {
        this.screen_off = screen_off;
    }

    public void setSlow_motion(String slow_motion) {
        this.slow_motion = slow_motion;
    }

    public void setStatus_led(String status_led) {
        this.status_led = status_led;
    }

    public void setTv_mode(String tv_mode) {
        this.tv_mode = tv_mode;
    }

    public void setTv_out(String tv_out) {
        this.tv_out = tv_out;
    }

    public void setVideo_quality(String video_quality) {
        this.video_quality = video_quality;
    }

    public void setVideo_stamp(String video_stamp) {
        this.video_stamp = video_stamp;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public void setWifi_led(String wifi_led) {
        this.wifi_led = wifi_led;
    }

    public void setWifi_password(String wifi_password) {
        this.wifi_password = wifi_password;
    }

    public void setWifi_ssid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid;
    }

}
