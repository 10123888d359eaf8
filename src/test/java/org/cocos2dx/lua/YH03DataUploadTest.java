/*
 * Sends data records and user info through YH03Lua2CppProtocol and checks what YH03DataUpload
 * posts to a RecordingServer. Each upload body is a JSON array of one record. The record's body
 * field holds pipe-separated values, and its headers carry project data. The server runs once for
 * the class, and requests from all tests collect in it, so lookups filter by path and field
 * values. Before each test, the primary, backup and error-report URLs point at its paths and an
 * AppActivity is set up.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirotor.game.skqz.R;
import com.tencent.tp.TP2Sdk;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.androidpn.client.ServiceManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YH03DataUploadTest {
    private static RecordingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RecordingServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // URLs are set before setup so uploads started by the activity also reach this server.
        LuaErrorReporter.uploadUrlString = server.url("/report");
        YH03DataUpload.serverUrl = server.url("/data");
        YH03DataUpload.serverUrl_backUp = server.url("/backup");
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static JSONObject record(RecordingServer.Request r) {
        try {
            // Any body that is not a one-element JSON array fails via AssertionError, which also
            // works inside the await predicate.
            JSONArray a = new JSONArray(new String(r.body, StandardCharsets.UTF_8));
            assertEquals(1, a.length());
            return a.getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String[] fields(RecordingServer.Request r) {
        // Limit -1 keeps trailing empty fields, so field counts such as 28 or 30 and last-index
        // reads stay exact.
        return record(r).optString("body").split("\\|", -1);
    }

    private static List<String[]> records(String path, Predicate<String[]> p, int n, long ms) throws Exception {
        List<String[]> out = new ArrayList<>();
        for (RecordingServer.Request r : server.await(r -> r.path.equals(path) && p.test(fields(r)), n, ms)) {
            out.add(fields(r));
        }
        return out;
    }

    private static String[] event(String name) throws Exception {
        // Field 4 holds the event name; exactly one match within 5 s is required.
        List<String[]> found = records("/data", f -> f[4].equals(name), 1, 5000);
        assertEquals(name, 1, found.size());
        return found.get(0);
    }

    /**
     * Returns the fields at the given indexes, in the order listed.
     */
    private static List<String> at(String[] f, int... index) {
        List<String> out = new ArrayList<>();
        for (int i : index) {
            out.add(f[i]);
        }
        return out;
    }

    @Test
    public void luaRecordsReachServerWithValuesInPlace() throws Exception {
        String sid = String.valueOf(YH03DeviceInfo.serverId);
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaGuideRecord,
                "{\"roleId\":\"r9\",\"roleLv\":\"12\",\"groupGuideId\":\"g3\",\"subGuideId\":\"s4\"}");
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaClickRecord,
                "{\"roleId\":\"r9\",\"pageId\":\"p5\",\"optCode\":\"o6\"}");
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaRecharge,
                "{\"roleId\":\"r9\",\"roleClassLv\":\"3\",\"diamond\":\"60\",\"rmb\":\"6\",\"optCode\":\"o7\"}");
        // The guide record is expected as event 240, the click record as 269 and the recharge as
        // pay.
        String[] g = event("240"), c = event("269"), p = event("pay");
        // Field 3 must equal field 0 of the same record; the rest place server id, role id, client
        // version, level and the guide ids at fixed indexes.
        assertEquals(Arrays.asList(g[0], "dynamic_4", sid, "r9", "", YH03DeviceInfo.clientVersionFull, "", "12", "g3", "s4", "1", ""),
                at(g, 3, 1, 2, 8, 13, 14, 15, 16, 22, 23, 26, 27));
        assertEquals(28, g.length);
        assertEquals(Arrays.asList("dynamic_4", "r9", "", "p5", "", "o6", "1"), at(c, 1, 8, 18, 22, 23, 24, 26));
        assertEquals(28, c.length);
        // The pay record has two more fields (30) than the guide and click records.
        assertEquals(Arrays.asList("core_pay", "r9", "", "3", "60", "6", "o7", "1"), at(p, 1, 8, 16, 19, 20, 21, 25, 27));
        assertEquals(30, p.length);
        // Waiting 0 ms returns the /data requests already recorded; the first one's headers must
        // name the project and carry versions.
        JSONObject headers = record(server.await(r -> r.path.equals("/data"), 1, 0).get(0)).getJSONObject("headers");
        assertEquals("YH03", headers.getString("project"));
        assertTrue(headers.has("versions"));
    }

    @Test
    public void modelOpenGoesOnceAfterUrlAndGlAreReady() throws Exception {
        // With GL not ready, setting the URL alone must send no model_open within 500 ms.
        YH03DataUpload.initOpenGLSuccess(false);
        YH03DataUpload.setYH03DataUploadUrl(server.url("/data"));
        assertEquals(0, records("/data", f -> f[4].equals("model_open"), 1, 500).size());
        // A fresh activity setup is expected to complete the conditions and send model_open.
        Robolectric.buildActivity(AppActivity.class).setup();
        String[] open = event("model_open");
        assertEquals(Arrays.asList("user_info", "1.5.0.512", "100235", "android"), at(open, 1, 20, 21, 23));
        List<String> ips = new ArrayList<>();
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (!address.isLoopbackAddress()) {
                    ips.add(address.getHostAddress());
                }
            }
        }
        // Field 17 must be one of this host's non-loopback addresses, or empty when there are
        // none; the value is the failure message.
        assertTrue(open[17], ips.isEmpty() ? open[17].isEmpty() : ips.contains(open[17]));
        YH03DataUpload.setYH03DataUploadUrl(server.url("/data"));
        YH03DataUpload.initOpenGLSuccess(true);
        // Repeating both triggers must not produce a second model_open.
        assertEquals(1, records("/data", f -> f[4].equals("model_open"), 2, 500).size());
    }

    @Test
    public void regPatchAndExceptionRecords() throws Exception {
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.SendRegMessage, "");
        // Result 1 is expected as patch_finish and 3 as patch_exception with reason 3; 2048 bytes
        // show as 2.00 and 1500 ms as 1.50.
        YH03DataUpload.patchDownloadWithResult(1, "1.0.1", 2048, 1500);
        YH03DataUpload.patchDownloadWithResult(3, "1.0.1", 2048, 1500);
        YH03DataUpload.client_exception(false, "weak-ex");
        String[] reg = event("model_reg");
        // reg.length - 1 reads the last field, which must be empty.
        assertEquals(Arrays.asList("user_info", "1.5.0.512", "100235", "android", ""), at(reg, 1, 20, 21, 23, reg.length - 1));
        List<String> patches = new ArrayList<>();
        for (String[] f : records("/data", f -> f[4].equals("patch"), 2, 5000)) {
            // Field 23 and the last field are joined so both patch kinds can be matched as strings
            // in any order.
            patches.add(f[23] + " " + f[f.length - 1]);
        }
        assertTrue(patches.toString(), patches.containsAll(Arrays.asList(
                "patch_finish last_client_version:1.0.1#time_download:1.50#size_patch:2.00",
                "patch_exception reason:3#last_client_version:1.0.1#size_patch:2.00")));
        String[] ex = event("exception");
        assertEquals(Arrays.asList("core_client", "weak-ex", "100235", "exception_weak", ""), at(ex, 1, 3, 20, 23, 26));
    }

    @Test
    public void failingPrimaryIsTriedFourTimesThenBackupOnce() throws Exception {
        // /fail answers 500, so every primary try fails and the upload must fall back to the
        // backup URL.
        YH03DataUpload.serverUrl = server.url("/fail");
        YH03DataUpload.client_exception(false, "retry-ex");
        // 25 s covers four tries at least 4.5 s apart, over 13.5 s, before the backup is used.
        assertEquals(1, records("/backup", f -> f[3].equals("retry-ex"), 1, 25000).size());
        // Asking for 5 within 500 ms confirms that no fifth primary try follows.
        List<RecordingServer.Request> tries = server.await(r -> r.path.equals("/fail"), 5, 500);
        assertEquals(4, tries.size());
        for (int i = 1; i < 4; i++) {
            assertTrue(tries.get(i).time - tries.get(i - 1).time >= 4500);
        }
        // The backup must receive the record only once.
        assertEquals(1, records("/backup", f -> f[3].equals("retry-ex"), 2, 500).size());
    }

    @Test
    public void userInfoIsStoredThenSafeLoginAndPushStart() {
        // Resetting makes a null below mean the call did not log in or start push.
        TP2Sdk.lastLogin = null;
        ServiceManager.lastStarted = null;
        // Without uploadToSafeSDK and with enablePush 0, only the user fields are stored.
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.UpdateUserInfo, "{\"serverId\":7,\"accountId\":\"acc\","
                + "\"roleId\":\"r1\",\"accountCreateTime\":\"t0\",\"loginChannel\":\"lc\",\"registerChannel\":\"rc\",\"enablePush\":0}");
        assertEquals(Arrays.asList("7", "acc", "r1", "t0", "lc", "rc"), Arrays.asList(String.valueOf(YH03DeviceInfo.serverId),
                YH03DeviceInfo.userAccount, YH03DeviceInfo.roleId, YH03DeviceInfo.accountCreateTime,
                YH03DeviceInfo.loginChannel, YH03DeviceInfo.registerChannel));
        assertNull(TP2Sdk.lastLogin);
        assertNull(ServiceManager.lastStarted);
        // This call carries no ids, so the login string must use serverId, account and role stored
        // by the first call.
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.UpdateUserInfo,
                "{\"uploadToSafeSDK\":1,\"enablePush\":1,\"apiKey\":\"k\",\"xmppHost\":\"127.0.0.1\",\"xmppPort\":5222}");
        assertEquals("99|7|acc|r1", TP2Sdk.lastLogin);
        ServiceManager push = ServiceManager.lastStarted;
        assertEquals(Arrays.asList("k", "127.0.0.1", 5222, R.drawable.notification),
                Arrays.asList(push.apiKey, push.xmppHost, push.xmppPort, push.notificationIcon));
    }
}
