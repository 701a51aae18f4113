/*
 * Network details screen. onCreate binds the views and shows a DetailPageHolder or a
 * SimplePageHolder, depending on AccelManager.shouldShowDetails. It also registers an event
 * observer and a delay-monitor listener and sets UI state flag 4; onDestroy undoes all three.
 * Diagnosis goes through detectDelayProblem, which sorts the measured delay into a ProblemType,
 * and showProblem, which turns that type into a ProblemPage and renders its message, hint, colour
 * and optional settings button. Helper methods render the network type and advice text from
 * NetworkMonitor's type code, where 1 is WiFi and 2, 3 and 4 are 2G, 3G and 4G.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.UiStateFlags;
import cn.valnetia.gamemaster.diagnosis.ProblemType;
import cn.valnetia.gamemaster.event.EventBus;
import cn.valnetia.gamemaster.event.EventObserverAdapter;
import cn.valnetia.gamemaster.net.NetworkListener;
import cn.valnetia.gamemaster.ui.view.LoadingRing;

import com.dalvolin.common.net.NetworkMonitor;

import accel.AccelManager;

public class ActivityDetailsSecondPage extends BaseTitleActivity {
    private TextView actionText;
    private TextView hintText;
    TextView networkTypeText;
    TextView networkDelayText;
    TextView ipAddressText;
    TextView networkStatusText;
    ViewFlipper flipper;
    LinearLayout hintLayout;
    LoadingRing loadingRing;
    private TextView messageText;
    private Button settingsButton;
    private View bottomLayout;
    View loadingContainer;
    private ImageView loadingIcon;
    CurrentPageHolder pageHolder;
    /**
     * The same listener instances are added in onCreate and removed in onDestroy, so these fields
     * must not be reassigned in between.
     */
    EventObserverAdapter eventListener = new PageEventListener(this);
    NetworkListener networkListener = new PageNetworkListener(this);
    ProblemType currentProblem = ProblemType.UnknownProblem;

    /**
     * Maps each ProblemType to its page object. Any type without its own case, including
     * UnknownProblem, falls through to UnknownProblemPage. A new page is built on every call.
     */
    private ProblemPage createProblemPage(ProblemType problemType) {
        switch (problemType) {
            case Normal:
                return new NormalProblemPage(this);
            case WifiFailRetrieveAddress:
                return new WifiAddressProblemPage(this);
            case NetworkAuthorizationForbidded:
                return new AuthForbiddenProblemPage(this);
            case WifiUnavailable:
                return new WifiUnavailableProblemPage(this);
            case WifiShouldAuthorize:
                return new WifiAuthProblemPage(this);
            case WAPPoint:
                return new WapPointProblemPage(this);
            case MobileUnavailable:
                return new MobileUnavailableProblemPage(this);
            case AirplaneMode:
                return new AirplaneModeProblemPage(this);
            case WifiMobileClosed:
                return new WifiMobileClosedProblemPage(this);
            case NetworkDisconnect:
                return new NetworkDisconnectProblemPage(this);
            case AssignAddress:
                return new AssignAddressProblemPage(this);
            case HighDelay:
                return new HighDelayProblemPage(this);
            case NoDelay:
                return new NoDelayProblemPage(this);
            case BadAffect:
                return new BadAffectProblemPage(this);
            case WideNetworkException:
                return new WideNetworkProblemPage(this);
            default:
                return new UnknownProblemPage(this);
        }
    }

    /**
     * Takes the message, hint and colour from a freshly built ProblemPage. A server-delay line is
     * appended only for Normal and BadAffect with serverDelayHigh set, and its wording depends on
     * AccelManager.isOverseasGame. Example: with serverDelayHigh true and HighDelay, the flag is
     * ignored and only the plain message is shown.
     */
    void showProblem(ProblemType problemType, boolean serverDelayHigh) {
        ProblemPage page = createProblemPage(problemType);
        String message = page.getMessage();
        String hint = page.getHint();
        int color = page.getTextColor();
        String text = message;
        if (serverDelayHigh && (problemType == ProblemType.Normal || problemType == ProblemType.BadAffect)) {
            text = new StringBuilder(String.valueOf(message)).append(AccelManager.getInstance().isOverseasGame() ? "\n\u5f53\u524d\u6d77\u5916\u6e38\u620f\u670d\u52a1\u5668\u5ef6\u8fdf\u8f83\u9ad8" : "\n\u5f53\u524d\u6e38\u620f\u670d\u52a1\u5668\u5ef6\u8fdf\u8f83\u9ad8").toString();
        }
        this.messageText.setTextColor(color);
        int length = text.length();
        // The text is longer than the page message exactly when the notice was appended. The span
        // therefore runs from message.length() to the end, while the message keeps the page colour
        // set above.
        if (length > message.length()) {
            // Highlight only the appended server delay notice
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.details_page_froeground)), message.length(), length, 33);
            this.messageText.setText(spannableStringBuilder);
        } else {
            this.messageText.setText(text);
        }
        // A null hint leaves the previous hint text in place rather than clearing it.
        if (hint != null) {
            this.hintText.setText(hint);
        }
        // Only WAPPoint and AirplaneMode show the bottom button. It opens the APN settings for
        // WAPPoint and the airplane mode settings otherwise, and each call replaces the button's
        // click listener.
        if (problemType == ProblemType.WAPPoint || problemType == ProblemType.AirplaneMode) {
            this.bottomLayout.setVisibility(View.VISIBLE);
            String action = problemType == ProblemType.WAPPoint ? "android.settings.APN_SETTINGS" : "android.settings.AIRPLANE_MODE_SETTINGS";
            Intent intent = new Intent(action);
            this.settingsButton.setOnClickListener(new OpenSettingsClickListener(this, intent));
        } else {
            this.bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the current holder reference and shows the new holder at once.
     */
    private void setPageHolder(CurrentPageHolder currentPageHolder) {
        this.pageHolder = currentPageHolder;
        this.pageHolder.show();
    }

    /**
     * Makes the loading container visible and restarts the repeating rotation. clearAnimation
     * first drops any running animation, so a second call starts over instead of running on top of
     * the old one.
     */
    final void startLoadingAnimation() {
        this.loadingContainer.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_repeat);
        loadAnimation.setAnimationListener(new LoadingAnimationListener(this));
        this.loadingIcon.clearAnimation();
        this.loadingIcon.startAnimation(loadAnimation);
    }

    // On 2G the delay always counts as high; on 3G up to 300 ms is tolerated instead of 200 ms
    final ProblemType detectDelayProblem() {
        // Uses the debugger's overridden delay when one is set, otherwise the delay monitor's
        // reading.
        long delay = ActivityDebugger.isDelayOverridden() ? ActivityDebugger.getOverriddenDelay() : AccelManager.getInstance().getDelayMonitor().getDelay();
        int networkType = NetworkMonitor.getInstance().getNetworkType(this);
        // Checks run in this order: 2G is always HighDelay, a negative delay gives NoDelay, under
        // 100 gives Normal, under the type's limit gives BadAffect, and anything else gives
        // HighDelay. Example: 250 ms gives BadAffect on 3G (limit 300) but HighDelay on WiFi or 4G
        // (limit 200).
        return networkType == 2 ? ProblemType.HighDelay : delay < 0 ? ProblemType.NoDelay : delay < 100 ? ProblemType.Normal : delay < (networkType == 3 ? 300 : 200) ? ProblemType.BadAffect : ProblemType.HighDelay;
    }

    final void showNetworkType() {
        switch (NetworkMonitor.getInstance().getNetworkType(this)) {
            case 2:
                this.networkTypeText.setText("2G");
                return;
            case 3:
                this.networkTypeText.setText("3G");
                return;
            case 4:
                this.networkTypeText.setText("4G");
                return;
            case 1:
                // For WiFi, the SSID from WifiManager's connection info is appended after the
                // prefix.
                this.networkTypeText.setText(new StringBuilder("WiFi: ").append(getWifiSsid()).toString());
                return;
            default:
                this.networkTypeText.setText("---");
                return;
        }
    }

    private String getWifiSsid() {
        return ((WifiManager) getSystemService("wifi")).getConnectionInfo().getSSID();
    }

    /**
     * Returns fixed advice text for each network type code. Codes 3 and 4 share one text, and any
     * other code gets the default.
     */
    final String getNetworkAdvice() {
        switch (NetworkMonitor.getInstance().getNetworkType(this)) {
            case 1:
                return "1.\u91cd\u65b0\u8fde\u63a5WiFi\n2.\u66f4\u6362\u5176\u4ed6\u53ef\u7528WiFi\n3.\u91cd\u542f\u65e0\u7ebf\u8def\u7531\u5668\n4.\u4f7f\u7528\u6570\u636e\u8fde\u63a5";
            case 2:
                return "2G\u7f51\u7edc\u81ea\u8eab\u5ef6\u8fdf\u8f83\u9ad8\uff0c\u5f71\u54cd\u60a8\u7684\u6e38\u620f\u4f53\u9a8c\uff0c\u5efa\u8bae\u4f7f\u7528\u5176\u4ed6\u7f51\u7edc\u8fdb\u884c\u6e38\u620f";
            case 3:
            case 4:
                return "1.\u5c1d\u8bd5\u91cd\u542f\u6570\u636e\u8fde\u63a5(\u5f00\u5173\u98de\u884c\u6a21\u5f0f)\n2.\u6362\u5230\u4fe1\u53f7\u66f4\u4f18\u7684\u5730\u65b9";
            default:
                return "\u8bf7\u5c1d\u8bd5\u91cd\u542f\u7f51\u7edc\u6a21\u5757";
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleText("\u7f51\u7edc\u8be6\u60c5");
        setContentView(R.layout.activity_details_page);
        this.flipper = findViewById(R.id.details2_flipper);
        this.loadingRing = findViewById(R.id.details2_loading_ring);
        this.messageText = findViewById(R.id.details2_message_content);
        // This view is looked up by a raw numeric id; the click listener for it is attached
        // further down.
        this.actionText = findViewById(2131165597);
        this.networkTypeText = findViewById(R.id.details2_network_type);
        this.networkDelayText = findViewById(R.id.details2_network_delay);
        this.ipAddressText = findViewById(R.id.details2_ip_address);
        this.networkStatusText = findViewById(R.id.details2_network_status);
        this.hintText = findViewById(R.id.details2_hint);
        this.hintLayout = findViewById(R.id.details2_hint_layout);
        this.settingsButton = findViewById(R.id.details2_btn_detail);
        this.bottomLayout = findViewById(R.id.details2_bottom_layout);
        this.loadingContainer = findViewById(R.id.details2_loading_container);
        this.loadingIcon = findViewById(R.id.details2_loading_icon);
        // The loading container starts hidden, and only startLoadingAnimation makes it visible.
        this.loadingContainer.setVisibility(View.GONE);
        this.actionText.setOnClickListener(new ActionClickListener(this));
        if (AccelManager.getInstance().shouldShowDetails()) {
            setPageHolder(new DetailPageHolder(this));
        } else {
            setPageHolder(new SimplePageHolder(this));
        }
        // These two registrations and the flag set below are each undone in onDestroy, so
        // additions here need a matching removal there.
        EventBus.getInstance().addObserver(this.eventListener);
        AccelManager.getInstance().getDelayMonitor().addListener(this.networkListener);
        UiStateFlags.getInstance().set(4);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag and unregisters before super.onDestroy, in the reverse order of
        // onCreate's setup.
        UiStateFlags.getInstance().clear(4);
        EventBus.getInstance().removeObserver(this.eventListener);
        AccelManager.getInstance().getDelayMonitor().removeListener(this.networkListener);
        super.onDestroy();
    }
}
