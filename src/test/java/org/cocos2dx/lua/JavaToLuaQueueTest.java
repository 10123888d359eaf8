/*
 * Checks that messages for Lua are held back until Lua is ready and the activity is resumed, then
 * delivered in arrival order. The network helper fakes a connectivity change through Robolectric's
 * ConnectivityManager shadow and a broadcast. ShadowYH03Cpp2LuaProtocol records what Lua would
 * receive as a protocol number and a payload.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.LuaBridgeTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class JavaToLuaQueueTest {
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        ShadowYH03Cpp2LuaProtocol.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityMessagesWaitForLuaAndResumeThenDrainInOrder() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Before Lua reports init, a connectivity change is queued rather than delivered.
        assertTrue(ShadowYH03Cpp2LuaProtocol.received().isEmpty());

        int intents = Matrix.intents.size();
        assertFalse(AppActivity.isLuaInitSuccess());
        // These two messages mark Lua as initialised without sending any intent to the channel
        // SDK, yet the queued message still waits.
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaConnectStatus, "");
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaSwitchPushNotificationOnOff, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppActivity.isLuaInitSuccess());
        assertEquals(intents, Matrix.intents.size());
        assertTrue(ShadowYH03Cpp2LuaProtocol.received().isEmpty());

        // While the activity is paused, a new change is queued too. The loading screen is expected
        // to stay until LuaSceneInitSuccess removes it.
        game.pause();
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(hasLoadingScreen());
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaSceneInitSuccess, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hasLoadingScreen());
        assertTrue(ShadowYH03Cpp2LuaProtocol.received().isEmpty());

        game.resume();
        // On resume the queue drains in arrival order: wifi as status 1, mobile as status 2, then
        // a protocol 2 message.
        await(() -> ShadowYH03Cpp2LuaProtocol.received().size() >= 3, 5000);
        assertEquals("[6 {\"InternetStatus\":1}, 6 {\"InternetStatus\":2}]",
                ShadowYH03Cpp2LuaProtocol.received().subList(0, 2).toString());
        assertEquals(2, ShadowYH03Cpp2LuaProtocol.received().get(2).protocol);

        // A negative type sets no active network; with the activity resumed and the queue drained,
        // it is delivered at once as status 0.
        network(-1);
        assertEquals("6 {\"InternetStatus\":0}", ShadowYH03Cpp2LuaProtocol.received().get(3).toString());
    }

    private boolean hasLoadingScreen() {
        // Only direct children of the GL surface's parent are scanned.
        ViewGroup frame = (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof DownloadLayout) {
                return true;
            }
        }
        return false;
    }

    private static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network info means no connection.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
