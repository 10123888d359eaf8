/*
 * Handles the sign server reply for BaseSdkAdapter.pay, either starting the channel payment or
 * reporting a failure to NSdk.
 */
package com.prirotor.nsdk.component;

import android.app.Activity;
import android.text.TextUtils;

import com.prirotor.nsdk.NSdkStatusCode;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.util.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

class PayTask extends RequestTask {

    final BaseSdkAdapter adapter;
    private final Activity activity;
    private final NSPayInfo payInfo;

    PayTask(BaseSdkAdapter adapter, String url, Activity activity, NSPayInfo payInfo) {
        super(activity, url);
        this.adapter = adapter;
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        // A reply that lacks status, msg or extend throws JSONException out of onSuccess before
        // any callback here runs.
        int code = data.getInt("status");
        String msg = data.getString("msg");
        String extend = data.getString("extend");
        adapter.log.info("签名返回信息" + msg);
        // Status 0 means the order was signed and msg carries the sign info; any other status
        // reports PAY_FAILURE, and an empty msg is replaced by a default text.
        if (code == 0) {
            adapter.startPay(activity, payInfo, msg, extend);
        } else {
            msg = TextUtils.isEmpty(msg) ? "创建订单失败" : msg;
            adapter.nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, msg);
        }
    }

    @Override
    protected void onFailure(String errMsg) {
        // Request errors are passed to the pay callback unchanged.
        adapter.nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, errMsg);
    }
}
