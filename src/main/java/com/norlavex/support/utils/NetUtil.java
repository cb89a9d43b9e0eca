/*
 * Runs a blocking GET and posts its status, body and reason to the main looper. readText and
 * readBytes drain a stream, and ImageUtil uses them for image bytes.
 */
package com.norlavex.support.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP requests. They run on the calling thread, which callers start for them; the answer
 * reaches the callback on the main thread, as callers hand it on to screens.
 */
public class NetUtil {

    /**
     * In milliseconds, applied separately to the connect and to each read; ImageUtil uses the same
     * value.
     */
    public static final int TIMEOUT = 10000;

    public interface OnResponseCallback {
        /** code is the HTTP status, or -1 when the server could not be reached; message says why. */
        void onResponse(int mark, int code, String value, String message);
    }

    public static void doGet(final int mark, String url, final OnResponseCallback callback) {
        HttpURLConnection connection = null;
        // When the server cannot be reached, code stays -1 and value stays "", and message takes
        // the exception's text.
        int code = -1;
        String value = "";
        String message;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            code = connection.getResponseCode();
            // From 400 up getInputStream throws, so the body comes from the error stream: a 404
            // gives code 404 with the server's error page as value. The error stream can be null,
            // and readText then gives "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            value = readText(in);
            // If reading the body throws, code keeps the status already read, value stays "" and
            // message is the exception's text.
            message = connection.getResponseMessage();
        } catch (IOException e) {
            LogUtil.error("NetUtil -> doGet(" + url + "):" + e.getMessage());
            message = e.getMessage();
        } finally {
            if (connection != null) connection.disconnect();
        }
        // The posted Runnable needs final copies of the three results.
        final int answerCode = code;
        final String answerValue = value;
        final String answerMessage = message;
        // The post happens on success and on failure alike, so the callback runs once per call.
        // Even when doGet runs on the main thread, the callback comes only after doGet returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(mark, answerCode, answerValue, answerMessage);
            }
        });
    }

    static String readText(InputStream in) throws IOException {
        if (in == null) return "";
        try {
            // Decoded as UTF-8 whatever charset the response declares.
            return new String(readBytes(in), StandardCharsets.UTF_8);
        } finally {
            // Closes the stream even when reading it fails.
            in.close();
        }
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read() returns -1 at the end of the stream; any count up to 4096 is copied, and only
        // those n bytes are written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
