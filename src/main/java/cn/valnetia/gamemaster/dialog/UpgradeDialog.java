/*
 * Two-page dialog offering an app package download. The prompt page shows a title, scrollable text
 * and a button label taken from the sundry config, and the second page shows a DownloadProgress
 * view. The button sends an event, starts the download and flips to the progress page. Errors,
 * permission denial and abort flip back to the prompt, a finished download dismisses, and a retry
 * shows the dialog again and restarts. The close button and a platform cancel both cancel the
 * download, and every dismissal sends a "popup_close" event.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.sundry.HomeChannelAPKBean;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.view.DownloadProgress;
import android.widget.ViewFlipper;
import cn.valnetia.gamemaster.upgrade.UpgradeCallback;

public class UpgradeDialog extends StyledDialog {

    private static final int PAGE_PROMPT = 0;

    private static final int PAGE_PROGRESS = 1;
    private final DownloadProgress.DownloadListener downloadListener = new DownloadProgress.DownloadListener() {
        @Override
        public void onDownloadError() {
            flipper.setDisplayedChild(PAGE_PROMPT);
        }

        @Override
        public void onRetry() {
            // Calls show before restarting so the progress page is on screen again if the dialog
            // was hidden.
            show();
            startDownload();
        }

        @Override
        public void onDownloadFinished(boolean b) {
            // Dismisses whatever the flag says, which also sends the "popup_close" event through
            // the override below.
            dismiss();
        }

        @Override
        public void onDownloadStart() {

        }

        @Override
        public void onPermissionDenied() {
            flipper.setDisplayedChild(PAGE_PROMPT);
        }

        @Override
        public void onAbort() {
            UmengStatistic.sendEvent(getContext(), UmengStatistic.StatisticEvent.OTHER_CHANNEL_DOWNLOAD_POPUP, "download_closed" );
            flipper.setDisplayedChild(PAGE_PROMPT);
        }
    };
    private TextView upgradeTitleView;
    private DownloadProgress progressView;
    private TextView contentView;
    private TextView upgradeButton;
    private ViewFlipper flipper;

    public UpgradeDialog(@NonNull Activity activity) {
        super(activity);
        initViews();
    }

    /**
     * The download is cancelled before dismissing, so it does not continue after the dialog
     * closes.
     */
    private void cancelUpgrade() {
        progressView.cancelDownload();
        dismiss();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.dialog_lol_upgrade, null, false);
        v.findViewById(R.id.close_dialog_lol_upgrade).setOnClickListener(this::onCloseClicked);
        setContentView(v);

        upgradeTitleView = v.findViewById(R.id.title_dialog_lol_download);

        contentView = v.findViewById(R.id.content_dialog_lol_upgrade);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        upgradeButton = v.findViewById(R.id.upgrade_dialog_lol_upgrade);
        upgradeButton.setOnClickListener(this::onUpgradeClicked);

        progressView = v.findViewById(R.id.progress_dialog_lol_upgrade);
        // Attaching the listener here routes all download outcomes into the page flips defined
        // above.
        progressView.attach(downloadListener, getActivity());

        flipper = v.findViewById(R.id.flipper_dialog_lol_upgrade);
        flipper.setDisplayedChild(PAGE_PROMPT);

        // Runs after the text views are assigned, because it writes straight into them.
        bindUpgradeInfo();

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Back-key cancels go through Dialog.cancel, which also calls the overridden dismiss, so
        // they are logged as well.
        setOnCancelListener(this::onCancelled);
    }

    private void bindUpgradeInfo() {
        HomeChannelAPKBean response = SundryConfigLoader.getSundryConfig().getHomeChannelAPKBean();
        upgradeTitleView.setText(response.getTitle());
        contentView.setText(response.getContent());
        upgradeButton.setText(response.getBtMsg());
    }

    private void onCloseClicked(View v) {
        cancelUpgrade();
    }

    private void onCancelled(DialogInterface dialog) {
        // The platform cancel has already dismissed the dialog.
        progressView.cancelDownload();
    }

    private void startDownload() {
        progressView.startDownload(UpgradeCallback.callback);
        // The page flips only after the download call returns.
        flipper.setDisplayedChild(PAGE_PROGRESS);
    }

    private void onUpgradeClicked(View v) {
        UmengStatistic.sendEvent(getContext(),
                UmengStatistic.StatisticEvent.OTHER_CHANNEL_DOWNLOAD_POPUP, "update_now");
        startDownload();
    }

    @Override
    public void dismiss() {
        // The event is sent after super.dismiss on every path, including close, finish and cancel.
        super.dismiss();
        UmengStatistic.sendEvent(getContext(), UmengStatistic.StatisticEvent.OTHER_CHANNEL_DOWNLOAD_POPUP, "popup_close");
    }


}
