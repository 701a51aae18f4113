/*
 * Writes the picked server into its GameSearchFeedbackDialog, marks a server as chosen and
 * recomputes the submit background from nameEmpty. When the pop-up closes, it flips the arrows
 * from down back to up.
 */
package cn.valnetia.gamemaster.dialog;

import cn.valnetia.gamemaster.ui.view.popWindows.FeedBackPopWindow;

class GameServerPickListener implements FeedBackPopWindow.ItemSelectListener {
    final GameSearchFeedbackDialog owner;

    GameServerPickListener(GameSearchFeedbackDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onItemSelected(String s, int i) {
        owner.serverText.setText(s);
        owner.serverUnselected = false;
        owner.submitButton.setBackground(owner.nameEmpty ? owner.disabledBackground : owner.enabledBackground);
    }

    @Override
    public void dismiss() {
        GameSearchFeedbackDialog.toggleArrows(owner, owner.serverDownIcon, owner.serverUpIcon);
    }
}
