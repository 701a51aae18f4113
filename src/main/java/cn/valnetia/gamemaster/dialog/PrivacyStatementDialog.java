/*
 * Modal first-run dialog asking the user to accept the privacy statement. It renders a sentence in
 * which the privacy and service agreement names are green links to web pages, then a numbered list
 * of statements filtered by region, then agree and disagree buttons. Agreeing stores the consent
 * in AppSettings, calls the listener and dismisses; disagreeing exits the app. Neither the back
 * key nor an outside tap can close it. show is the entry point and does nothing for a gone
 * activity.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.dalvolin.common.utils.RegionUtils;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class PrivacyStatementDialog extends BaseDialog {

    private final PrivacyConfirmListener listener;

    public PrivacyStatementDialog(Activity activity, PrivacyConfirmListener listener) {
        super(activity, R.style.AppMainPageDialogTheme);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_statement_layout, null);
        // The content view is set before initViews, which relies on the dialog's own findViewById
        // to reach the list layout and buttons.
        setContentView(contentView);
        this.listener = listener;
        initViews(activity, contentView);
        setWindow(activity);
    }

    private void initViews(Activity activity, View contentView) {
        TextView privacyUrlView = contentView.findViewById(R.id.dialog_privacy_statement_url);
        final String privacyMessage = activity.getString(R.string.dialog_privacy_statement_privacy_message);
        final String serviceMessage = activity.getString(R.string.dialog_privacy_statement_service_message);
        // The template receives the privacy name as its first argument and the service name as its
        // second.
        String text = String.format(activity.getString(R.string.dialog_privacy_statement_url), privacyMessage, serviceMessage);

        // set privacy agreement & service agreement url
        SpannableString spanText = new SpannableString(text);
        // One green is shared by the foreground spans and by both link spans' draw state.
        final int color = activity.getResources().getColor(R.color.color_00D176);
        // The privacy name is searched from the end and the service name from the start; each must
        // occur in the formatted text, since a missing one gives -1 and setSpan rejects that
        // range.
        int privacyIndex0 = text.lastIndexOf(privacyMessage);
        int privacyIndex1 = privacyIndex0 + privacyMessage.length();
        int serviceIndex0 = text.indexOf(serviceMessage);
        int serviceIndex1 = serviceIndex0 + serviceMessage.length();
        spanText.setSpan(new ForegroundColorSpan(color), privacyIndex0, privacyIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(color), serviceIndex0, serviceIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Logs the click twice, under a link-specific event and under AGREEMENT_POPUP,
                // before opening the agreement page.
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_PRIVACY_CLICK);
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.AGREEMENT_POPUP, "privacy_agreement");
                ActivityWeb.startWebPage(activity, WebUrls.getPrivacyAgreementUrl(activity), R.string.activity_label_privacy_agreement, false);
            }

            // Not calling super skips ClickableSpan's default link color and underline, so the
            // link keeps the same green with no underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
            }
        }, privacyIndex0, privacyIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Mirrors the privacy link, but logs service events and opens the service agreement page.
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_SERVICE_CLICK);
                UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.AGREEMENT_POPUP, "service_agreement");
                ActivityWeb.startWebPage(activity, WebUrls.getServiceAgreementUrl(activity), R.string.activity_label_service_agreement, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
            }
        }, serviceIndex0, serviceIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyUrlView.setText(spanText);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // only be colored.
        privacyUrlView.setMovementMethod(LinkMovementMethod.getInstance());

        // append statement item text
        LinearLayout privacyContentLayout = findViewById(R.id.privacy_content_layout);
        addStatements(activity, privacyContentLayout);

        // set button listener
        findViewById(R.id.agree_button).setOnClickListener((v) -> onAgree(activity, v));
        findViewById(R.id.cancel_button).setOnClickListener((v) -> onDisagree(activity, v));

        // prevent cancel or touch out side
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void addStatements(@NonNull Activity activity, LinearLayout privacyContentLayout) {
        // Works on a copy of the string array; entries are compared by exact text, before
        // formatting, against single message resources, so they must match those strings as
        // stored.
        String[] dialogContents = activity.getResources().getStringArray(R.array.privacy_statement_dialog_contents);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(dialogContents));
        // index counts only shown items, so numbering stays consecutive: if the second entry is
        // filtered out, the third is shown as item 2.
        int index = 1;
        for (Iterator<String> contentIterator = list.iterator(); contentIterator.hasNext(); ) {
            String content = contentIterator.next();
            final Resources resources = activity.getResources();
            // India hides messages 2, 3, 6, 11 and 12; China hides 2, 3, 8, 9 and 10; any other
            // region hides 8, 9 and 10.
            boolean ignore_aboutCache = RegionUtils.isIndiaRegion() && resources.getString(R.string.dialog_privacy_statement_message_2).equals(content);
            boolean ignore_privacyPermission = RegionUtils.isIndiaRegion() && resources.getString(R.string.dialog_privacy_statement_message_3).equals(content);
            boolean ignore_authorizationCode = RegionUtils.isIndiaRegion() && resources.getString(R.string.dialog_privacy_statement_message_6).equals(content);
            boolean ignore_aboutMiPush = RegionUtils.isIndiaRegion() && resources.getString(R.string.dialog_privacy_statement_message_11).equals(content);
            boolean ignore_aboutOppo = RegionUtils.isIndiaRegion() && resources.getString(R.string.dialog_privacy_statement_message_12).equals(content);
            boolean ignoreInIndia = ignore_aboutCache || ignore_privacyPermission || ignore_authorizationCode || ignore_aboutMiPush || ignore_aboutOppo;

            boolean ignore_untreatedPlayLog = RegionUtils.isChinaRegion() && resources.getString(R.string.dialog_privacy_statement_message_2).equals(content);
            boolean ignore_untreatedPrivacyPermission = RegionUtils.isChinaRegion() && resources.getString(R.string.dialog_privacy_statement_message_3).equals(content);
            boolean ignore_untreatedAuthorizationCode = RegionUtils.isChinaRegion() && resources.getString(R.string.dialog_privacy_statement_message_8).equals(content);
            boolean ignore_untreatedAboutPlayData = RegionUtils.isChinaRegion() && resources.getString(R.string.dialog_privacy_statement_message_9).equals(content);
            boolean ignore_untreatedThenCollectDevicePermissions = RegionUtils.isChinaRegion() && resources.getString(R.string.dialog_privacy_statement_message_10).equals(content);
            boolean ignoreInChina = ignore_untreatedPlayLog || ignore_untreatedPrivacyPermission || ignore_untreatedAuthorizationCode || ignore_untreatedAboutPlayData || ignore_untreatedThenCollectDevicePermissions;

            boolean ignore_fireBase = !RegionUtils.isIndiaRegion() && !RegionUtils.isChinaRegion() && (resources.getString(R.string.dialog_privacy_statement_message_8).equals(content)
                    || resources.getString(R.string.dialog_privacy_statement_message_9).equals(content)
                    || resources.getString(R.string.dialog_privacy_statement_message_10).equals(content));
            // Filtered entries are dropped from the list copy and skipped, so they neither get a
            // view nor use up a number.
            if (ignoreInIndia || ignoreInChina || ignore_fireBase) {
                contentIterator.remove();
                continue;
            }
            // 链接文本，支持点击跳转
            TextView item = new TextView(getContext());
            item.setTextColor(Color.WHITE);
            // Message 11 is formatted with the item number and the partner list name, and that
            // name becomes a link to the partner directory; every other entry only gets its
            // number.
            if (resources.getString(R.string.dialog_privacy_statement_message_11).equals(content)) {
                String privacyCorpsAbbreviations = activity.getString(R.string.dialog_privacy_statement_sdk_list);
                applyPartnerLink(activity, item, String.format(content, index, privacyCorpsAbbreviations), privacyCorpsAbbreviations);
            } else {
                item.setText(String.format(content, index));
            }
            item.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // The size is in sp, the unit the single-argument setTextSize uses, while the top
            // padding of 25 is in pixels.
            item.setTextSize(14);
            item.setPadding(0, 25, 0, 0);
            privacyContentLayout.addView(item);
            index++;
        }
    }

    /**
     * Callback for consent only; disagreeing exits the app instead of calling it.
     */
    public interface PrivacyConfirmListener {
        /**
         * 用户点击同意隐私声明时回调该方法
         */
        void confirm();
    }

    /**
     * 用户点击同意
     */
    private void onAgree(Activity activity, View view) {
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.AGREEMENT_POPUP, "yes");
        // Consent is saved before the listener runs, so the listener already sees it recorded.
        AppSettings.getInstance().setPrivacyAgreed();
        // A null listener is allowed; consent is still saved and the dialog still closes.
        if (this.listener != null) {
            this.listener.confirm();
        }
        dismiss();
    }

    /**
     * 用户点击不同意
     */
    private static void onDisagree(Activity activity, View view) {
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.AGREEMENT_POPUP, "no");
        // Exits the app straight away without dismissing the dialog first.
        AppMain.exitApp();
    }

    //为string设置链接
    private void applyPartnerLink(@NonNull Activity activity, @NonNull TextView item, @NonNull String text, @NonNull String corps) {
        SpannableString spanText = new SpannableString(text);
        final int color = activity.getResources().getColor(R.color.color_00D176);
        // Searched from the end, so the last occurrence of the partner name in the item is the one
        // made clickable.
        int privacyIndex0 = text.lastIndexOf(corps);
        int privacyIndex1 = privacyIndex0 + corps.length();
        spanText.setSpan(new ForegroundColorSpan(color), privacyIndex0, privacyIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ActivityWeb.startWebPage(activity, WebUrls.getPartnerDirectoryUrl(), R.string.activity_label_partner_directory, false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(color);
            }
        }, privacyIndex0, privacyIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setText(spanText);
        item.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 弹出隐私声明弹窗
     */
    public static void show(Activity activity, PrivacyConfirmListener listener) {
        // Returns before logging, so the show event is only recorded for dialogs that are actually
        // built.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.PRIVACYREMINDER_PROMPT_SHOW);
        PrivacyStatementDialog dialog = new PrivacyStatementDialog(activity, listener);
        dialog.show();
    }
}
