/*
 * Device queries: whether the display reports a cutout, and the system language code.
 */
package com.lorriria.driverlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class CommonUtil {
    //是否是刘海屏
    public static boolean hasNotchScreen(Activity activity) {
        // Display.getCutout exists only from Android 10 (Q), so older versions always report
        // false; null means no cutout.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && activity.getWindowManager().getDefaultDisplay().getCutout() != null;
    }

    //系统语言，如 zh、en
    public static String getSysLanguage(Context context) {
        // Returns the language code of the configuration's locale, such as "en", without the
        // region.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
