/*
 * Base for channel SDK adapters: it gives shared SdkPlugin behaviour and leaves init, login,
 * logout and startPay to subclasses. pay copies the order into a sign request, lets updateReqBean
 * adjust it, and sends the JSON to the sign URL through PayTask. On a status 0 reply, PayTask
 * calls startPay with the returned sign info. exit shows a confirm dialog whose buttons report to
 * NSdk through the exit listeners.
 */
package com.prirotor.nsdk.component;

import android.app.Activity;
import android.app.AlertDialog;

import com.prirotor.nsdk.NSdk;
import com.prirotor.nsdk.SdkConfig;
import com.prirotor.nsdk.SDKState;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSignReqBean;
import com.prirotor.nsdk.util.Logger;
import com.prirotor.nsdk.util.RequestTask;

public abstract class BaseSdkAdapter implements SdkPlugin {
    public NSdk nsdk = null;
    public Logger log = null;
    /**
     * Null unless a subclass assigns it; getNSExtComponent returns it unchanged.
     */
    protected ExtComponent extComponent = null;
    public SDKState state = SDKState.Default;

    public BaseSdkAdapter() {
        nsdk = NSdk.getInstance();
        log = Logger.getInstance();
    }

    /*
    通用的支付方式，获取订单，再支付
     */
    @Override
    public void pay(final Activity activity, final NSPayInfo payInfo) {
        // The URL is read when pay is called, so it reflects the pay server ChannelConfig.init
        // chose.
        RequestTask task = new PayTask(this, SdkConfig.getSignUrl(), activity, payInfo);
        NSignReqBean.Builder signReqBean = new NSignReqBean.Builder();
        signReqBean.userId = payInfo.uid;
        signReqBean.serverId = payInfo.serverId;
        signReqBean.roleId = payInfo.roleId;
        signReqBean.money = payInfo.price;
        signReqBean.itemSubject = payInfo.productId;
        signReqBean.itemBody = payInfo.productDesc;
        signReqBean.privateField = payInfo.privateField;
        signReqBean.giftId = payInfo.giftId;
        // updateReqBean runs after every default is set, so a subclass can replace any field,
        // including this empty extend.
        signReqBean.extend = "";
        updateReqBean(payInfo, signReqBean);
        String reqContent = signReqBean.build().toJson();
        log.debug("签名提交：" + reqContent);
        task.execute(reqContent);
    }

    /**
     * PayTask calls this only when the sign reply has status 0; signInfo is the reply's msg and
     * extend is its extend field.
     */
    protected abstract void startPay(final Activity activity, NSPayInfo payInfo, String signInfo, String extend);

    /**
     * The platform and toolbar hooks do nothing unless a subclass overrides them.
     */
    @Override
    public void platform(Activity activity) {

    }

    @Override
    public void showToolBar(Activity activity) {

    }

    @Override
    public void hideToolBar(Activity activity) {

    }

    @Override
    public void accountSwitch(Activity activity) {
        // By default, switching accounts starts a fresh login.
        login(activity);
    }

    protected void updateReqBean(NSPayInfo payInfo, NSignReqBean.Builder signReqBean) {

    }

    @Override
    public ExtComponent getNSExtComponent() {
        return extComponent;
    }

    @Override
    public void exit(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确定要退出？");
        builder.setTitle("提示");
        builder.setPositiveButton("退出", new ConfirmExitListener(this));
        builder.setNegativeButton("取消", new CancelExitListener(this));
        builder.create().show();
    }
}
