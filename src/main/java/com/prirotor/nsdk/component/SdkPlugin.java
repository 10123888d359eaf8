/*
 * Contract every channel SDK plugin fulfils: setup with a config map, login, logout, payment,
 * exit, platform and toolbar display, account switching, and access to optional extras.
 */
package com.prirotor.nsdk.component;

import android.app.Activity;

import com.prirotor.nsdk.bean.NSPayInfo;

import java.util.Map;

public interface SdkPlugin {
    void init(Activity activity, Map<String, String> config);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, NSPayInfo payInfo);

    void exit(Activity activity);

    void platform(Activity activity);

    void showToolBar(Activity activity);

    void hideToolBar(Activity activity);

    void accountSwitch(Activity activity);

    ExtComponent getNSExtComponent();

}
