package cn.valnetia.gamemaster.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Addresses of the app's web (H5) pages. All of them hang off one base URL, a setting: the
 * system property "gamemaster.web.baseUrl" when set, else this machine; runs and tests point it
 * at their server with setBaseUrl.
 * <p>
 * The H5 pages of the help centre take their page as a query: the prefixes given for a context
 * end in "&", so callers append e.g. "page=category".
 */
public class WebUrls {

    private static String baseUrl = System.getProperty("gamemaster.web.baseUrl", "http://127.0.0.1:8080");

    /** Whether the signed-in user came back after a long absence; the H5 pages are told so. */
    private static boolean reactivation;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Base URL of the web pages, without a trailing "/". */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setReactivation(boolean isReactivation) {
        reactivation = isReactivation;
    }

    /**
     * Prefix of the help-centre pages in the context's language, e.g.
     * "http://127.0.0.1:8080/embedappnew/?language=zh&" (with "reactivation=1&" for a
     * reactivated user).
     */
    public static String getBaseUrl(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return String.format(Locale.ROOT, "%s/embedappnew/?language=%s&%s", baseUrl, language,
                reactivation ? "reactivation=1&" : "");
    }

    public static String getHelpCenterUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getHelpBaseUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getWebBaseUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getFaqBaseUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getPrivacyAgreementUrl(Context context) {
        return getBaseUrl(context) + "page=privacy";
    }

    public static String getPrivacyUrl(Context context) {
        return getPrivacyAgreementUrl(context);
    }

    public static String getServiceAgreementUrl(Context context) {
        return getBaseUrl(context) + "page=service";
    }

    public static String getServiceUrl(Context context) {
        return getServiceAgreementUrl(context);
    }

    /** The two agreements shown by the one-click login page: the privacy and the service one. */
    public static String getPrivacyOneUrl(Context context) {
        return getPrivacyAgreementUrl(context);
    }

    public static String getPrivacyTwoUrl(Context context) {
        return getServiceAgreementUrl(context);
    }

    public static String getInformationCollectionUrl() {
        return baseUrl + "/embedappnew/?page=informationcollection";
    }

    public static String getPartnerDirectoryUrl() {
        return baseUrl + "/embedappnew/?page=partnerdirectory";
    }

    /** The invite page; callers may append "&sharedUserId=...". */
    public static String getInviteUrl() {
        return baseUrl + "/embedappnew/?page=invite";
    }

    public static String getCollegeDiscountUrl() {
        return baseUrl + "/app_information/#/collegediscount";
    }

    public static String getH5GameUrl() {
        return baseUrl + "/app_information/#/h5game";
    }

    /** Base of the VIP pages, e.g. "/app_information/#/vip?..." is appended. */
    public static String getVipBaseUrl() {
        return baseUrl;
    }

    /**
     * The detail page of a card-game lineup; fullPage is false inside the floating window,
     * isStart says whether the lineup is in use.
     */
    public static String getLineupDetailUrl(String strategyId, boolean fullPage, boolean isStart) {
        return String.format(Locale.ROOT, "%s/app_information/#/lineup/detail?strategyId=%s&fullPage=%s&isStart=%s",
                baseUrl, strategyId, fullPage ? 1 : 0, isStart ? 1 : 0);
    }

    /** A page path of the web server ("/...") becomes a full URL; full URLs stay as they are. */
    public static String resolveUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            return baseUrl + url;
        }
        return url;
    }

    public static String buildUrl(String url) {
        return resolveUrl(url);
    }

    /** Settings for showing the app's own pages: JavaScript and DOM storage on. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /** Stops the page and frees the web view; a null view is skipped. */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
