/*
 * Drives YHVideoHelper's static entry points the way the engine calls them, and checks the
 * resulting YHVideoView on the frame that holds the Cocos2dx GL surface. Each call posts its work
 * to the main looper, so idle() is needed before reading layout or player state. Robolectric's
 * ShadowVideoView reports the URI and play state. The back-key test counts Matrix intents from its
 * own start, because the exit it triggers goes through the channel SDK.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ShadowYH03Cpp2LuaProtocol;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class YHVideoHelperTest {
    private AppActivity activity;
    private ViewGroup frame;

    @Before
    public void setUp() {
        ShadowYH03Cpp2LuaProtocol.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The video view is expected to be added to this same parent.
        frame = (ViewGroup) Cocos2dxGLSurfaceView.getInstance().getParent();
        idle();
    }

    @Test
    public void gameDrivesTheVideoWidget() {
        YHVideoHelper.setVideoRect(0, 0, 0, 1000, 1000);
        YHVideoHelper.createVideoWidget();
        idle();
        YHVideoView view = YHVideoHelper.getInstance().getVideoView();
        ShadowVideoView shadow = shadowOf(view);
        assertSame(frame, view.getParent());

        // Whether the second argument is 1 or 0, the path string reaches the player unchanged.
        YHVideoHelper.setVideoUrl(0, 1, "http://127.0.0.1/a.mp4");
        idle();
        assertEquals("http://127.0.0.1/a.mp4", shadow.getVideoURIString());
        YHVideoHelper.setVideoUrl(0, 0, "/data/local/b.mp4");
        idle();
        assertEquals("/data/local/b.mp4", shadow.getVideoURIString());

        YHVideoHelper.setVideoKeepRatioEnabled(0, true);
        idle();
        // A fake player that reports 1280x720 lets the prepared handler compute the kept-ratio
        // size. start() is left empty, so calling it does nothing.
        shadow.getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 1280;
            }

            @Override
            public int getVideoHeight() {
                return 720;
            }

            @Override
            public void start() {
            }
        });
        idle();
        // Keeping ratio in the 1000x1000 rect gives height 1000*720/1280 = 562 and top
        // (1000-562)/2 = 219.
        assertBounds(view, 0, 219, 1000, 562);
        YHVideoHelper.setFullScreenEnabled(0, true, 1280, 720);
        idle();
        assertBounds(view, 0, 0, 1280, 720);
        YHVideoHelper.setFullScreenEnabled(0, false, 0, 0);
        YHVideoHelper.setVideoRect(0, 100, 50, 640, 640);
        idle();
        // After leaving full screen, the 640x640 rect at 100,50 gives height 640*720/1280 = 360
        // and top 50 + (640-360)/2 = 190.
        assertBounds(view, 100, 190, 640, 360);

        YHVideoHelper.setVideoVisible(0, false);
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        YHVideoHelper.setVideoVisible(0, true);
        YHVideoHelper.startVideo(0);
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        YHVideoHelper.pauseVideo(0);
        YHVideoHelper.seekVideoTo(0, 1500);
        idle();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        assertEquals(1500, view.getCurrentPosition());
        YHVideoHelper.stopVideo(0);
        idle();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        // Stopping removes the view from its parent and clears the helper's reference, so a new
        // widget must be created before further use.
        assertNull(view.getParent());
        assertNull(YHVideoHelper.getInstance().getVideoView());

        YHVideoHelper.createVideoWidget();
        idle();
        View second = YHVideoHelper.getInstance().getVideoView();
        // removeVideoWidget detaches the view and clears the reference the same way stop does.
        YHVideoHelper.removeVideoWidget(0);
        idle();
        assertNull(second.getParent());
        assertNull(YHVideoHelper.getInstance().getVideoView());
    }

    @Test
    public void backTwiceInTheVideoExitsThroughTheChannel() {
        YHVideoHelper.createVideoWidget();
        idle();
        YHVideoView view = YHVideoHelper.getInstance().getVideoView();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Intents sent before this point are counted so that the index of the exit intent is
        // known.
        int intents = Matrix.intents.size();
        // The first back press is consumed but sends nothing; the second opens function_code 2050
        // and finishes the activity.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(intents, Matrix.intents.size());
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(2050, Matrix.intents.get(intents).getIntExtra("function_code", 0));
        assertTrue(activity.isFinishing());
    }

    private static void assertBounds(View view, int left, int top, int width, int height) {
        // Comparing one combined string shows all four values at once when the check fails.
        assertEquals(left + "," + top + " " + width + "x" + height,
                view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
