/*
 * Builds a dialog on the CenteredDialog2 base with a custom body, a hidden title, a close icon and
 * two buttons. One button opens ActivityVip and the other opens ActivityExchangeCenter. Each
 * control reports a SERVICE_BIGPROMPT_CLICK event labelled "close", "vipcenter" or "points".
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeCenter;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class VipExpiredDialog extends CenteredDialog2 {

    private ImageView closeIcon;

    public VipExpiredDialog(final Activity activity) {
        super(activity);
        View dialogView = inflateCustomView(R.layout.dialog_vip_expired);
        // titleView and negativeButton are inherited from CenteredDialog2.
        titleView.setVisibility(View.GONE);
        // The negative button, which carries the buy action, is drawn in the colour resource named
        // for positive buttons.
        negativeButton.setTextColor(activity.getResources().getColor(R.color.common_dialog_positive_btn));
        // Looked up in the inflated custom body rather than the dialog's root view.
        closeIcon = dialogView.findViewById(R.id.exit);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_BIGPROMPT_CLICK, "close");
                // The qualified this names the dialog, not the anonymous listener.
                VipExpiredDialog.this.dismiss();
            }
        });

        setNegativeButton(R.string.dialog_vip_expire_button_buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Uses the dialog's own context to start the screen rather than the captured
                // activity.
                UiUtils.startActivity(getContext(), ActivityVip.class);
                Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_BIGPROMPT_CLICK, "vipcenter");
            }
        });

        setPositiveButton(R.string.dialog_vip_expire_button_exchange, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UiUtils.startActivity(getContext(), ActivityExchangeCenter.class);
                Statistic.reportEvent(getContext(), Statistic.Event.SERVICE_BIGPROMPT_CLICK, "points");
            }
        });
    }
}
