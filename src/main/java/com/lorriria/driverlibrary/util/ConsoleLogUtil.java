/*
 * Keeps an in-memory copy of every line it writes to Logcat, so MainView's console button can show
 * the whole log. Writes and reads are synchronized on the class, so lines from different threads
 * are not interleaved.
 */
package com.lorriria.driverlibrary.util;

import android.util.Log;

/**
 * 控制台日志：保留写过的日志供控制台按钮查看，同时输出到 Log。
 */
public class ConsoleLogUtil {
    private static final String TAG = "Console";
    private static final StringBuilder sLog = new StringBuilder();

    public static void logI(String msg) {
        // Uses tag "Console" and level 0.
        logI(msg, TAG, 0);
    }

    public static void logI(String msg, String tag, int level) {
        Log.i(tag, msg);
        append("I", msg, tag, level);
    }

    public static void logE(String msg, String tag, int level) {
        Log.e(tag, msg);
        append("E", msg, tag, level);
    }

    private static synchronized void append(String type, String msg, String tag, int level) {
        // Example: logI("x", "login", 2) appends "I/login(2): x" and a newline.
        sLog.append(type).append('/').append(tag).append('(').append(level).append("): ").append(msg).append('\n');
    }

    public static synchronized String getLog() {
        return sLog.toString();
    }
}
