/*
 * Drives a set-up AppActivity under Robolectric and checks that requests sent from Lua through
 * YH03Lua2CppProtocol.c2javaUpdateInfo reach the channel SDK, the pay server, the window and
 * system services, and that answers come back to Lua. Each test starts from an emptied
 * ShadowYH03Cpp2LuaProtocol record and a fresh activity. Work posted to the main thread is run by
 * idling the main looper. Asynchronous results are polled with await. lua and lastFunctionCode
 * read back what Lua and the channel received.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prirotor.nsdk.NSdkSplashActivity;
import com.prirotor.nsdk.payserver.PaySignServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.tencent.tp.TP2Sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.YHVideoHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing first keeps messages from an earlier test out of the lua(...) lists, whose
        // sizes the login test compares exactly.
        ShadowYH03Cpp2LuaProtocol.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs what the activity posted to the main thread during setup, such as the loading
        // screen and receivers checked below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameStartInitsChannelAndBringsUpItsParts() {
        // setup() has taken the activity through onStart and onResume, so Matrix is expected to
        // have recorded both.
        assertTrue(Matrix.lifecycle.containsAll(Arrays.asList("onStart", "onResume")));
        assertTrue(YHVideoHelper.getInstance() != null && loadingScreen() != null);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof YH03JavaCrashHandler);
        boolean listening = false;
        // One registered ConnectivityListener is enough; the OR keeps the flag true once set.
        for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            listening |= w.broadcastReceiver instanceof ConnectivityListener;
        }
        assertTrue(listening);
        assertEquals("1.0_1", YH03DeviceInfo.clientVersionFull);
    }

    @Test
    public void loginSwitchAndLoadingScreenTapReachChannelAndLua() throws Exception {
        // The canned answer is tied to 257, the function code the login call is expected to send;
        // its access_token must reach Lua as sid while uid stays empty.
        Matrix.setNextAnswer(257, "{\"errno\":0,\"data\":{\"access_token\":\"tok1\"}}");
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaRequireSDKLogin, "");
        // Each step below adds exactly one protocol-1 message, so the sizes 1, 2 and 3 track
        // login, logout and the login started by tapping the loading screen.
        await(() -> lua(1).size() == 1, 5000);
        assertEquals(257, lastFunctionCode());
        JSONObject login = new JSONObject(lua(1).get(0));
        assertEquals("", login.getString("uid"));
        assertEquals("tok1", login.getString("sid"));
        assertEquals("1001@2@203001", login.getString("channel"));

        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaAccountLogout, "");
        await(() -> lua(1).size() == 2, 5000);
        // Logout is expected to reach the channel with function code 258.
        assertEquals(258, lastFunctionCode());

        DownloadLayout loading = loadingScreen();
        // Before it is tapped, the loading screen must show a determinate progress bar, a text
        // message and an image.
        assertTrue(!loading.getDownloadProgressBar().isIndeterminate() && loading.getProgressTextMessage() != null
                && loading.getImageView().getDrawable() != null);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is expected to start login again, seen as a third
        // protocol-1 message and code 257.
        loading.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> lua(1).size() == 3, 5000);
        assertEquals(257, lastFunctionCode());

        // An account switch raised from the channel side must reach Lua on protocol 4 with code
        // 60.
        Matrix.raiseAccountSwitch();
        await(() -> lua(4).size() == 1, 5000);
        assertEquals(60, new JSONObject(lua(4).get(0)).getInt("code"));
    }

    @Test
    public void payAsksThePayServerToSign() throws Exception {
        // The port must match the payserver port in the channel config the activity reads, or no
        // sign request arrives.
        PaySignServer server = PaySignServer.start(19094);
        try {
            YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaPaySDK,
                    "{\"productId\":\"gem60\",\"productName\":\"Gems\",\"price\":600,\"serverId\":7,\"uid\":\"u1\"}");
            // Signing goes over the network in the background, so this wait allows 10 s.
            await(() -> !server.requests().isEmpty(), 10000);
            JSONObject sign = new JSONObject(server.requests().get(0));
            // The Lua productId is expected under itemSubject in the sign request, with serverId
            // passed through unchanged.
            assertEquals("gem60", sign.getString("itemSubject"));
            assertEquals(7, sign.getInt("serverId"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void submitGameInfoReachesChannelStatistics() throws Exception {
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaSubmitGameInfo,
                "{\"zoneId\":\"1\",\"zoneName\":\"Z1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"5\",\"dataType\":\"2\"}");
        // Lets the posted statistics call run before the newest recorded event is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> event = Matrix.statEvents.get(Matrix.statEvents.size() - 1);
        // dataType 2 is expected to produce a createRole event carrying the role name.
        assertEquals("createRole", event.get("type"));
        assertEquals("Hero", event.get("rolename"));
    }

    @Test
    public void deviceCallsFromLua() throws Exception {
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaOpenUrl, "http://127.0.0.1/news");
        // The VIEW intent is read without idling, so opening the URL must happen synchronously
        // inside the call.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/news", view.getDataString());

        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaRequireVibrate, "");
        // The vibrate request carries no argument; the vibrator is expected to run for 500 ms.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaKeepScreenOn, "{\"keepScreenOn\":1}");
        assertTrue(keepScreenOn());
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaKeepScreenOn, "{\"keepScreenOn\":0}");
        assertTrue(!keepScreenOn());

        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaEnableSafeSDK, "");
        assertTrue(TP2Sdk.initialized);

        // Restart must relaunch the splash activity as a new, cleared task, finish this activity
        // and kill the process, which Robolectric only records.
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaRestartApp, "");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(NSdkSplashActivity.class.getName(), restart.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only the two task flags, so other flags on the intent don't affect the
        // check.
        assertEquals(cleared, restart.getFlags() & cleared);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Looks for a DownloadLayout among the siblings of the GL surface view in its parent; returns
     * null when none is attached.
     */
    private static DownloadLayout loadingScreen() {
        ViewGroup frame = (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof DownloadLayout) {
                return (DownloadLayout) frame.getChildAt(i);
            }
        }
        return null;
    }

    private boolean keepScreenOn() {
        // Idles first because the window flag change is posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Reads function_code from the newest intent the channel recorded, 0 if the extra is absent;
     * throws when no intent was recorded.
     */
    private static int lastFunctionCode() {
        return Matrix.intents.get(Matrix.intents.size() - 1).getIntExtra("function_code", 0);
    }

    /**
     * Returns the info strings sent to Lua under one protocol number, in arrival order.
     */
    static List<String> lua(int protocol) {
        List<String> infos = new ArrayList<String>();
        for (ShadowYH03Cpp2LuaProtocol.Message m : ShadowYH03Cpp2LuaProtocol.received()) {
            if (m.protocol == protocol) {
                infos.add(m.info);
            }
        }
        return infos;
    }

    /**
     * Polls done every 50 ms for up to maxMillis, idling the main looper each round so posted
     * callbacks can run. A timeout does not fail here; the caller's assertion reports it. The
     * final idle runs work posted after the condition first turned true. With maxMillis 5000 there
     * are at most 100 sleeps.
     */
    static void await(BooleanSupplier done, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
