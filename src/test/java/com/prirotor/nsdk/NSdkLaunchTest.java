/*
 * Tests the launch path: the test application is NSdkApplication with channel and version
 * configured, and the splash activity requests sensor landscape. The test then moves the main
 * looper forward until the splash starts the next activity. It checks that the next activity is
 * AppActivity, that at least 2 s have passed, and that the splash is finishing.
 */
package com.prirotor.nsdk;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NSdkLaunchTest {

    @Test
    public void splashTakesLandscapeFromConfigAndOpensGameActivityAfterTwoSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NSdkApplication);
        assertEquals("1001", NSdk.getInstance().getChannelId());
        assertEquals("1.5.0.512", NSdk.getInstance().getSdkVersion());

        long start = SystemClock.uptimeMillis();
        NSdkSplashActivity splash = Robolectric.buildActivity(NSdkSplashActivity.class).setup().get();
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, splash.getRequestedOrientation());
        ShadowActivity shadow = shadowOf(splash);
        // The main looper moves forward 100 ms per step, up to 30 steps (3 s), and stops as soon
        // as an activity has been started.
        for (int i = 0; i < 30 && shadow.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Robolectric's clock moves only through idleFor, so this measures the time the loop
        // simulated.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertEquals(AppActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
