package com.drarilor.mobile.firefly.util;

import java.util.ArrayList;

/**
 * 扫描工具扫描局域网内的设备后回调
 */
public interface FinishScanListener {
    /**
     * 搜索完成后回调
     * @param clients
     */
    void onFinishScan(ArrayList<ClientScanResult> clients);

    /**
     * 连接到指定设备
     * @param ipAddr
     */
    void onDeviceConnect(String ipAddr);
}
