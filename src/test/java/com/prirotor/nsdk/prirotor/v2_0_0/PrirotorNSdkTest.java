/*
 * Checks the NSdk facade against the channel's YhSDK under Robolectric. Each test starts from an
 * init with app id 100235, then drives init, login, pay or exit, and records each callback as a
 * "code value" string in one list so the order of results can be asserted. Callbacks are posted to
 * the main looper, so each step is followed by idle() before its result is read. The pay test also
 * needs a local PaySignServer on port 19094 to sign the order.
 */
package com.prirotor.nsdk.prirotor.v2_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.bean.NSAppInfo;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.exception.NSdkException;
import com.prirotor.nsdk.payserver.PaySignServer;
import com.prirotor.sdk.YhSDK;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrirotorNSdkTest {
    /**
     * NSdk is a process-wide singleton, so its state carries over between tests, while results
     * belongs to each test instance.
     */
    private final NSdk sdk = NSdk.getInstance();
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NSAppInfo info = new NSAppInfo();
        info.appId = "100235";
        info.appKey = "skqz-local-key";
        // Init results land in the list as "init <code>", so tests that check only their own steps
        // clear the list first.
        sdk.init(activity, info, (code, msg) -> results.add("init " + code));
        idle();
    }

    @Test
    public void initGives10AndChannelEndsWithGameAppId() {
        assertEquals("init 10", results.get(results.size() - 1));
        // The channel for this app id is expected to be "1000@1@100235", which ends with the app
        // id passed to init.
        assertEquals("1000@1@100235", sdk.getChannel());
        assertEquals("100235", sdk.getAppId());
    }

    @Test
    public void loginGivesTokenOrFailure() throws Exception {
        results.clear();
        // setNextLoginAnswer fixes what the next YhSDK login returns. Status 0 with "sess-1"
        // yields code 20 with that session as sid. Status 300 yields code 21 with an empty sid and
        // the given text as msg.
        YhSDK.getInstance().setNextLoginAnswer(0, "sess-1");
        sdk.login(activity, (code, r) -> results.add(code + " " + r.sid + " " + r.msg));
        idle();
        YhSDK.getInstance().setNextLoginAnswer(300, "SDK未初始化");
        sdk.login(activity, (code, r) -> results.add(code + " " + r.sid + " " + r.msg));
        idle();
        assertEquals(Arrays.asList("20 sess-1 登录成功", "21  SDK未初始化"), results);
    }

    @Test
    public void loginWhileInitRunsWaitsForInitAndRunsOnce() throws Exception {
        NSAppInfo info = new NSAppInfo();
        info.appId = "100235";
        info.appKey = "skqz-local-key";
        results.clear();
        // init is called again without idling, so the login below is requested while that init is
        // still pending. The expected list shows the login result only after the init results, and
        // only once.
        sdk.init(activity, info, (code, msg) -> results.add("init " + code));
        YhSDK.getInstance().setNextLoginAnswer(0, "sess-2");
        sdk.login(activity, (code, r) -> results.add(code + " " + r.sid));
        idle();
        assertEquals(Arrays.asList("init 10", "init 10", "init 10", "20 sess-2"), results);
    }

    @Test
    public void paySignsOrderAndGives35AfterSdkCall() throws Exception {
        PaySignServer server = null;
        // Port 19094 may still be held by another test's server, so binding is retried every 100
        // ms for up to 15 s before the BindException is rethrown.
        for (long end = System.currentTimeMillis() + 15000; server == null; Thread.sleep(100)) {
            try {
                server = PaySignServer.start(19094);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        try {
            NSPayInfo pay = new NSPayInfo();
            pay.uid = "u-1";
            pay.price = 600;
            pay.productName = "Gems";
            results.clear();
            sdk.pay(activity, pay, (code, msg) -> results.add(code + " " + YhSDK.getInstance().lastPayOrder));
            // Signing needs a real HTTP round trip, so the main looper is pumped every 20 ms until
            // a result arrives or 10 s pass.
            for (long end = System.currentTimeMillis() + 10000;
                    results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            assertEquals(1, results.size());
            assertEquals("u-1", new JSONObject(server.requests().get(0)).getString("userId"));
            // Code 35 comes with the order id handed to YhSDK, which takes the form NS<digits>-1.
            assertTrue(results.get(0).matches("35 NS\\d+-1"));
        } finally {
            // stop runs in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void exitDialogConfirmsOrCancels() throws Exception {
        results.clear();
        exitAndClick(AlertDialog.BUTTON_POSITIVE);
        exitAndClick(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("exit 50", "exit 51"), results);
        // A null exit callback is refused with NSdkException.
        assertThrows(NSdkException.class, () -> sdk.exit(activity, null));
    }

    /**
     * Shows the exit dialog, clicks one button and checks that the dialog closed; the positive
     * button gives 50 and the negative gives 51.
     */
    private void exitAndClick(int button) throws Exception {
        sdk.exit(activity, (code, v) -> results.add("exit " + code));
        // Fetches the dialog that exit has just shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Runs every task already due on the paused main looper, which is where the SDK posts its
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
