/*
 * Checks when device information is pushed to Lua and how an operator code is turned into a
 * carrier name. deviceInfoToLua waits about a second with the main looper idled, then collects
 * every UpdateDeviceInfo message that ShadowYH03Cpp2LuaProtocol recorded.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YH03DeviceInfoTest {

    private static List<String> deviceInfoToLua() throws Exception {
        List<String> out = new ArrayList<>();
        // 20 rounds of 50 ms give posted work about 1 s; there is no early exit, so the absence of
        // a message is also given time to show.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowYH03Cpp2LuaProtocol.Message m : ShadowYH03Cpp2LuaProtocol.received()) {
            if (m.protocol == YH03Cpp2LuaProtocol.UpdateDeviceInfo) {
                out.add(m.info);
            }
        }
        return out;
    }

    @Test
    public void deviceInfoGoesToLuaOnceAfterInitWhenLuaIsReady() throws Exception {
        ShadowYH03Cpp2LuaProtocol.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Setup alone must send nothing; only LuaSceneInitSuccess triggers the device info, and
        // exactly once.
        assertEquals(0, deviceInfoToLua().size());
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaSceneInitSuccess, "");
        List<String> sent = deviceInfoToLua();
        assertEquals(1, sent.size());
        JSONObject j = new JSONObject(sent.get(0));
        assertFalse(YH03DeviceInfo.clientVersionFull.isEmpty());
        // Besides the three values, the JSON must hold exactly 10 keys.
        assertEquals(Arrays.asList(YH03DeviceInfo.clientVersionFull, YH03DeviceInfo.osVersion, YH03DeviceInfo.CPUCores, 10),
                Arrays.asList(j.get("clientVersionFull"), j.get("clientSysVersion"), j.get("CPUCores"), j.length()));
    }

    @Test
    public void serviceProviderNameMapsOperators() {
        // Matched codes give a carrier name; others are expected back as their first five digits
        // (310260123 gives 31026), and shorter strings unchanged (4601).
        String[][] cases = {{"460001234567890", "cmcc"}, {"46007", "cmcc"}, {"460019", "cucc"}, {"46009", "cucc"},
                {"46003", "ctcc"}, {"460119", "ctcc"}, {"310260123", "31026"}, {"4601", "4601"}};
        for (String[] c : cases) {
            YH03DeviceInfo.serviceProviderName = c[0];
            assertEquals(c[0], c[1], YH03DeviceInfo.getServiceProviderName());
        }
        YH03DeviceInfo.serviceProviderName = null;
        // A null operator code must give null, not throw.
        assertNull(YH03DeviceInfo.getServiceProviderName());
    }
}
