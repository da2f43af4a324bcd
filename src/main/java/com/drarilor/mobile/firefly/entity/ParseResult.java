package com.drarilor.mobile.firefly.entity;

import java.util.HashMap;
import java.util.List;

/**
 * One parsed camera reply. Each parser fills only the fields its reply holds: Cmd and Status for a
 * command result, Value or String for replies carrying one, the file list, the Wi-Fi passphrase,
 * or (for a menu Item) its Name and a map from option Index to Id. The rest stay null.
 */
public class ParseResult {

    private String cmd;
    private String name;
    private String status;
    private String value;
    private String string;
    private String passphrase;
    private List<FileItem> fileItemList;
    private HashMap<String, String> deviceStatusMap;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getPASSPHRASE() {
        return passphrase;
    }

    public void setPASSPHRASE(String passphrase) {
        this.passphrase = passphrase;
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(List<FileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }

    public HashMap<String, String> getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public void setDeviceStatusMap(HashMap<String, String> deviceStatusMap) {
        this.deviceStatusMap = deviceStatusMap;
    }

}
