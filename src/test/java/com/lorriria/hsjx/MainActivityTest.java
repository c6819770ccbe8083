/*
 * Robolectric tests that start MainActivity against a local InitServer, answer its permission
 * request, and drive the main looper until background work lands. Tests then act as the game
 * through the sendToNative interface and read replies from the engine's sent list. They also fire
 * SDK listener events, keys, focus and lifecycle calls, and check views, toasts, dialogs, logs and
 * started activities.
 */
package com.lorriria.hsjx;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Insets;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.driverlibrary.view.MainView;
import initserver.InitServer;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permissions, in the order MainActivity is expected to request them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Read from the same init_url resource InitHttp uses, so the server answers at the address the
     * app queries.
     */
    String base = RuntimeEnvironment.getApplication().getString(R.string.init_url);
    /**
     * A new server is created for each test in setUp and stopped in tearDown; tests may stop and
     * replace it.
     */
    InitServer server;

    @Before
    public void setUp() throws Exception {
        server = new InitServer(base);
        // Sets a GL ES version the app accepts; noGlEs2ShowsToastAndNoEngineView lowers it to get
        // the toast path.
        glEs(0x20000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the phone's part: its GL ES version, the answer to the permission request, the looper, the game's side
    static void glEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Creates, starts and resumes the activity. With a result given, every permission in the last
     * request gets that same result. With no argument, the request stays unanswered.
     */
    static MainActivity start(int... permissionResults) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (permissionResults.length > 0) {
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, permissionResults[0]);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return activity;
    }

    static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times, 10 ms apart, which is about 5 s. The main looper runs between
        // polls, so work posted from background threads with runOnUiThread is delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long millis) {
        // Runs tasks on the paused main looper that are due within the given time; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static EgretNativeAndroid engine(MainActivity activity) {
        // Reads MainActivity's private nativeAndroid field, which is null until the engine starts.
        return ReflectionHelpers.getField(activity, "nativeAndroid");
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Grants every permission and returns once the engine exists.
     */
    static MainActivity game() {
        MainActivity activity = start(PERMISSION_GRANTED);
        waitFor(() -> engine(activity) != null);
        return activity;
    }

    /**
     * Example: {'a':'b'} becomes {"a":"b"}.
     */
    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    // the game sends a message (JSON, written with single quotes); returns the last answer
    static String send(MainActivity activity, String message) {
        EgretNativeAndroid engine = engine(activity);
        // Invokes the callback registered under sendToNative; JConnectN only posts onMessage, so
        // idle(0) below is what runs it.
        engine.externalInterfaces.get(JConnectN.NATIVE_INTERFACE).callback(json(message));
        idle(0);
        // Returns null when nothing has been sent; it does not check that the last reply belongs
        // to this message.
        return engine.sent.isEmpty() ? null : engine.sent.get(engine.sent.size() - 1);
    }

    static boolean logged(String tag, String msg) {
        // Matches the exact message among the logs for the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
    }

    static void click(int button) {
        // Clicks the given button on the latest dialog, then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startAsksPermissionsThenLoadsGameWithConfig() {
        // commit writes synchronously, so the cached language is in place before the activity
        // starts and appears as lang=de in the game URL.
        RuntimeEnvironment.getApplication().getSharedPreferences(SPUtil.SP_NAME, 0).edit()
                .putString("LANGUAGE_CACHE", "de").commit();
        MainActivity activity = start();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        assertEquals("126991", OperateCenter.getInstance().config.gameKey);
        // Storage is denied and phone state granted; the game still loads.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_GRANTED});
        waitFor(() -> engine(activity) != null);
        EgretNativeAndroid engine = engine(activity);
        assertEquals(base + "/game/index.html?lang=de", engine.url);
        assertTrue(engine.config.showFPS);
        assertEquals(30, engine.config.fpsLogTime);
        // No preload path, since this server answer does not use zip mode.
        assertNull(engine.config.preloadPath);
        // The engine's root layout must be the first child of the content view.
        assertSame(engine.getRootFrameLayout(), ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0));
    }

    @Test
    public void initFailureShowsMessageAndTapRetries() throws Exception {
        // a later start: the permissions were granted before, so none are asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the server down, the first config request fails and the tips show the retry hint.
        server.stop();
        MainActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitFor(() -> text(activity, R.id.tips_tv).contains("Tap to retry"));
        server = new InitServer(base);
        // "" and "oops" are each rejected with "not a config: " plus the answer and a line break.
        // For null the wait passes at once, and the loop ends with a tap whose outcome the next
        // waitFor checks.
        for (String answer : new String[]{"", "oops", null}) {
            server.answer = answer;
            activity.findViewById(R.id.loading_view).performClick();
            waitFor(() -> answer == null || text(activity, R.id.tips_tv).startsWith("not a config: " + answer + "\n"));
        }
        waitFor(() -> engine(activity) != null);
        // No cached language, so the URL carries lang=en.
        assertEquals(base + "/game/index.html?lang=en", engine(activity).url);
    }

    @Test
    public void zipModeUnpacksBeforeTheEngineStarts() {
        server.zipMode = true;
        MainActivity activity = game();
        // Granted storage permission sends the unpacked files to the external preload dir.
        assertEquals(activity.getExternalFilesDir("preload").getPath(), engine(activity).config.preloadPath);
        assertTrue(new File(engine(activity).config.preloadPath, "index.html").isFile());
        // Progress must have reached 100 on both the bar and its text.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_pb)).getProgress());
        assertEquals("100%", text(activity, R.id.progress_tv));
        assertTrue(logged("MainActivity", "调用runProgress"));
    }

    @Test
    public void zipThatFailsToDownloadIsAnInitFailure() {
        server.zipMode = true;
        // Without a zip, the download fails with a 404, which shows as an init failure.
        server.zip = null;
        MainActivity activity = start(PERMISSION_DENIED);
        waitFor(() -> text(activity, R.id.tips_tv).startsWith("HTTP 404"));
        assertNull(engine(activity));
        // With storage denied, the path is the internal files dir; it is set even though the
        // download failed.
        assertEquals(new File(activity.getFilesDir(), "preload").getPath(), PreloadUtil.preloadPath);
    }

    @Test
    public void noGlEs2ShowsToastAndNoEngineView() {
        glEs(0x10000);
        MainActivity activity = start(PERMISSION_GRANTED);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // The engine object exists, but no view was attached.
        assertNull(engine(activity).getRootFrameLayout());
    }

    @Test
    public void gameInitIsAnsweredWithGameUrl() {
        // The reply echoes callbackId '1' and carries the game URL.
        assertEquals(json("{'callbackId':'1','data':{'url':'" + base + "/game/index.html?lang=en'}}"),
                send(game(), "{'action':'init','callbackId':'1'}"));
    }

    @Test
    public void doJsReadyIsAnsweredWithVersions() {
        // Expected values include an empty userLanguage, since no language is cached.
        assertEquals(json("{'callbackId':'2','data':{'version':'1.0.0','versionCode':1,'appCode':1000000,"
                        + "'sysLanguage':'en','userLanguage':'','sdkVersion':'0.1.14'}}"),
                send(game(), "{'action':'doJsReady','callbackId':'2'}"));
    }

    @Test
    public void loginIsAnsweredWithUserAndPendingLoginRetriedOnNewIntent() {
        MainActivity activity = game();
        // Login is not answered at once; the SDK shows a dialog first.
        assertNull(send(activity, "{'action':'login','callbackId':'3'}"));
        click(AlertDialog.BUTTON_NEGATIVE);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // A new intent after a cancelled login shows a fresh login dialog within 200 ms.
        activity.onNewIntent(new Intent());
        idle(200);
        assertNotSame(cancelled, ShadowAlertDialog.getLatestAlertDialog());
        click(AlertDialog.BUTTON_POSITIVE);
        User user = OperateCenter.getInstance().user;
        // The reply carries the SDK user's uid and state under callbackId '3'.
        assertEquals(json("{'callbackId':'3','data':{'uid':'" + user.getUid() + "','state':'" + user.getState() + "'}}"),
                engine(activity).sent.get(0));
    }

    @Test
    public void payGoesToSdkRechargeUnpaid() {
        // Pay sends no reply; the SDK logs the type, data and loginid it received.
        assertNull(send(game(), "{'action':'pay','callbackId':'4','type':6,'data':'order-1','loginid':'u1'}"));
        assertTrue(logged("OperateCenter", "recharge 6 order-1 u1: unpaid"));
    }

    @Test
    public void roleLoginSetsSdkServer() {
        send(game(), "{'action':'roleLogin','id':7,'serverId':'s1','serverName':'Server 1','level':3,'name':'hero'}");
        // serverName, not serverId, is what reaches the SDK.
        assertTrue(logged("OperateCenter", "server Server 1"));
    }

    @Test
    public void showConversationOpensCustomerServicePage() {
        MainActivity activity = game();
        send(activity, "{'action':'showConversation','data':'a b'}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The data value is JSON-quoted and then form-encoded, so 'a b' becomes %22a+b%22 in the
        // loaded URL.
        assertEquals("https://service.example/customer/to/page?data=%22a+b%22", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void reloadGameDestroysSdkAndRestartsActivity() {
        MainActivity activity = game();
        OperateCenter sdk = OperateCenter.getInstance();
        send(activity, "{'action':'reloadGame'}");
        assertTrue(activity.isFinishing());
        // A new OperateCenter instance shows the old SDK was torn down.
        assertNotSame(sdk, OperateCenter.getInstance());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void jsErrorIsToasted() {
        send(game(), "{'action':'onJSError','error':'boom'}");
        assertEquals("boom", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeLoadingHidesLoadingView() {
        MainActivity activity = game();
        send(activity, "{'action':'closeLoading'}");
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        assertTrue(logged("MainActivity", "调用closeLoading"));
    }

    @Test
    public void loggedGameEventsReachTheirCallbacks() {
        MainActivity activity = game();
        // These actions carry no fields; each must log "调用" plus its name under the MainActivity
        // tag.
        for (String action : new String[]{"accountCreate", "loginSuc", "roleCreate", "roleLevelUp", "exitGame"}) {
            send(activity, "{'action':'" + action + "'}");
            assertTrue(action, logged("MainActivity", "调用" + action));
        }
        send(activity, "{'action':'loginFail','msg':'no'}");
        assertTrue(logged("MainActivity", "mainactivity 登录失败:no"));
    }

    @Test
    public void bridgeReportsBadMessagesAndPassesFieldsAsArguments() {
        MainActivity activity = start();
        List<String> calls = new ArrayList<>();
        JConnectN bridge = new JConnectN(activity, new MainView(activity));
        // A dynamic proxy records the name of each callback method called; its return value is
        // ignored for void methods.
        bridge.setJCNCallback((JConnectN.JConnectNCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{JConnectN.JConnectNCallback.class}, (proxy, method, args) ->
                        calls.add(method.getName())));
        EgretNativeAndroid engine = new EgretNativeAndroid(activity);
        bridge.setExternalInterface(engine);
        // Unparsable text, an empty object and an unknown action each go to onError; the valid
        // loginFail goes through.
        for (String message : new String[]{"not json", "{}", "{'action':'fly'}", "{'action':'loginFail','msg':'m'}"}) {
            engine.externalInterfaces.get(JConnectN.NATIVE_INTERFACE).callback(json(message));
        }
        // All four messages are queued and run in order by one idle.
        idle(0);
        assertEquals(Arrays.asList("onError", "onError", "onError", "loginFail"), calls);
    }

    @Test
    public void backTwiceWithin2sAsksSdkToQuit() {
        MainActivity activity = game();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the hint toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 2 s the next press counts as a first press again, so no dialog appears.
        idle(2000);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Made with no time passing since the last press, this second press opens the quit dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling leaves both the activity and the engine running.
        assertFalse(activity.isFinishing() || engine(activity).exited);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Allows every permission except exit, which throws so the test sees exit code 0 instead
        // of the JVM ending; it is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(AlertDialog.BUTTON_POSITIVE);
            fail();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Finishing and engine exit must already have happened before the exit call.
        assertTrue(activity.isFinishing() && engine(activity).exited);
    }

    @Test
    public void sdkLogoutRestartsApp() {
        MainActivity activity = game();
        // The SDK's logout listener is called directly, as the SDK would on logout.
        OperateCenter.getInstance().initListener.onUserAccountLogout(true);
        idle(0);
        assertTrue(activity.isFinishing());
        // The SDK reference is cleared before the restart.
        assertNull(ReflectionHelpers.getField(activity, "mOpeCenter"));
        assertEquals(MainActivity.class.getName(), started(activity));
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void sdkAccountSwitchRestartsGame() {
        MainActivity activity = game();
        EgretNativeAndroid old = engine(activity);
        // An account switch must replace the engine with a new one.
        OperateCenter.getInstance().initListener.onSwitchUserAccountFinished(false, new User("9", "s"));
        waitFor(() -> engine(activity) != old);
        assertTrue(old.exited);
        assertSame(engine(activity).getRootFrameLayout(), ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0));
        send(activity, "{'action':'login','callbackId':'5'}");
        click(AlertDialog.BUTTON_POSITIVE);
        // The new engine's sent list starts empty, so the login reply is its first entry.
        assertTrue(engine(activity).sent.get(0).startsWith(json("{'callbackId':'5'")));
    }

    @Test
    public void pauseAndResumeReachEngine() {
        MainActivity activity = game();
        activity.onPause();
        // Lifecycle calls must reach the engine's paused state.
        assertTrue(engine(activity).paused);
        activity.onResume();
        assertFalse(engine(activity).paused);
    }

    @Test
    public void focusHidesSystemBarsAgainWhenTheyComeBack() {
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        activity.onWindowFocusChanged(true);
        int hidden = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        // Clearing the flags simulates the system bars coming back; the listener must hide them
        // again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
    }

    @Test
    public void debugViewShowsVersionMemoryAndConsoleLog() {
        MainActivity activity = game();
        // Example match: "v1.0.0 40MB".
        assertTrue(text(activity, R.id.tv_memory).matches("v1\\.0\\.0 \\d+MB"));
        activity.findViewById(R.id.console_btn).performClick();
        String log = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The console must include the line logged under tag login at level 2 with the loaded
        // address.
        assertTrue(log, log.contains("I/login(2): 加载的地址：" + engine(activity).url));
    }

    @Test
    public void logoViewClearsNotch() {
        // Baseline margin from an activity started without a display cutout.
        int normal = ((ViewGroup.MarginLayoutParams) start().findViewById(R.id.loading_pb).getLayoutParams()).topMargin;
        // An 80 px top cutout makes the next activity take the notch path and push the logo down.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
        View logo = start().findViewById(R.id.loading_pb);
        assertTrue(((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).topMargin > normal);
    }
}
