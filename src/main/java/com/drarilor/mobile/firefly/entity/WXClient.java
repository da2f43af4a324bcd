package com.drarilor.mobile.firefly.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP client for the camera's text replies.
 */
public class WXClient {

    /**
     * Sends a GET to url with the given content type and returns the whole reply body as UTF-8
     * text. Connection failures and error statuses are thrown as IOException.
     */
    public String requestGet(String url, String type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", type);
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(15000);
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

}
