/*
 * Reports a finished share to the user with a toast chosen by the result code, after calling
 * removeListener on the shared callback hub for itself.
 */
package cn.valnetia.gamemaster.share.ui;

import cn.valnetia.gamemaster.share.ShareCallbackHub;
import cn.valnetia.gamemaster.share.ShareTarget;
import cn.valnetia.gamemaster.share.ShareObserver;
import com.brisario.viewcommon.utils.ToastUtil;

class ShareResultObserver
  implements ShareObserver
{
  final FragmentShareMenu shareMenu;
  
  ShareResultObserver(FragmentShareMenu menu) {
    this.shareMenu = menu;
  }
  
  @Override
  public void onShareResult(ShareTarget shareType, int result) {
    // Runs before the switch, so every result code, including an unrecognized one, triggers the
    // removal.
    ShareCallbackHub.getInstance().removeListener(this);
    switch (result) {
      case 1: 
        ToastUtil.showToast("分享已取消");
        return;
      case 0: 
        ToastUtil.showToast("分享成功！");
        return;
      // Codes 2 and 3 show the same message.
      case 2: 
      case 3: 
        ToastUtil.showToast("服务器异常，请稍后再试");
        return;
      // Any other code shows no toast.
      default: 
        return;
    }
  }
}
