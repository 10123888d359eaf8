/*
 * A launch video view that reports user cancellation through a listener: a tap in the top-right
 * corner, or a double back press, stops playback and calls OnUserCancelled.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

public class LaunchVideoView extends VideoView {

	public interface OnUserCancelledListener {
		void OnUserCancelled();
	}
	OnUserCancelledListener onUserCancelledListener = null;

	private long mkeyTime = 0;
	
	public LaunchVideoView(Context context, OnUserCancelledListener pOnUserCancelledListener) {
		super(context);
		onUserCancelledListener = pOnUserCancelledListener;
		
		setOnTouchListener(new View.OnTouchListener(){
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Only finger releases count. The skip region is x beyond 0.81875 of the view
				// width and y within 0.1388888888888889 of its height; for example, a 1280x720
				// view needs x > 1048 and y < 100.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					double screenWidth = getWidth();
					double rightX = screenWidth * 0.81875;
					double height = getHeight();
					double topHeight = height * 0.1388888888888889;
					float touchX = event.getX();
					float touchY = event.getY();
					
					// 点击右上角区域跳过视频
					if (touchX > rightX && touchY < topHeight) {
						stopPlayback();
						
						onUserCancelledListener.OnUserCancelled();
					}
				}
				
				// Every touch is consumed, so taps outside the region do nothing.
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A back press within 2000 ms of the press that showed the toast stops playback and
		// reports cancellation; otherwise the toast shows and the window restarts; the back key is
		// always consumed.
		boolean bRet = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if(System.currentTimeMillis()-mkeyTime > 2000){
				mkeyTime = System.currentTimeMillis();
				// 再按一次退出
				Toast.makeText(getContext(), "再按一次退出视频播放", Toast.LENGTH_LONG).show();
			}else{
				// 退出
				stopPlayback();
	            onUserCancelledListener.OnUserCancelled();
			}
			
			break;
		}
		default: {
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return bRet;
	}
}
