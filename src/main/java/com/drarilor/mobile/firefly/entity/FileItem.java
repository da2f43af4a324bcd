/*
 * Holds five public string fields, NAME, FPATH, SIZE, TIMECODE and TIME, set by the constructor in
 * that order and freely reassignable afterwards.
 */
package com.drarilor.mobile.firefly.entity;

public class FileItem {

    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIMECODE;
    public String TIME;

    public FileItem(String name, String fpath, String size, String timecode, String time) {
        this.NAME = name;
        this.FPATH = fpath;
        this.SIZE = size;
        this.TIMECODE = timecode;
        this.TIME = time;
    }

}
