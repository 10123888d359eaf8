/*
 * Tests that NSdk rejects init arguments that are null and calls back nothing before init
 * completes. The test then checks the order in which calls reach the channel once init has
 * finished. Channel info is checked before and after, so none of these calls change it.
 */
package com.prirotor.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.exception.NSdkException;
import com.prirotor.nsdk.payserver.PaySignServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NSdkInitTest {
    /**
     * Every listener adds a line here, so a single list shows both the order and the number of
     * callbacks.
     */
    private final List<String> results = new ArrayList<String>();

    @Test
    public void initAnswersTenOnlyOnceTheChannelDoesAndOnlyThenCallsAct() throws Exception {
        NSdk sdk = NSdk.getInstance();
        assertChannelInfo(sdk);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        NSAppInfo info = new NSAppInfo();
        NSdkListener<String> rec = (code, msg) -> results.add(code + " " + msg);
        NSdkListener<NSLoginResult> login = (code, r) -> results.add("login " + code);
        // Each of the three null arguments throws NSdkException.
        assertThrows(NSdkException.class, () -> sdk.init(null, info, rec));
        assertThrows(NSdkException.class, () -> sdk.init(act, null, rec));
        assertThrows(NSdkException.class, () -> sdk.init(act, info, null));
        // Calling exit before init adds nothing, because no "exit" line appears in any expected
        // list.
        sdk.exit(act, (code, v) -> results.add("exit " + code));

        // The SDK's pay request in this test setup reaches this local server, which the last
        // assertion counts.
        PaySignServer server = PaySignServer.start(19094);
        try {
            sdk.init(act, info, rec);
            sdk.login(act, login);
            sdk.accountSwitch(act);
            sdk.pay(act, new NSPayInfo(), rec);
            lifecycle(sdk, act);
            // Before the main looper runs, init has called back nothing and nothing has reached
            // Matrix.
            assertEquals(0, Matrix.intents.size() + Matrix.lifecycle.size() + results.size());

            shadowOf(Looper.getMainLooper()).idle();
            // After idle only the init success (code 10) has arrived. The login and pay calls made
            // before it never call back.
            assertEquals(Arrays.asList("10 初始化成功"), results);
            sdk.login(act, login);
            sdk.pay(act, new NSPayInfo(), rec);
            lifecycle(sdk, act);
            // onBackPressed and onConfigurationChanged do not appear in the recorded list, and
            // onDestroy is recorded as "destroy".
            assertEquals(Arrays.asList("onActivityResult", "onStart", "onPause", "onResume", "onStop",
                    "destroy", "onRestart", "onNewIntent"), Matrix.lifecycle);
            // The pay answer comes back on a network thread, so the test polls for up to 200 × 50
            // ms = 10 s until three results exist.
            for (int i = 0; i < 200 && results.size() < 3; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Login answers with code 20 and pay with code 31, and one request reached the server.
            assertEquals(Arrays.asList("10 初始化成功", "login 20", "31 支付失败"), results);
            assertEquals(1, server.requests().size());
        } finally {
            server.stop();
        }
        assertChannelInfo(sdk);
    }

    private static void lifecycle(NSdk sdk, Activity act) {
        sdk.onActivityResult(act, 1, 0, null);
        sdk.onBackPressed(act);
        sdk.onStart(act);
        sdk.onPause(act);
        sdk.onResume(act);
        sdk.onStop(act);
        sdk.onDestroy(act);
        sdk.onRestart(act);
        sdk.onNewIntent(act, new Intent());
        sdk.onConfigurationChanged(act, new Configuration());
    }

    private static void assertChannelInfo(NSdk sdk) {
        assertEquals("1001@2", NSdk.getChannelInfo(RuntimeEnvironment.getApplication()));
        assertEquals("1001", sdk.getChannelId());
        assertEquals("2", sdk.getSubChannelId());
        assertEquals("203001", sdk.getAppId());
        assertEquals("1001@2@203001", sdk.getChannel());
        assertEquals("1.5.0.512", sdk.getSdkVersion());
    }
}
