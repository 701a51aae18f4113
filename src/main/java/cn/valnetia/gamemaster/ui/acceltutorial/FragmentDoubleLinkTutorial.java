/*
 * Shows the double-link tutorial and wires its feedback button. When AccelManager reports customer
 * service as enabled, the button opens customer service with source "tutorial". Otherwise it opens
 * the help center's category page in a web page.
 */
package cn.valnetia.gamemaster.ui.acceltutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import accel.AccelManager;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.WebUrls;

public class FragmentDoubleLinkTutorial extends Fragment {

    private View feedbackButton;

    /**
     * Holds the activity passed at creation and acts only on clicks from the feedback button.
     */
    private static class FeedbackClickListener implements View.OnClickListener {

        private final Activity activity;

        public FeedbackClickListener(@NonNull Activity activity) {
            this.activity = activity;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feedback_button_bg:
                    if (AccelManager.getInstance().isCustomerServiceEnabled()) {
                        UiUtils.openCustomerService(activity, "tutorial");
                    } else {
                        final String helpUrl = WebUrls.getHelpCenterUrl(activity);
                        // The query text is joined directly onto the help center url, with no
                        // separator added here.
                        final String urlFAQ = helpUrl + "page=category";
                        ActivityWeb.startWebPage(activity, urlFAQ, R.string.activity_label_help_center, false);
                    }
                    break;
            }
        }
    }

    private void setClickListener(FeedbackClickListener clickListener) {
        feedbackButton.setOnClickListener(clickListener);
    }

    /**
     * When the activity is gone, feedbackButton stays unset.
     */
    private void findViews(@Nullable Activity activity, @NonNull View inflate) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        feedbackButton = inflate.findViewById(R.id.feedback_button_bg);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_double_link_tutorial, container, false);
        FragmentActivity activity = getActivity();
        findViews(activity, inflate);
        // Same activity check as findViews, so setClickListener never runs on an unset
        // feedbackButton.
        if (!UiUtils.isActivityGone(activity)) {
            FeedbackClickListener clickListener = new FeedbackClickListener(activity);
            setClickListener(clickListener);
        }
        return inflate;
    }
}
