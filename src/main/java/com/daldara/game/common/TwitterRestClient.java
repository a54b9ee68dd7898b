/*
 * Sends a form-encoded POST on a new thread for each call and hands the outcome to a response
 * handler on the main looper. post builds the body with encode, then reads the status, the first
 * value of each header and the body, taking the body from the error stream for statuses of 400 and
 * up. Any exception, or any status outside 200–299, becomes the error; deliver then posts onFinish
 * followed by either onSuccess or onFailure. The only state shared across calls is the main-thread
 * Handler.
 */
package com.daldara.game.common;

import android.os.Handler;
import android.os.Looper;

import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单 POST 请求：后台线程发送，结果回到主线程
 */
public class TwitterRestClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds: 15 s each.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Bound to the main looper, so handler callbacks run on the UI thread no matter which thread
     * called post.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(final String url, final Map<String, String> params,
                            final SdkAsyncHttpStandardResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults reach the handler when the request fails early: status 0, no
                // headers and an empty (never null) body.
                int status = 0;
                Map<String, String> headers = new HashMap<>();
                byte[] body = new byte[0];
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                    status = conn.getResponseCode();
                    for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key, which is
                        // skipped; for a repeated header only the first value is kept.
                        if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                            headers.put(entry.getKey(), entry.getValue().get(0));
                        }
                    }
                    // The error stream can be null, in which case the body stays empty.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    if (in != null) {
                        body = readAll(in);
                    }
                    conn.disconnect();
                    // Any status outside 200–299 (404, for example) becomes IOException "HTTP
                    // 404", while the headers and body read above still go to onFailure.
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status);
                    }
                } catch (Throwable e) {
                    error = e;
                }
                deliver(handler, status, headers, body, error);
            }
        }).start();
    }

    private static void deliver(final SdkAsyncHttpStandardResponseHandler handler, final int status,
                                final Map<String, String> headers, final byte[] body, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onFinish runs before either result callback, on success and on failure alike.
                handler.onFinish();
                if (error == null) {
                    handler.onSuccess(status, headers, body);
                } else {
                    handler.onFailure(status, headers, body, error);
                }
            }
        });
    }

    /**
     * 表单 / URL 查询串编码（UTF-8）
     */
    public static String encode(Map<String, String> params) throws IOException {
        // Pairs follow the map's iteration order and URLEncoder turns spaces into +. A null value
        // becomes an empty value and a null map gives "". For example, {a="1 2", b=null} gives
        // a=1+2&b=.
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Reads in 4 KB chunks until end of stream and closes the stream; the connection is
     * disconnected by the caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
