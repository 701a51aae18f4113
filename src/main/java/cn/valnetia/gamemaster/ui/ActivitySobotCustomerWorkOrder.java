/*
 * Opens a web ticket page prefilled with device, app and account details. onCreate gathers the
 * values in initData, builds the URL in buildFeedbackUrl and puts it in the intent as "url" before
 * calling super.onCreate, so the URL exists when ActivityWeb reads the extra. trackFeedbackClick
 * is a separate static helper that sends a feedback_click event.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.alibaba.fastjson.JSONObject;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ActivitySobotCustomerWorkOrder extends ActivityWeb {
    private static final String TICKET_URL = "https://www.soboten.com/ticketclient/index.html"
            + "?sysNum=YOUR_SYS_NUM"
            + "&deployId=YOUR_DEPLOY_ID";
    /**
     * Set to this at the start of onCreate, before initData uses it for the application context.
     */
    private Activity activity;
    private String feedbackUrl;
    private String partnerId;
    private String appVersion;
    private String serviceId;
    private String appChannel;
    private String phoneModel;
    private String systemVersion;
    private String phoneNumber;
    private String userStatus;
    private String growthLevel;

    @Override
    protected void onCreate(Bundle bundle) {
        // Must run before initData, which dereferences activity.
        activity = this;
        initData();
        buildFeedbackUrl();
        // ActivityWeb loads the "url" extra.
        getIntent().putExtra("url", feedbackUrl);
        super.onCreate(bundle);
        initTitle();
    }

    private void initTitle() {
        setTitle(R.string.fragment_problem_feedback_service_center);
        // titleView may be null, so centering is skipped in that case.
        if (titleView != null) {
            titleView.setGravity(Gravity.CENTER);
        }
    }

    private void buildFeedbackUrl() {
        String partnerId = this.partnerId;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("app_version", appVersion);
        jsonObject.put("service_id", serviceId);
        jsonObject.put("app_channel", appChannel);
        jsonObject.put("phone_model", phoneModel);
        jsonObject.put("system_version", systemVersion);
        jsonObject.put("phone_number", phoneNumber);
        jsonObject.put("user_status", userStatus);
        jsonObject.put("growth_level", growthLevel);
        StringBuilder sb = new StringBuilder();
        sb.append(TICKET_URL);
        // A missing user info leaves partnerId null, so the parameter is omitted.
        if (partnerId != null) {
            sb.append("&partnerId=").append(encodeQueryValue(partnerId));
        }
        // All fields travel as one encoded JSON value, so {"a":"b c"} becomes
        // %7B%22a%22%3A%22b%20c%22%7D.
        sb.append("&params=").append(encodeQueryValue(jsonObject.toJSONString()));
        feedbackUrl = sb.toString();
    }

    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder uses form encoding, where a space becomes "+"; a literal "+" is already
            // %2B, so "a b+c" goes to "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the Java platform, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public static void trackFeedbackClick(Activity activity, String entryPage, boolean configurationStatus, String redirectPage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("entry_page", entryPage);
        // The boolean is sent as the string "on" or "off".
        if (configurationStatus) {
            map.put("configuration_status", "on");
        } else {
            map.put("configuration_status", "off");
        }
        map.put("redirect_page", redirectPage);
        UmengStatistic.sendEventWithMap(activity.getApplicationContext(), "feedback_click", map);
    }

    private void initData() {
        LocalUserInfo localUserInfo = AccountManager.getInstance().getLocalUserInfo();
        // Without a local user, partnerId and phoneNumber stay null.
        if (localUserInfo != null) {
            partnerId = localUserInfo.getUserId();
            phoneNumber = localUserInfo.getPhoneNumber();
        }
        appVersion = RegionUtils.getAppVersion(activity.getApplicationContext());
        serviceId = UserAuthManager.getShortId();
        appChannel = DeviceUtils.getChannel(activity.getApplicationContext());
        phoneModel = DeviceUtils.PHONE_MODEL;
        systemVersion = Build.VERSION.RELEASE;
        // Numeric status and growth values are sent as their decimal strings.
        userStatus = String.valueOf(UserAuthManager.getAppStatus());
        growthLevel = String.valueOf(AccountManager.getInstance().getGrowthValue());
    }
}
