/*
 * Plays the bundled launch video full screen, in a black RelativeLayout added on top of a given
 * FrameLayout. Once the video is prepared, it notifies OnLaunchVideoPlay and starts playback.
 * Completion, error, user cancellation and any exception during setup all go to playFinish, which
 * sends OnLaunchVideoFinish at most once. The host calls pause and resume around lifecycle changes
 * and clear to remove the views.
 */
package org.cocos2dx.lua;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirotor.game.skqz.R;

public class LaunchVideoPlayer {
	
	public interface OnFinishListener {
		void OnLaunchVideoPlay();
		void OnLaunchVideoFinish();
	}
	
	/**
	 * Static: once set, the finish callback is suppressed for every later player in the process,
	 * because nothing shown resets it.
	 */
	static boolean OnFinishListenerCalled = false;
	
	FrameLayout frameLayOut = null;
	RelativeLayout relativeLayout = null;
	LaunchVideoView videoView = null;
	
	OnFinishListener onFinishListener = null;
	
	/**
	 * Playback position in milliseconds, saved by pause and restored by resume.
	 */
	int lastPos = 0;
	
	public LaunchVideoPlayer(FrameLayout pFrameLayout, OnFinishListener pOnFinishListener) {
		try {
			onFinishListener = pOnFinishListener;
			
			frameLayOut = pFrameLayout;
			
			videoView = new LaunchVideoView(AppActivity.getAppActivity(), new LaunchVideoView.OnUserCancelledListener() {
				@Override
				public void OnUserCancelled() {
					playFinish();
				}
			});
			
			// Builds an android.resource URI from the package name and the resource id of the
			// bundled video.
			String path = "android.resource://"+ AppActivity.getAppActivity().getPackageName() +"/"+R.drawable.cghx_media;
			Uri uri=Uri.parse(path);
			videoView.setVideoURI(uri);
			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					onFinishListener.OnLaunchVideoPlay();
					play();
				}
			});
			
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i("LaunchVideoPlayer", String.format("LaunchVideoPlayer %d %d", what, extra));
					playFinish();
					// Returning true marks the error as handled, so VideoView does not also call
					// the completion listener; playFinish is called here instead.
					return true;
				}
			});
			
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playFinish();
				}
			});
			
			videoView.setBackgroundColor(Color.BLACK);

	        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
	                        ViewGroup.LayoutParams.FILL_PARENT,
	                        ViewGroup.LayoutParams.FILL_PARENT);
			
			relativeLayout = new RelativeLayout(AppActivity.getAppActivity());

			frameLayOut.addView(relativeLayout, layoutParams);
			relativeLayout.setBackgroundColor(Color.BLACK);
				
				
			// A black backing view fills the layout behind the video.
			RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
			                ViewGroup.LayoutParams.FILL_PARENT,
			                ViewGroup.LayoutParams.FILL_PARENT);
			
			View backView = new View(AppActivity.getAppActivity());
			backView.setBackgroundColor(Color.BLACK);
			relativeLayout.addView(backView, backLayoutParams);
			
			RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
			                ViewGroup.LayoutParams.FILL_PARENT,
			                ViewGroup.LayoutParams.FILL_PARENT);
			
			videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			relativeLayout.addView(videoView, videoLayoutParams);
			relativeLayout.setVisibility(View.VISIBLE);
			relativeLayout.bringToFront();
			
			videoView.setVisibility(View.VISIBLE);
			videoView.bringToFront();
			// Puts the video surface above the window so it draws over the app's other views.
			videoView.setZOrderOnTop(true);
		} catch (Exception e) {
			e.printStackTrace();
			
			// 有问题直接跳过播放视频
			playFinish();
		}
	}
	
	private void playFinish() {
		if (OnFinishListenerCalled == false) {
			OnFinishListenerCalled = true;
			onFinishListener.OnLaunchVideoFinish();
		}
	}
	
	/**
	 * After the first call, videoView is null, so repeated calls do nothing.
	 */
	public void clear() {
		if (videoView != null) {
			videoView.stopPlayback();
			relativeLayout.removeAllViews();
			frameLayOut.removeView(relativeLayout);
			videoView = null;
			relativeLayout = null;
		}
	}
	
	public void pause() {
		// The position is read before pausing; this needs a videoView that clear has not yet
		// released.
		lastPos = videoView.getCurrentPosition();
		videoView.pause();
	}

	public void play() {
		videoView.bringToFront();
		videoView.start();
	}

	public void resume() {
		// Seeks back to the position saved by pause, then restarts playback.
		videoView.seekTo(lastPos);
		videoView.start();
	}

}
