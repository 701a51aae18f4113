/*
 * Forwards each click on a share button to the menu's listener, first translating the view id into
 * a ShareTarget.
 */
package cn.valnetia.gamemaster.share.ui;

import android.view.View;

import cn.valnetia.gamemaster.share.ShareTarget;

final class ShareOnClick
  implements View.OnClickListener
{
  final FragmentShareMenu shareMenu;
  
  ShareOnClick(FragmentShareMenu menu) {
    this.shareMenu = menu;
  }
  
  @Override
  public void onClick(View view) {
    if (this.shareMenu.onShareClickListener != null) {
      // An id outside the five share buttons reaches the listener as null.
      ShareTarget shareType = this.shareMenu.getShareType(view.getId());
      this.shareMenu.onShareClickListener.onClick(shareType);
    }
  }
}
