// Stand-in for the Weibo SDK: the user's answer to the offer to download Weibo.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
    void onCancel();
}
