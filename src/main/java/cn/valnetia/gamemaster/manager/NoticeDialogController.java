/*
 * Adds at most one important-notice task to the home page dialog queue. When the queue runs the
 * task, it picks the first unread notice message whose notice is active and shows it in a styled
 * dialog with an OK button. The queue continues when that dialog is dismissed, or at once when
 * there is nothing to show or the activity is finishing.
 */
package cn.valnetia.gamemaster.manager;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.BaseConfigLoader;
import cn.valnetia.gamemaster.data.HomePageDialogQueue;
import cn.valnetia.gamemaster.data.HomePageDialogType;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.message.MessageCenter;

/**
 * Shows the first unread, active notice message (type seven) on the home page as the important-notice
 * dialog of HomePageDialogQueue. Showing it marks the message read, so each notice pops up once.
 */
public class NoticeDialogController {

    private static final NoticeDialogController INSTANCE = new NoticeDialogController();

    public static NoticeDialogController getInstance() {
        return INSTANCE;
    }

    public void showIfNeeded(@NonNull Activity activity) {
        final HomePageDialogQueue queue = HomePageDialogQueue.getInstance();
        // Keeps repeated calls from queueing a second notice task while one is already waiting.
        if (queue.hasTaskOfType(HomePageDialogType.IMPORTANT_NOTICE)) {
            return;
        }
        queue.addTask(new BaseConfigLoader(HomePageDialogType.IMPORTANT_NOTICE) {
            @Override
            public void fetch() {
                MessageCenter.MessageStore store = MessageCenter.getInstance().getStore();
                MessageCenter.Message2 notice = null;
                for (MessageCenter.Message2 message : store.getNoticeMessages()) {
                    // Messages are checked in store order and the first match wins. For example,
                    // with two unread active notices, only the first is shown now; the other waits
                    // for a later call.
                    if (message.type == MessageCenter.Message2.TYPE_NOTICE && !message.isRead()
                        && MessageCenter.isActive(store.findNoticeOf(message))) {
                        notice = message;
                        break;
                    }
                }
                // Every path tells the queue to continue exactly once: here when nothing is shown,
                // or later through the dismiss listener.
                if (notice == null || activity.isFinishing()) {
                    queue.finishAndContinue();
                    return;
                }
                // Marked read before the dialog is built, so this notice is not picked again even
                // if the dialog is closed at once.
                store.markRead(notice.id);
                StyledDialog dialog = new StyledDialog(activity);
                dialog.setTitle(notice.title);
                dialog.setMessage(notice.content);
                dialog.setPositiveButton(R.string.ok, null);
                // Moves the queue on however the dialog is closed.
                dialog.setOnDismissListener(d -> queue.finishAndContinue());
                dialog.show();
            }
        });
    }
}
