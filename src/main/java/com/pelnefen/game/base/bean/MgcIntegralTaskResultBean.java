/*
 * Holds the description of one integral-task ad result: its type, style, package, links, media and
 * texts. Each field is public and also has a getter and setter, so direct field access and the
 * accessors read and write the same value. @Keep stops code shrinking from removing or renaming
 * the fields, which a reflection-based JSON parser needs to match them by name.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class MgcIntegralTaskResultBean {

	public String mAdType; // 广告类型
	public String mAdStyle; // 样式
	public String mPkgName; // 包名
	/**
	 * The remaining fields are all Strings with no defaults, so any value never set stays null.
	 */
	public String mDownloadUrl;
	public String mStyleId;
	public String mBtnText;
	public String mUniqueKey;
	public String mBusiness;
	public String mJumpUrl;
	public String mVideoUrl;
	public String mMainTitle;
	public String mSubTitle;
	public String mIconUrl;

	/**
	 * Accessors keep the m prefix, capitalized after get or set, as in getMAdStyle for mAdStyle.
	 */
	public String getMAdStyle() {
		return mAdStyle;
	}

	public void setMAdStyle(String mAdStyle) {
		this.mAdStyle = mAdStyle;
	}

	public String getMAdType() {
		return mAdType;
	}

	public void setMAdType(String mAdType) {
		this.mAdType = mAdType;
	}

	public String getMBtnText() {
		return mBtnText;
	}

	public void setMBtnText(String mBtnText) {
		this.mBtnText = mBtnText;
	}

	public String getMBusiness() {
		return mBusiness;
	}

	public void setMBusiness(String mBusiness) {
		this.mBusiness = mBusiness;
	}

	public String getMDownloadUrl() {
		return mDownloadUrl;
	}

	public void setMDownloadUrl(String mDownloadUrl) {
		this.mDownloadUrl = mDownloadUrl;
	}

	public String getMIconUrl() {
		return mIconUrl;
	}

	public void setMIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getMJumpUrl() {
		return mJumpUrl;
	}

	public void setMJumpUrl(String mJumpUrl) {
		this.mJumpUrl = mJumpUrl;
	}

	public String getMMainTitle() {
		return mMainTitle;
	}

	public void setMMainTitle(String mMainTitle) {
		this.mMainTitle = mMainTitle;
	}

	public String getMPkgName() {
		return mPkgName;
	}

	public void setMPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}

	public String getMStyleId() {
		return mStyleId;
	}

	public void setMStyleId(String mStyleId) {
		this.mStyleId = mStyleId;
	}

	public String getMSubTitle() {
		return mSubTitle;
	}

	public void setMSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	public String getMUniqueKey() {
		return mUniqueKey;
	}

	public void setMUniqueKey(String mUniqueKey) {
		this.mUniqueKey = mUniqueKey;
	}

	public String getMVideoUrl() {
		return mVideoUrl;
	}

	public void setMVideoUrl(String mVideoUrl) {
		this.mVideoUrl = mVideoUrl;
	}
}
