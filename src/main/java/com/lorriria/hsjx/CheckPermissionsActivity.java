/*
 * Base Activity that checks and requests runtime permissions and reports each result to a
 * PremissionsCallback. All requests use request code 0, and results with any other code are
 * ignored.
 */
package com.lorriria.hsjx;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lorriria.driverlibrary.util.ConsoleLogUtil;

public class CheckPermissionsActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 0;

    private PremissionsCallback mPremissionsCallback;

    public interface PremissionsCallback {
        void premissionSuccess(String str);

        void premissionFailed(String str);
    }

    public void setPremissionsCallback(PremissionsCallback callback) {
        mPremissionsCallback = callback;
    }

    /**
     * Returns true only if every permission is granted; an empty array returns true.
     */
    public boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String reason, String[] permissions) {
        ConsoleLogUtil.logI("申请权限：" + reason);
        // Calls the framework's requestPermissions(String[], int); results arrive in
        // onRequestPermissionsResult.
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    //每个申请的权限回调一次 premissionSuccess 或 premissionFailed
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are dropped when no callback is set.
        if (requestCode != PERMISSION_REQUEST_CODE || mPremissionsCallback == null) {
            return;
        }
        // permissions[i] pairs with grantResults[i]; an empty result from a cancelled request
        // triggers no callbacks.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                mPremissionsCallback.premissionSuccess(permissions[i]);
            } else {
                mPremissionsCallback.premissionFailed(permissions[i]);
            }
        }
    }
}
