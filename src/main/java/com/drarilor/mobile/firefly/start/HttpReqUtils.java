/*
 * Sends a form-encoded HTTP POST with optional parameters and headers and returns the response
 * body as text. handleHttpPostReq builds the request from the two maps and runs it with
 * five-second connect and read timeouts. Only for status 200 with content does it read the body
 * through readInputStream and decode it as UTF-8; every other outcome that does not throw yields
 * an empty string.
 */
package com.drarilor.mobile.firefly.start;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpReqUtils {
    /**
     * Either map may be null or empty. An empty parameter map sends no body, and an empty header
     * map adds no headers. Every value is cast to String, so a value of another type throws
     * ClassCastException before anything is sent.
     */
    public static String handleHttpPostReq(String urlStr, Map<String, Object> paramsMap, Map<String, Object> headParamsMap) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        //设置超时时间
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);//ms
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);//ms

        HttpPost post = new HttpPost(urlStr);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        //添加post请求参数
        if (paramsMap != null) {
            Set<String> paramNameSet = paramsMap.keySet();
            if (paramNameSet != null && paramNameSet.size() > 0) {
                Iterator<String> iter = paramNameSet.iterator();
                while (iter.hasNext()) {
                    String param = iter.next();
                    String value = (String) paramsMap.get(param);
                    params.add(new BasicNameValuePair(param, value));
                }
                // Names and values are URL-encoded as UTF-8 into one body in the map's iteration
                // order. For example, a=1 and b=x y become a=1&b=x+y.
                post.setEntity(new UrlEncodedFormEntity(params,
                        HTTP.UTF_8));
            }
        }
        //添加请求头信息
        if (headParamsMap != null) {
            Set<String> headParamNameSet = headParamsMap.keySet();
            if (headParamNameSet != null && headParamNameSet.size() > 0) {
                Iterator<String> iter = headParamNameSet.iterator();
                while (iter.hasNext()) {
                    String param = iter.next();
                    String value = (String) headParamsMap.get(param);
                    // Headers are appended one per map entry in iteration order, alongside
                    // whatever the client adds itself.
                    post.addHeader(new BasicHeader(param, value));
                }
            }
        }
        // Network and timeout failures are thrown to the caller rather than turned into "".
        // The client's connections are released whatever the outcome.
        try {
            HttpResponse response = client.execute(post);
            if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("statusCode = " + statusCode);
                // Any other status, including other 2xx codes such as 204, falls through to the
                // empty string. Callers therefore can't tell a rejected request from an empty
                // body.
                if (statusCode == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    if (inputStream != null) {
                        byte[] entityBytes = readInputStream(inputStream);
                        return new String(entityBytes, HTTP.UTF_8);
                    }
                }
            }
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Reads the stream to its end into memory, then closes both streams, so the caller's stream
     * can't be reused. Each read takes at most 1024 bytes: a 2500-byte body needs at least three
     * reads, such as 1024, 1024 and 452.
     */
    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        byte[] data = outSteam.toByteArray();
        outSteam.close();
        inputStream.close();
        return data;
    }
}
