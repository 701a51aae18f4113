/*
 * Standard StyledDialog whose body is a content text plus a separate tips line, both taken from an
 * inflated custom layout.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;

/**
 * 提供可自定义提示文本的标准对话框
 * */
public class TipsDialog extends StyledDialog {
    private TextView contentText;
    private TextView tipsText;

    TipsDialog(@NonNull Activity activity) {
        super(activity);
        View customView = inflateCustomView(R.layout.dialog_common_alert_with_tips);
        // If inflation yields nothing, both views stay null and every setter below does nothing.
        if (null != customView) {
            this.contentText = customView.findViewById(R.id.dialog_content);
            this.tipsText = customView.findViewById(R.id.dialog_tips);
        }
    }

    public void setTipsText(@StringRes int resId) {
        if (null != tipsText) {
            tipsText.setText(resId);
        }
    }

    public void hideTips() {
        if (null != tipsText) {
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides without calling super, so message text goes into the custom content view and not
     * through StyledDialog's own handling.
     */
    @Override
    public void setMessageRes(@StringRes int resId) {
        if (contentText != null) {
            contentText.setText(resId);
        }
    }

    @Override
    public void setMessage(CharSequence text) {
        if (contentText != null) {
            contentText.setText(text);
        }
    }
}
