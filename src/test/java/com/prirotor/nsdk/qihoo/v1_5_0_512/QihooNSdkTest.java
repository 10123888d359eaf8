/*
 * Checks the NSdk facade on the Qihoo channel against a test Matrix that records each Intent it
 * receives and answers each function_code with a queued JSON reply. setUp inits the SDK and clears
 * Matrix.intents, so intent indexes in each test count from that point. The login and pay helpers
 * queue the Matrix reply first, then call the SDK, collecting "code sid" or "code msg" strings in
 * results. Pay first signs the order through a PaySignServer on port 19094, then opens the pay
 * screen with function_code 1025. The stale-token tests trace how certain pay replies block later
 * pays.
 */
package com.prirotor.nsdk.qihoo.v1_5_0_512;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSRoleInfo;
import com.prirotor.nsdk.payserver.PaySignServer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.math.BigInteger;
import java.net.BindException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class QihooNSdkTest {
    private final NSdk sdk = NSdk.getInstance();
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    /**
     * Started on demand by startServer and stopped in tearDown, so only tests that pay hold the
     * port.
     */
    private PaySignServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NSAppInfo info = new NSAppInfo();
        info.appId = "100235";
        info.appKey = "skqz-local-key";
        sdk.init(activity, info, (code, msg) -> { });
        idle();
        Matrix.intents.clear();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void loginGivesTokenAsSidCancelAndFailure() throws Exception {
        // Reply mapping: errno 0 gives 20 with the access_token as sid, errno -1 gives 22, and any
        // other errno gives 21 whether or not user_login_res is present. In the last three cases
        // the sid is an empty string.
        login("{\"errno\":0,\"data\":{\"access_token\":\"tok-1\"}}");
        login("{\"errno\":-1}");
        login("{\"errno\":1,\"user_login_res\":{\"errmsg\":\"bad\"}}");
        login("{\"errno\":1}");
        assertEquals(Arrays.asList("20 tok-1", "22 ", "21 ", "21 "), results);
        // The login intent carries function_code 257, the same code the login helper queues its
        // reply under.
        assertEquals(257, Matrix.intents.get(0).getIntExtra("function_code", 0));
    }

    @Test
    public void logoutGoesToTheSdkLogout() throws Exception {
        sdk.logout(activity);
        idle();
        assertEquals(265, Matrix.intents.get(0).getIntExtra("function_code", 0));
    }

    @Test
    public void sdkSwitchEventGives60AndNewLogin() throws Exception {
        login("{\"errno\":0,\"data\":{\"access_token\":\"tok-1\"}}");
        // The listener is set after the first login. A switch reports 60 to it, then the new login
        // under function_code 258 feeds the first login callback, which is why "20 tok-2" appears
        // in results.
        sdk.setAccountSwitchListener((code, msg) -> results.add("switch " + code));
        Matrix.setNextAnswer(258, "{\"errno\":0,\"data\":{\"access_token\":\"tok-2\"}}");
        Matrix.raiseAccountSwitch();
        idle();
        assertEquals(Arrays.asList("20 tok-1", "switch 60", "20 tok-2"), results);
        assertEquals(258, Matrix.intents.get(1).getIntExtra("function_code", 0));
    }

    @Test
    public void paySignsOrderThenOpensPayScreen() throws Exception {
        login("{\"errno\":0,\"data\":{\"access_token\":\"tok-pay\"}}");
        startServer();
        sdk.pay(activity, payInfo(60), (code, msg) -> results.add("pay " + code));
        // Waits for two results, the login's and the pay's, pumping the looper every 20 ms because
        // signing needs a real HTTP round trip.
        for (long end = System.currentTimeMillis() + 10000;
                results.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals("pay 31", results.get(1));
        JSONObject signed = new JSONObject(server.requests().get(0));
        // The server must receive as sign the lowercase hex MD5 of the pipe-joined fields. These
        // start with app id, uid, role id and server id, and end with price and app key.
        assertEquals(md5("100235|u-1|r-1|3|1001@2@203001|4|60|skqz-local-key"), signed.getString("sign"));
        Bundle pay = Matrix.intents.get(1).getExtras();
        assertEquals(1025, pay.getInt("function_code"));
        // Price 60 with ratio 10 is expected to reach the pay screen as amount "100" and rate
        // "10". The 600 pay in the stale-token test passes through as "600".
        assertEquals("100", pay.getString("amount"));
        assertEquals("10", pay.getString("rate"));
        assertEquals("tok-pay", pay.getString("access_token"));
        // The notify address points back at the local sign server.
        assertEquals("http://127.0.0.1:19094/notify/qihoo", pay.getString("notify_uri"));
        assertTrue(pay.getString("app_order_id").matches("NS\\d+-1"));
    }

    @Test
    public void staleTokenRefusesPayUntilErrorMinus2() throws Exception {
        startServer();
        // Running AsyncTasks inline leaves only the main-looper steps queued, so answerNextPay can
        // release the three signed pays one at a time.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pay(60);
        pay(60);
        pay(60);
        // The three pays above wait on the looper. The first runs with reply 4009911 and the
        // second with 4010201; each opens a pay screen and gives 31. The fourth pay is then
        // refused at once with the AccessToken message and opens no screen.
        answerNextPay("{\"error_code\":4009911}");
        answerNextPay("{\"error_code\":4010201}");
        pay(60);
        // The third queued pay runs with error -2 and gives 33 with the code and text. The intent
        // count of 3 shows that the refused pay never opened a screen, and the next pay, at price
        // 600, opens a fourth.
        answerNextPay("{\"error_code\":-2,\"error_msg\":\"busy\"}");
        idle();
        assertEquals(3, Matrix.intents.size());
        pay(600);
        idle();
        assertEquals(4, Matrix.intents.size());
        assertEquals("600", Matrix.intents.get(3).getStringExtra("amount"));
        assertEquals(Arrays.asList("31 QT已失效，请重新登录", "31 AccessToken已失效，请重新登录",
                "31 AccessToken已失效，请重新登录", "33 状态码:-2状态描述:busy", "31 支付失败"), results);
    }

    @Test
    public void staleTokenRefusesPayUntilTheNextLogin() throws Exception {
        startServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pay(60);
        answerNextPay("{\"error_code\":4010201}");
        // Refused at once after 4010201 without a pay screen, so the login intent lands at index 1
        // and the next pay at index 2.
        pay(60);
        idle();
        // A fresh login lifts the refusal, so the next pay reaches function_code 1025 again; with
        // no queued reply it ends with 31.
        login("{\"errno\":0,\"data\":{\"access_token\":\"tok-2\"}}");
        pay(60);
        idle();
        assertEquals(Arrays.asList("31 AccessToken已失效，请重新登录", "31 AccessToken已失效，请重新登录",
                "20 tok-2", "31 支付失败"), results);
        assertEquals(1025, Matrix.intents.get(2).getIntExtra("function_code", 0));
    }

    /** Runs the next queued signed-order answer, so its pay screen gets this answer. */
    private static void answerNextPay(String answer) {
        Matrix.setNextAnswer(1025, answer);
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void exitFinishesUnlessPlayerStays() throws Exception {
        // The reply which 0 keeps the activity open; the second exit has no queued reply and
        // finishes it.
        Matrix.setNextAnswer(2050, "{\"which\":0}");
        sdk.exit(activity, (code, msg) -> { });
        idle();
        assertFalse(activity.isFinishing());
        sdk.exit(activity, (code, msg) -> { });
        idle();
        assertTrue(activity.isFinishing());
        // Index 1 holds the second exit's intent; index 0 holds the first's.
        assertEquals(2050, Matrix.intents.get(1).getIntExtra("function_code", 0));
    }

    @Test
    public void submitGameInfoMapsDataTypeAndSkipsEmptyRole() {
        // dataType "1" to "4" map in order to enterServer, createRole, levelUp and exitServer. The
        // three calls after the loop each have one empty or null role field and add no event, so
        // exactly four events are recorded.
        for (String type : new String[] {"1", "2", "3", "4"}) {
            sdk.submitGameInfo(activity, role(type, "Zone", "Hero", "12"));
        }
        sdk.submitGameInfo(activity, role("1", "", "Hero", "12"));
        sdk.submitGameInfo(activity, role("1", "Zone", null, "12"));
        sdk.submitGameInfo(activity, role("1", "Zone", "Hero", ""));
        List<Object> types = new ArrayList<>();
        Matrix.statEvents.forEach(e -> types.add(e.get("type")));
        assertEquals(Arrays.asList("enterServer", "createRole", "levelUp", "exitServer"), types);
        assertEquals("Hero", Matrix.statEvents.get(0).get("rolename"));
        assertEquals("12", Matrix.statEvents.get(0).get("rolelevel"));
    }

    private void login(String answer) throws Exception {
        Matrix.setNextAnswer(257, answer);
        sdk.login(activity, (code, r) -> results.add(code + " " + r.sid));
        idle();
    }

    private void pay(int price) throws Exception {
        sdk.pay(activity, payInfo(price), (code, msg) -> results.add(code + " " + msg));
    }

    private void startServer() throws Exception {
        // Retries binding every 100 ms for up to 15 s, since another test's server may still hold
        // port 19094. The sleep also runs once after a successful start.
        for (long end = System.currentTimeMillis() + 15000; server == null; Thread.sleep(100)) {
            try {
                server = PaySignServer.start(19094);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /**
     * Every pay uses the same uid, role and server, so orders differ only by price.
     */
    private static NSPayInfo payInfo(int price) {
        NSPayInfo info = new NSPayInfo();
        info.uid = "u-1";
        info.roleId = "r-1";
        info.serverId = 3;
        info.price = price;
        info.ratio = 10;
        info.productId = "gem";
        info.productName = "Gems";
        return info;
    }

    private static NSRoleInfo role(String type, String zone, String name, String level) {
        NSRoleInfo info = new NSRoleInfo();
        info.dataType = type;
        info.zoneName = zone;
        info.roleName = name;
        info.roleLevel = level;
        return info;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(String s) throws Exception {
        // BigInteger with signum 1 reads the digest as positive, and %032x keeps leading zero
        // digits, so the result is always 32 hex characters.
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
