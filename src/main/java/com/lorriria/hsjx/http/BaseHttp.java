/*
 * Runs an HTTP GET on a new thread, reads the whole body as UTF-8, and reports success or failure
 * on that same thread, so callers must post UI work themselves.
 */
package com.lorriria.hsjx.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 子线程 GET 请求，结果在该子线程回调。
 */
public class BaseHttp {
    public interface RequestCallback {
        void success(String resp);

        void fail(String msg);
    }

    public static void get(final String url, final RequestCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // A 10 second limit applies to connecting only.
                connection.setConnectTimeout(10000);
                int code = connection.getResponseCode();
                // Any status other than 200 fails with the code and URL, for example "HTTP 404: "
                // and then the URL.
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.fail("HTTP " + code + ": " + url);
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                // The body is fully buffered before decoding as UTF-8.
                callback.success(out.toString("UTF-8"));
            } catch (Exception e) {
                // Every exception, including a timeout or a malformed URL, ends in fail with its
                // toString.
                callback.fail(e.toString());
            }
        }).start();
    }
}
