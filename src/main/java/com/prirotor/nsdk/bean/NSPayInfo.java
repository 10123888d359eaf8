package com.prirotor.nsdk.bean;

/**
 * 支付请求 Bean
 */
public class NSPayInfo {
	
	/** 商品名 */
	public String productName;
	public String productId;
	public String productDesc;
	
	/** 用户ID */
	public String uid;
	/**
	 * Sent to the payment screen as the rate string, unchanged.
	 */
	public int ratio;
	/**区服ID*/
	public int serverId;
	/**商品价格*/
	public int price;
	/**购买数量*/
	public int buyNum;
	/**游戏名称*/
	public String gameName;
	/**角色ID*/
	public String roleId;
	/**角色名*/
	public String roleName;
	/**
	 * Price, ratio and level are plain ints; no range checks are made here.
	 */
	public int roleLevel;
	/**游戏自定义信息*/
	public String privateField;
	
	public String giftId;
	public int coinNum;

}
