/*
 * Tests login and switch guarding, pay failures and the VIP query against a fresh initialised SDK.
 * initSdk runs init with a key and lets 1000 ms pass on the main looper, then notes how many
 * Matrix intents already exist. functionCodes reads only the intents added after that count.
 */
package com.prirotor.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.exception.NSdkException;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NSdkTest {
    /**
     * NSdk is a shared singleton, so state from earlier tests can carry over. The firstIntent
     * offset keeps earlier Matrix intents out of the counts.
     */
    private final NSdk sdk = NSdk.getInstance();
    private final List<String> results = new ArrayList<String>();
    private final NSdkListener<String> rec = (code, msg) -> results.add(code + " " + msg);
    private Activity act;
    /**
     * Matrix.intents keeps growing across calls, so this is the index where this test's intents
     * begin.
     */
    private int firstIntent;

    @Before
    public void initSdk() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        NSAppInfo info = new NSAppInfo();
        info.appId = "100235";
        info.appKey = "skqz-local-key";
        sdk.init(act, info, (code, msg) -> { });
        idleFor(1000);
        firstIntent = Matrix.intents.size();
    }

    @Test
    public void loginAndSwitchAreIgnoredWhileOneIsOpen() throws Exception {
        NSdkListener<NSLoginResult> login = (code, r) -> results.add("login " + code);
        // The second login and the switch are made while the first login is still open, and only
        // one result comes back.
        sdk.login(act, login);
        sdk.login(act, login);
        sdk.accountSwitch(act);
        idleFor(0);
        assertEquals(Arrays.asList("login 20"), results);
        sdk.login(act, login);
        sdk.onResume(act);
        sdk.login(act, login);
        idleFor(1000);

        // This sets the answer for the next intent with function code 257.
        Matrix.setNextAnswer(257, "{\"errno\":1}");
        sdk.login(act, login);
        // The 900 ms and 100 ms steps place the second call just before and the third call just
        // after 1000 ms have passed since the first.
        idleFor(900);
        sdk.login(act, login);
        idleFor(100);
        sdk.login(act, login);
        idleFor(1000);

        Matrix.setNextAnswer(258, "{\"errno\":-1}");
        sdk.accountSwitch(act);
        idleFor(900);
        sdk.accountSwitch(act);
        idleFor(100);
        sdk.accountSwitch(act);
        // Seven logins produce six 257 intents and four switches produce two 258 intents, so the
        // calls made while one was open were dropped.
        assertEquals(Arrays.asList(257, 257, 257, 257, 257, 257, 258, 258), functionCodes());
    }

    @Test
    public void payRefusedOrUnreachableGives31() throws Exception {
        // The local server takes one answer from the front of this list per request. The third pay
        // happens after the server has stopped.
        List<String> answers = new ArrayList<String>(Arrays.asList(
                "{\"status\":2,\"msg\":\"库存不足\",\"extend\":\"\"}", "{\"status\":1,\"msg\":\"\",\"extend\":\"\"}"));
        List<String> paths = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 19094), 0);
        server.createContext("/", ex -> {
            paths.add(ex.getRequestURI().getPath());
            byte[] body = answers.remove(0).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            pay();
            pay();
        } finally {
            server.stop(0);
        }
        pay();
        assertEquals(Arrays.asList("/sign", "/sign"), paths);
        // A refusal passes the server's msg through with code 31. An answer with an empty msg
        // gives the SDK's own order-failure message.
        assertEquals(Arrays.asList("31 库存不足", "31 创建订单失败"), results.subList(0, 2));
        // An unreachable server also gives 31, but the message depends on the network error, so
        // only the prefix is checked.
        assertTrue(results.get(2).startsWith("31 "));
        // A failed sign request means pay never reaches the channel, so no Matrix intent is added.
        assertEquals(0, functionCodes().size());
    }

    @Test
    public void vipInfoGoesToTheChannelsExtComponent() throws Exception {
        NSdkExt ext = NSdkExt.getInstance();
        // A null listener throws NSdkException.
        assertThrows(NSdkException.class, () -> ext.getVipInfo(act, "u1", null));
        ext.getVipInfo(act, "u1", rec);
        idleFor(0);
        // With a listener, nothing has called back by the time the main looper is idle.
        assertEquals(0, results.size());
    }

    private void pay() throws Exception {
        NSPayInfo info = new NSPayInfo();
        info.uid = "u1";
        info.roleId = "r1";
        info.serverId = 3;
        int before = results.size();
        sdk.pay(act, info, rec);
        // Polls until one new result arrives, for up to 200 × 50 ms. The sleep lets the network
        // thread finish, and idleFor runs what that thread posted to the main looper.
        for (int i = 0; i < 200 && results.size() == before; i++) {
            Thread.sleep(50);
            idleFor(0);
        }
    }

    private List<Integer> functionCodes() {
        List<Integer> codes = new ArrayList<Integer>();
        for (Intent i : Matrix.intents.subList(firstIntent, Matrix.intents.size())) {
            codes.add(i.getIntExtra("function_code", 0));
        }
        return codes;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
