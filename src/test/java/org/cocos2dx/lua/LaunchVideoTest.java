/*
 * Checks the launch video shown over the game. It follows the activity's pause and resume, removes
 * itself on completion and logs its finish only once, however many end events follow. It can be
 * cancelled by a release in its top-right corner or by a second back press. Log lines are read
 * from Robolectric's ShadowLog under the AppActivity tag.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class LaunchVideoTest {
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() {
        ShadowYH03Cpp2LuaProtocol.clear();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playerFollowsActivityAndReportsFinishOnce() {
        // The launch video is searched for anywhere under the GL surface's parent.
        LaunchVideoView video = findVideo((ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent());
        ShadowVideoView shadow = shadowOf(video);
        game.pause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        game.resume();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Completion removes the view and stops it. The error, the corner tap and the pause/resume
        // that follow must not log a second finish.
        shadow.getOnCompletionListener().onCompletion(null);
        assertNull(findVideo((ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent()));
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        shadow.getOnErrorListener().onError(null, 1, 0);
        video.layout(0, 0, 1280, 720);
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1200, 20));
        game.pause().resume();
        int finished = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            finished += "launch video finished".equals(item.msg) ? 1 : 0;
        }
        assertEquals(1, finished);
    }

    @Test
    public void topRightTapOnReleaseOrBackTwiceCancels() {
        int[] cancels = {0};
        // Built directly with a counter callback, so cancels can be counted apart from the
        // activity's own handling.
        LaunchVideoView video = new LaunchVideoView(game.get(), () -> cancels[0]++);
        video.layout(0, 0, 1280, 720);
        // On a 1280x720 view, a press at 1200,20 does not cancel, and neither do releases at
        // 1040,20 or 1200,110. A release at 1050,99 does cancel.
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1200, 20));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1040, 20));
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1200, 110));
        assertEquals(0, cancels[0]);
        video.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1050, 99));
        assertEquals(1, cancels[0]);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed without cancelling; the second cancels.
        assertTrue(video.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, cancels[0]);
        assertTrue(video.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(2, cancels[0]);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Searches depth-first and returns null when no launch video is attached.
     */
    private static LaunchVideoView findVideo(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            LaunchVideoView found = child instanceof LaunchVideoView ? (LaunchVideoView) child
                    : child instanceof ViewGroup ? findVideo((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
