// Stand-in for Novatek's NVTKit NVTKitModel: sends a camera command over the Novatek HTTP
// interface. setMovieRecordSize sends cmd 2002 with the size index to the camera at
// Util.getDeciceIP() and answers "success" when the reply's Status is 0, else "fail".
package com.ntk.nvtkit;

import com.drarilor.mobile.firefly.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NVTKitModel {
    private static final int TIMEOUT = 5000;

    /**
     * Blocks on the network, so it is called off the main thread. The reply looks like
     * &lt;Function&gt;&lt;Cmd&gt;2002&lt;/Cmd&gt;&lt;Status&gt;0&lt;/Status&gt;&lt;/Function&gt;.
     */
    public static String setMovieRecordSize(String value) {
        String url = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=2002&par=" + value;
        try {
            return "0".equals(getStatus(get(url))) ? "success" : "fail";
        } catch (IOException e) {
            return "fail";
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The text of the first Status element, or null when there is none.
     */
    private static String getStatus(String body) {
        if (body == null) {
            return null;
        }
        int start = body.indexOf("<Status>");
        int end = body.indexOf("</Status>");
        if (start == -1 || end < start) {
            return null;
        }
        return body.substring(start + "<Status>".length(), end).trim();
    }
}
