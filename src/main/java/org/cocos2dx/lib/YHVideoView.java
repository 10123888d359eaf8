/*
 * Plays a looping video inside a FrameLayout, positioned by left and top margins and sized to a
 * visible rectangle that it computes itself. Callers set a target rectangle with setVideoRect, or
 * switch full screen or ratio keeping on or off. Each of these calls, and the prepared callback
 * once the video's dimensions are known, runs fixSize. fixSize stores the visible rectangle, and
 * onMeasure later reports that rectangle as the view's size. A double press of the back key exits
 * the application.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import org.cocos2dx.lua.AppActivity;

public class YHVideoView extends VideoView {
	
	/**
	 * Rectangle from setVideoRect, used when full screen is off; onMeasure also reports its size
	 * until the video's dimensions are known.
	 */
	protected int mViewLeft		= 0;
	protected int mViewTop		= 0;
	protected int mViewWidth	= 0;
	protected int mViewHeight	= 0;
	
	/**
	 * Rectangle computed by fixSize and applied as layout margins and as the surface size.
	 */
	protected int mVisibleLeft	= 0;
	protected int mVisibleTop	= 0;
	protected int mVisibleWidth		= 0;
	protected int mVisibleHeight	= 0;
	
	/**
	 * The full screen rectangle always starts at 0,0; its width and height are only replaced when
	 * setFullScreenEnabled gets both values nonzero.
	 */
	protected boolean mFullScreenEnabled 	= false;
	protected int     mFullScreenWidth		= 0;
	protected int     mFullScreenHeight		= 0;
	
	/**
	 * These stay 0 until onPrepared reads them from the player; while either is 0, onMeasure falls
	 * back to the view rectangle.
	 */
	private int mVideoWidth			= 0;
	private int mVideoHeight		= 0;
	
	/**
	 * Time in milliseconds of the last back press that showed the toast, used for the 2000 ms
	 * double-press window.
	 */
	private long mkeyTime = 0;
	
	private boolean mKeepRatio = false;
	
	public YHVideoView(Context context) {
		super(context);
		
		// Set VideoSize
		MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Log.i("mPreparedListener", "mPreparedListener");
				
				mp.setLooping(true);
				
				mVideoWidth	 = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				Log.i("mPreparedListener", "mVideoWidth:" + String.valueOf(mVideoWidth) + " mVideoHeight:" + String.valueOf(mVideoHeight));
				// Sizing is skipped if the player reports a zero dimension, so the previous
				// visible rectangle stays in force.
				if (mVideoWidth != 0 && mVideoHeight != 0) {
					fixSize();
				}
				mp.start();
				
			}
		};
		// Print Video Error
		MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("100", String.format("Error (%d, %d)", what,extra));
				// Returning false leaves the error to VideoView's default handling after it has
				// been logged here.
				return false;
			}
		};

		setOnPreparedListener(mPreparedListener);
		setOnErrorListener(mOnErrorListener);
	}

	
	public void fixSize() {				
		if (mFullScreenEnabled) {
			fixSize(0, 0, mFullScreenWidth, mFullScreenHeight);
		}
		else {
			fixSize(mViewLeft, mViewTop, mViewWidth, mViewHeight);
		}
	}
	
	/**
	 * Chooses one of three cases. A zero width or height uses the video's own size at the given
	 * origin. With mKeepRatio set, the video is fitted into the rectangle and centred in it.
	 * Otherwise the video is stretched to the rectangle. Example: a 1920x1080 video in a 1000x1000
	 * rectangle at 0,0 gives 1920*1000 > 1080*1000, so the width is 1000 and the height is
	 * 1080*1000/1920 = 562, with top (1000-562)/2 = 219.
	 */
	public void fixSize(int left, int top, int width, int height) {
		// 矩形的 size 为0时使用视频的 size
		if (width == 0 || height == 0) {
			mVisibleLeft	= left;
			mVisibleTop		= top;
			mVisibleWidth	= mVideoWidth;
			mVisibleHeight	= mVideoHeight;
		}
		else {
			if (mKeepRatio) {
				// 在矩形里保持视频播放比例 算出视频的 VisibleRect
	            if (mVideoWidth * height > mVideoHeight * width){
	            	mVisibleWidth	= width;
	            	mVisibleHeight	= mVideoHeight * width / mVideoWidth;
	            }
	            else if (mVideoHeight != 0) {
	            	mVisibleWidth	= mVideoWidth * height / mVideoHeight;
	            	mVisibleHeight	= height;
	            }
				
				mVisibleLeft = (width - mVisibleWidth) / 2 + left;
				mVisibleTop  = (height - mVisibleHeight) / 2 + top;
			}
			else {
				mVisibleLeft = left;
				mVisibleTop  = top;
				mVisibleWidth = width;
				mVisibleHeight = height;
			}
		}
		
		// The surface buffer is fixed to the visible size. WRAP_CONTENT params with margins and
		// gravity 0 place the view at the visible left and top in its FrameLayout parent, while
		// onMeasure supplies the actual size.
		getHolder().setFixedSize(mVisibleWidth, mVisibleHeight);
		
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = mVisibleLeft;
		lParams.topMargin  = mVisibleTop;		
		lParams.gravity = 0;
		setLayoutParams(lParams);
		
		// Forces a new measure and layout pass so that the new params and the new measured size
		// take effect.
		requestLayout();
		invalidate();
	}
	
	/**
	 * A back press within 2000 ms of the press that showed the toast exits through
	 * AppActivity.exitApplication. Otherwise it shows the toast and restarts the window. The back
	 * key is always consumed, because Result stays true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean Result = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				if (System.currentTimeMillis() - mkeyTime > 2000)
				{
					mkeyTime = System.currentTimeMillis();
					// 再按一次退出
					Toast.makeText(getContext(), "再按一次退出游戏", Toast.LENGTH_LONG).show();
				}
				else
				{
					// 退出
					AppActivity.exitApplication();
				}
				break;
			}		
			default:
			{
				Result = super.onKeyDown(keyCode, event);
			}
		}	
		
		return Result;
	}
	
	/**
	 * Ignores the parent's measure specs: the size comes only from fixSize or setVideoRect.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mVideoWidth != 0 && mVideoHeight != 0) {		
			setMeasuredDimension(mVisibleWidth, mVisibleHeight);
		}
		else {
			setMeasuredDimension(mViewWidth, mViewHeight);
		}
	}

	/**
	 * UNSPECIFIED keeps the desired size, AT_MOST caps it at the spec size, and EXACTLY takes the
	 * spec size; for example, desired 800 with AT_MOST 600 gives 600.
	 */
	public int resolveAdjustedSize(int desiredSize, int measureSpec) {
        int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case MeasureSpec.AT_MOST:
            	result = Math.min(desiredSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

	public void setFullScreenEnabled(boolean enabled,int width,int height) {
		// Acts only on a change of the flag, so repeating the same flag does nothing, even if the
		// width and height are new.
		if (mFullScreenEnabled != enabled) {
			mFullScreenEnabled = enabled;
			
			if (width != 0 && height != 0) {
				mFullScreenWidth = width;
				mFullScreenHeight = height;
			}
			fixSize();
		}
	}
	
	public void setKeepRatio(boolean enabled) {
		// Re-applies the current target rectangle so the new ratio mode shows at once.
		mKeepRatio = enabled;
		fixSize();
	}
	
	public void setVideoRect(int left, int top, int width, int height) {	
		mViewLeft 	= left;
		mViewTop	= top;
		mViewWidth	= width;
		mViewHeight	= height;
		Log.e("mVideoWidth", String.valueOf(mVideoWidth));
		Log.e("mVideoHeight", String.valueOf(mVideoHeight));		
		// Applies the view rectangle directly, even while full screen is enabled.
		fixSize(mViewLeft, mViewTop, mViewWidth, mViewHeight);
    }
}
