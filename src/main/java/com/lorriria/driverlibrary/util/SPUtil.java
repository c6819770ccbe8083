/*
 * Singleton holding the application Context, used both to read the "config" SharedPreferences file
 * and, through getContext, by code that needs resources.
 */
package com.lorriria.driverlibrary.util;

import android.content.Context;

/**
 * SharedPreferences 工具，同时保存应用的 Context。
 */
public class SPUtil {
    public static final String SP_NAME = "config";
    private static SPUtil sInstance;
    private final Context mContext;

    private SPUtil(Context context) {
        mContext = context;
    }

    public static synchronized SPUtil getInstance(Context context) {
        // Only the application context is kept, so an Activity passed in is not held.
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance; the same one reuses it.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SPUtil(appContext);
        }
        return sInstance;
    }

    //最近一次 getInstance 传入的应用 Context
    public static synchronized Context getContext() {
        // Requires an earlier getInstance call, since it reads sInstance directly.
        return sInstance.mContext;
    }

    //未保存时返回 ""
    public String getString(String key) {
        // Reads from the private "config" file.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
