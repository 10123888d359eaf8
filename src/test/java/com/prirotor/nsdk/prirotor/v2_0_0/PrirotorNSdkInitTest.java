/*
 * Tests that init reports code 11 when the app key is missing, and that a second init with the key
 * set on the same NSAppInfo then succeeds with code 10.
 */
package com.prirotor.nsdk.prirotor.v2_0_0;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.bean.NSAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrirotorNSdkInitTest {

    @Test
    public void initRefusedWithoutKeyGives11ThenSucceedsWithKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both init calls write to this one list, so the final assertion also shows that the first
        // result is not repeated.
        List<String> results = new ArrayList<>();
        NSAppInfo info = new NSAppInfo();
        info.appId = "100235";
        NSdk.getInstance().init(activity, info, (code, msg) -> results.add(code + " " + msg));
        // The init callback is posted to the main looper, so it arrives only when the looper is
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("11 appId或appKey为空"), results);

        info.appKey = "skqz-local-key";
        NSdk.getInstance().init(activity, info, (code, msg) -> results.add(code + " " + msg));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("11 appId或appKey为空", "10 初始化成功"), results);
    }
}
