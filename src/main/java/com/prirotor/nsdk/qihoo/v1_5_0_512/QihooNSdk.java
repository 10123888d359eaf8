/*
 * Connects the game to the 360 Matrix SDK through BaseSdkAdapter and pushes every result back
 * through nsdk callbacks. init registers a Matrix callback, and that callback reports
 * initialisation and account switches. Login, switching, logout, exit and pay each start
 * ContainerActivity with a function code. Their IDispatcherCallback handlers parse the JSON reply,
 * update the shared state, and fill accessToken and the two static validity flags. startPay
 * depends on both: it needs the token saved by a successful login or switch, and it refuses to pay
 * while either flag is false. The Activity lifecycle events are forwarded to Matrix.
 */
package com.prirotor.nsdk.qihoo.v1_5_0_512;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.prirotor.nsdk.NSdkStatusCode;
import com.prirotor.nsdk.SDKState;
import com.prirotor.nsdk.bean.NSLoginResult;
import com.prirotor.nsdk.bean.NSPayInfo;
import com.prirotor.nsdk.bean.NSRoleInfo;
import com.prirotor.nsdk.component.ActivityListener;
import com.prirotor.nsdk.component.BaseSdkAdapter;
import com.prirotor.nsdk.component.ExtComponent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360 sdk 接入
 */
public class QihooNSdk extends BaseSdkAdapter implements ActivityListener {

    /**
     * Static, so both flags are shared by every instance. startPay refuses to pay while either is
     * false. Pay error codes set them false; error -2 and a successful login or account switch
     * set them back to true.
     */
    protected static boolean isQTValid = true;
    protected static boolean isAccessTokenValid = true;

    /**
     * Set by a successful login or switch, and read by getPayIntent as "access_token". A switch
     * whose reply has no token overwrites it with null.
     */
    String accessToken = null;
    /**
     * Parsed from the "landscape" parameter; a missing value or anything but "true" (any case)
     * gives false. Sent as "screen_orientation" with the exit, pay, login and switch intents.
     */
    private boolean landscape;
    /**
     * Taken from the "paycallback" parameter and sent as "notify_uri" with each payment.
     */
    private String  payNotifyUri = null;

    @Override
    public void init(final Activity activity, Map<String, String> parameters) {
    	// State stays Initing until Matrix calls back with code 2091; only that path moves it to
    	// Inited.
    	state = SDKState.Initing;
        payNotifyUri = parameters.get("paycallback");
        landscape = Boolean.parseBoolean(parameters.get("landscape"));
        try {
            Matrix.init(activity, new CPCallBackMgr.MatrixCallBack() {
                @Override
                public void execute(Context context, int functionCode, String result) {
                    // 258 is the same function code that getSwitchAccountIntent sends.
                    if (functionCode == 258) {
                        // 切换帐号成功
                        nsdk.onAccountSwitchCallBack(NSdkStatusCode.SWITCH_SUCCESS,"切换账号成功");
                        // The callback context is cast to Activity, so this path needs Matrix to
                        // pass an Activity.
                        accountSwitch((Activity) context);
                    } else if (functionCode == 2091) {
                    	state = SDKState.Inited;
                        //初始化成功
                        nsdk.onInitCallback(NSdkStatusCode.INIT_SUCCESS,"初始化成功", state);
                    }
                }
            });
        } catch (Exception e) {
        	// Only an exception thrown synchronously by Matrix.init gets here; state goes back to
        	// Default.
        	state = SDKState.Default;
        	nsdk.onInitCallback(NSdkStatusCode.INIT_FAILURE,"初始化失败",state);
        	log.error("初始化失败");
        }
    }
    /**
     * Reads data.access_token from a login or switch reply. Returns null if the reply is not JSON
     * or either key is missing.
     */
    protected String parseAccessTokenFromLoginResult(String jsonString) {
        String token = null;
        try {
            JSONObject loginRet = new JSONObject(jsonString);
            JSONObject data = loginRet.getJSONObject("data");
            token = data.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    
  //登录回调接口
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

            // A missing errno counts as -1, which means the user cancelled. A result that can't be
            // read (not JSON, or a field missing) is reported as a failed login.
            public void onFinished(String data) {
            	log.debug("mLoginCallback finished");
                        try {
                                JSONObject jsonRes = new JSONObject(data);
                                int errNo = jsonRes.optInt("errno", -1);
                                if (-1 == errNo) {
                                	state = SDKState.Inited;
                                	nsdk.onLoginCallback(NSdkStatusCode.LOGIN_CANCLE, new NSLoginResult("", "", "用户取消登录", false), state);
                        			log.info("用户取消登录");
                                } else if (0 == errNo) {
                                	// State becomes Logined before data is read. If "data" or
                                	// "access_token" is missing, the catch below sets Inited and
                                	// reports failure.
                                	state = SDKState.Logined;
                                        //登录成功，保存 access_token 供支付使用
                                        JSONObject loginRet = jsonRes.getJSONObject("data");
                                        // Stored for getPayIntent. Both validity flags are cleared
                                        // here because a new login gives fresh credentials.
                                        accessToken = loginRet.getString("access_token");
                                        isQTValid = true;
                                        isAccessTokenValid = true;
                                        // The token goes into the sid slot; uid stays empty.
                                        nsdk.onLoginCallback(NSdkStatusCode.LOGIN_SUCCESS, new NSLoginResult("", accessToken, "登录成功",true), state);
                                } else {
                                	//登录失败
                                	state = SDKState.Inited;
                                	// If user_login_res is absent, this throws into the catch.
                                	String errmsg = jsonRes.getJSONObject("user_login_res").optString("errmsg");
                                	nsdk.onLoginCallback(NSdkStatusCode.LOGIN_FAILURE, new NSLoginResult("", "", "登录失败："+errmsg,false), state);
									log.info("登录失败，code="+ errNo + "|msg=" + errmsg);
                                }
                        } catch (Exception e) {
                        	// Any parse failure, including a missing user_login_res, ends as a
                        	// failed login.
                        	state = SDKState.Inited;
                        	nsdk.onLoginCallback(NSdkStatusCode.LOGIN_FAILURE, new NSLoginResult("", "", "登录失败", false), state);
                        }
            }
    };

    
    @Override
    public void exit(final Activity activity) {
    	// Opens the exit dialog; the result decides whether the game Activity closes.
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("screen_orientation", this.landscape);

    	bundle.putInt("function_code", 2050);//360sdk退出接口。
    	bundle.putString("ui_background_pictrue", "");
    	Intent window = new Intent(activity, ContainerActivity.class);
    	window.putExtras(bundle);
    	Matrix.invokeActivity(activity, window, new IDispatcherCallback() {
    		@Override
    		public void onFinished(String data){
    			try {
    				JSONObject dataJson = new JSONObject(data);
    				// A missing "which" becomes -1, so it falls into the default branch and
    				// finishes the Activity.
    				int which = dataJson.optInt("which",-1);
    				switch(which){
    				// Only 0 keeps the game running.
    				case 0:
    					break;
    				default:
    			
    					//退出游戏
    					activity.finish();
    					break;
    				}
    			}catch (Exception e){
    				// A reply that cannot be parsed leaves the Activity open.
    				e.printStackTrace();
    			}

    		}
    	});
    }
    
    //注销回调接口
    private IDispatcherCallback mLogout = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
            	// Whatever data arrives, logout always ends in Inited.
            	state = SDKState.Inited;
                log.debug("mLogout, data is " + data);
            }
    };
    
    //支付回调接口
    private IDispatcherCallback mPayCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                    log.debug("mPayCallback, data is " + data);

                    // Empty or null data sends no pay callback at all.
                    if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonRes = null;

                            try {
                                    jsonRes = new JSONObject(data);
                                    // optInt returns 0 when the key is absent, so a reply without
                                    // error_code is reported as success.
                                    int error_code = jsonRes.optInt("error_code");
                                    switch (error_code) {
                                    case 0:
                                            //支付成功
                                            nsdk.onPayCallback(NSdkStatusCode.PAY_SUCCESS, "支付成功");
                                            break;
                                    case -1:
                                            //支付取消
                                            nsdk.onPayCallback(NSdkStatusCode.PAY_CANCLE, "支付取消");
                                            break;
                                    // Resets both flags and reports PAY_PAYING with the SDK's code
                                    // and message, e.g. "状态码:-2状态描述:<error_msg>".
                                    case -2:
                                           isQTValid = true;
                                           isAccessTokenValid = true;
                                            nsdk.onPayCallback(NSdkStatusCode.PAY_PAYING, "状态码:" +error_code+ "状态描述:" + jsonRes.optString("error_msg"));
                                            break;
                                    case 1:
                                            //支付失败
                                            nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, "支付失败");
                                            break;
                                    // Marks QT invalid, so every later startPay fails until a
                                    // login, switch or a -2 reply sets it back.
                                    case 4009911:
                                            //QT无效,需要重新登录
                                            isQTValid = false;
                                            nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, "QT已失效，请重新登录");
                                            break;
                                    // Marks the access token invalid, which blocks startPay in the
                                    // same way.
                                    case 4010201:
                                            isAccessTokenValid = false;
                                            nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, "AccessToken已失效，请重新登录");
                                            break;
                                    // Unlisted codes send no callback.
                                    default:
                                            break;
                                    }
                            } catch (JSONException e) {
                                    //解析错误
                                    e.printStackTrace();
                            }

                            // jsonRes is null only when the JSON could not be parsed, so the
                            // format-error callback is sent only then.
                            if (null == jsonRes) {
                                    //接口返回数据有误
                            	nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, "接口返回数据格式错误");
                            }
                    }
            }
    };
    
    @Override
    public void accountSwitch(final Activity activity) {
        //切换账号回调接口
        Matrix.invokeActivity(activity, getSwitchAccountIntent(activity,landscape), new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                    // A cancelled switch sends no callback. Data that is not JSON counts as not
                    // cancelled, so the token parse returns null and a failure is reported.
                    if (!isCancelLogin(activity,data)) {
                            accessToken = parseAccessTokenFromLoginResult(data);
                            if (!TextUtils.isEmpty(accessToken)) {
                            	isQTValid = true;
                            	isAccessTokenValid = true;
                            	// State is passed on unchanged; a switch does not move it.
                            	nsdk.onLoginCallback(NSdkStatusCode.LOGIN_SUCCESS, new NSLoginResult("", accessToken, "登录成功",true), state);
                            } else {
                            	nsdk.onLoginCallback(NSdkStatusCode.LOGIN_FAILURE, new NSLoginResult("", "", "登录失败",false), state);
                            }
                    }
            }
        });
    }
    
    
    @Override
    protected void startPay(Activity activity, NSPayInfo info, String orderID, String extend) {
    	
    	 // The access-token check runs first, so when both flags are false only the token message
    	 // is sent.
    	 if (!isAccessTokenValid) {
             nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, "AccessToken已失效，请重新登录");
             return;
     } else if (!isQTValid) {
             nsdk.onPayCallback(NSdkStatusCode.PAY_FAILURE, "QT已失效，请重新登录");
             return;
         }
    	
    	 // Results arrive in mPayCallback.
    	 Matrix.invokeActivity(activity, getPayIntent(activity, info, orderID),
                 mPayCallback);
    }
    
   //金额最低传100
    private Intent getPayIntent(Activity activity, NSPayInfo info, String orderID) {
        // The amount is sent to the SDK with a floor of 100. For example, a price of 50 sends
        // "100" and a price of 600 sends "600".
        int amount = 100;
        if(info.price>=100){
                amount = info.price;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("screen_orientation", this.landscape);
        extras.putString("access_token", this.accessToken);//登录成功后获取到的登录凭证
        extras.putString("qihoo_user_id", info.uid);
        extras.putString("amount", String.valueOf(amount));//订单金额
        // The ratio is sent as a string, e.g. 10 becomes "10".
        extras.putString("rate", String.valueOf(info.ratio));//充值比例
        extras.putString("product_name", info.productName);//商品名称
        extras.putString("product_id", info.productId);//商品ID
        extras.putString("notify_uri", this.payNotifyUri);
        extras.putString("app_name", info.gameName); //游戏名称
        extras.putString("app_user_name", info.roleName);//开发者角色名
        extras.putString("app_user_id", info.uid);//开发者账号id
        extras.putString("app_ext_1", info.privateField);//开发者自定义字段1
        extras.putString("app_ext_2", "NEW");//开发者自定义字段2
        extras.putString("app_order_id",orderID);
        // All values above go as string extras except screen_orientation and function_code.
        extras.putInt("function_code",  1025);//360sdk支付接口对应的功能代码
        Intent i = new Intent(activity, ContainerActivity.class);
        i.putExtras(extras);
        return i;
    }
    
    //登录界面
    private Intent getLoginIntent(Activity activity, boolean landscape) {
        Intent data = new Intent(activity, ContainerActivity.class);
        data.putExtra("screen_orientation", landscape);
        // The login screen shows a close icon; the switch screen below hides it.
        data.putExtra("function_code", 257);
        data.putExtra("login_show_close_icon", true);
        return data;
    }

    //切换账号
    private Intent getSwitchAccountIntent(Activity activity, boolean landscape) {
            Intent data = new Intent(activity, ContainerActivity.class);
            data.putExtra("screen_orientation", landscape);
            // Function code 258 matches the one the init callback treats as a switch.
            data.putExtra("function_code", 258);
            data.putExtra("login_show_close_icon", false);
            return data;
    }
    
    /**
     * 调用登陆接口
     */
    @Override
    public void login(Activity activity) {
    	
    	// State stays Login until mLoginCallback moves it to Logined or Inited.
    	state = SDKState.Login;
    	
    	Matrix.execute(activity, getLoginIntent(activity,landscape), mLoginCallback);

    }

    // errno 为 -1 表示用户取消登录
    final boolean isCancelLogin(Activity activity, String data) {
        try {
            JSONObject jsonRes = new JSONObject(data);
            // Returns true only for parseable JSON whose errno is absent or -1. Anything that
            // cannot be parsed returns false.
            int errNo = jsonRes.optInt("errno", -1);
            if (-1 == errNo) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * 调用注销接口
     */
    @Override
    public void logout(Activity activity) {
    	
    	state = SDKState.Logined;
    	
        Intent i = new Intent(activity, ContainerActivity.class);
        i.putExtra("function_code", 265);
        // mLogout moves state to Inited once the SDK answers.
        Matrix.execute(activity, i, mLogout);
        
    }
   
    

    @Override
    public void onResume(Activity activity) {
        // Each lifecycle method forwards to the matching Matrix call so the SDK follows the host
        // Activity.
        Matrix.onResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Matrix.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Matrix.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Matrix.onStop(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Matrix.onStart(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Matrix.onNewIntent(activity, intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Matrix.destroy frees the SDK when the host Activity is destroyed.
        Matrix.destroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Matrix.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    //提交角色登录信息
    @Override
    public ExtComponent getNSExtComponent() {
    	// Created lazily once and cached in extComponent, so later calls return the same object.
    	if (extComponent == null) {
    		extComponent = new ExtComponent() {
    			public void submitLoginGameRole(Activity context, NSRoleInfo data) {
    				// The base implementation runs first; the 360 report is skipped if zone name,
    				// role name or role level is null or empty.
    				super.submitLoginGameRole(context, data);
    				if (data != null) {
    					if (data.zoneName == null || "".equals(data.zoneName)
    							|| data.roleName == null || "".equals(data.roleName)
    							|| data.roleLevel == null || "".equals(data.roleLevel)) {
    						QihooNSdk.this.log.info("角色信息为空，不上传");
    						return;
    					}

    					String type = "";
    					// Each line overwrites type only when its value matches, e.g. "3" gives
    					// "levelUp". Any other value leaves "".
    					type = data.dataType.equals("1")?"enterServer":type;
    					type = data.dataType.equals("2")?"createRole":type;
    					type = data.dataType.equals("3")?"levelUp":type;
    					type = data.dataType.equals("4")?"exitServer":type;

    					//统计事件
    					HashMap<String, Object> params = new HashMap<String, Object>();
    					params.put("type",type);
    					params.put("zoneid", data.zoneId);
    					params.put("zonename", data.zoneName);
    					params.put("roleid", data.roleId);
    					params.put("rolename", data.roleName);
    					// The SDK receives fixed placeholders for profession, party, VIP and
    					// similar fields.
    					params.put("professionid", 0);

    					params.put("profession", "无");//暂时没有职业
    					params.put("gender", "无");//暂时没有性别
    					params.put("professionroleid", "无");
    					params.put("professionrolename", "无");
    					params.put("rolelevel", data.roleLevel);
    					params.put("power", "无帮派");
    					params.put("vip", 0);
    					params.put("balance", "无");
    					params.put("partyid", "无");
    					params.put("partyname", "无");
    					params.put("partyroleid", 0);
    					params.put("partyrolename", "无");
    					params.put("friendlist", "无");
    					params.put("ranking", "无");
    					//当前活动的Activity, 以及统计事件参数Map
    					Matrix.statEventInfo(context,params);

    				}
    			}
    		};
    	}
    	// A null extComponent is replaced on the first call, so the value returned here is never
    	// null.
    	return extComponent;
    }
}
