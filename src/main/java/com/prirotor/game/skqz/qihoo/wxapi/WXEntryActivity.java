/*
 * Finishes at once if reading the launch intent's "try" extra throws; otherwise tags the intent
 * with function code 2070, hands it to Matrix.execute and finishes, so no screen of its own stays
 * open.
 */
package com.prirotor.game.skqz.qihoo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class WXEntryActivity extends Activity {
@Override
public void onCreate(Bundle savedInstanceState) {

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	requestWindowFeature(Window.FEATURE_PROGRESS);

	super.onCreate(savedInstanceState);

	// 获取启动 Intent
	Intent intent = getIntent();

	try {
		// 读取 try 附加值，出错时不作处理直接finish()
		intent.getStringExtra("try");
	} catch (Throwable e) {
		this.finish();
		return;
	}

	// 设置功能码后交给 Matrix 处理
	intent.putExtra("function_code", 2070);
	Matrix.execute(WXEntryActivity.this, intent, null);
	this.finish();
}
}
