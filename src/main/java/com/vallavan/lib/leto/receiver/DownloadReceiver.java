/*
 * Reacts to the download manager's completion broadcast for one tracked download id. It queries
 * that download's row, and on success resolves the local file and hands an existing file to the
 * APK installer. It then clears the tracked id and posts a DownloadCompleteEvent on the default
 * EventBus. Broadcasts for other ids are ignored, as are paused, pending, running and failed
 * states.
 */
package com.vallavan.lib.leto.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.event.DownloadCompleteEvent;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Id of the tracked download; 0 means none. It is reset to 0 after a successful completion, so
     * repeated broadcasts for that id are ignored.
     */
    public long downloadId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LetoTrace.d("DownloadReceiver", "recv: " + intent.getAction());
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing extra gives -1, which does not match the untracked value 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (this.downloadId != downloadId) {
                return;
            }
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // The query filters by this id, so the cursor holds at most one row.
            Cursor cur = dm.query(query);
            if (cur != null && cur.moveToFirst()) {

                final int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cur.getInt(columnIndex);
                final int columnReason = cur.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cur.getInt(columnReason);

                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                    case DownloadManager.STATUS_PENDING:
                    case DownloadManager.STATUS_RUNNING:
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String localFileString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        String filePath = null;
                        // COLUMN_LOCAL_FILENAME is deprecated from Nougat on, so newer versions
                        // take the path from the local URI column instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            if (localFileString != null) {
                                Uri uri = Uri.parse(localFileString);
                                filePath = uri.getPath();
                            }
                        } else {
                            filePath = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }
                        File file = new File(filePath);
                        // Installation only starts if the file exists, but the id is cleared and
                        // the event posted either way.
                        if (file.exists()) {
                            BaseAppUtil.installApk(context, file);
                        }
                        this.downloadId = 0;
                        // The posted id is the local copy read from the intent, so it still
                        // carries the completed id after the field is cleared.
                        EventBus.getDefault().post(new DownloadCompleteEvent(downloadId));
                        break;
                    case DownloadManager.STATUS_FAILED:
                        break;
                }
            }
            // The close sits outside the status switch, so every path that obtained a cursor
            // releases it.
            if (cur != null) {
                cur.close();
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
        }

    }
}
