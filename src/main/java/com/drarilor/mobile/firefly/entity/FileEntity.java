package com.drarilor.mobile.firefly.entity;

import java.io.Serializable;

/**
 * One camera file as the albums list it: name, directory and camera path, the download URL,
 * the size in bytes with its MB/KB text, and the time text. Serializable so lists of it travel
 * in intents.
 */
public class FileEntity implements Serializable {

    private String Name;
    private String Directory;
    private String Path;
    private String Url;
    private String Mbkb;
    private String Time;
    private long Bytes;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setDirectory(String directory) {
        Directory = directory;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getMbkb() {
        return Mbkb;
    }

    public void setMbkb(String mbkb) {
        Mbkb = mbkb;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public long getBytes() {
        return Bytes;
    }

    public void setBytes(long bytes) {
        Bytes = bytes;
    }

}
