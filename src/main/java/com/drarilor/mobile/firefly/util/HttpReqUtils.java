/*
 * Sends form-encoded POST requests and reads reply bodies. handleHttpPostReq returns the body of a
 * 200 reply decoded as UTF-8, or "" for any other status, a null response or a missing stream.
 * Connection errors and timeouts propagate to the caller. readInputStream drains a stream into a
 * byte array and closes it.
 */
package com.drarilor.mobile.firefly.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * desc:  通过HTTP方式请求信息
 */
public class HttpReqUtils {

    public static String handleHttpPostReq(String url,Map<String,Object> arg,Map<String,Object> headers) throws Exception{

        // A new client is made on every call and shut down at its end, so no connection is reused
        // between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        // The connect timeout and the read timeout are both 5000 ms, so a silent server ends in an
        // exception instead of blocking.
        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,Integer.valueOf(5000));
        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, Integer.valueOf(5000));
        HttpPost post = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if(arg !=null){
            Set<String> keys = arg.keySet();
            if(keys!=null && keys.size()>0){
                for(String key:keys){
                    // Each value is cast to String, so a non-String value throws
                    // ClassCastException before anything is sent.
                    String value = (String) arg.get(key);
                    nameValuePairs.add(new BasicNameValuePair(key, value));
                }
                // The form body is set only when the map has at least one key, so a null or empty
                // map sends a POST with no body.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
            }
        }
        if(headers !=null){
            Set<String> keys = headers.keySet();
            if(keys!=null && keys.size()>0){

                for(String key:keys){
                    String value = (String) headers.get(key);
                    post.addHeader(new BasicHeader(key, value));
                }
            }
        }
        try {
            HttpResponse response = client.execute(post);
            if(response!=null ){
                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("statusCode = " + statusCode);
                // Only 200 counts as success: a 201 or 204 reply falls through and returns "".
                if(statusCode == 200){
                    InputStream inputStream = response.getEntity().getContent();
                    if(inputStream!=null){
                        byte[] datas = readInputStream(inputStream);
                        return new String(datas,"UTF-8");
                    }
                }
            }
            return "";
        } finally {
            // Closes the call's connection, read or not.
            client.getConnectionManager().shutdown();
        }
    }

    public static byte[] readInputStream(InputStream inputStream) throws Exception
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Reads in 1024-byte chunks. A 2500-byte body takes reads of 1024, 1024 and 452 bytes, and
        // then -1 ends the loop.
        while((len = inputStream.read(buffer)) != -1)
        {
            bout.write(buffer, 0, len);
        }
        byte[] data = bout.toByteArray();
        bout.close();
        // The caller's stream is closed here, so it cannot be read again afterwards.
        inputStream.close();
        return data;
    }
}
