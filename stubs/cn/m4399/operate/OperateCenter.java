/*
 * Stand-in for the 4399 operate SDK (sign-in and billing), not the SDK: login signs in a user that it makes
 * (a plain dialog, cancel fails), recharge always answers unpaid, shouldQuitGame asks with a plain dialog.
 * It keeps the init listener, so a run can play the SDK's log-out and account switch.
 */
package cn.m4399.operate;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class OperateCenter {
    private static final String TAG = "OperateCenter";
    private static OperateCenter sInstance;
    private static int sUserCount;

    public OperateCenterConfig config;
    public OnInitGloabListener initListener;
    public User user;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isSuccess, User user);

        void onUserAccountLogout(boolean isLogout);

        void onSwitchUserAccountFinished(boolean isExitGame, User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int code, User user);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int code, String mesg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean success);
    }

    public static synchronized OperateCenter getInstance() {
        if (sInstance == null) {
            sInstance = new OperateCenter();
        }
        return sInstance;
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public void init(Context context, OnInitGloabListener listener) {
        initListener = listener;
        listener.onInitFinished(true, user);
    }

    public void login(Context context, final OnLoginFinishedListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("Sign in")
                .setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    user = new User(String.valueOf(++sUserCount), UUID.randomUUID().toString());
                    listener.onLoginFinished(true, 0, user);
                })
                .setNegativeButton("Cancel", (dialog, which) -> listener.onLoginFinished(false, 1, null))
                .show();
    }

    public void recharge(Context context, int money, String mark, String loginId, OnRechargeFinishedListener listener) {
        Log.i(TAG, "recharge " + money + " " + mark + " " + loginId + ": unpaid");
        listener.onRechargeFinished(false, 1, "unpaid");
    }

    public void setServer(String server) {
        Log.i(TAG, "server " + server);
    }

    public void shouldQuitGame(Context context, final OnQuitGameListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", (dialog, which) -> listener.onQuitGame(true))
                .setNegativeButton("Cancel", (dialog, which) -> listener.onQuitGame(false))
                .show();
    }

    public void destroy() {
        sInstance = null;
    }
}
