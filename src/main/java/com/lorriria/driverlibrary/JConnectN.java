/*
 * Bridges the game's JavaScript and the native side. Game messages arrive as JSON through the
 * engine interface registered in setExternalInterface. Each message is parsed on the UI thread
 * into a ConnectionBean and dispatched by its action to one JConnectNCallback method. Replies go
 * back through answer as a callbackId plus a data object. Before the game runs, the class also
 * drives the loading screen: getSdkDataSuc either starts the engine at once or first preloads a
 * zip while showing progress on MainView, and getSdkDataFail shows the error and turns the loading
 * view into a tap-to-retry button. setJCNCallback, setLoadingView and setExternalInterface must be
 * called before the methods that dereference their fields.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.NativeConfig;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.view.MainView;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * JS 桥：游戏经 sendToNative 发来的 JSON 消息按 action 调用同名回调，字段即参数；回复经 sendToJS 发回。
 */
public class JConnectN {
    /**
     * Interface name the game calls to reach native code; JS_INTERFACE below is the name native
     * replies are sent through.
     */
    public static final String NATIVE_INTERFACE = "sendToNative";
    public static final String JS_INTERFACE = "sendToJS";

    private final Activity mActivity;
    private final MainView mMainView;
    private final Gson mGson = new Gson();
    /**
     * Receives every dispatched action and the loading events; it is dereferenced without a null
     * check, so setJCNCallback must come first.
     */
    private JConnectNCallback mCallback;
    /**
     * Stays visible until the game sends closeLoading; its click listener serves as the retry
     * button after a failed config request and is cleared once the config arrives.
     */
    private View mLoadingView;
    /**
     * Set by setExternalInterface; answer sends every reply through it.
     */
    private EgretNativeAndroid mNativeAndroid;
    /**
     * Decides whether PreloadUtil unpacks to external or internal app storage.
     */
    private boolean mHaveWriteExtPermisson;

    public interface JConnectNCallback {
        void onError(String error);
        void onJSError(String error);
        void initEngine(NativeConfig nativeConfig, String data);
        void init(ConnectionBean connectionBean);
        void accountCreate(String lastTokenInfo);
        void accountLogin();
        void login(ConnectionBean loginbean);
        void loginSuc();
        void loginFail(String msg);
        void certification(ConnectionBean connectionBean);
        void pay(ConnectionBean connectionBean, int type, String data, String loginid);
        void costPay(ConnectionBean connectionBean, int code);
        void doJsReady(ConnectionBean connectionBean);
        void share(ConnectionBean connectionBean, Integer width, String msg);
        void sdk2Adjust(String name);
        void playVideo(ConnectionBean connectionBean, Integer width, String str);
        void playVideoErr(ConnectionBean connectionBean, Integer width, String str);
        void runProgress(int percent, int size, String code, String speed);
        void closeLoading();
        void reloadGame();
        void exitGame();
        void requestSdk();
        void showConversation(String data);
        void roleCreate(Long id, String serverId, String name, Long level);
        void roleLogin(Long id, String serverId, String serverName, Long level, String name);
        void roleLevelUp(String lastTokenInfo, String eventName, Long level);
    }

    public JConnectN(Activity activity, MainView mainView) {
        mActivity = activity;
        mMainView = mainView;
    }

    public void setJCNCallback(JConnectNCallback callback) {
        mCallback = callback;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    //开始初始化
    public void setInit(boolean init) {
        // Only true updates the tips; false leaves the current text unchanged.
        if (init) {
            mMainView.setTips("Initializing…");
        }
    }

    public void setHaveWriteExtPermisson(boolean haveWriteExtPermisson) {
        mHaveWriteExtPermisson = haveWriteExtPermisson;
    }

    //配置获取成功：zip 模式先预加载，再启动引擎
    public void getSdkDataSuc(final InitBean initBean) {
        // Removes the retry listener set by getSdkDataFail, so taps during the download or engine
        // start do not request the config again.
        mLoadingView.setOnClickListener(null);
        // Any mode other than exactly "zip", including null, skips preloading and starts the
        // engine directly.
        if (!"zip".equals(initBean.data.configUrl.mode)) {
            startEngine(initBean);
            return;
        }
        mMainView.setTips("Downloading…");
        // PreloadUtil calls back on its own worker thread, so progress and success are posted to
        // the UI thread here; onFail needs no hop because getSdkDataFail posts itself.
        PreloadUtil.preload(mActivity, initBean.data.configUrl.zip, mHaveWriteExtPermisson, new PreloadUtil.PreloadCallback() {
            @Override
            public void onProgress(final int percent, final int size, final String code, final String speed) {
                mActivity.runOnUiThread(() -> {
                    mMainView.setProgress(percent);
                    // Progress goes first to the on-screen bar and percent text, then to the
                    // callback.
                    mCallback.runProgress(percent, size, code, speed);
                });
            }

            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(() -> startEngine(initBean));
            }

            @Override
            public void onFail(String msg) {
                getSdkDataFail(msg);
            }
        });
    }

    private void startEngine(InitBean initBean) {
        mMainView.setTips("Loading game…");
        // initBean.url, the game address, is passed as the engine's data argument.
        mCallback.initEngine(initBean.data.nativeConfig, initBean.url);
    }

    //配置获取失败（可在任意线程调用）：显示原因，点击 loading 重新请求
    public void getSdkDataFail(final String msg) {
        // Posting to the UI thread makes this callable from PreloadUtil's worker thread.
        mActivity.runOnUiThread(() -> {
            // Example: msg "HTTP 404: x" shows that text, a line break, then the retry hint.
            mMainView.setTips(msg + "\nTap to retry");
            // Each tap asks for the config again; a later getSdkDataSuc clears this listener.
            mLoadingView.setOnClickListener(v -> mCallback.requestSdk());
        });
    }

    //向引擎注册接收游戏消息的接口
    public void setExternalInterface(EgretNativeAndroid nativeAndroid) {
        mNativeAndroid = nativeAndroid;
        // Every message is posted to the UI thread, so onMessage and all callbacks run there, in
        // the order they were posted.
        nativeAndroid.setExternalInterface(NATIVE_INTERFACE, message -> mActivity.runOnUiThread(() -> onMessage(message)));
    }

    private void onMessage(String message) {
        ConnectionBean bean;
        try {
            // Unparsable text throws and is reported. An empty message yields null and "{}" yields
            // a bean without an action; both are reported as "no action".
            bean = mGson.fromJson(message, ConnectionBean.class);
        } catch (JsonParseException e) {
            mCallback.onError("not a message: " + message);
            return;
        }
        String action = bean == null ? null : bean.action;
        if (action == null) {
            mCallback.onError("no action: " + message);
            return;
        }
        // Actions match exactly and are case-sensitive. Fields missing from the message are passed
        // on as null for boxed and String fields, and as 0 for type and code.
        switch (action) {
            case "init": mCallback.init(bean); break;
            case "accountCreate": mCallback.accountCreate(bean.lastTokenInfo); break;
            case "accountLogin": mCallback.accountLogin(); break;
            case "login": mCallback.login(bean); break;
            case "loginSuc": mCallback.loginSuc(); break;
            case "loginFail": mCallback.loginFail(bean.msg); break;
            case "certification": mCallback.certification(bean); break;
            case "pay": mCallback.pay(bean, bean.type, bean.data, bean.loginid); break;
            case "costPay": mCallback.costPay(bean, bean.code); break;
            case "doJsReady": mCallback.doJsReady(bean); break;
            case "share": mCallback.share(bean, bean.width, bean.msg); break;
            case "sdk2Adjust": mCallback.sdk2Adjust(bean.name); break;
            case "playVideo": mCallback.playVideo(bean, bean.width, bean.msg); break;
            case "playVideoErr": mCallback.playVideoErr(bean, bean.width, bean.msg); break;
            case "closeLoading":
                // The loading view is hidden before the callback runs.
                mLoadingView.setVisibility(View.GONE);
                mCallback.closeLoading();
                break;
            case "reloadGame": mCallback.reloadGame(); break;
            case "exitGame": mCallback.exitGame(); break;
            case "showConversation": mCallback.showConversation(bean.data); break;
            case "roleCreate": mCallback.roleCreate(bean.id, bean.serverId, bean.name, bean.level); break;
            case "roleLogin": mCallback.roleLogin(bean.id, bean.serverId, bean.serverName, bean.level, bean.name); break;
            case "roleLevelUp": mCallback.roleLevelUp(bean.lastTokenInfo, bean.eventName, bean.level); break;
            case "onJSError": mCallback.onJSError(bean.error); break;
            // An unmatched action is reported through onError rather than ignored.
            default: mCallback.onError("unknown action: " + action);
        }
    }

    /**
     * Example: callbackId "1" and url u produce {"callbackId":"1","data":{"url":u}}.
     */
    public void initCallback(ConnectionBean connectionBean, String url) {
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        answer(connectionBean, data);
    }

    /**
     * Each argument becomes one property of data, under the same name, in argument order.
     */
    public void doJsReadyCallback(ConnectionBean connectionBean, String version, int versionCode, int appCode,
                                  String sysLanguage, String userLanguage, String sdkVersion) {
        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("versionCode", versionCode);
        data.addProperty("appCode", appCode);
        data.addProperty("sysLanguage", sysLanguage);
        data.addProperty("userLanguage", userLanguage);
        data.addProperty("sdkVersion", sdkVersion);
        answer(connectionBean, data);
    }

    public void loginSuccess(ConnectionBean connectionBean, Userinfo userinfo) {
        // Gson serializes Userinfo's private uid and state fields; with default Gson settings, a
        // null field is left out of data.
        answer(connectionBean, mGson.toJsonTree(userinfo));
    }

    //回复游戏：{"callbackId":请求的 callbackId,"data":{...}}
    private void answer(ConnectionBean connectionBean, JsonElement data) {
        JsonObject answer = new JsonObject();
        // The request's callbackId lets the game match this reply to its call; mNativeAndroid must
        // already be set by setExternalInterface.
        answer.addProperty("callbackId", connectionBean.callbackId);
        answer.add("data", data);
        mNativeAndroid.callExternalInterface(JS_INTERFACE, answer.toString());
    }
}
