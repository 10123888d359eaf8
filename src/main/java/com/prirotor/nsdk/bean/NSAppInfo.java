/*
 * Holds the game's ID and key; the signing beans read both from the configured instance.
 */
package com.prirotor.nsdk.bean;

/**
 * 游戏信息实体
 */
public class NSAppInfo {
	/** 游戏ID */
	public String appId;
    /** 游戏Key */
	public String appKey;
	public String ext;
}
