/*
 * Both calls go through open, which sets 15-second timeouts, and through read, which collects the
 * whole body and decodes it as UTF-8. GET returns a body only for status 200. POST writes the
 * parameters as a form body built by query and returns the body of both success and error answers.
 * Either call logs an IOException and returns null, so null can mean a network failure or, for
 * GET, any other status. The calls block until the answer is read.
 */
package com.soldevel.passport.xdsdk;

import android.content.Context;

import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls; callers run them off the UI thread.
 */
public class HttpHelper {
    private static final String TAG = "SDK HttpHelper";
    /**
     * In milliseconds; it applies separately to connecting and to each wait for more data.
     */
    private static final int TIMEOUT = 15000;

    /**
     * The body of a 200 answer, else null.
     */
    public static String getWithString(String url, Context context) {
        try {
            HttpURLConnection conn = open(url);
            // Any other status, for example 404 or 201, gives null, the same as a network failure.
            return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : null;
        } catch (IOException e) {
            LogUtil.d(TAG, "get failed: " + e);
            return null;
        }
    }

    /**
     * Posts the form and gives the body of the answer, a refusal's included; null when the
     * server can't be reached.
     */
    public static String postWithString(String url, Map<String, String> params, Context context) {
        try {
            HttpURLConnection conn = open(url);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body has to be written before getResponseCode, because asking for the response
            // ends the request.
            OutputStream out = conn.getOutputStream();
            out.write(query(params).getBytes("UTF-8"));
            out.close();
            // For 400 and above getInputStream throws, so the error stream is read instead; it can
            // be null when the server sent no body.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            return in == null ? null : read(in);
        } catch (IOException e) {
            LogUtil.d(TAG, "post failed: " + e);
            return null;
        }
    }

    /**
     * The parameters URL-encoded as "name=value&name=value", for a query string or a form.
     */
    public static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // {"a": "1 2", "b": null} gives "a=1+2&b=" (URLEncoder turns a space into '+').
                // Pairs appear in the map's iteration order.
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this throw is not reached in practice.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Loops until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoding only after all bytes are gathered keeps a multi-byte character intact when it
        // is split across two 4096-byte reads.
        return out.toString("UTF-8");
    }
}
