/*
 * Starts the init server before MainActivity so the app's request to its init_url setting gets an
 * answer. It then waits for one of two outcomes and prints what the screen shows. The server is
 * stopped last.
 */
package com.lorriria.hsjx;

import static com.lorriria.hsjx.MainActivityTest.*;

import android.content.pm.PackageManager;

import initserver.InitServer;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's runner, not a test: it does the phone's part, starts MainActivity and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        InitServer server = new InitServer(RuntimeEnvironment.getApplication().getString(R.string.init_url));
        // 0x20000 is the lowest value the engine stub's checkGlEsVersion accepts, so the GL check
        // passes.
        glEs(0x20000);
        MainActivity activity = MainActivityTest.start(PackageManager.PERMISSION_GRANTED);
        // The wait ends on the first outcome reached: an engine, or tips text containing "retry".
        // On the second, engine stays null below.
        waitFor(() -> engine(activity) != null || text(activity, R.id.tips_tv).contains("retry"));
        EgretNativeAndroid engine = engine(activity);
        System.out.println("loading: " + text(activity, R.id.tips_tv) + " " + text(activity, R.id.progress_tv));
        System.out.println("debug: " + text(activity, R.id.tv_memory));
        System.out.println("engine loaded: " + (engine == null ? "nothing" : engine.url));
        server.stop();
    }
}
