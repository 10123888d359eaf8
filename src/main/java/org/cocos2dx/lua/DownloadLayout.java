/*
 * Hosts the inflated update screen, with a progress bar, a text line and an image, and exposes
 * getters so that download code can update them. It intercepts and consumes every touch, and
 * starts the SDK login when a touch arrives.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirotor.game.skqz.R;

public class DownloadLayout extends FrameLayout{

    private Context mContext;
    private View updateView;
    private ProgressBar downloadProgressBar;
    private TextView ProgressTextMessage;
    private ImageView imageView;

    public DownloadLayout(Context context) {
        super(context);
        mContext = context;

        // Inflated with a null parent and then added as this layout's only child.
        updateView = LayoutInflater.from(context).inflate(R.layout.update, null);
        downloadProgressBar = updateView.findViewById(R.id.progressBar1);
        ProgressTextMessage = updateView.findViewById(R.id.textView1);
		imageView = updateView.findViewById(R.id.test);

        addView(updateView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting at the start of a gesture means child views never receive touches; mContext
		// must be an Activity or this cast throws.
		AppActivity.YHNDK_Login((Activity)mContext);
		return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the rest of each intercepted gesture.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public ProgressBar getDownloadProgressBar() {
        return downloadProgressBar;
    }

	public ImageView getImageView(){
		return imageView;
	}

    public TextView getProgressTextMessage() {
        return ProgressTextMessage;
    }
    
}
