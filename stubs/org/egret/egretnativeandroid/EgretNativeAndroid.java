/*
 * Stand-in for the HTML5 game engine (a renderer), not the engine: it renders nothing, keeps the url it loads,
 * and keeps the external interfaces the app registers and the messages it sends, so a run can play the game.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public interface ExternalInterface {
        void callback(String message);
    }

    public static class Config {
        public boolean useCutout;
        public boolean immersiveMode;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    public final Map<String, ExternalInterface> externalInterfaces = new HashMap<>();
    public final List<String> sent = new ArrayList<>();
    public String url;
    public boolean paused;
    public boolean exited;

    private final Context context;
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        return url != null;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }

    public void setExternalInterface(String name, ExternalInterface externalInterface) {
        externalInterfaces.put(name, externalInterface);
    }

    /**
     * Unlike the real engine, which passes the message to the JavaScript callback registered under
     * that name, this stub ignores the name and only appends the message to sent.
     */
    public void callExternalInterface(String name, String message) {
        sent.add(message);
    }
}
