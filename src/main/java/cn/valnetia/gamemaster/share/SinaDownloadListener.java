/*
 * Responds to the Weibo SDK download listener's cancel callback by showing a toast.
 */
package cn.valnetia.gamemaster.share;

import com.brisario.viewcommon.utils.ToastUtil;

import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;

class SinaDownloadListener
implements IWeiboDownloadListener
{
  @Override
  public void onCancel()
  {
    ToastUtil.showToast("取消下载", 0);
  }
}
