/*
 * Splash ad bean that can travel in a Parcel and be copied. writeToParcel and the Parcel
 * constructor move seven values in one fixed order: skippable, linkUrl, clickable, adName,
 * imageUrl, extraData, openH5FullScreen. equals compares the same seven. Other inherited values,
 * such as start and end times or visible statuses, are neither written nor compared, so a bean
 * read back from a Parcel has their defaults.
 */
package cn.valnetia.gamemaster.ad;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

public class PortalSplashAdConfig extends AdConfigInfo implements Parcelable, Cloneable {

    private boolean skippable;
    private String linkUrl;
    private boolean clickable;
    private String imageUrl;
    @Nullable
    private String extraData;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to cloneConfig, which catches the checked exception itself.
        return cloneConfig();
    }

    PortalSplashAdConfig() {
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public PortalSplashAdConfig cloneConfig() {
        PortalSplashAdConfig clone = null;
        try {
            // Object.clone makes a shallow copy, so the inherited final list and map are shared
            // with the original.
            clone = (PortalSplashAdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch and its null result are not expected.
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean travels as one byte. The order here must match the Parcel constructor
        // exactly, or every later value is read into the wrong field.
        dest.writeByte(skippable ? (byte) 1 : 0);
        dest.writeString(linkUrl);
        dest.writeByte(clickable ? (byte) 1 : 0);
        dest.writeString(adName);
        dest.writeString(imageUrl);
        dest.writeString(extraData);
        dest.writeByte(openH5FullScreen ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator<PortalSplashAdConfig> CREATOR = new Creator<PortalSplashAdConfig>() {
        @Override
        public PortalSplashAdConfig createFromParcel(Parcel source) {
            return new PortalSplashAdConfig(source);
        }

        @Override
        public PortalSplashAdConfig[] newArray(int size) {
            return new PortalSplashAdConfig[size];
        }
    };

    /**
     * Reads in writeToParcel's order, so a new field must be added at the same place in both.
     */
    PortalSplashAdConfig(Parcel in) {
        skippable = in.readByte() != 0;
        linkUrl = in.readString();
        clickable = in.readByte() != 0;
        adName = in.readString();
        imageUrl = in.readString();
        extraData = in.readString();
        openH5FullScreen = in.readByte() != 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!(obj instanceof PortalSplashAdConfig)) {
            return false;
        }
        PortalSplashAdConfig which = (PortalSplashAdConfig) obj;
        // Compares the seven parcelled values; inherited schedule, status and address fields do
        // not count.
        return this.skippable == which.skippable &&
                this.clickable == which.clickable &&
                CommonUtils.objectEquals(this.adName, which.adName) &&
                CommonUtils.objectEquals(this.imageUrl, which.imageUrl) &&
                CommonUtils.objectEquals(this.linkUrl, which.linkUrl) &&
                CommonUtils.objectEquals(this.extraData, which.extraData) &&
                this.openH5FullScreen == which.openH5FullScreen;
    }

    @Override
    public AdType getAdType() {
        return AdType.AD_TYPE_SPLASH;
    }

    @Nullable
    public String getExtraData() {
        return this.extraData;
    }

    public void setExtraData(@Nullable String extraData) {
        this.extraData = extraData;
    }
}
