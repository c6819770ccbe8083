/*
 * Downloads a zip on a new thread and unpacks it while it streams into a preload directory,
 * recording that directory in preloadPath. A counting stream wrapped around the HTTP body reports
 * progress on every read. Success is reported after the last entry is written; a non-200 status or
 * any exception is reported through onFail. All callbacks run on the worker thread, so callers
 * must post UI work themselves.
 */
package com.lorriria.driverlibrary.preload;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 预加载：在子线程下载配置中的 zip 并边下边解压到 preloadPath，引擎从该目录加载游戏资源。
 * 回调都在该子线程。
 */
public class PreloadUtil {
    /**
     * Assigned on the calling thread before the download starts, so it names the target directory
     * even when the download later fails.
     */
    public static String preloadPath;

    public interface PreloadCallback {
        void onProgress(int percent, int size, String code, String speed);

        void onSuccess();

        void onFail(String msg);
    }

    //有存储权限时解压到外部文件目录，否则到内部文件目录
    public static void preload(Context context, final String zipUrl, boolean haveWriteExtPermisson,
                               final PreloadCallback callback) {
        // The external files dir is used when storage permission was granted; otherwise a
        // "preload" folder under the internal files dir is used.
        final File dir = haveWriteExtPermisson ? context.getExternalFilesDir("preload")
                : new File(context.getFilesDir(), "preload");
        preloadPath = dir.getAbsolutePath();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(zipUrl).openConnection();
                final int code = connection.getResponseCode();
                // Only 200 proceeds; for example, a 404 reports "HTTP 404: " followed by the URL
                // and nothing is unpacked.
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFail("HTTP " + code + ": " + zipUrl);
                    return;
                }
                // Content-Length is -1 when the server does not send it, and the percent then
                // stays 0.
                final int size = connection.getContentLength();
                final long start = System.currentTimeMillis();
                // Counting in read(byte[], int, int) measures compressed bytes as ZipInputStream
                // pulls them from the network.
                InputStream download = new FilterInputStream(connection.getInputStream()) {
                    long read;

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        if (n > 0) {
                            read += n;
                            // At least 1 ms avoids dividing by zero on a very fast first read.
                            long ms = Math.max(1, System.currentTimeMillis() - start);
                            // Example: size 2,000,000 with 500,000 bytes read after 2,000 ms gives
                            // percent 25 and speed "250KB/s", where bytes per millisecond stand in
                            // for KB/s. The HTTP code is passed as a string.
                            callback.onProgress(size > 0 ? (int) (read * 100 / size) : 0, size, String.valueOf(code), read / ms + "KB/s");
                        }
                        return n;
                    }
                };
                unzip(new ZipInputStream(download), dir);
                // Reached only after unzip has returned without throwing.
                callback.onSuccess();
            } catch (Exception e) {
                callback.onFail(e.toString());
            }
        }).start();
    }

    /**
     * Entries are written in stream order, and existing files are overwritten. Closing the
     * ZipInputStream also closes the wrapped download stream.
     */
    private static void unzip(ZipInputStream zip, File dir) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = zip) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive may list a file without a separate
                // directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // in.read returns -1 at the end of the current entry, not the end of the
                    // archive.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
