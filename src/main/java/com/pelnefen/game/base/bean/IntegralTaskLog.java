/*
 * Carries the fields of one integral-wall task log: who the player is, which app and game, how
 * they logged in, and where the wall was opened from. Fields without an access modifier are
 * package-private, so code in this package can set them directly as well as through the setters.
 */
package com.pelnefen.game.base.bean;

public class IntegralTaskLog {

	// 客户端版本号
	private String leto_version = "android_v3.6.7";
	private String framework_version = "3.0.1";

	// 玩家手机号
	String mobile;

	String channel_id;

	String ckey;

	int login_type;

	/**
	 * Plain int with no validation; it reads 0 until setFail is called.
	 */
	int fail;

	IntegralWallInfo integralwall_info;

	String app_id;

	// 游戏id
	String game_id;

	// 积分墙来源打点
	int ad_from;

	int integralwall_type;

	// 积分墙对应 的 业务
	int integralwall_from;

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public int getIntegralwall_type() {
		return integralwall_type;
	}

	public void setIntegralwall_type(int integralwall_type) {
		this.integralwall_type = integralwall_type;
	}

	public IntegralWallInfo getIntegralwall_info() {
		return integralwall_info;
	}

	public void setIntegralwall_info(IntegralWallInfo integralwall_info) {
		this.integralwall_info = integralwall_info;
	}

	public int getIntegralwall_from() {
		return integralwall_from;
	}

	public void setIntegralwall_from(int integralwall_from) {
		this.integralwall_from = integralwall_from;
	}

	public String getCkey() {
		return ckey;
	}

	public void setCkey(String ckey) {
		this.ckey = ckey;
	}

	public int getLogin_type() {
		return login_type;
	}

	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	public int getFail() {
		return fail;
	}

	public void setFail(int fail) {
		this.fail = fail;
	}

	public int getAd_from() {
		return ad_from;
	}

	public void setAd_from(int ad_from) {
		this.ad_from = ad_from;
	}

}
