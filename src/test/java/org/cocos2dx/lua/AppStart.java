package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.NSdkSplashActivity;
import com.prirotor.nsdk.payserver.PaySignServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (mvn -B test -Pstart): the app under Robolectric, its host here. It launches the
 * splash from the manifest, lets its fade end so the game activity opens and NSdk inits with the
 * channel, then plays the engine's part: the Lua side's first messages, and what Lua receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        PaySignServer payServer = PaySignServer.start(19094);
        try {
            NSdkSplashActivity splash = Robolectric.buildActivity(NSdkSplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash opened " + next + ", finishing: " + splash.isFinishing());

            ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
            idle(1000);
            System.out.println("channel " + NSdk.getInstance().getChannel());

            YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaSceneInitSuccess, "");
            idle(1000);
            YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaRequireSDKLogin, "");
            idle(1000);
            for (ShadowYH03Cpp2LuaProtocol.Message m : ShadowYH03Cpp2LuaProtocol.received()) {
                System.out.println("Lua received: " + m);
            }
            game.pause().stop().destroy();
        } finally {
            payServer.stop();
        }
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
