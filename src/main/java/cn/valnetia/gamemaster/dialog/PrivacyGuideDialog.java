/*
 * Shows a privacy prompt whose body links to the service agreement and privacy policy pages. The
 * static entry point does nothing when the activity is gone or privacy consent is already
 * recorded. The constructor inflates the layout and routes the exit and accept views to the
 * dialog's own onClick. It also builds the linked body text. Accepting runs the optional callback
 * and then dismisses, while any other routed click only dismisses, so the callback fires only on
 * acceptance. Nothing in this class records the consent itself.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.Callback;

public class PrivacyGuideDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; invokeCallback checks before calling it.
     */
    @Nullable
    private final Callback<Void> callback;

    public PrivacyGuideDialog(@NonNull Activity ctx, @Nullable Callback<Void> callback) {
        super(ctx, R.style.DialogTransparentTheme);
        this.callback = callback;
        // Inflated with a null parent, so the root view's layout_ attributes from the XML are not
        // applied against any parent.
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_login_privacy_guide_layout, null);
        view.findViewById(R.id.exit).setOnClickListener(this);
        setContentView(view);
        setWindow(ctx);
        bindAgreementText(ctx, view);
        // Touches outside the dialog do not close it; only the routed buttons do.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns silently in both guard cases, so a caller can call this on every launch without
     * checking first.
     */
    public static void showPrivacyGuide(Activity ctx, @Nullable Callback<Void> callback) {
        if (UiUtils.isActivityGone(ctx)) {
            return;
        }
        if (AccountManager.isPrivacyAccepted()) {
            return;
        }
        new PrivacyGuideDialog(ctx, callback).show();
    }

    public void invokeCallback() {
        if (callback != null) {
            // The callback is typed Void, so null is the only value it can be passed.
            callback.call(null);
        }
    }

    public void bindAgreementText(final Activity hostActivity, @NonNull View v) {
        v.findViewById(R.id.go).setOnClickListener(this);
        TextView contentTextView = v.findViewById(R.id.content);
        // 先将要显示的完整文本保存到content变量
        String privacyText = UiUtils.getStringById(hostActivity, R.string.privacy_statement_privacy_message);
        String serviceText = UiUtils.getStringById(hostActivity, R.string.privacy_statement_service_message);
        // Service text is the first format argument and privacy text the second. For a template
        // like "Read %s and %s", the content becomes "Read <service> and <privacy>", and the span
        // offsets below are found in that result.
        String content = String.format(UiUtils.getStringById(hostActivity,R.string.login_accept_text),serviceText,privacyText);
        // 要点击的内容
        SpannableString spannableString = new SpannableString(content);
        final int clickColor = UiUtils.getColorById(R.color.color_00D176);

        // 隐私政策
        int lastIndexStartPrivacy = content.lastIndexOf(privacyText);
        int lastIndexEndPrivacy = lastIndexStartPrivacy + privacyText.length();

        // 服务协议
        int lastIndexStartService = content.indexOf(serviceText);
        int lastIndexEndService = lastIndexStartService + serviceText.length();

        // 设置字体颜色
        spannableString.setSpan(
                new ForegroundColorSpan(clickColor),
                lastIndexStartPrivacy,
                lastIndexEndPrivacy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new ForegroundColorSpan(clickColor),
                lastIndexStartService,
                lastIndexEndService,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 隐私政策
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        UmengStatistic.sendEventByName(hostActivity,
                                UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_PRIVACY_CLICK.getEventName());
                        UmengStatistic.sendEventByNameWithValue(hostActivity,
                                UmengStatistic.StatisticEvent.AGREEMENT_POPUP.getEventName(), "privacy_agreement");
                        ActivityWeb.startWebPage(hostActivity, WebUrls.getPrivacyUrl(hostActivity),
                                R.string.activity_label_privacy_agreement, false);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(clickColor);
                        ds.setUnderlineText(true);
                    }
                },
                lastIndexStartPrivacy,
                lastIndexEndPrivacy,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 服务协议
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        UmengStatistic.sendEventByName(hostActivity,
                                UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_SERVICE_CLICK.getEventName());
                        UmengStatistic.sendEventByNameWithValue(hostActivity,
                                UmengStatistic.StatisticEvent.AGREEMENT_POPUP.getEventName(), "service_agreement");
                        ActivityWeb.startWebPage(hostActivity, WebUrls.getServiceUrl(hostActivity),
                                R.string.activity_label_service_agreement, false);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(clickColor);
                        ds.setUnderlineText(true);
                    }
                },
                lastIndexStartService,
                lastIndexEndService,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTextView.setText(spannableString);
        // Without LinkMovementMethod, touches on the text would not reach the ClickableSpan
        // onClick handlers.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Case order does not matter in a Java switch. Only the go view runs the callback, and it
        // does so before dismissing.
        switch (v.getId()) {
            default:
                dismiss();
                break;
            case R.id.go:
                invokeCallback();
                dismiss();
                break;
        }
    }
}
