/*
 * Hosts a web page or H5 game inside a WebView and adds platform features around it: a title bar
 * or floating more/close buttons, statistics reporting, a coin float view, favourites and
 * recent-play lists, and login and payment callbacks. A static launcher packs the intent extras.
 * onCreate reads them back through initIntentData, sets the theme and layout, builds the views,
 * and loads the URL by GET or POST with common SDK parameters. Page script reaches native code
 * through a bridge object named mgc, which receives this activity as its listener. The activity
 * answers by evaluating javascript: URLs such as payNotify or checkUserNotify. Leaving runs
 * through handleExit, handleBackExit and exitGame, which may offer an APK install and claim
 * pending coins before finishing. EventBus events restart games, report payments and force a
 * reload after re-login.
 */
package com.vallavan.lib.leto.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpParams;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoConst;
import com.vallavan.lib.leto.LetoGameRouter;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.MgcAccountManager;
import com.vallavan.lib.leto.api.ApiRequest;
import com.vallavan.lib.leto.api.bean.QueryOrderResultBean;
import com.vallavan.lib.leto.api.payment.IMgcListener;
import com.vallavan.lib.leto.api.payment.PaymentJsBridge;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.DurationCallback;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerInterceptor;
import com.vallavan.lib.leto.listener.IBlackListListener;
import com.vallavan.lib.leto.listener.IExitListener;
import com.vallavan.lib.leto.mgc.AppChannel;
import com.vallavan.lib.leto.mgc.coin.CoinFloatView;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.report.StatisticReporter;
import com.vallavan.lib.leto.service.LetoDownloadService;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.AssetUtil;
import com.vallavan.lib.leto.utils.BlackListChecker;
import com.vallavan.lib.leto.utils.MgcPayUtil;
import com.vallavan.lib.leto.utils.TimeUtil;
import com.vallavan.lib.leto.widget.ExitDialog;
import com.vallavan.lib.leto.widget.SuggestDialog;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.BaseRequestBean;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LoginErrorMsg;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.WebLoadAssert;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.GameStartEvent;
import com.pelnefen.game.base.event.LoginRestartEvent;
import com.pelnefen.game.base.event.MoreGameParams;
import com.pelnefen.game.base.event.PaymentEvent;
import com.pelnefen.game.base.event.RestartGameEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.interact.CodeInteract;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.interact.SyncUserInfoInteract;
import com.pelnefen.game.base.interact.UserVerifyInteract;
import com.pelnefen.game.base.listener.ILoginListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginDialog;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.login.MgcLoginListener;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.LoginStepEvent;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.NetUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, IMgcListener, ILetoContainer {

    private final String TAG = WebViewActivity.class.getName();
    private WebView webView;
    private TextView titleText;
    private TextView backText;
    private ImageView cancelButton;
    private ImageView returnIcon;
    private String titleName;

    /**
     * Page address from the intent. reloadPage reuses it unchanged, so the url argument of
     * reloadContainer never replaces it.
     */
    private String url;
    /**
     * Selects theme and chrome. Values 1 and 2 use the fullscreen theme; 3 and 4 use the app
     * theme. Values 1 and 3 hide the top bar and show the floating function buttons; 2, 4 and any
     * other value show the top bar. Defaults to 4 when the extra is absent.
     */
    private int windowType;
    /**
     * The value 1, which is also the default, loads by GET with the common parameters added to the
     * query. Any other value POSTs the parameters as the request body.
     */
    private int requestType;
    /**
     * Read from the APP_TYPE extra, which launchWithGameModel fills from the game's classify
     * value. It stays 10 when the extra is absent.
     */
    private int appType = 10;

    private RelativeLayout functionLayout;

    /**
     * Game id. When it is empty, no AppConfig, CoinFloatView or ReportTaskManager is created, so
     * the statistics and coin paths that check for null or empty stay idle.
     */
    private String appId;
    //合作方应用id
    private String srcAppId;
    /**
     * Orientation extra. Besides choosing the screen orientation, it is copied into AppConfig and
     * into the more-games parameters.
     */
    private String orientation;
    private String gameIconUrl;
    private View topBar;

    /**
     * Object exposed to page script as mgc. It also receives every activity result and is asked to
     * dismiss its login dialog on destroy.
     */
    private PaymentJsBridge paymentBridge;
    RelativeLayout moreButton;
    RelativeLayout closeButton;

    View splitLine;
    TextView moreNumberBadge;
    TextView moreText;

    FrameLayout loadingPanel;
    /**
     * Flag consumed by updateButtonVisibility. refreshGameView and checkBlackList recompute it, so
     * the initial value only matters until refreshGameView runs.
     */
    boolean moreEnabled = true;
    /**
     * Consumed by updateButtonVisibility. refreshGameView sets it to false only for standalone
     * games.
     */
    boolean closeEnabled = true;
    /**
     * Standalone games hide the close button. When fresh game details arrive, they refresh the
     * game views instead of saving a play record.
     */
    boolean standaloneGame;

    /**
     * Common SDK parameters built once in onCreate. reloadPage reuses them for the header map and
     * for the query or POST body.
     */
    HttpParams httpParams;

    private String gameName;

    private FrameLayout adContainer;
    private CoinFloatView coinFloatView;
    private AppConfig appConfig;
    /**
     * Passed through from the launcher into the report manager and the exit statistics.
     */
    private int compact;

    /**
     * Launch scene ordinal. Every launcher except launchWithGameModel passes LetoScene.DEFAULT.
     */
    int scene;
    /**
     * Session key for reporting. initViews generates one from the current time when it is absent,
     * which happens after launchWithGameModel because that launcher does not supply one.
     */
    private String clientKey;

    /**
     * Local asset list that both shouldInterceptRequest overrides consult, so matching requests
     * are served from the APK assets instead of the network.
     */
    List<WebLoadAssert> webAssets = AssetUtil.getWebAssets();
    /**
     * Login dialog shown by checkUser or verificationUser. A new one replaces a visible old one,
     * and onDestroy dismisses it.
     */
    Dialog loginDialog;
    private String csWechat;

    /**
     * A value of 1 allows the more-games button, subject to game center availability and the black
     * list. updateGameInfo overwrites it from server data.
     */
    int isMore = 0;
    int isCollect = 2;
    String apkUrl;
    String packageName;
    /**
     * Set only when the network fetch in loadGameDetail succeeds. Until then, exit skips the
     * install offer and onActivityResult skips installing.
     */
    GameModel gameModel;
    TextView letoVersionText, gameVersionText, letoLabelText;
    TextView letoServiceText;
    LinearLayout letoVersionLayout, gameVersionLayout, letoServiceLayout;
    ImageView gameIconView;
    ReportTaskManager reportManager;
    /**
     * Set at the end of initViews. The continue, suspend and exit statistics run only once it is
     * true.
     */
    boolean started = false;
    /**
     * When true, the loading panel appears on each page start and hides again on each page finish.
     */
    boolean showLoading = true;

    /**
     * Request code for the unknown-sources settings screen. onActivityResult matches it to resume
     * the install-then-exit flow.
     */
    private final int INSTALL_REQUEST_CODE = 0x0101;
    /**
     * When true, the page's own title replaces titleName in the top bar. Only start() can pass
     * false.
     */
    boolean modifyTitle = true;
    /**
     * Optional receiver for service subscribe events; without one, such events are dropped.
     */
    private ILetoContainerInterceptor containerInterceptor;

    /**
     * Order matters here. Intent data must be read before applyWindowTheme picks a theme from
     * windowType, and the theme must be set before setContentView inflates the layout. initViews
     * runs before appConfig exists. updateGameInfo, which it triggers, posts its work to the main
     * looper, so that work runs after onCreate returns. The page is loaded last, once the WebView
     * is configured and the bridge is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        applyWindowTheme();
        setContentView(MResource.getIdByName(WebViewActivity.this.getApplication(), "layout",
                "mgc_sdk_activity_float_web"));

        // The guard avoids registering this instance twice, which EventBus rejects with an
        // exception. onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Leto.init(WebViewActivity.this);

        initViews();

        // Game-specific configuration exists only when an app id was passed. Plain pages launched
        // by start or launchWebPage get none, and getAppConfig returns null for them.
        if (!TextUtils.isEmpty(appId)) {
            appConfig = new AppConfig(appId, LoginManager.getUserId(this));
            appConfig.setOrientation(orientation);
            appConfig.setClientKey(clientKey);
            appConfig.setScene(scene);
            appConfig.setPackageType(0);
            appConfig.setMgcVersion("1.0.0");
            appConfig.setClassify(LetoConst.APP_CLASSIFY_H5_GAME_URL);
            coinFloatView = CoinFloatView.create(WebViewActivity.this);
        }

        initWebSettings();

        // The parameter string's first character is treated as a separator: it is either replaced
        // or dropped below, depending on the request type.
        httpParams = SdkApi.getCommonHttpParams("");
        StringBuilder postData = httpParams.getUrlParams();
        // GET with a query already in the URL swaps the first character of the parameters for '&'
        // and appends the whole string. For example, "a?x=1" with parameters "?k=v" becomes
        // "a?x=1&k=v". Without a '?', the URL loads as given and only the headers carry the
        // parameters.
        if (requestType == 1) {
            if (url.contains("?")) {
                postData = postData.replace(0, 1, "&");
                webView.loadUrl(url + postData, httpParams.getHeaderMap());
            } else {
                webView.loadUrl(url, httpParams.getHeaderMap());
            }
            LetoTrace.d(TAG, url + postData.toString() + "====>"
                    + httpParams.getHeaderMap().toString());

        } else {
            // POST sends the parameter string, minus its first character, as the body and sends no
            // custom headers.
            webView.postUrl(url, postData.substring(1).getBytes());
            LetoTrace.d(TAG, url + postData.toString() + "====>"
                    + httpParams.getHeaderMap().toString());
        }
    }

    /**
     * Copies each launcher extra into a field, with a default for each missing one, and requests
     * the screen orientation. A null intent leaves every field at its declared value.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            titleName = intent.getStringExtra("titleName");
            windowType = getIntent().getIntExtra("window_type", 4);
            requestType = getIntent().getIntExtra("REQUEST_TYPE", 1);
            appType = getIntent().getIntExtra("APP_TYPE", 10);
            appId = intent.getStringExtra("app_id");
            srcAppId = intent.getStringExtra("src_app_id");
            orientation = intent.getStringExtra("ORIENTATION_TYPE");
            gameIconUrl = intent.getStringExtra("game_icon");
            standaloneGame = intent.getBooleanExtra("is_standalone_game", false);
            showLoading = intent.getBooleanExtra("show_loading", true);
            isMore = intent.getIntExtra("is_more", 0);
            modifyTitle = intent.getBooleanExtra("modify_title", true);
            // The more button starts enabled only for is_more 1; refreshGameView recomputes it
            // right after the views exist.
            moreEnabled = (isMore == 1);
            csWechat = intent.getStringExtra("cs_wechat");
            isCollect = intent.getIntExtra("is_collect", 0);
            apkUrl = intent.getStringExtra("apk_url");
            packageName = intent.getStringExtra("package_name");
            scene = intent.getIntExtra("scene", 0);
            clientKey = intent.getStringExtra("client_key");

            // Only the exact value "portrait" locks portrait. Null, empty or any other text, such
            // as "landscape", locks landscape.
            if (!TextUtils.isEmpty(orientation) && orientation.equals("portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            compact = intent.getIntExtra("compact", 0);
        }
    }

    /**
     * Maps windowType to a style looked up by resource name. Values outside 1 to 4 keep the
     * manifest theme. This must run before setContentView, because a theme set after inflation
     * does not restyle views that already exist.
     */
    private void applyWindowTheme() {
        LetoTrace.e("jdoe","windowType="+windowType);
        switch (windowType) {
            case 1:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_FullscreenTheme"));
                break;
            case 2:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_FullscreenTheme"));
                break;
            case 3:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_AppTheme"));
                break;
            case 4:
                setTheme(MResource.getIdByName(this, "R.style.mgc_sdk_AppTheme"));
            default:
                break;
        }
    }

    /**
     * Finds each view by resource name, wires the click listeners, and chooses between the top bar
     * and the floating buttons by windowType. It then fills the game views and starts the
     * game-detail fetch. For games, it also creates the report manager, sends the start log and
     * prepares ad tasks. started flips to true last, which enables the lifecycle statistics.
     */
    private void initViews() {

        webView = (WebView) findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_wv_content"));
        adContainer = (FrameLayout) findViewById(MResource.getIdByName(this, "R.id.ad_container"));
        backText = (TextView) findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_tv_back"));
        returnIcon = (ImageView) findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_iv_return"));
        cancelButton = (ImageView) findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_iv_cancel"));
        titleText = (TextView) findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_tv_charge_title"));
        topBar = findViewById(MResource.getIdByName(getApplication(), "R.id.mgc_sdk_rl_top"));
        functionLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "R.id.ll_function"));
        functionLayout.setVisibility(View.GONE);
        splitLine = findViewById(MResource.getIdByName(getApplication(), "R.id.v_split"));
        closeButton = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "R.id.rl_close"));
        closeButton.setOnClickListener(this);
        moreButton = (RelativeLayout) findViewById(MResource.getIdByName(getApplication(), "R.id.rl_more"));
        moreButton.setOnClickListener(this);
        moreText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_more"));
        moreNumberBadge = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_number"));
        moreNumberBadge.setVisibility(View.GONE);

        gameVersionLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_game_version"));
        letoVersionLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_leto_version"));
        letoServiceLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_leto_service"));
        // Back, cancel and return views may be missing from the layout, so listeners are attached
        // only to those found.
        if (backText != null) {
            backText.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (returnIcon != null) {
            returnIcon.setOnClickListener(this);
        }

        switch (windowType) {
            case 1:
            case 3:
                topBar.setVisibility(View.GONE);
                functionLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
            default:
                topBar.setVisibility(View.VISIBLE);
                functionLayout.setVisibility(View.GONE);
                break;
        }

        if (!TextUtils.isEmpty(titleName)) {
            titleText.setText(titleName);
        }

        loadingPanel = (FrameLayout) findViewById(MResource.getIdByName(this, "R.id.loading_panel"));
        loadingPanel.setVisibility(View.GONE);

        gameVersionText = findViewById(MResource.getIdByName(this, "R.id.tv_game_version"));
        letoVersionText = findViewById(MResource.getIdByName(this, "R.id.tv_leto_version"));
        letoLabelText = findViewById(MResource.getIdByName(this, "R.id.tv_leto_label"));
        letoServiceText = findViewById(MResource.getIdByName(this, "R.id.tv_leto_service"));
        gameIconView = findViewById(MResource.getIdByName(this, "R.id.iv_icon"));

        // At this point refreshGameView sees only intent data. loadGameDetail may later update the
        // same views from cache or network.
        refreshGameView();
        loadGameDetail();

        if (!TextUtils.isEmpty(appId)) {
            // Every launcher except launchWithGameModel supplies a key. Otherwise the current time
            // in milliseconds becomes the key, and the same value is then used for reporting and
            // for the start duration.
            if (TextUtils.isEmpty(clientKey)) {
                clientKey = String.valueOf(System.currentTimeMillis());
            }
            reportManager = new ReportTaskManager(this);
            reportManager.setAppId(appId);
            reportManager.setClientKey(clientKey);
            reportManager.setServiceKey(null);
            reportManager.setPackageType(0);
            reportManager.setCompact(this.compact);
            // The start duration is looked up with the same clientKey that was just given to the
            // report manager.
            long duration = TimeUtil.getStartDuration(clientKey);
            reportManager.sendStartLog(this, appId,
                                       StatisticEvent.LETO_GAME_START.ordinal(),
                                       LoginStepEvent.ACTIVITY_START_SUCCESS.ordinal(),
                                       scene, duration, null);

            // Ad task preparation is skipped when there is no AdManager instance. The task list is
            // fetched only when tmTaskEnabled is set after preparation.
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().prepareTmTask();
                if (AdManager.tmTaskEnabled) {
                    AdManager.getInstance().getTmTaskList(this);
                }

            }

        }

        started = true;
    }

    /**
     * Configures the WebView for game content. It turns on JavaScript, DOM storage, the database
     * and the app cache, allows autoplay without a gesture, and sets mixed content to
     * compatibility mode. It then attaches the mgc bridge and both clients, and finally picks a
     * cache mode from the current connectivity.
     */
    private void initWebSettings() {
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // 同源策略
        webView.getSettings().setAllowFileAccess(true);
        // Pages may read local files, but file URLs cannot reach other file or web origins.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // With multiple windows off, window.open navigations load in this same WebView instead of
        // asking for a new one.
        webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Long.MAX_VALUE leaves the app cache size unbounded.
        webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Mixed-content control exists only from API 21, so older versions keep their built-in
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The bridge receives this activity as its listener, plus the game id and srcAppId as
        // ticket, before it is exposed to page script.
        paymentBridge = new PaymentJsBridge(this, "", this);
        paymentBridge.setAppId(appId);
        paymentBridge.setTicket(srcAppId);
        webView.addJavascriptInterface(paymentBridge, "mgc");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LetoTrace.e("Webview onPageStarted", "url=" + url);

                // The visibility check means the panel is only switched on when hidden, so several
                // page starts in a row, as with redirects, cause one change.
                if (showLoading && loadingPanel.getVisibility() == View.GONE) {
                    loadingPanel.setVisibility(View.VISIBLE);
                }

                // Reporting errors are swallowed so a statistics failure never interrupts page
                // loading.
                try {
                    if (reportManager != null) {
                        reportManager.sendEvent(WebViewActivity.this,
                                                StatisticEvent.LETO_GAME_START.ordinal(),
                                                LoginStepEvent.WEBVIEW_START_BEGIN.ordinal(),
                                                2, null);
                    }
                } catch (Throwable t) {

                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LetoTrace.e(TAG, "url=" + url);
                // URLs beginning with http or ftp stay in the WebView. Any other scheme, such as
                // tel:, goes to an ACTION_VIEW activity and is not loaded here. A toast appears
                // when no app can open it.
                if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                    return false;
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url_data = Uri.parse(url);
                        intent.setData(url_data);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.show(
                                view.getContext(),
                                getResources().getString(
                                        MResource.getIdByName(WebViewActivity.this,
                                                                   "R.string.leto_error_no_application_to_open_url")));
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cache mode is re-evaluated on each finished page, so a connection lost
                // mid-session switches later loads to cache-first.
                applyCacheMode(webView);

                if (showLoading && loadingPanel.getVisibility() == View.VISIBLE) {
                    loadingPanel.setVisibility(View.GONE);
                }

                // The coin view is told that a page finished so it can show its popup state.
                if (coinFloatView != null) {
                    coinFloatView.onPopupDialogShow();
                }
                try {
                    if (reportManager != null) {
                        reportManager.sendEvent(WebViewActivity.this,
                                                StatisticEvent.LETO_GAME_START.ordinal(),
                                                LoginStepEvent.WEBVIEW_START_SUCCESS.ordinal(),
                                                2, null);
                    }
                } catch (Throwable t) {

                }

            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
                // Form resubmission is always confirmed, so reloading a POSTed page, such as one
                // loaded by the POST branch, resends its body without asking the user.
                resend.sendToTarget();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Used before API 21. The first local asset whose name occurs anywhere in the URL,
                // query included, is streamed from assets with its declared MIME type and UTF-8.
                // An asset that fails to open falls through to the next match, and finally to the
                // network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    for (WebLoadAssert asset : webAssets) {
                        if (!TextUtils.isEmpty(url) && url.contains(asset.getName())) {
                            try {
                                WebResourceResponse response = new WebResourceResponse(asset.getMimeType(),
                                        "UTF-8", getAssets().open(asset.getName()));
                                LetoTrace.e("jdoe", "loaded：" + asset.getName());
                                return response;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
                // The API 21+ variant matches against the URL path only. For example,
                // "/lib/a.js?v=1" matches an asset named "a.js", but "/x?f=a.js" does not.
                for (WebLoadAssert asset : webAssets) {
                    if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().getPath()) && request.getUrl().getPath().contains(asset.getName())) {
                        try {
                            WebResourceResponse response = new WebResourceResponse(asset.getMimeType(),
                                    "UTF-8", getAssets().open(asset.getName()));
                            LetoTrace.e("jdoe", "loaded：" + asset.getName());
                            return response;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // With modifyTitle on, a non-empty page title wins. An empty one falls back to
                // titleName and, failing that, the current text stays.
                if (modifyTitle) {
                    if (!TextUtils.isEmpty(title)) {
                        titleText.setText(title);
                    } else if (!TextUtils.isEmpty(titleName)) {
                        titleText.setText(titleName);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

        });

        // The initial cache mode is chosen before any load starts; onPageFinished refreshes it
        // afterwards.
        applyCacheMode(webView);
    }

    /**
     * Shows four layouts depending on moreEnabled and closeEnabled. When both are on, the split
     * line shows and both buttons use half-width selectors. When only one is on, that button uses
     * its full selector; when neither is, all three views hide. For example, a standalone game
     * with is_more 1 that is not black-listed shows only more, using leto_btn_more_selector.
     */
    public void updateButtonVisibility() {
        if (moreEnabled && closeEnabled) {
            splitLine.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_close_half_selector"));
            moreButton.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_more_half_selector"));
        } else if (moreEnabled && !closeEnabled) {
            splitLine.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            moreButton.setVisibility(View.VISIBLE);
            moreButton.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_more_selector"));
        } else if (!moreEnabled && closeEnabled) {
            splitLine.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setBackgroundResource(MResource.getIdByName(this, "R.drawable.leto_btn_close_selector"));
        } else {
            splitLine.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Back and return step back through web history and finish when there is none. Cancel finishes
     * at once, with no exit flow, statistics or install offer. Close runs handleExit. More opens
     * the more-games page with this game's id and orientation, initialising Leto first when no
     * instance exists.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backText.getId() || v.getId() == returnIcon.getId()) {
            String curUrl = webView.getUrl();
            LetoTrace.e(TAG, "当前页面的url=" + curUrl);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == cancelButton.getId()) {
            finish();
        } else if (v.getId() == closeButton.getId()) {
            handleExit();
        } else if (v.getId() == moreButton.getId()) {
            MoreGameParams params = new MoreGameParams(appId, "");
            params.setOrientation(orientation);
            if (Leto.getInstance() == null) {
                Leto.init(getApplicationContext());
            }
            Leto.getInstance().onMoreGame(this, params);
        }
    }

    /**
     * The back action always takes the full exit flow rather than web history; history is handled
     * earlier in onKeyUp.
     */
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * With no exit callback registered on Leto, this exits directly. Otherwise the host's exit UI
     * is shown: confirm continues to handleBackExit, and cancel leaves the game running.
     */
    private void handleExit() {
        if (Leto.getInstance().getExitCallBack() == null) {
            handleBackExit();
        } else {
            Leto.getInstance().setExitListener(this, new IExitListener() {
                @Override
                public void onConfirm() {
                    handleBackExit();
                }

                @Override
                public void onCancel() {

                }
            });
            Leto.getInstance().showExit(this);
        }
    }

    /**
     * Offers the companion APK only for collectable games, those with is_collect 1, whose package
     * is not installed; every other case exits straight away. Both dialog buttons end in exitGame,
     * except when install permission must first be granted.
     */
    private void handleBackExit() {
        if (gameModel != null && gameModel.getIs_collect() == 1) {

            if (BaseAppUtil.isInstallApp(this, gameModel.getApkpackagename())) {
                exitGame();
            } else {
                new ExitDialog().show(this, gameModel, new ExitDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        String user = LoginManager.getUserId(WebViewActivity.this);
                        // Confirming saves the game with record type 2 before any install attempt.
                        GameUtil.saveGameRecord(WebViewActivity.this, user, 2, gameModel);
                        final String downloadUrl = gameModel.getApkurl();
                        // The install is skipped when the URL or package name is missing or the
                        // app is already installed. It is also skipped when no APK has been
                        // downloaded to the path derived from the URL.
                        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(gameModel.getApkpackagename()) || BaseAppUtil.isInstallApp(WebViewActivity.this, gameModel.getApkpackagename())) {

                        } else {
                            final String destFile = FileConfig.getApkFilePath(WebViewActivity.this, downloadUrl);
                            final File apkFile = new File(destFile);
                            if (apkFile.exists()) {
                                // On API 26+ without permission to install unknown apps, the user
                                // is sent to the settings screen and the method returns without
                                // exiting. onActivityResult finishes the install and the exit when
                                // the user comes back.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !BaseAppUtil.isHasInstallPermissionWithO(WebViewActivity.this)) {
                                    Toast.makeText(WebViewActivity.this, "请开启安装应用权限", Toast.LENGTH_SHORT).show();
                                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent1, INSTALL_REQUEST_CODE);
                                    return;
                                } else {
                                    BaseAppUtil.installApk(WebViewActivity.this, apkFile);
                                }
                            }
                        }
                        LetoTrace.d(TAG, "back exit game：" + appId + " " + gameModel.getName());
                        exitGame();
                    }

                    @Override
                    public void onCancel() {
                        LetoTrace.d(TAG, "back exit game：" + appId + " " + gameModel.getName());
                        exitGame();
                    }
                });
            }
        } else {
            exitGame();
        }
    }

    /**
     * When the H5 coin feature is on and coins are pending, the coins are claimed first. The exit
     * log, the played-duration callback (given the duration the claim reports) and finish then run
     * inside the claim callback. Otherwise the same steps run at once with duration 0. The exit
     * log is skipped if initViews never completed.
     */
    private void exitGame() {
        if (MGCSharedModel.coinEnabledH5 && coinFloatView != null && coinFloatView.getPendingCoin() > 0) {
            coinFloatView.claimCircleCoin(this, new DurationCallback() {
                @Override
                public void onDuration(long duration) {
                    if (started) {
                        GameStatisticManager.statisticExitGameLog(WebViewActivity.this,
                                appConfig,
                                coinFloatView == null ? 0 : coinFloatView.getCoinTotal(), compact);
                    }

                    if (Leto.getInstance() != null && Leto.getInstance().getLetoPlayedDurationListener() != null) {
                        Leto.getInstance().getLetoPlayedDurationListener().getPlayedDurations(appId, duration);
                    }
                    finish();
                }
            });
        } else {
            if (started) {
                GameStatisticManager.statisticExitGameLog(WebViewActivity.this,
                        appConfig,
                        coinFloatView == null ? 0 : coinFloatView.getCoinTotal(), compact);
            }

            if (Leto.getInstance() != null && Leto.getInstance().getLetoPlayedDurationListener() != null) {
                Leto.getInstance().getLetoPlayedDurationListener().getPlayedDurations(appId, 0);
            }

            finish();

        }
    }

    /**
     * Online, normal HTTP caching applies. Offline, cached copies are used even when stale, and
     * the network is tried only on a cache miss.
     */
    private void applyCacheMode(WebView webView) {
        if (null == webView) {
            return;
        }
        if (NetUtil.isNetWorkConneted(webView.getContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Refuses to launch and shows a toast when offline. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it. It is the only launcher that passes modify_title, and it stamps a fresh
     * client key from the current time.
     */
    @Keep
    public static void start(Context context, String titleName, String url, int windowType, int requestType, String orientation, boolean isModifyTitle) {
        if (!NetUtil.isNetWorkConneted(context)) {
            ToastUtil.show(context, context.getResources().getString(MResource.getIdByName(context,
                    "R.string.leto_error_connect_network")));
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("titleName", titleName);
        intent.putExtra("url", url);
        intent.putExtra("window_type", windowType);
        intent.putExtra("REQUEST_TYPE", requestType);
        intent.putExtra("modify_title", isModifyTitle);
        intent.putExtra("ORIENTATION_TYPE", orientation);
        intent.putExtra("scene", LetoScene.DEFAULT.ordinal());
        intent.putExtra("client_key", String.valueOf(System.currentTimeMillis()));
        context.startActivity(intent);
    }

    /**
     * Like start, but passes no orientation or modify_title, so the page runs landscape with title
     * replacement on, and it opens without an animation.
     */
    public static void launchWebPage(Context context, String titleName, String url, int windowType, int requestType) {
        if (!NetUtil.isNetWorkConneted(context)) {
            ToastUtil.show(context, context.getResources().getString(MResource.getIdByName(context,
                    "R.string.leto_error_connect_network")));
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("titleName", titleName);
        intent.putExtra("url", url);
        intent.putExtra("window_type", windowType);
        intent.putExtra("REQUEST_TYPE", requestType);
        intent.putExtra("scene", LetoScene.DEFAULT.ordinal());
        intent.putExtra("client_key", String.valueOf(System.currentTimeMillis()));
        context.startActivity(intent);
    }

    /**
     * Also passes the app and source ids, the orientation and the loading-panel choice. The app id
     * makes the activity create AppConfig, the coin view and the report manager.
     */
    public static void launchWithAppId(Context context, String titleName, String url, int windowType, int requestType, String orientation, String appId, String srcAppId, boolean isShowLoading) {
        if (!NetUtil.isNetWorkConneted(context)) {
            ToastUtil.show(context, context.getResources().getString(MResource.getIdByName(context,
                    "R.string.leto_error_connect_network")));
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("titleName", titleName);
        intent.putExtra("url", url);
        intent.putExtra("window_type", windowType);
        intent.putExtra("REQUEST_TYPE", requestType);
        intent.putExtra("app_id", appId);
        intent.putExtra("src_app_id", srcAppId);
        intent.putExtra("ORIENTATION_TYPE", orientation);
        intent.putExtra("show_loading", isShowLoading);
        intent.putExtra("scene", LetoScene.DEFAULT.ordinal());
        intent.putExtra("client_key", String.valueOf(System.currentTimeMillis()));
        context.startActivity(intent);
    }

    /**
     * Game launcher that takes most extras from gameModel, so gameModel must not be null. It
     * passes the caller's scene and compact values but no client_key, so initViews creates one.
     */
    public static void launchWithGameModel(Context context, String titleName, String url, int windowType, int requestType, String appId, String srcAppId, boolean standaloneGame, GameModel gameModel, int scene, String clientKey,int compact) {
        if (!NetUtil.isNetWorkConneted(context)) {
            ToastUtil.show(context, context.getResources().getString(MResource.getIdByName(context,
                    "R.string.leto_error_connect_network")));
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("titleName", titleName);
        intent.putExtra("url", url);
        intent.putExtra("window_type", windowType);
        intent.putExtra("REQUEST_TYPE", requestType);
        intent.putExtra("app_id", appId);
        intent.putExtra("src_app_id", srcAppId);
        intent.putExtra("APP_TYPE", gameModel.classify);
        intent.putExtra("ORIENTATION_TYPE", gameModel.getDeviceOrientation());
        intent.putExtra("is_kp_ad", gameModel.getIs_kp_ad());
        intent.putExtra("is_more", gameModel.getIs_more());
        intent.putExtra("is_collect", gameModel.getIs_collect());
        intent.putExtra("apk_url", gameModel.getApkurl());
        intent.putExtra("package_name", gameModel.getApkpackagename());
        intent.putExtra("is_standalone_game", standaloneGame);
        intent.putExtra("game_name", gameModel.getName());
        intent.putExtra("game_icon", gameModel.getIcon());
        intent.putExtra("scene", scene);
        intent.putExtra("compact", compact);
        intent.putExtra("cs_wechat", gameModel.getCs_wechat());

        context.startActivity(intent);
    }

    /**
     * 收到重启游戏事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRestart(GameStartEvent event) {
        // EventBus delivers this off the main thread. Events from another source app are ignored.
        // When the event's app id is this game, the exit is logged and the activity finishes.
        // Every matching event is then forwarded to Leto as a RestartGameEvent copying the path,
        // ids, orientation, extra data, scene and client key. For example, game 100 receiving
        // source 100 and app 200 stays open while 200 starts.
        LetoTrace.d(TAG, "rece eventbus: " + new Gson().toJson(event).toString());
        LetoTrace.d(TAG, "current game id:" + appId + "   gameName: " + gameName);
        LetoTrace.d(TAG, "start game id:" + event.getAppId() + "   gameName: " + event.getName());
        if (!event.getSrcAppId().equals(appId))
            return;

        if (event.getAppId().equals(appId)) {
            if (started) {
                GameStatisticManager.statisticExitGameLog(this,
                        appConfig, coinFloatView == null ? 0 :
                        coinFloatView.getCoinTotal(), compact);
            }
            finish();
        }


        RestartGameEvent restartGameEvent = new RestartGameEvent(event.getPath(), event.getAppId());
        restartGameEvent.setAppId(event.getAppId());
        restartGameEvent.setOrientation(event.getOrientation());
        restartGameEvent.setSrcAppId(event.getSrcAppId());
        restartGameEvent.setExtraData(event.getExtraData());
        restartGameEvent.setGameModel(event);
        restartGameEvent.setScene(event.getScene());
        restartGameEvent.setClientKey(event.getClientKey());
        Leto.getInstance().onRestartGame(restartGameEvent);
    }

    /**
     * Back with web history steps back and consumes the key. Without history, the key goes to the
     * superclass, through which the press reaches onBackPressed and the exit flow.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Forwards configuration changes to the coin view, when one exists, after the platform has
     * handled them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (coinFloatView != null) {
            coinFloatView.onConfigurationChanged(this, newConfig);
        }
    }

    /**
     * Each touch counts as user activity for the coin view before normal dispatch continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (coinFloatView != null) {
            coinFloatView.onUserAction();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Tears down in order: the bridge's login dialog, then the WebView, which is detached from its
     * parent, emptied, cleared, destroyed and nulled. Then come the coin view, the EventBus
     * subscription, the login dialog, report polling, and the queued RxVolley requests for this
     * tag. Nulling webView is what makes the webView != null checks in later async callbacks skip
     * the dead view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (paymentBridge != null) {
            paymentBridge.dismissLoginDialog();
        }
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }

        if (coinFloatView != null) {
            coinFloatView.destroy();
            coinFloatView = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        if (reportManager != null) {
            reportManager.endPolling();
        }

        try {
            RxVolley.getRequestQueue().cancelAll(this);
        } catch (Exception e) {
        }
    }

    /**
     * Reports a game continue, but only for games whose initViews has finished, so the first
     * resume right after creation reports one too.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (coinFloatView != null) {
            coinFloatView.onResume();
        }
        if (!TextUtils.isEmpty(appId) && started && reportManager != null) {
            reportManager.setClientKey(clientKey);
            reportManager.sendStartLog(this, appId, StatisticEvent.LETO_GAME_CONTINUE.ordinal(),
                                       scene, null);
        }
    }

    /**
     * Suppresses the transition animation and reports a suspend, which pairs with the continue log
     * in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        if (coinFloatView != null) {
            coinFloatView.onPause();
        }
        if (!TextUtils.isEmpty(appId) && started && reportManager != null) {
            reportManager.sendEndLog(this, appId,
                                     StatisticEvent.LETO_GAME_SUSPEND.ordinal(), scene);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Every result goes to the payment bridge first. The install request code resumes the flow
     * from handleBackExit: if permission is now granted and the APK exists, it is installed.
     * exitGame runs whether or not permission was granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (paymentBridge != null) {
            paymentBridge.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == INSTALL_REQUEST_CODE) {

            if (BaseAppUtil.isHasInstallPermissionWithO(this)) {
                if (gameModel != null) {
                    final String downloadUrl = gameModel.getApkurl();
                    if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(gameModel.getApkpackagename()) || BaseAppUtil.isInstallApp(WebViewActivity.this, gameModel.getApkpackagename())) {

                    } else {
                        final String destFile = FileConfig.getApkFilePath(WebViewActivity.this, downloadUrl);
                        final File apkFile = new File(destFile);
                        if (apkFile.exists()) {
                            BaseAppUtil.installApk(WebViewActivity.this, apkFile);
                        }
                    }
                }
            }

            exitGame();
        }

    }

    /**
     * Confirms the payment with the server before telling the page, allowing 3 retries, which
     * means up to 4 order queries.
     */
    @Override
    public void paySuccess(String cp_order_id, String orderId, float amount) {
        queryPayOrder(cp_order_id, orderId, amount, 3);
    }

    /**
     * An empty failure message falls back to the generic pay-failed string.
     */
    @Override
    public void payFail(int errorCode, float amount, String msg) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.show(this, getString(MResource.getIdByName(this, "R.string.leto_error_pay_fail")));
        } else {
            ToastUtil.show(this, msg);
        }
    }

    /**
     * Sends the stored user token to the user-status endpoint behind a non-cancellable loading
     * dialog. A result carrying a member id is passed to the page as checkUserNotify(memId). On
     * failure the user must log in: through the host's custom login when third-party login is
     * enabled and a login callback is set, otherwise through the SDK LoginDialog.
     */
    @Override
    public void checkUser() {
        BaseRequestBean requstParams = new BaseRequestBean();
        final String token = LoginManager.getUserToken(this);
        LetoTrace.d(TAG, "user token:" + token);
        requstParams.setUser_token(token);
        LetoTrace.d(TAG, "requst params: " + new Gson().toJson(requstParams));
        final HttpParamsBuild httpParams = new HttpParamsBuild(new Gson().toJson(requstParams));

        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode(this, httpParams.getAuthkey()) {
            @Override
            public void onDataSuccess(Object data) {
                onLoginResult((LoginResultBean) data);
            }

            public void onLoginResult(LoginResultBean bean) {
                // A success without a member id sends nothing to the page.
                if (bean != null && !TextUtils.isEmpty(bean.getMem_id())) {
                    if (webView != null) {
                        webView.loadUrl("javascript:checkUserNotify('" + bean.getMem_id() + "')");
                    }
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (MGCSharedModel.thirdLoginEnabled && Leto.getInstance().getLoginCallBack() != null) {
                    Leto.getInstance().showCustomLogin(WebViewActivity.this, new ILoginListener() {
                        @Override
                        public void onCancel() {
                            if (webView != null) {
                                webView.loadUrl("javascript:checkUserNotify('')");
                            }
                        }

                        @Override
                        public void onLoginSuccess(String channel, String token,boolean isRealName) {
                            // The host's channel token is exchanged for an SDK account before the
                            // page hears anything. A failed exchange, like a cancelled login,
                            // sends checkUserNotify('').
                            MgcAccountManager.syncAccount(WebViewActivity.this, channel, token, isRealName, new SyncUserInfoListener() {
                                @Override
                                public void onSuccess(LoginResultBean bean) {
                                    if (bean != null) {
                                        handleLoginResult(bean);
                                    }
                                }

                                @Override
                                public void onFail(String err_code, String msg) {
                                    if (webView != null) {
                                        webView.loadUrl("javascript:checkUserNotify('')");
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // A visible dialog from an earlier call is dismissed so only one shows, and
                    // the field keeps the newest for onDestroy.
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                    loginDialog = new LoginDialog().show(WebViewActivity.this, new MgcLoginListener() {
                        @Override
                        public void loginSuccess(LoginResultBean bean) {
                            if (bean != null) {
                                handleLoginResult(bean);
                            }
                        }

                        @Override
                        public void loginError(LoginErrorMsg error) {
                            if (webView != null) {
                                webView.loadUrl("javascript:checkUserNotify('')");
                            }
                        }
                    });
                }
            }
        };
        callback.setShowTs(true);
        callback.setLoadingCancel(false);
        callback.setShowLoading(true);
        callback.setLoadMsg(getResources().getString(MResource.getIdByName(this, "R.string.loading")));
        RxVolley.post(SdkApi.checkUserStatus(), httpParams.getHttpParams(), callback);

    }

    /**
     * A suggest_action of 2 shows a SuggestDialog whose action posts LoginRestartEvent for this
     * game. onLoginRestartExit receives that event and reloads the page with fresh parameters. Any
     * other value hands the member id to the page.
     */
    private void handleLoginResult(LoginResultBean bean) {
        if (bean.getSuggest_action() == 2) {
            SuggestDialog dialog = new SuggestDialog();
            dialog.show(this, new SuggestDialog.Listener() {
                @Override
                public void onAction(int actionType) {
                    EventBus.getDefault().post(new LoginRestartEvent(appId));
                }
            });
        } else {
            if (webView != null) {
                webView.loadUrl("javascript:checkUserNotify('" + bean.getMem_id() + "')");
            }
        }
    }

    /**
     * When the login manager has no token, this falls back to the token in the locally stored user
     * info and saves it through LoginControl for later calls. A verified user goes to the page as
     * JSON via verificationUserNotify. Unlike checkUser, a cancelled or failed follow-up login
     * only logs or toasts and sends nothing to the page.
     */
    @Override
    public void verificationUser() {
        String token = LoginManager.getUserToken(this);
        if (TextUtils.isEmpty(token)) {
            LoginResultBean loginResultBean = GameUtil.loadUserInfo(this);

            if (loginResultBean != null) {
                token = loginResultBean.getUser_token();
                if (!TextUtils.isEmpty(token)) {
                    LoginControl.saveUserToken(token);
                }
            }
        }

        LetoTrace.d(TAG, "user token:" + token);

        UserVerifyInteract.verify(this, token, new UserVerifyInteract.VerifyListener() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                if (bean == null) return;

                if (webView != null) {
                    webView.loadUrl("javascript:verificationUserNotify('" + new Gson().toJson(bean) + "')");
                }

            }

            @Override
            public void onFail(String err_code, String msg) {
                if (MGCSharedModel.thirdLoginEnabled && Leto.getInstance().getLoginCallBack() != null) {
                    Leto.getInstance().showCustomLogin(WebViewActivity.this, new ILoginListener() {
                        @Override
                        public void onCancel() {
                            LetoTrace.d(TAG, "Login cancel");
                        }

                        @Override
                        public void onLoginSuccess(String channel, String token,boolean isRealName) {
                            MgcAccountManager.syncAccount(WebViewActivity.this, channel, token, isRealName, new SyncUserInfoListener() {
                                @Override
                                public void onSuccess(LoginResultBean bean) {
                                    if (bean != null) {
                                        notifyVerificationResult(bean);
                                    }
                                }

                                @Override
                                public void onFail(String err_code, String msg) {
                                    LetoTrace.d(TAG, "Login fail:" + msg);
                                }
                            });
                        }
                    });
                } else {
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }

                    loginDialog = new LoginDialog().show(WebViewActivity.this, new MgcLoginListener() {
                        @Override
                        public void loginSuccess(LoginResultBean bean) {
                            if (bean != null) {
                                notifyVerificationResult(bean);
                            }
                        }

                        @Override
                        public void loginError(LoginErrorMsg error) {
                            LetoTrace.d(TAG, "Login fail:" + error.msg);
                            ToastUtil.show(WebViewActivity.this, error.msg);

                        }
                    });
                }

            }
        });
    }

    /**
     * Same branching as handleLoginResult, but the page receives the whole login bean as JSON
     * instead of only the member id.
     */
    private void notifyVerificationResult(LoginResultBean bean) {
        if (bean.getSuggest_action() == 2) {
            SuggestDialog dialog = new SuggestDialog();
            dialog.show(this, new SuggestDialog.Listener() {
                @Override
                public void onAction(int actionType) {
                    EventBus.getDefault().post(new LoginRestartEvent(appId));
                }
            });
        } else {
            if (webView != null) {
                webView.loadUrl("javascript:verificationUserNotify('" + new Gson().toJson(bean) + "')");
            }
        }
    }

    /**
     * Requests a code for this game and passes a non-empty one to getCodeNotify; empty codes and
     * failures send nothing.
     */
    @Override
    public void getCode() {
        CodeInteract.requestCode(this, appId, new CodeInteract.CodeListener() {
            @Override
            public void onSuccess(String code) {
                if (!TextUtils.isEmpty(code)) {
                    if (webView != null) {
                        webView.loadUrl("javascript:getCodeNotify('" + code + "')");
                    }
                }
            }

            @Override
            public void onFail(String err_code, String msg) {
                LetoTrace.d(TAG, "getCode fail: " + msg);
            }
        });
    }

    /**
     * Opens another mini game, recording srcAppId as the source and GAME as the scene.
     */
    @Override
    public void startGame(String linkAppId) {
        Leto.getInstance().jumpMiniGameWithAppId(WebViewActivity.this, srcAppId, linkAppId, LetoScene.GAME);
    }

    /**
     * Fetches the target game's details and saves them with record type 2. The page hears back
     * through syncAddFavorites with appId, status and msg: status 1 on success, 0 on failure.
     * Posting the reply to the main looper keeps the WebView call on the UI thread, whatever
     * thread the listener runs on.
     */
    @Override
    public void addFavorites(final String appId) {
        GetGameInfoInteract.getGameInfo(this, appId, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel gameModel) {
                String user = LoginManager.getUserId(WebViewActivity.this);
                GameUtil.saveGameRecord(WebViewActivity.this, user, 2, gameModel);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("appId", appId);
                            jsonObject.put("status", 1);
                            jsonObject.put("msg", getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_favorite_success")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (webView != null) {
                            webView.loadUrl("javascript:syncAddFavorites('" + jsonObject.toString() + "')");
                        }
                    }
                });
            }

            @Override
            public void onFail(String err_code, String msg) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("appId", appId);
                            jsonObject.put("status", 0);
                            jsonObject.put("msg", getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_favorite_fail")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (webView != null) {
                            webView.loadUrl("javascript:syncAddFavorites('" + jsonObject.toString() + "')");
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the first favourite whose id, as text, equals appId ignoring case, and rewrites the
     * stored list only then. Status 1 means removed and 2 means not found; the page gets
     * syncCancelFavorites with the JSON. For example, ids [5, 7] with appId "7" leave [5] and
     * status 1, while appId "9" leaves both and status 2. Each call has its own single-thread
     * executor; shutdown after submission still lets the queued task run.
     */
    @Override
    public void cancelFavorites(final String appId) {

        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showDialog(WebViewActivity.this, getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading")));
            }

            @Override
            protected Void doInBackground(String... params) {
                String user = LoginManager.getUserId(WebViewActivity.this);
                List<GameModel> list = GameUtil.loadGameList(WebViewActivity.this, user, GameUtil.USER_GAME_TYPE_FAVORITE);
                int status = 2;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (String.valueOf(list.get(i).getId()).equalsIgnoreCase(appId)) {
                            list.remove(i);
                            // The loop breaks right after this save, so a later duplicate id stays
                            // in the list.
                            GameUtil.saveGameList(WebViewActivity.this, user, GameUtil.USER_GAME_TYPE_FAVORITE, new Gson().toJson(list));
                            status = 1;
                            break;
                        }
                    }
                }

                final String tip;
                if (status == 1) {
                    tip = getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_cancel_success"));
                } else {
                    tip = getString(MResource.getIdByName(WebViewActivity.this, "R.string.leto_message_cancel_fail"));
                }
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appId", appId);
                    jsonObject.put("status", status);
                    jsonObject.put("msg", tip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:syncCancelFavorites('" + jsonObject.toString() + "')");
                        }
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void id) {
                DialogUtil.dismissDialog();

            }
        }.executeOnExecutor(singleThreadExecutor, new String[0]);
        singleThreadExecutor.shutdown();
    }

    /**
     * Loads the play records off the main thread and sends them as JSON to syncRecentList. A null
     * or empty list sends nothing, though the loading dialog still closes in onPostExecute.
     */
    @Override
    public void getRecentList() {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showDialog(WebViewActivity.this, getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading")));
            }

            @Override
            protected Void doInBackground(String... params) {
                String user = LoginManager.getUserId(WebViewActivity.this);
                LetoTrace.d(TAG, "getRecentApps user=" + user);

                final List<GameModel> list = GameUtil.loadGameList(WebViewActivity.this, user, GameUtil.USER_GAME_TYPE_PLAY);
                if (list != null && list.size() > 0) {
                    final String value = new Gson().toJson(list);

                    LetoTrace.d(TAG, "getRecentApps game List=" + value);

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:syncRecentList('" + value + "')");
                            }
                        }
                    });

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void id) {
                DialogUtil.dismissDialog();
            }
        }.executeOnExecutor(singleThreadExecutor, new String[0]);
        singleThreadExecutor.shutdown();
    }

    /**
     * Same flow as getRecentList, but reads the favourite records and replies through
     * syncFavoritesList; an empty list again sends nothing.
     */
    @Override
    public void getFavoritesList() {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showDialog(WebViewActivity.this, getResources().getString(MResource.getIdByName(WebViewActivity.this, "R.string.loading")));
            }

            @Override
            protected Void doInBackground(String... params) {
                String user = LoginManager.getUserId(WebViewActivity.this);
                LetoTrace.d(TAG, "getFavoritesList user=" + user);

                final List<GameModel> list = GameUtil.loadGameList(WebViewActivity.this, user, GameUtil.USER_GAME_TYPE_FAVORITE);
                if (list != null && list.size() > 0) {
                    final String value = new Gson().toJson(list);
                    LetoTrace.d(TAG, "getFavoritesList game List=" + value);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.loadUrl("javascript:syncFavoritesList('" + value + "')");
                            }
                        }
                    });

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void id) {
                DialogUtil.dismissDialog();
            }
        }.executeOnExecutor(singleThreadExecutor, new String[0]);
        singleThreadExecutor.shutdown();
    }

    /**
     * Refreshes the user from the server, hands the bean to syncUserNotify and then stores it as
     * the current login. Failures change nothing and send nothing.
     */
    @Override
    public void syncUserInfo() {
        SyncUserInfoInteract.sync(WebViewActivity.this, LoginManager.getUserId(this), LoginManager.getUserToken(this), new SyncUserInfoListener() {
            @Override
            public void onSuccess(LoginResultBean bean) {
                if (bean != null) {
                    if (webView != null) {
                        webView.loadUrl("javascript:syncUserNotify('" + new Gson().toJson(bean) + "')");
                    }
                    LoginManager.saveLoginInfo(WebViewActivity.this, bean);
                }
            }

            @Override
            public void onFail(String err_code, String msg) {

            }
        });

    }


    /**
     * Polls the order status, retrying at once with no delay while tryNum stays above 0. Status
     * "2" is reported via payNotify with the server's order id and status. Another status is
     * retried, and reported as it is when tries run out. Missing data or a failed request also
     * retries, finally reporting payNotify with the caller's order id, '-1' and the amount. For
     * example, tryNum 3 with status "1" throughout queries four times, then reports "1".
     */
    private void queryPayOrder(final String cp_order_id, final String orderId, final float amount, final int tryNum) {
        MgcPayUtil.queryOrder(this, false, orderId, new HttpCallbackDecode(this, null) {
            @Override
            public void onDataSuccess(Object data) {
                onQueryResult((QueryOrderResultBean) data);
            }

            public void onQueryResult(QueryOrderResultBean info) {
                if (info != null) {
                    LetoTrace.d(TAG, "quereyOrder result = " + new Gson().toJson(info));
                    if ("2".equals(info.getStatus())) {
                        if (webView != null) {
                            LetoTrace.d(TAG, "payNotify result = " + info.getCp_order_id() + "','" + info.getStatus());
                            webView.loadUrl("javascript:payNotify('" + info.getCp_order_id() + "','" + info.getStatus() + "')");
                        }
                    } else if (tryNum > 0) {
                        queryPayOrder(cp_order_id, orderId, amount, tryNum - 1);
                    } else {
                        if (webView != null) {
                            webView.loadUrl("javascript:payNotify('" + info.getCp_order_id() + "','" + info.getStatus() + "')");
                        }
                    }

                } else {
                    LetoTrace.d(TAG, "data = null");
                    if (tryNum > 0) {
                        LetoTrace.d(TAG, "data = null, tryNum>0");
                        queryPayOrder(cp_order_id, orderId, amount, tryNum - 1);
                    } else {
                        if (webView != null) {
                            webView.loadUrl("javascript:payNotify('" + cp_order_id + "','-1','" + amount + "')");
                        }
                    }
                }

            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (tryNum > 0) {
                    queryPayOrder(cp_order_id, orderId, amount, tryNum - 1);
                } else {
                    if (webView != null) {
                        webView.loadUrl("javascript:payNotify('" + cp_order_id + "','-1','" + amount + "')");
                    }
                }
            }
        });

    }

    /**
     * Hands the URL to a browsable VIEW activity, normally a browser, rather than downloading
     * inside the app.
     */
    @Override
    public void downloadApk(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);

    }

    /**
     * 支付结果事件，成功时查询订单后通知前端
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayment(PaymentEvent event) {
        // Only events for this game are handled. Status 1 queries the order with 2 retries, three
        // queries at most. Any other status notifies the page at once with '-1' and the amount,
        // passing the event's app id as the first argument.
        LetoTrace.d(TAG, "eventbus: onPayment");
        if (appId.equals(event.getAppId())) {

            if (event.getStatus() == 1) {
                queryPayOrder(event.getCpOrderId(), event.getOrderId(), event.getAmount(), 2);
            } else {
                if (webView != null) {
                    webView.loadUrl("javascript:payNotify('" + event.getAppId() + "','-1','" + event.getAmount() + "')");
                }
            }

        }
    }


    /**
     * 收到重新登录事件，重新加载页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRestartExit(LoginRestartEvent event) {
        // The app id match ignores case; events for other games leave this page untouched.
        if (event.appId.equalsIgnoreCase(appId)) {
            reloadPage();
        }

    }

    /**
     * Repeats the GET or POST load from onCreate with the same URL and the httpParams built there.
     * It does nothing once onDestroy has cleared webView.
     */
    public void reloadPage() {

        if (webView != null) {
            StringBuilder postData = httpParams.getUrlParams();
            if (requestType == 1) {
                if (url.contains("?")) {
                    postData = postData.replace(0, 1, "&");
                    webView.loadUrl(url + postData, httpParams.getHeaderMap());
                } else {
                    webView.loadUrl(url, httpParams.getHeaderMap());
                }

                LetoTrace.d(TAG, url + "====>"
                        + httpParams.getHeaderMap().toString());

            } else {
                webView.postUrl(url, postData.substring(1).getBytes());
                LetoTrace.e(TAG, url + "====>" + httpParams.getHeaderMap().toString());
            }
        }
    }


    /**
     * Shows cached details at once when the cache holds this game, then fetches fresh details. On
     * success it keeps and caches the model. Standalone games then get a view refresh; other games
     * get a play record of type 1. The info panel and coin config update next. Finally, for a
     * collectable game whose app is neither installed nor downloaded, a background APK download
     * starts.
     */
    public void loadGameDetail() {
        final GameModel cachedGame = GameUtil.getGameDetail(this, appId);
        // The id check keeps a cache entry for another game from being shown.
        if (cachedGame != null && appId.equals(String.valueOf(cachedGame.getId()))) {
            updateGameInfo(cachedGame);
        }

        GetGameInfoInteract.getGameInfo(this, appId, new GetGameInfoInteract.GetGameInfoListener() {
            @Override
            public void onSuccess(GameModel gameModel) {
                if (gameModel == null)
                    return;
                WebViewActivity.this.gameModel = gameModel;
                GameUtil.saveGameDetail(WebViewActivity.this, gameModel);
                if (standaloneGame) {
                    // Refreshes only when there was no cache or the cache matched. refreshGameView
                    // touches views, so it is posted to the main looper.
                    if (cachedGame == null || appId.equals(String.valueOf(cachedGame.getId()))) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshGameView();
                            }
                        });
                    }

                } else {
                    String user = LoginManager.getUserId(WebViewActivity.this);
                    GameUtil.saveGameRecord(WebViewActivity.this, user, 1, WebViewActivity.this.gameModel);
                }
                updateGameInfo(gameModel);
                if (coinFloatView != null) {
                    coinFloatView.setAppConfig(appConfig);
                }

                if (WebViewActivity.this.gameModel != null && !TextUtils.isEmpty(WebViewActivity.this.gameModel.getApkurl()) && WebViewActivity.this.gameModel.getIs_collect() == 1 && !TextUtils.isEmpty(WebViewActivity.this.gameModel.getApkpackagename())) {
                    if (!BaseAppUtil.isInstallApp(WebViewActivity.this, WebViewActivity.this.gameModel.getApkpackagename())) {
                        final String downloadUrl = WebViewActivity.this.gameModel.getApkurl();
                        final String destFile = FileConfig.getApkFilePath(WebViewActivity.this, downloadUrl);
                        final File apkFile = new File(destFile);
                        // The file path is derived from the download URL, so an APK already on
                        // disk is not fetched again. Each new download is reported with the source
                        // app, game and host package names.
                        if (!apkFile.exists()) {
                            LetoDownloadService.startDownload(WebViewActivity.this, WebViewActivity.this.gameModel.getApkurl());
                            HashMap<String, String> params = new HashMap<>();
                            params.put("SRC_APP_ID", WebViewActivity.this.srcAppId);
                            params.put("APP_ID", WebViewActivity.this.appId);
                            params.put("PACKAGE_NAME", WebViewActivity.this.getPackageName());
                            StatisticReporter.report(WebViewActivity.this, params);
                        }
                    }

                }

            }

            @Override
            public void onFail(String err_code, String msg) {
                LetoTrace.e(TAG, "get game detail error:" + msg);
            }
        });
    }


    /**
     * Loads the intent's icon with loadRoundedCorner at 13, then decides the more button. It is
     * off without game center support and off unless is_more is 1; when on, checkBlackList may
     * turn it off later. Close shows unless the game is standalone. For example, with game center
     * present, is_more 0 and not standalone, only a full-width close button shows.
     */
    private void refreshGameView() {
        if (!BaseAppUtil.isDestroy(this) && !TextUtils.isEmpty(gameIconUrl)) {
            GlideUtil.loadRoundedCorner(this, gameIconUrl, gameIconView, 13);
        }

        if (LetoGameRouter.isGameCenterSdkAvailable()) {
            LetoTrace.d(TAG, "support gamecenter");
            moreEnabled = true;

            if (isMore == 1) {
                moreEnabled = true;
                checkBlackList();
            } else {
                moreEnabled = false;
            }

        } else {
            LetoTrace.d(TAG, "unsupport gamecenter");
            moreEnabled = false;
        }
        updateMoreGameBadge();

        if (standaloneGame) {
            closeEnabled = false;
        } else {
            closeEnabled = true;
        }

        updateButtonVisibility();
    }

    /**
     * Without a stored channel name, the check is skipped and the button stays as it was. A stored
     * city id is sent only if its update time is non-zero and TimeUtil.isThirtyBetween holds
     * against now; otherwise an empty city is sent. Results are applied on the main looper: listed
     * or failed hides the more button, unlisted shows it with a fresh badge.
     */
    public void checkBlackList() {

        String channelName = LoginControl.getChannelName();
        if (TextUtils.isEmpty(channelName)) {
            return;
        }

        String cityId = LoginControl.getCityId();
        if (!TextUtils.isEmpty(cityId)) {
            long ts = LoginControl.getCityUpdateTime(this);
            if (ts != 0 && TimeUtil.isThirtyBetween(ts, System.currentTimeMillis())) {
            } else {
                cityId = "";
            }
        }

        BlackListChecker.check(this,
                channelName,
                cityId,
                new IBlackListListener() {
                    @Override
                    public void inBlackList(final boolean inBlackList) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (inBlackList) {
                                    moreEnabled = false;
                                } else {
                                    LetoTrace.d(TAG, "the channel not in black list~");
                                    moreEnabled = true;
                                    updateMoreGameBadge();
                                }

                                updateButtonVisibility();
                            }
                        });
                    }

                    @Override
                    public void onFail(String err_code, final String msg) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LetoTrace.d(TAG, "black list fail: " + msg);
                                moreEnabled = false;
                                updateButtonVisibility();
                            }
                        });

                    }
                });
    }

    /**
     * Keeps a badge number drawn by BaseAppUtil.getNum(1, 9) in LoginControl, together with its
     * creation time. With no stored time, or when TimeUtil.isThirtyBetween fails for that time, a
     * new number is drawn, shown, stamped and marked unvisited. Otherwise a visited badge is
     * hidden and the more text centred, while an unvisited one shows the stored number again.
     */
    private void updateMoreGameBadge() {
        long ts = LoginControl.getMoreGameDate();
        if (ts == 0) {

            int num = BaseAppUtil.getNum(1, 9);
            moreNumberBadge.setText("" + num);
            moreNumberBadge.setVisibility(View.VISIBLE);

            LoginControl.setMoreGameNumber(num);
            LoginControl.setMoreGameShow(false);
            LoginControl.setMoreGameDate(System.currentTimeMillis());
        } else {

            long curTs = System.currentTimeMillis();

            if (TimeUtil.isThirtyBetween(ts, curTs)) {
                boolean isVisited = LoginControl.getMoreGameShow();
                if (isVisited) {
                    // INVISIBLE keeps the badge's space in the layout, so the text is re-centred
                    // explicitly.
                    moreNumberBadge.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    moreText.setLayoutParams(layoutParams);

                } else {

                    int num = LoginControl.getMoreGameNumber();
                    moreNumberBadge.setText("" + num);
                    moreNumberBadge.setVisibility(View.VISIBLE);
                }

            } else {

                int num = BaseAppUtil.getNum(1, 9);
                moreNumberBadge.setText("" + num);
                moreNumberBadge.setVisibility(View.VISIBLE);

                LoginControl.setMoreGameNumber(num);
                LoginControl.setMoreGameShow(false);
                LoginControl.setMoreGameDate(curTs);
            }
        }
    }

    /**
     * Posts to the main looper so callers on any thread can use it. Copies the download and flag
     * values from the model and sets the ad and high-reward coin options on appConfig. It then
     * fills the version and service rows: the SDK version gets a "t" prefix on the test server and
     * "V" otherwise. The service row shows only when the intent carried a service contact.
     */
    public void updateGameInfo(final GameModel gameModel) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gameModel != null) {
                    apkUrl = gameModel.getApkurl();
                    packageName = gameModel.getApkpackagename();
                    isMore = gameModel.getIs_more();
                    isCollect = gameModel.getIs_collect();
                    appConfig.setAdEnabled(gameModel.is_open_ad == 1);
                    appConfig.setHighrewardcoin(gameModel.getHighrewardcoin());

                    gameVersionText.setText(gameModel.getVersion());
                    letoVersionText.setText((SdkApi.isTestServer ?  "t" : "V") + Leto.getVersion());
                    if (!TextUtils.isEmpty(csWechat)) {
                        letoServiceLayout.setVisibility(View.VISIBLE);
                        letoServiceText.setText(csWechat);
                    } else {
                        letoServiceLayout.setVisibility(View.GONE);
                    }

                    // For one specific host channel, the label and version show the host app's
                    // version name instead. Any exception there is ignored so the rest of the
                    // panel still updates.
                    try {
                        if (AppChannel.QISHI.getValue().equalsIgnoreCase(BaseAppUtil.getChannelID(WebViewActivity.this))) {
                            letoLabelText.setText("骑士助手: ");
                            letoVersionText.setText("V" + BaseAppUtil.getAppVersionName(WebViewActivity.this));
                        }
                    } catch (Exception e) {

                    }

                    // The reload uses the intent's icon URL, and runs only when the model has an
                    // icon and the icon view is visible.
                    if (!BaseAppUtil.isDestroy(WebViewActivity.this) && !TextUtils.isEmpty(gameModel.getIcon())) {
                        if (gameIconView.getVisibility() == View.VISIBLE) {
                            GlideUtil.loadRoundedCorner(WebViewActivity.this, gameIconUrl, gameIconView, 13);
                        }
                    }

                }
            }
        });
    }

    /**
     * Container control requests map onto the activity: this one finishes it, the next reloads the
     * page, and the pause and resume calls reach only the WebView.
     */
    @Override
    public void killContainer() {
        finish();
    }

    /**
     * The url argument is ignored; the original page reloads with the stored parameters.
     */
    @Override
    public void reloadContainer(String url) {
        reloadPage();
    }

    /**
     * Pauses only the WebView's own processing, not the activity's statistics or coin view.
     */
    @Override
    public void pauseContainer() {
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void resumeContainer() {
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    /**
     * This hook and the next few do nothing in this container.
     */
    @Override
    public void onPageHandleInvoke(String service, String invokeName, final IApiCallback invokeCallback) {

    }

    @Override
    public void notifyPageSubscribeHandler(String appId, String service, int[] pages) {

    }

    @Override
    public void disableLogEvent(String event) {

    }

    @Override
    public void onServiceReady() {

    }

    @Override
    public void onPermissionRequested(String[] permissions, ApiRequest request) {

    }

    /**
     * Reports an empty rectangle at the origin as the menu button bounds.
     */
    @Override
    public android.graphics.Rect getMenuButtonBoundingClientRect() {
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public boolean onPageEvent(String appId, String event) {
        return false;
    }

    /**
     * Ad views go into the layout's ad_container frame.
     */
    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public void notifyServiceSubscribeHandler(String appId, String service, int pageId) {
        notifyServiceSubscribeHandler(appId, service, pageId, null);
    }

    /**
     * Service events go to the interceptor set through setInterceptor; with none set, they are
     * dropped.
     */
    @Override
    public void notifyServiceSubscribeHandler(String appId, String service, int pageId, ValueCallback<String> valueCallback) {
        if (containerInterceptor != null) {
            containerInterceptor.interceptServiceEvent(appId, service, pageId, valueCallback);
        }
    }

    @Override
    public String getFrameworkVersion() {
        return null;
    }

    @Override
    public Context getLetoContext() {
        return this;
    }

    /**
     * Reports the game id, which is null or empty for plain pages.
     */
    @Override
    public String getRunningGameId() {
        return appId;
    }

    @Override
    public void invoke(String service, String invokeString, final IApiCallback invokeCallback) {
    }

    /**
     * Null unless an app id was passed at launch; getReportManager follows the same rule.
     */
    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public ReportTaskManager getReportManager() {
        return reportManager;
    }

    @Override
    public void setInterceptor(ILetoContainerInterceptor interceptor) {
        this.containerInterceptor = interceptor;
    }


}
