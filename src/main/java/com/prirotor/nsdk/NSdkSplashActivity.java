/*
 * Shows a splash screen: loads the channel config and components, picks landscape or portrait from
 * the config's "landscape" entry, and fades a named drawable in over two seconds. The fade's
 * events go to a SplashAnimationListener holding this activity, and startGameActivity opens the
 * activity named by the GameMainActivity meta-data.
 */
package com.prirotor.nsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.prirotor.nsdk.util.Logger;
import com.prirotor.nsdk.util.ManifestUtil;

public class NSdkSplashActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape is the default when the entry is missing or blank, or when loading fails;
		// Boolean.parseBoolean turns any value other than "true" (in any case) into portrait.
		boolean isLandscape = true;
		try {
			ChannelConfig.getInstance().init(this);
			ComponentManager.getInstance().initComponent();
			String landscape = ChannelConfig.getInstance().config.get("landscape");
			if (!TextUtils.isEmpty(landscape)) {
				isLandscape = Boolean.parseBoolean(landscape);
			}

			// Full screen and orientation are applied only if config loading succeeded, since an
			// exception jumps to the catch; the splash view is shown either way.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (isLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
			Logger.getInstance().warn("闪屏初始化异常：", e);
		}

		LinearLayout root = contentLayout();
		setContentView(root);
		root.addView(appendAnimation(isLandscape));
	}

	private LinearLayout contentLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		return root;
	}

	private ImageView appendAnimation(boolean isLandscape) {
		ImageView logoImg = new ImageView(this);
		// 按项目的横竖屏设定取对应图片
		ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		logoImg.setLayoutParams(lp);
		logoImg.setScaleType(ScaleType.CENTER);
		if (isLandscape) {
			// These params replace the fill-parent ones set above.
			logoImg.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Drawables are looked up by name at run time, so each app must supply nsdk_splash_img
			// and nsdk_splash_img_port; getIdentifier returns 0 when one is missing.
			logoImg.setBackgroundResource(getResources().getIdentifier(
					"nsdk_splash_img", "drawable", getPackageName()));
		} else {
			logoImg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			logoImg.setBackgroundResource(getResources().getIdentifier(
					"nsdk_splash_img_port", "drawable", getPackageName()));
		}

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		// With a repeat count of 0 the reverse mode has no effect: the fade runs once, from
		// transparent to opaque.
		aa.setRepeatMode(Animation.REVERSE);
		aa.setRepeatCount(0);
		aa.setDuration(2000);
		aa.setAnimationListener(new SplashAnimationListener(this));
		logoImg.setAnimation(aa);
		return logoImg;
	}
	
	final void startGameActivity() {
		// Reads the class name from the manifest meta-data and finishes the splash only if
		// startActivity succeeds; on a blank name or any failure the splash stays open.
		String activityName = ManifestUtil.getMetaValue(this, "GameMainActivity");
		
		if (TextUtils.isEmpty(activityName)) {
			Logger.getInstance().warn("无法打开游戏主界面");
		} else {
			Class cls;
			try {
				cls = Class.forName(activityName);
				Intent intent = new Intent(this, cls);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				Logger.getInstance().warn("Show the main activity exception:", e);
			}
		}
	}
}
