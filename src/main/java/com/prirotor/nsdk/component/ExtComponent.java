/*
 * Optional channel extras whose defaults do nothing: uploading role info on game entry, looking up
 * the channel app id, and a VIP info callback that carries key-value text. Subclasses override
 * only the ones their channel supports.
 */
package com.prirotor.nsdk.component;

import android.app.Activity;

import com.prirotor.nsdk.bean.NSRoleInfo;

public abstract class ExtComponent {
    /*
     ***************************************************************************
     * 进入游戏时角色信息上传接口
     ***************************************************************************
     */

    public void submitLoginGameRole(Activity activity, NSRoleInfo roleInfo) {
    }

    /*
     ***************************************************************************
     * 获取当前渠道APPID：可对应到渠道一个游戏的渠道ID
     ***************************************************************************
     */

    public String getCurrentAppId() {
        // The default is null, so callers must handle a missing app id.
        return null;
    }

    /*
     ***************************************************************************
     * VIP信息点击拉起中心回调
     *  activity:activity, vipInfo:渠道返回信息为KV
     * ***************************************************************************
     */
    public void vipinfo(Activity activity, String vipInfo) {
    }
}
