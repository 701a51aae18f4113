/*
 * Hosts the screen-translation tool page, which turns translation on or off and shows one of two
 * buttons to match. A click on the open button starts TranslateFlowController, and its callback
 * stores the result, updates the buttons, shows the floating translate view and reports the
 * outcome. Closing disables the flow, dismisses that view and stops capture.
 * refreshTranslateState, called on resume and after state changes, turns the stored enabled flag
 * back off if overlay permission is missing. Callers set the source page and game name through
 * setSourceInfo before the page opens, and the page-show event reports them.
 */
package cn.valnetia.gamemaster.gametools.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.AccelStateManager;
import cn.valnetia.gamemaster.gametools.data.ToolEntranceRepository;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.translate.screenrecord.TranslateScreenOperator;
import cn.valnetia.gamemaster.translate.state.TranslateFlowController;
import cn.valnetia.gamemaster.translate.util.TranslateUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 翻译
 */
public class FragmentTranslate extends FragmentToolBase {

    /**
     * Static, so the value set by setSourceInfo reaches whichever instance shows next; onDestroy
     * clears both fields.
     */
    private static String fromPage;

    private static String gameName;

    /**
     * 开启的按钮
     */
    private TextView openButton;

    /**
     * 关闭的按钮
     */
    private TextView closeButton;

    private ImageView backgroundView;

    /**
     * A single instance, so the object that onRefresh registers is the one that is later
     * unregistered.
     */
    @NonNull
    private final TranslateStateObserver observer = new TranslateStateObserver();

    /**
     * 翻译页面主要有两个按钮，开启和关闭，id为R.id.open_translate_button，R.id.close_translate_button
     */
    private class TranslateClickListener implements View.OnClickListener {

        /**
         * Runs as the callback of TranslateFlowController.start; failReason is only sent on
         * failure.
         */
        private void handleOpenResult(Activity activity, boolean success, String failReason) {
            // The flag is stored before refreshTranslateState so the buttons reflect the new
            // result.
            TranslateFlowController.getInstance().setEnabled(success);
            FragmentTranslate.this.refreshTranslateState();
            if (success) {
                // The result is reported twice, once to each statistics helper, with the same
                // result string.
                FragmentTranslate.this.reportClickEvent("button_name", "translation_open",
                        "translation_open_result", "close_open");
                FragmentTranslate.reportSwitchClick("close_open");
                // The floating view and the opened hook run only on success.
                FloatWindowManager.getInstance().showTranslateView(activity);
                TranslateUtils.onTranslateOpened(activity);
            } else {
                FragmentTranslate.reportSwitchClick("close_close");
                FragmentTranslate.this.reportClickEvent("button_name", "translation_open",
                        "translation_open_result", "close_close", "fail_reason", failReason);
            }
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // The activity is taken at click time and passed to the flow callback.
            Activity activity = FragmentTranslate.this.getActivity();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            switch (v.getId()) {
                case R.id.open_translate_button: {
                    // No source argument is passed here, and the buttons change only when the
                    // callback arrives.
                    TranslateFlowController.getInstance().start(activity, null, (success, reason) ->
                            handleOpenResult(activity, success, reason));
                    break;
                }
                case R.id.close_translate_button: {
                    // Closing disables the flag before refreshing, so the open button comes back
                    // at once.
                    TranslateFlowController.getInstance().setEnabled(false);
                    FragmentTranslate.this.reportClickEvent("button_name", "translation_close");
                    FragmentTranslate.reportSwitchClick("open_close");
                    FragmentTranslate.this.refreshTranslateState();

                    // Dismisses the floating view and stops screen capture so nothing keeps
                    // running once it is closed.
                    FloatWindowManager.getInstance().dismissTranslateView(activity);
                    TranslateScreenOperator.getInstance().stopCapture();
                    break;
                }
            }
        }
    }

    /**
     * 状态改变的观察者，内部使用
     */
    private class TranslateStateObserver implements AccelStateManager.AccelStateListener {
        @Override
        public void onStateChanged() {
            // Unregisters itself first, so each registration from onRefresh handles exactly one
            // change.
            AccelStateManager.getInstance().unregisterObserver(observer);
            resolveToolEntrance();
            applyToolName();
            // refresh
            loadBackground();
            refreshTranslateState();
            // Permissions are refreshed after the buttons, using the stored hostActivity.
            TranslateFlowController.getInstance().refreshPermissions(hostActivity);
        }
    }

    /**
     * 绑定按钮点击监听器
     */
    private void bindClickListeners(TranslateClickListener listener) {
        // One listener serves both buttons and tells them apart by view id.
        this.openButton.setOnClickListener(listener);
        this.closeButton.setOnClickListener(listener);
    }

    private void bindScrollListener() {
        backgroundView = rootView.findViewById(R.id.translate_bg);
        NestedScrollView scrollView = this.rootView.findViewById(R.id.translate_bg_container);
        scrollView.setOnScrollChangeListener(this::onScrolled);
    }

    /**
     * 滑动监听
     */
    private void onScrolled(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // change titleBar background
        this.titleBar.setBackGround(scrollY > 0);
    }

    /**
     * 根据状态，显示/隐藏 开启/关闭 按钮
     */
    private void refreshTranslateState() {
        // Three cases: disabled shows the open button; enabled without overlay permission turns
        // the flag off, shows the open button and dismisses the floating view; enabled with
        // permission shows the close button.
        TranslateFlowController controller = TranslateFlowController.getInstance();
        if (!controller.isEnabled()) {
            this.setButtonsVisible(false);
            return;
        }
        FragmentActivity activity = this.getActivity();
        // getActivity is null once detached, and then only the open button is shown.
        if (activity == null) {
            this.setButtonsVisible(false);
            return;
        }
        // 有开启意愿，就验证浮窗权限
        if (!PermissionsManager.canDrawOverlays(activity)) {
            // Clearing the flag means a later refresh does not find the same stale enabled state
            // again.
            controller.setEnabled(false);
            this.setButtonsVisible(false);
            FloatWindowManager.getInstance().dismissTranslateView(activity);
        } else {
            this.setButtonsVisible(true);
        }
    }

    /**
     * Unlike the team page, this one does not check the network and uses a local drawable as its
     * fallback instead of the empty view.
     */
    private void loadBackground() {
        if (isActivityInvalid()) {
            return;
        }
        // An empty URL falls back to the bundled drawable without making a request.
        String bgUrl = PortalImageUrls.getInstance().getTranslateTutorialBgUrl();
        if (UiUtils.isActivityGone(this.hostActivity) || StringUtils2.isEmpty(bgUrl)) {
            this.backgroundView.setImageResource(R.drawable.translate_tutorial_page_bg);
            return;
        }
        // Both caches are skipped, so each load fetches the URL again.
        Glide.with(this.hostActivity).asBitmap().load(bgUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(@NonNull Bitmap resource,
                    @NonNull Object model,
                    @NonNull Target<Bitmap> target,
                    @NonNull DataSource dataSource,
                    boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @NonNull Object model,
                    @NonNull Target<Bitmap> target,
                    boolean isFirstResource) {
                FragmentTranslate.this.backgroundView
                        .setImageResource(R.drawable.translate_tutorial_page_bg);
                // Returning true marks the failure as handled, so Glide leaves the fallback
                // drawable set just above in place.
                return true;
            }
        }).into(backgroundView);
    }

    /**
     * Extra arguments are read as key, value pairs, so callers must pass an even count; for
     * example "button_name", "translation_close" adds one entry.
     */
    private void reportClickEvent(@Nullable String... maps) {
        HashMap<String, String> map = new HashMap<>();
        map.put("next_level_page_type", "translate");
        String toolName = this.toolEntrance == null ? "" : this.toolEntrance.getName();
        map.put("enter_name", toolName);
        // A null array adds no pairs, leaving only the page type and tool name.
        if (maps != null) {
            for (int i = 0; i < maps.length; i += 2) {
                map.put(maps[i], maps[i + 1]);
            }
        }
        UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(this.getContext()), "tool_center_next_level_page_click", map);
    }

    /**
     * Sends the switch result to the second statistics helper as the single property click_result.
     */
    private static void reportSwitchClick(String clickResult) {
        SensorsStatistic.trackEventWithProperty("app_translation_switch_click", "click_result", clickResult);
    }

    /**
     * resolveToolEntrance already ran in initViews; running it again here is what leads into
     * applyToolName and loadBackground.
     */
    @Override
    protected void initDataAfterViews() {
        this.resolveToolEntrance();
        this.applyToolName();
        // 加载背景图
        this.loadBackground();
    }

    @Override
    protected void onPreInit() {

    }

    @Override
    @IdRes
    protected int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    @IdRes
    protected int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    protected String getToolKey() {
        return "translate";
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_translate, container, false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters on destroy, so a refresh still waiting cannot call back into this fragment.
        AccelStateManager.getInstance().unregisterObserver(observer);
        super.onDestroy();
        // Clears the static source info so a later page that was opened without setSourceInfo does
        // not report these values.
        fromPage = null;
        gameName = null;
    }

    /**
     * Re-checks the buttons each time the page returns to the foreground, because overlay
     * permission may have changed in between.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.refreshTranslateState();
        TranslateFlowController.getInstance().refreshPermissions(this.hostActivity);
    }

    @Override
    protected void initViews() {
        bindTitleBar();
        bindScrollListener();
        // Bound before bindClickListeners so neither button is null when it gets its listener.
        this.openButton = this.rootView.findViewById(R.id.open_translate_button);
        this.closeButton = this.rootView.findViewById(R.id.close_translate_button);
        //empty view
        bindEmptyView();

        bindClickListeners(new TranslateClickListener());
        // Resolved here so that reportPageShow, called right after, can send the tool name.
        resolveToolEntrance();
        reportPageShow();
    }

    /**
     * Sends two events: the shared page-in event and a page-show event carrying the source page
     * and game name.
     */
    private void reportPageShow() {
        Map<String, String> map = new HashMap<>(1);
        final String pageTypeKey = "next_level_page_type";
        map.put(pageTypeKey, "translate");
        String toolName = this.toolEntrance == null ? "" : this.toolEntrance.getName();
        map.put("enter_name", toolName);
        UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(this.getContext()), "tool_center_next_level_page_page_in", map);
        Map<String, Object> sensorsMap = new HashMap<>(4);
        sensorsMap.put("page_name", "translation_entrance_page");
        // Put even when null, if setSourceInfo was never called.
        sensorsMap.put("from", fromPage);
        // The game name is added only when one was given.
        if (gameName != null) {
            sensorsMap.put("from_game_name", gameName);
        }
        SensorsStatistic.trackEventWithMap("app_page_show", sensorsMap);
    }

    /**
     * Matches the team page: it hides the empty view, checks the activity and network, then
     * registers the observer and restarts the repository.
     */
    @Override
    protected void onRefresh() {
        setEmptyVisible(false);
        if (isActivityInvalid()) {
            return;
        }
        if (isNetworkUnavailable()) {
            return;
        }
        AccelStateManager.getInstance().registerObserver(this.observer);
        ToolEntranceRepository.start(this.hostActivity);
    }

    /**
     * 显示关闭按钮或开启按钮
     */
    private void setButtonsVisible(boolean enabled) {
        // Does nothing until initViews has bound both buttons, so early calls are harmless.
        if (this.closeButton == null || this.openButton == null) {
            return;
        }
        // Exactly one of the two buttons is visible: true shows close, false shows open.
        this.closeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        this.openButton.setVisibility(!enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * One of the named sources a caller can pass as the from argument of setSourceInfo.
     */
    public static final String SOURCE_VIP_TRANSLATION_BANNER = "vip_translation_banner";

    public static final String SOURCE_BUY_SUCCESS_POPUP = "buy_success_popup_use";

    public static final String SOURCE_TOOL_CENTER = "tool_center";

    public static final String SOURCE_TEXT_LINK = "text_link";

    public static final String SOURCE_GAME_PROCLAMATION = "game_proclamation";

    public static final String SOURCE_GAME_DETAIL_TRANSFORMERS = "gamedetail_transformers_entrance";

    public static final String SOURCE_GAME_COURSE = "gamedetail_course";

    /**
     * Must be called before the fragment's views are created, since reportPageShow reads both
     * values during initViews.
     */
    public static void setSourceInfo(String from, String shownGameName) {
        fromPage = from;
        gameName = shownGameName;
    }

}
