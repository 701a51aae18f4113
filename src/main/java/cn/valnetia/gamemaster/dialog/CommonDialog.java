/*
 * A reusable dialog with a title, a message, an optional custom view and up to two buttons, all
 * looked up by fixed ids in an inflated layout. setPositiveButton and setNegativeButton store a
 * DialogInterface listener and attach one shared inner click listener. That listener forwards the
 * click as BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses, unless dismissOnClick was turned
 * off. Before each show, prepareButtons hides any button that is not clickable. show and dismiss
 * both do nothing once the owning activity is gone, and they swallow errors from the window.
 */
package cn.valnetia.gamemaster.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * The layout is inflated with a null parent, which is what this lint suppression covers.
 */
@SuppressLint("InflateParams")
public class CommonDialog extends Dialog {

    /**
     * Only the public constructor installs rootView as the content view. Subclasses that use the
     * protected constructors must call setContentView themselves.
     */
    public final View rootView;

    /**
     * One instance serves both buttons and tells them apart by view id.
     */
    private final ButtonClickListener clickListener = this.new ButtonClickListener();
    protected final TextView messageView;
    protected final TextView titleView;
    protected final TextView positiveButton;
    protected final TextView negativeButton;
    protected final View dividerView;
    /**
     * Cleared after the first inflateCustomView call, because a ViewStub can only be inflated
     * once.
     */
    private ViewStub customStub;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private int customValue;
    protected Activity activity;
    protected View containerView;

    private boolean dismissOnClick = true;
    final LinearLayout buttonLayout;
    final View lineView;

    boolean dismissLocked;

    /**
     * The content view is set only after the chained constructors have inflated rootView and
     * looked up its children.
     */
    public CommonDialog(Activity activity) {
        this(activity, R.style.AppMainPageDialogTheme);
        setContentView(rootView);
    }

    protected CommonDialog(Activity activity, int theme) {
        this(activity, theme, R.layout.dialog);
    }

    /**
     * Each id missing from layoutId leaves its field null.
     */
    protected CommonDialog(Activity activity, int theme, @LayoutRes int layoutId) {
        super(activity, theme);
        rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        this.activity = activity;
        containerView = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.text_title);
        messageView = rootView.findViewById(R.id.text_mess);
        positiveButton = rootView.findViewById(R.id.button_confirm);
        negativeButton = rootView.findViewById(R.id.button_cancel);
        dividerView = rootView.findViewById(R.id.divider);
        customStub = rootView.findViewById(R.id.custom_stub);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        lineView = rootView.findViewById(R.id.line_dialog);
    }

    /**
     * Both overloads attach the shared listener. Setting a button's text therefore also makes it
     * clickable, which decides whether prepareButtons keeps it visible.
     */
    private void setButtonText(TextView textView, int resId) {
        textView.setText(resId);
        textView.setOnClickListener(clickListener);
    }

    private void setButtonText(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setOnClickListener(clickListener);
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    public void setTitleSize(int textSize) {
        titleView.setTextSize(textSize);
    }

    /**
     * Runs from show(), so button setters called at any point before showing take effect.
     */
    protected void prepareButtons() {
        styleButton(negativeButton);
        styleButton(positiveButton);
    }

    @Override
    public void dismiss() {
        try {
            if (UiUtils.isActivityGone(activity))
                return;
            super.dismiss();
        } catch (Throwable ignore) {
        }
    }

    /**
     * A button counts as unused when it is not clickable. For example, if only setPositiveButton
     * was called, the cancel button and the divider go GONE and the confirm button gets the
     * single-button background drawable.
     */
    protected void styleButton(View buttonView) {
        if (!buttonView.isClickable()) {
            buttonView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            positiveButton.setBackground(UiUtils.getDrawableById(getContext(), R.drawable.selector_free_use_success_vip_bottom));
        } else {
            buttonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取对话框取消按钮
     */
    protected TextView getNegativeButton() {
        return negativeButton;
    }

    public int getCustomValue() {
        return customValue;
    }

    /**
     * 获取对话框文本内容
     */
    public TextView getMessageView() {
        return messageView;
    }

    /**
     * 加载自定义布局
     */
    public View inflateCustomView(int layoutRes) {
        // A second call finds customStub null and returns null without inflating anything.
        if (customStub == null) {
            return null;
        }
        customStub.setLayoutResource(layoutRes);
        View customView = customStub.inflate();
        customStub = null;
        // The message text is hidden so that the custom view takes its place.
        messageView.setVisibility(View.GONE);
        return customView;
    }

    public void setDismissLocked(boolean dismissLocked) {
        this.dismissLocked = dismissLocked;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public void setDividerColor(@ColorInt int color) {
        dividerView.setBackgroundColor(color);
    }

    public void setCustomValue(int customValue) {
        this.customValue = customValue;
    }

    /**
     * 设置 message view 行间距
     */
    public void setMessageLineSpacing() {
        // Adds 8dp of extra spacing between lines, with a line-height multiplier of 1.
        messageView.setLineSpacing(DisplayUtil.dpToPx(UiUtils.getSafeContext(activity), 8), 1);
    }

    public void setLineColor(@ColorInt int color) {
        lineView.setBackgroundColor(color);
    }

    public void setMessageRes(@StringRes int resId) {
        messageView.setText(resId);
    }

    public void setMessage(@StringRes int resId) {
        setMessageRes(resId);
    }

    /**
     * 设置对话框正文文本内容
     */
    public void setMessage(CharSequence text) {
        messageView.setText(text);
    }

    @Override
    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence text) {
        // A null title falls back to the dialog_text_title string instead of clearing the text.
        if (text == null) {
            titleView.setText(R.string.dialog_text_title);
        } else {
            titleView.setText(text);
        }
    }

    @Override
    public void show() {
        if (activity == null) {
            return;
        }
        // Clearing activity makes every later show() return at the null check above. A dialog
        // whose activity was finishing can never be shown again.
        if (activity.isDestroyed() || activity.isFinishing()) {
            activity = null;
            return;
        }
        // The try block swallows any exception from showing the window.
        prepareButtons();
        try {
            super.show();
        } catch (Exception ignore) {
        }
    }

    public void setMessageColor(@ColorInt int color) {
        messageView.setTextColor(color);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setMessageSize(int textSize) {
        messageView.setTextSize(textSize);
    }

    /**
     * 设置取消按钮及其点击监听器
     */
    public void setNegativeButton(int textId, OnClickListener listener) {
        negativeListener = listener;
        setButtonText(negativeButton, textId);
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        this.negativeListener = listener;
        setButtonText(negativeButton, text);
    }

    /**
     * 设置确认按钮及其点击监听器
     */
    public void setPositiveButton(int textId, OnClickListener listener) {
        positiveListener = listener;
        setButtonText(positiveButton, textId);
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        this.positiveListener = listener;
        setButtonText(positiveButton, text);
    }

    private class ButtonClickListener implements View.OnClickListener {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            DialogInterface.OnClickListener listener;
            // A click on any other view returns here without reaching the dismiss below.
            switch (v.getId()) {
                case R.id.button_confirm:
                    if ((listener = positiveListener) != null)
                        listener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                    break;
                case R.id.button_cancel:
                    if ((listener = negativeListener) != null)
                        listener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    break;
                default:
                    return;
            }
            // dismissOnClick is read after the caller's listener has run, so that listener can
            // still turn dismissal off for this click.
            if (dismissOnClick)
                dismiss();
        }
    }
}
