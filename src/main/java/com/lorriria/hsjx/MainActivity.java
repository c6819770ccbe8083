/*
 * Hosts a game engine view inside an activity and connects it to the OperateCenter SDK through a
 * JConnectN bridge. onCreate sets up the window, initializes the SDK and checks permissions. Once
 * the permission answers are in, init() fetches a remote config and hands it to the bridge. The
 * bridge then calls back through setJCNCallback to start the engine, log in, pay or reload. SDK
 * events and deferred work such as delayed logins, account switches, restarts and the back-key
 * timeout are posted to mHandler, so they run on the main thread and share the login flags and
 * bridge fields.
 */
package com.lorriria.hsjx;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.InitBean;
import com.lorriria.driverlibrary.bean.NativeConfig;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.hsjx.http.BaseHttp;
import com.lorriria.hsjx.http.InitHttp;
import com.lorriria.hsjx.reyun.ReyunNewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Depends on CheckPermissionsActivity for checkPermission, requestPermissions and the
 * per-permission callbacks that permissionCheck relies on.
 */
public class MainActivity extends CheckPermissionsActivity {
    private final String TAG = "MainActivity";
    private boolean isExit = false;
    // Handler消息码
    private final int FINISH_APP = 4;
    /**
     * Handler message codes; mHandler's switch tells them apart by value, so each code routed
     * there needs its own number.
     */
    private final int DELAY_TIME = 6;
    private final int SWITCH_APP = 8;

    // 登录消息延迟时间
    private final long DELAY_LOGIN_TIME = 200;
    // 退出、切换账号消息延迟时间
    private final long DELAY_FINISH_TIME = 0;

    // 上下文
    private Context mContext;

    // 初始化JCN
    private JConnectN mJConnectN;

    // MainView
    private MainView mMainView;

    // LoadingView
    private View mLoadingView;

    // egret
    private RelativeLayout rl_content;
    private EgretNativeAndroid nativeAndroid;

    // 游戏logo显示
    private RelativeLayout loading_pb;

    /**
     * Message code for a deferred SDK login; the message carries the ConnectionBean from the
     * bridge.
     */
    private final int MODO_LOGIN = 7;

    // 已回调的权限申请数
    int requestPermissionCount;
    /**
     * Counts the permission callbacks that have arrived, granted or denied alike; permissionCheck
     * compares it with the number of permissions requested.
     */
    int locale = 1;

    // 表明是否有SD卡权限
    private boolean isHaveWriteExtPermisson = true;

    // SDK登录完毕的Flag
    private boolean mIsLogin = false;
    // SDK传过来的url参数
    private String mSignature;
    /**
     * Config URL from the last parsed InitBean; it is null until requestData succeeds, and the
     * bridge's init callback passes it on as is.
     */
    private String mUrl;

    // SDK传过来的用户信息
    private Userinfo mUserinfo;

    private final String LOCAL_USER = "local_user";

    // SDK初始化传过来的配置
    private InitBean mInitBean;

    //是否是首次点击登陆调用sdk
    private boolean isFirstLogin = true;

    //是否验证完权限
    private boolean isCheckPermission = false;

    private Long startTime;

    //4399运营SDK
    private OperateCenter mOpeCenter;

    private Map<String, Boolean> antiMap;

    //登陆connnect
    private ConnectionBean mLoginConnnectionBean;

    //支付connect
    private ConnectionBean mPayConnectBean;
    /**
     * 防沉迷协议
     **/
    //防沉迷
    private final int ANTI_ADDICTION = 8;
    //防沉迷检测时间
    private final int ANTI_ADDICTION_TIME = 10 * 1000;
    //防沉迷监听码传参名
    private String anti_addiction_string = "anti_addiction_string";


    //打点sdk
    private ReyunNewUtil mReYunUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set-up order matters here. The bridge must exist before the SDK and permission callbacks
        // can lead to init(), which uses mJConnectN.
        super.onCreate(savedInstanceState);
        initCreate(true);
    }

    /**
     * With isFirst false, only the layout and a new bridge are rebuilt. Window flags, SDK init and
     * the permission check run once per activity instance.
     */
    private void initCreate(boolean isFirst) {
        //是否是首次登陆
        isFirstLogin = true;
        // Inflating the layout again replaces every view. findView must therefore follow so the
        // fields point at the new views and the bridge.
        setContentView(R.layout.activity_main);
        findView();

        if (isFirst) {
            //全屏
            //禁止休眠
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mContext = this;

            //SDK初始化
            initSDK();
            permissionCheck();
        }

    }

    private void findView() {
        //是否是刘海屏
        boolean hasNotch = CommonUtil.hasNotchScreen(this);

        rl_content = findViewById(R.id.content);
        mLoadingView = findViewById(R.id.loading_view);

        //获取init和loadingView
        ProgressBar progress_pb = findViewById(R.id.progress_pb);
        TextView progress_tv = findViewById(R.id.progress_tv);
        TextView tips_tv = findViewById(R.id.tips_tv);

        loading_pb = findViewById(R.id.loading_pb);

        //获取fps和控制台
        TextView tv_memory = findViewById(R.id.tv_memory);
        Button consoleBtn = findViewById(R.id.console_btn);

        //初始化SDK的参数显示
        mMainView = new MainView(this);
        //显示或关闭Loading
        mMainView.setLoadingView(progress_pb, progress_tv, tips_tv);
        //显示初始化参数显示
        mMainView.setDebugView(tv_memory, consoleBtn, "1.0.0");

        //初始化loading_pb的布局
        mMainView.setLogoView(loading_pb, null, hasNotch);

        // A fresh bridge is made on every call, so an account switch drops the old one together
        // with its callbacks.
        if (mJConnectN != null) {
            mJConnectN = null;
        }
        // The callback and loading view must be set on the new bridge before requestData or the
        // engine can use it.
        mJConnectN = new JConnectN(this, mMainView);


        //JCN接口回调
        setJCNCallback();

        //JCN设置LoadingView
        mJConnectN.setLoadingView(mLoadingView);
    }

    /**
     * Marks the bridge as initialized and then loads the remote config. It is reached after the
     * permission check or after an account switch.
     */
    private void init() {
        mJConnectN.setInit(true);
        requestData();
    }

    /**
     * Loads the init config for the system language and, if one is cached, the user's chosen
     * language.
     */
    private void requestData() {
        SPUtil spUtil = SPUtil.getInstance(this);
        String userLanguage = spUtil.getString("LANGUAGE_CACHE");
        // A cached value is turned into a path segment, so "en" becomes "/userLanguage/en"; an
        // empty cache sends an empty string.
        if (!userLanguage.equals("")) {
            userLanguage = "/userLanguage/" + userLanguage;
        }
        //SDK初始化
        InitHttp.queryInitUrl(CommonUtil.getSysLanguage(this), userLanguage, new BaseHttp.RequestCallback() {
            @Override
            public void success(String resp) {
                // The response is parsed and handed to the bridge on the UI thread; a body that is
                // empty or no JSON is reported through getSdkDataFail.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        try {
                            // Gson returns null for an empty body and throws JsonParseException
                            // for malformed JSON. Both leave mInitBean null.
                            mInitBean = gson.fromJson(resp, InitBean.class);
                        } catch (JsonParseException e) {
                            mInitBean = null;
                        }
                        if (mInitBean != null) {
                            mUrl = mInitBean.url;
                            // The storage-permission result is given to the bridge before the
                            // config, so it is known when the config is processed.
                            mJConnectN.setHaveWriteExtPermisson(isHaveWriteExtPermisson);
                            mJConnectN.getSdkDataSuc(mInitBean);
                        } else {
                            mJConnectN.getSdkDataFail("not a config: " + resp);
                        }
                    }
                });
            }

            @Override
            public void fail(final String msg) {
                // This callback does not switch threads, unlike success, so it runs on whatever
                // thread the HTTP layer uses.
                mJConnectN.getSdkDataFail(msg);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A login only waits to be redone if the bridge asked for one and no successful login has
        // cleared it yet. Resetting mIsLogin lets modoLogin run again after 200 ms.
        if (mLoginConnnectionBean != null) {
            mIsLogin = false;
            Message message = Message.obtain();
            message.what = MODO_LOGIN;
            message.obj = mLoginConnnectionBean;
            mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
        }
    }

    /**
     * 初始化egret
     */
    private void initEgret(NativeConfig nativeConfig, String data) {
        // A new engine is made on each call, and the bridge gets it before the GL check. A device
        // that fails the check still has the bridge pointing at an engine whose view is never
        // added.
        nativeAndroid = new EgretNativeAndroid(this);
        mJConnectN.setExternalInterface(nativeAndroid);

        //检测OpenGL ES兼容性(重要)
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        //设置init参数
        if (nativeConfig != null) {
            //设置刘海屏
            nativeAndroid.config.useCutout = true;
            //设置全面屏
            nativeAndroid.config.immersiveMode = true;
            //<必须> 设置是否显示帧数控制台
            nativeAndroid.config.showFPS = nativeConfig.showFPS;
            //调试打开log 时间，fpsShowLogTime
            nativeAndroid.config.fpsLogTime = nativeConfig.fpsLogTime;
            //游戏使用原生渲染，默认不用
            nativeAndroid.config.disableNativeRender = nativeConfig.disableNativeRender;
            //<必须> 是否清除缓存重启游戏，配合 resReady 使用
            nativeAndroid.config.clearCache = nativeConfig.clearCache;
            //<必须> 设置 Loading 时间，保证 Loading 动画的最小加载时限
            nativeAndroid.config.loadingTimeout = nativeConfig.loadingTimeout;

            //<必须> 预加载为zip模式时赋值此路径
            if ("zip".equals(mInitBean.data.configUrl.mode)) {
                // Reads mInitBean rather than nativeConfig, so it needs a config parsed by
                // requestData.
                nativeAndroid.config.preloadPath = PreloadUtil.preloadPath;
            }
        }


        //初始化引擎并加载游戏地址
        ConsoleLogUtil.logI("加载的地址：" + data, "login", 2);
        // When initialize fails, nothing is added to rl_content, so no game view appears.
        if (!nativeAndroid.initialize(data)) {
            ConsoleLogUtil.logE("原生引擎加载失败：" + data, "login", 2);
            return;
        }

        // Index 0 makes the engine view the first child drawn, beneath the loading and debug views
        // in the same layout.
        rl_content.addView(nativeAndroid.getRootFrameLayout(), 0);
    }

    /**
     * 初始化SDK
     */
    private void initSDK() {
        //初始化SDK
        mOpeCenter = OperateCenter.getInstance();


        //SDK配置
        OperateCenterConfig.Builder builder = new OperateCenterConfig.Builder(this);

        //游戏KEY
        builder.setGameKey("126991");
        //调试模式
        builder.setDebugEnabled(false);
        //设置游戏方向
        builder.setOrientation(1);
        builder.setSupportExcess(true);
        //显示Logo
        builder.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE);
        //左侧显示
        builder.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT);
        builder.setSMEnable(true);

        //初始化SDK
        mOpeCenter.setConfig(builder.build());
        mOpeCenter.init(this, new OperateCenter.OnInitGloabListener() {

            @Override
            public void onInitFinished(boolean isSuccess, User user) {
            }

            @Override
            public void onUserAccountLogout(boolean isLogout) {
                //账号注销后退出当前SDK并重启
                Message message = Message.obtain();
                message.what = FINISH_APP;
                mHandler.sendMessageDelayed(message, DELAY_FINISH_TIME);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean isExitGame, User user) {
                Log.d(TAG, "Switch Account: " + user.toString());
                //退出游戏，并切换用户
                Message message = Message.obtain();
                message.what = SWITCH_APP;
                message.obj = user;
                mHandler.sendMessageDelayed(message, DELAY_FINISH_TIME);
            }

        });
    }

    /**
     * Does nothing while mIsLogin is true. On success it reports the saved mLoginConnnectionBean
     * rather than the argument, then clears that field, so each bridge login request is answered
     * once.
     */
    private void modoLogin(ConnectionBean loginbean) {
        if (mIsLogin)
            return;

        mOpeCenter.login(this, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int code, User user) {
                Log.d(TAG, "用户信息：" + user);
                //登陆成功之后,将登陆成功Flag置为true
                if (mJConnectN != null && success) {
                    mIsLogin = true;
                    mUserinfo = new Userinfo();
                    mUserinfo.setUid(user.getUid());
                    mUserinfo.setState(user.getState());
                    mJConnectN.loginSuccess(mLoginConnnectionBean, mUserinfo);
                    mLoginConnnectionBean = null;
                }
            }
        });
    }

    /**
     * destroySDK
     */
    private void destroySDK() {
        // Clearing the field makes repeated calls harmless, because FINISH_APP, reloadGame and
        // onDestroy can all reach this method.
        if (mOpeCenter != null) {
            //反初始化,防止游戏内存泄露
            mOpeCenter.destroy();
            mOpeCenter = null;
        }
    }

    //充值
    private void vivoPay(int code, String data, String loginid) {
        // Passes the bridge's pay arguments to the SDK's recharge unchanged: type becomes the code
        // and data and loginid go straight through.
        mOpeCenter.recharge(this, code, data, loginid, new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int code, String mesg) {
            }
        });
    }

    //补齐版本号
    private String getVersionNum(String version) {
        switch (version.length()) {
            case 1:
                version = "00" + version;
                break;
            case 2:
                version = "0" + version;
                break;
        }
        return version;
    }

    private void setJCNCallback() {
        mJConnectN.setJCNCallback(new JConnectN.JConnectNCallback() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onJSError(String error) {
                ToastUtil.showMsg(mContext, error);
            }

            @Override
            public void initEngine(NativeConfig nativeConfig, String data) {
                initEgret(nativeConfig, data);
            }
            @Override
            public void init(ConnectionBean connectionBean) {
                mJConnectN.initCallback(connectionBean, mUrl);
            }

            @Override
            public void accountCreate(String lastTokenInfo) {
                LogUtil.i(TAG, "调用accountCreate");
            }

            @Override
            public void accountLogin() {
            }

            @Override
            public void login(ConnectionBean loginbean) {
                // The bean is kept in a field because modoLogin's success callback answers through
                // the field, not through its argument.
                mLoginConnnectionBean = loginbean;
                // A first login goes to the SDK at once; otherwise it is posted as MODO_LOGIN
                // after DELAY_LOGIN_TIME (200 ms).
                if (isFirstLogin == true) {
                    modoLogin(mLoginConnnectionBean);
                } else {
                    //切换账号
                    Message message = Message.obtain();
                    message.what = MODO_LOGIN;
                    message.obj = loginbean;
                    mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
                }
            }

            @Override
            public void loginSuc() {
                LogUtil.i(TAG, "调用loginSuc");
            }

            @Override
            public void loginFail(String msg) {
                LogUtil.i(TAG, "mainactivity 登录失败:" + msg);
            }

            @Override
            public void certification(ConnectionBean connectionBean) {
            }

            @Override
            public void pay(ConnectionBean connectionBean, final int type, final String data, String loginid) {
                LogUtil.i(TAG, "遊戲調用支付");
                vivoPay(type, data, loginid);
            }

            @Override
            public void costPay(ConnectionBean connectionBean, int code) {
            }

            @Override
            public void doJsReady(ConnectionBean connectionBean) {
                LogUtil.i(TAG, "调用doJsReady");
                // Builds a numeric app code from the version: "1.0.0" splits into "1", "0" and
                // "0", padding gives "1"+"000"+"000", and the code is 1000000. The preset value is
                // used only if parsing throws.
                String version = "1.0.0";
                String[] versionArr = version.split("\\.");
                StringBuilder sb = new StringBuilder();
                sb.append(versionArr[0]);
                sb.append(getVersionNum(versionArr[1]));
                sb.append(getVersionNum(versionArr[2]));
                int appCode = 1001001;
                try {
                    appCode = Integer.parseInt(sb.toString());
                } catch (Exception e) {
                    // 解析失败时使用默认版本号
                }
                String sysLanguage = CommonUtil.getSysLanguage(MainActivity.this);
                String userLanguage = SPUtil.getInstance(MainActivity.this).getString("LANGUAGE_CACHE");
                mJConnectN.doJsReadyCallback(connectionBean, version, 1, appCode, sysLanguage, userLanguage,"0.1.14");
            }

            @Override
            public void share(ConnectionBean connectionBean, Integer width, String msg) {
            }

            @Override
            public void sdk2Adjust(String name) {

            }

            @Override
            public void playVideo(ConnectionBean connectionBean, Integer width, String str) {


            }

            @Override
            public void playVideoErr(ConnectionBean connectionBean, Integer width, String str) {


            }


            @Override
            public void runProgress(int percent, int size, String code, String speed) {
                LogUtil.i(TAG, "调用runProgress");
            }

            @Override
            public void closeLoading() {
                LogUtil.i(TAG, "调用closeLoading");
            }

            @Override
            public void reloadGame() {
                // Same steps as the FINISH_APP handler: release the SDK, close this activity and
                // open a new one.
                destroySDK();
                finish();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }

            @Override
            public void exitGame() {
                LogUtil.i(TAG, "调用exitGame");
            }

            @Override
            public void requestSdk() {
                // Retrying the config is allowed only after the permission check has finished, so
                // storage permission is already known when it is passed on.
                if (isCheckPermission == true) {
                    requestData();
                }
            }

            @Override
            public void showConversation(String data) {
                //打开客服页面
                String dataStr="";
                try {
                    // Gson turns the string into a JSON string literal, quotes included. URL
                    // encoding then makes it safe as a query value: abc becomes "abc", then
                    // %22abc%22.
                    dataStr = URLEncoder.encode(new Gson().toJson(data), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    dataStr = "";
                }
                String url = "https://service.example/customer/to/page?data=" + dataStr;

                //调取客服组件
                WebviewActivity.open(MainActivity.this,url);
            }

            @Override
            //角色创建
            public void roleCreate(Long id, String serverId, String name, Long level) {
                LogUtil.i(TAG, "调用roleCreate");
            }

            @Override
            //角色登录
            public void roleLogin(Long id, String serverId, String serverName, Long level, String name) {
                // Only the server name reaches the SDK; the role's other details are dropped.
                mOpeCenter.setServer(serverName);
            }

            @Override
            //角色升级
            public void roleLevelUp(String lastTokenInfo, String eventName, Long level) {
                LogUtil.i(TAG, "调用roleLevelUp");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }



    /**
     * Before Android 6.0 (API 23) permissions are granted at install, so init runs at once.
     * Otherwise it runs at once only if all three permissions are already held.
     */
    private void permissionCheck() {
        // 判断Android版本是否大于等于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] needPermissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };

            if (!checkPermission(needPermissions)) {
                ConsoleLogUtil.logI("验证授权：checkPermission");
                setPremissionsCallback(new PremissionsCallback() {
                    @Override
                    public void premissionSuccess(String str) {
                        isCheckPermission = true;
                        requestPermissionCount++;
                        ConsoleLogUtil.logI("授权成功：" + str + ",requestPermissionCount:" + requestPermissionCount + ",needPermissionsLength:" + needPermissions.length);
                        // Either storage permission being granted sets the write flag. A storage
                        // denial that arrives later clears it again, so the last storage answer
                        // wins.
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(str)
                                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(str)) {
                            isHaveWriteExtPermisson = true;
                        }
                        // Both callbacks count toward the total, so init runs when the third
                        // answer arrives, whether each was granted or denied.
                        if (requestPermissionCount >= needPermissions.length) {
                            init();
                        }
                    }

                    @Override
                    public void premissionFailed(String str) {
                        isCheckPermission = true;
                        requestPermissionCount++;
                        ConsoleLogUtil.logI("授权失败：" + str + ",requestPermissionCount:" + requestPermissionCount + ",needPermissionsLength:" + needPermissions.length);
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(str)
                                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(str)) {
                            isHaveWriteExtPermisson = false;
                        }
                        if (requestPermissionCount >= needPermissions.length) {
                            init();
                        }
                    }
                });
                requestPermissions("读取手机存储权限",
                        needPermissions);
            } else {
                isCheckPermission = true;
                init();
            }
        } else {
            isCheckPermission = true;
            init();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // The first back press arms isExit and schedules DELAY_TIME to disarm it after 2000 ms. A
        // second press within that window asks the SDK whether to quit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!isExit) {
                isExit = true;
                ToastUtil.showMsg(getApplicationContext(), "再按一次退出程序");
                mHandler.sendEmptyMessageDelayed(DELAY_TIME, 2000);
            } else {
                mOpeCenter.shouldQuitGame(this, new OperateCenter.OnQuitGameListener() {
                    @Override
                    public void onQuitGame(boolean success) {
                        // Only an SDK-approved quit ends the game: the engine exits, the activity
                        // finishes and the process is killed. Otherwise the press is still
                        // consumed and nothing else happens.
                        if (success) {
                            if (nativeAndroid != null) {
                                nativeAndroid.exitGame();
                            }
                            finish();
                            System.exit(0);
                        }
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反初始化,防止游戏内存泄露
        destroySDK();
    }

    /* 处理退出重启、返回键计时、登录及切换账号消息 */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Releases the SDK before finishing, then starts a new MainActivity, which goes
                // through onCreate again and does the SDK and permission set-up anew.
                case FINISH_APP:
                    destroySDK();
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                    break;
                case DELAY_TIME:
                    isExit = false;
                    break;
                case MODO_LOGIN:
                    ConnectionBean loginbean = (ConnectionBean) msg.obj;

                    modoLogin(loginbean);
                    break;
                // Removes the engine view before calling exitGame, resets the login flag, then
                // rebuilds views and the bridge and reloads the config. The SDK and its listeners
                // stay as they were.
                case SWITCH_APP:
                    if (nativeAndroid != null) {
                        rl_content.removeView(nativeAndroid.getRootFrameLayout());
                        nativeAndroid.exitGame();
                    }

                    mIsLogin = false;
                    initCreate(false);
                    init();
                    break;

            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });


    /**
     * 通过启动Intent重新打开应用的启动页。
     *
     * @param context 上下文
     */
    public static void restartApp(Context context) {
        // Quietly does nothing if there is no package manager or no launch activity. CLEAR_TOP
        // reuses an existing launch activity and closes the activities above it.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    //获得焦点时隐藏底部虚拟按键
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hiding the bars again each time focus returns keeps them hidden after dialogs or the
        // system briefly bring them back.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * 隐藏NavigationBar
     */
    private void hideNavigationBar() {
        final View decorView = this.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // 退出全屏时重新隐藏
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });
    }


}
