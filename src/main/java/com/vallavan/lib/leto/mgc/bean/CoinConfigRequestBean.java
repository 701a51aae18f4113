/*
 * Request body whose four strings are filled in when an instance is created: app_id and
 * packagename are read from SdkConstant at that moment, and the two version fields are fixed
 * literals. The setters can replace any of them afterwards.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.support.annotation.Keep;

import com.pelnefen.game.base.http.SdkConstant;

@Keep
public class CoinConfigRequestBean {

	/**
	 * The field initializers supply every value, so this constructor has nothing to do.
	 */
	public CoinConfigRequestBean() {

	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getLeto_version() {
		return leto_version;
	}

	public void setLeto_version(String leto_version) {
		this.leto_version = leto_version;
	}

	public String getFramework_version() {
		return framework_version;
	}

	public void setFramework_version(String framework_version) {
		this.framework_version = framework_version;
	}

	private String app_id= SdkConstant.MGC_APPID;

	private String packagename= SdkConstant.packageName;
	private String leto_version= "android_v3.6.7";
	private String framework_version= "3.0.1";


}
