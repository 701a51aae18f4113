package cn.valnetia.gamemaster.share.ui;

import cn.valnetia.gamemaster.share.GameMasterShareManager.ShareType;
import cn.valnetia.gamemaster.share.ShareCallBackObservable;
import cn.valnetia.gamemaster.share.ShareObserver;
import cn.valnetia.gamemaster.ui.FeatureFlags;

class ShareResultObserver
  implements ShareObserver
{
  final FragmentShareMenu shareMenu;
  
  ShareResultObserver(FragmentShareMenu menu) {
    this.shareMenu = menu;
  }
  
  @Override
  public void callbackResult(ShareType shareType, int result) {
    // Unregisters before handling, so one callback ends this observer's registration.
    ShareCallBackObservable.getInstance().removeShareObserver(this);
    // Codes 2 and 3 share one error message; any other code shows nothing.
    switch (result) {
      case 1: 
        FeatureFlags.showMessage("分享已取消");
        return;
      case 0: 
        FeatureFlags.showMessage("分享成功！");
        return;
      case 2: 
      case 3: 
        FeatureFlags.showMessage("服务器异常，请稍后再试");
        return;
      default: 
        return;
    }
  }
}
