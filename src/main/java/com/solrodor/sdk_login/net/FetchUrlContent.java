/*
 * Sends a JSON string as an HTTP POST body and returns the response text through an HttpReply
 * callback. getUrlString runs the blocking request, getUrlBytes, on a new thread and reports
 * either the decoded text or the exception.
 */
package com.solrodor.sdk_login.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FetchUrlContent {

    public static final String TAG = "FetchUrlContent";

    /**
     * The body is written before getInputStream, as HttpURLConnection allows no writing once the
     * response is read; getInputStream already throws IOException for error statuses, and the
     * explicit check then rejects any other non-200 code such as 204.
     */
    private byte[] getUrlBytes(final String urlSpec, final String parameter) throws IOException {
        URL url = new URL(urlSpec);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.addRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
            out.write(parameter);
            out.flush();
            out.close();
            connection.connect();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseMessage() + ": with " + urlSpec);
            }
            // Reads in 1024-byte chunks (2 * 512) until read returns -1 at end of stream.
            int byteRead = 2;
            byte[] buffer = new byte[byteRead * 512];
            while ((byteRead = in.read(buffer)) > 0) {
                baos.write(buffer, 0, byteRead);
            }
            baos.close();
            return baos.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public void getUrlString(final String urlSpec, final String parameter, final HttpReply<String> httpReply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The String constructor decodes with the platform default charset; callbacks
                    // run on this worker thread, so callers must switch threads before touching
                    // UI.
                    String content = new String(getUrlBytes(urlSpec, parameter));
                    if (httpReply != null) {
                        httpReply.onFinished(content);
                    }
                } catch (Exception e) {
                    if (httpReply != null) {
                        httpReply.onError(e);
                    }
                }
            }
        }).start();
    }
}
