/*
 * Hosts one mini game or mini program in a full-screen activity. initConfig turns the launch
 * extras into an AppConfig and extracts the game package on a worker thread. loadGame then builds
 * a service container, plus a page container for non-mini-game apps, which runs the JS and sends
 * its API calls through ApiDispatcher. Lifecycle, audio focus, network, orientation and memory
 * changes become events for the service container, and audio events are queued while the activity
 * is in the background. onServiceReady stops the start timeout, sets gameStarted and turns on the
 * start, continue, suspend and exit statistics. Exits pass through handleExit, exitGame,
 * finishGame and finishActivity, and EventBus subscriptions let other screens close, reload or
 * replace the running game.
 */
package com.vallavan.lib.leto.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.http.RequestQueue;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoConst;
import com.vallavan.lib.leto.LetoGameRouter;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiDispatcher;
import com.vallavan.lib.leto.api.ApiRequest;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.api.mgc.IMGCMessageListener;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerInterceptor;
import com.vallavan.lib.leto.interfaces.ServiceContainer;
import com.vallavan.lib.leto.listener.IBlackListListener;
import com.vallavan.lib.leto.listener.IExitListener;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;
import com.vallavan.lib.leto.mgc.AppChannel;
import com.vallavan.lib.leto.mgc.GameTaskManager;
import com.vallavan.lib.leto.mgc.coin.CoinFloatView;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.network.NetworkChangeListener;
import com.vallavan.lib.leto.network.NetworkMonitor;
import com.vallavan.lib.leto.network.NetworkState;
import com.vallavan.lib.leto.page.Page;
import com.vallavan.lib.leto.service.AppService;
import com.vallavan.lib.leto.service.LetoDownloadService;
import com.vallavan.lib.leto.service.SPAService;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.BlackListChecker;
import com.vallavan.lib.leto.utils.StringUtil;
import com.vallavan.lib.leto.utils.TimeUtil;
import com.vallavan.lib.leto.websocket.WebSocketAdapter;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.leto.widget.ExitDialog;
import com.vallavan.lib.leto.widget.LoadingIndicator;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.BaseAd;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.ForceCloseEvent;
import com.pelnefen.game.base.event.GameStartEvent;
import com.pelnefen.game.base.event.GentleCloseEvent;
import com.pelnefen.game.base.event.LoginRestartEvent;
import com.pelnefen.game.base.event.MoreGameParams;
import com.pelnefen.game.base.event.RecentedRefreshEvent;
import com.pelnefen.game.base.event.RestartGameEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.interact.DeviceLevelInteract;
import com.pelnefen.game.base.interact.GetGameInfoInteract;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.LoginStepEvent;
import com.pelnefen.game.base.statistic.ReportTaskManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.NetUtil;
import com.pelnefen.game.base.util.PermissionsUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.pelnefen.game.base.util.ToastUtil;
import com.pelnefen.game.base.util.ZipUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LetoActivity 
extends BaseActivity 
implements IMGCMessageListener, ILetoContainer {

    /**
     * Set at the start of onCreate; dismissLoadingPanel subtracts it from the current time to log
     * how long the game took to appear.
     */
    private long launchTime;

    private final String tag = "LetoActivity";

    /**
     * Request code for the unknown-sources settings screen opened from exitGame; onActivityResult
     * matches it to retry the APK install and then finish the game.
     */
    private final int requestCodeInstall = 257;

    /**
     * Only looked up in initConfig and returned by getAdContainer; this class adds nothing to it.
     */
    private FrameLayout adContainer;

    /**
     * Made visible by showSplashAd and hidden by hideSplash, which is also what setupSplash calls
     * when no splash ad is wanted.
     */
    private FrameLayout splashAdContainer;

    /**
     * Receives the service container's root view and, for non-mini-game apps, the page container's
     * view, both sized to match the parent.
     */
    private FrameLayout container;

    /**
     * Null until initConfig accepts the launch intent; onCreate and onDestroy both branch on that
     * null.
     */
    private AppConfig appConfig; // 小程序配置信息

    /**
     * Created in initConfig and passed to the service container in loadGame; paused and resumed
     * with the activity, and also given activity results and re-invoked permission requests.
     */
    private ApiDispatcher apiDispatcher; // API请求分发

    /**
     * Null until package extraction succeeds and loadGame runs, so every use here checks for null
     * first.
     */
    private ServiceContainer serviceContainer; // Service容器（用于运行小程序JS）

    /**
     * Created only when the app is not a mini game; while it is null, page events, pause and
     * resume go to serviceContainer instead.
     */
    private PageContainer pageContainer; // Page容器（用于运行小程序界面）

    private LoadingIndicator loadingIndicator;

    /**
     * Main-looper handler that holds startTimeoutTask, so onServiceReady can cancel it on the same
     * handler.
     */
    private Handler mainHandler;

    private boolean paused = false; // 是否被暂停

    /**
     * Set in onPause and cleared in onResume. While it is true, audio interruption events go to
     * pendingEvents instead of the page, and loadGame starts a new page container paused.
     */
    private boolean inBackground = false; // 是否处于后台状态

    /**
     * Keyed by event name, so a repeated event keeps only its latest payload. onResume flushes it
     * after the foreground and show events, in HashMap iteration order, not arrival order.
     */
    private Map<String, String> pendingEvents = new HashMap<>(); // 被暂停时将要上报的事件

    /**
     * Built in onCreate only after appConfig exists; it sends the start, continue and suspend logs
     * and is stopped with endPolling and cleared in onDestroy.
     */
    ReportTaskManager reportManager;

    /**
     * Overwritten in initConfig from the show_kp extra, which defaults to false there.
     */
    boolean showKp = true;
    /**
     * Computed in checkDevice from framework and the config; the black-list result and the device
     * level can change it later. Read by updateButtonVisibility for the more button.
     */
    boolean moreEnabled = false;
    /**
     * True only when the game is neither standalone nor the host's own MGC_GAMEID game; it
     * controls the close button.
     */
    boolean closeEnabled = false;

    /**
     * API requests waiting for a runtime permission answer, keyed by the comma-joined permission
     * names so onRequestPermissionsResult can find the request with the same key.
     */
    private Map<String, ApiRequest> permissionCallbacks = new HashMap<>();

    /**
     * From the compact extra, default 0; it is only passed on to AppConfig, the report manager and
     * the statistics calls.
     */
    int compact;

    /**
     * From the scene extra, default 0; copied into AppConfig and sent with every statistics call.
     */
    int scene;

    /**
     * From the client_key extra; when that is empty initConfig uses the current time in
     * milliseconds. onServiceReady also passes it to TimeUtil.getStartDuration.
     */
    String clientKey;

    int packageType;

    /**
     * Mirrors the orientation locked in initConfig: portrait only when the config asks for
     * "portrait", landscape for any other value.
     */
    int requestedOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Becomes true at the end of onServiceReady and false in onDestroy. It keeps the start log to
     * the first ready call and gates the continue, suspend and exit statistics.
     */
    boolean gameStarted = false;

    /**
     * Overwritten in initConfig from the MGC_HIDE_VERSION meta-data; when true the game version,
     * Leto version and service rows are hidden.
     */
    boolean hideVersion = true;

    LinearLayout menuBar; // 右上角操作按钮组

    RelativeLayout closeButton;

    FrameLayout loadingPanel; // 游戏动态加载界面

    LinearLayout iconLoadingPanel; // 游戏动态加载界面

    LinearLayout gameVersionLayout;

    LinearLayout letoVersionLayout;

    LinearLayout letoServiceLayout;

    TextView gameVersionText;

    TextView letoVersionText;

    TextView letoLabelText;

    TextView letoServiceText;

    TextView gameAddictionText;

    RelativeLayout moreButton;

    TextView moreText;

    TextView moreNumberText;

    View splitView;

    ImageView splashImage;

    ImageView iconImage;

    /**
     * The host app's own game id, read from MGC_GAMEID meta-data; isCurrentGame compares the
     * running app id with it.
     */
    private String mgcGameId;

    /**
     * Stays null until the network detail fetch in loadGameDetail succeeds; exitGame only offers
     * the install dialog once it is set.
     */
    GameModel gameModel; // 游戏信息

    /**
     * Events passed to disableLogEvent. Only the keys matter; they are kept so that loadGame can
     * replay calls made before the service container existed.
     */
    private Map<String, Boolean> disabledLogEvents = new HashMap<>();

    /**
     * Set by onServiceReady and read by startTimeoutTask to tell a slow start from a finished one.
     */
    private boolean serviceReady = false;

    /**
     * Posted 10000 ms after loadGame builds a page container, and removed by onServiceReady. If it
     * runs before the service has reported ready, it logs a start failure with reason "time out"
     * and finishes the activity.
     */
    private Runnable startTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!serviceReady) {
                GameStatisticManager.statisticGameLog(LetoActivity.this, appConfig.getAppId(),
                        StatisticEvent.LETO_GAME_START.ordinal(), scene, clientKey, srcAppId, 0, 1, "time out", packageType, compact,null);
                finish();
            }
        }
    };

    private String srcAppId;

    /**
     * Destroyed in onDestroy when it has been set.
     */
    BaseAd bannerAd;

    /**
     * From LetoGameRouter.isMoreGameEnabled(); checkDevice only turns on the more button when this
     * is true.
     */
    private boolean framework;

    /**
     * Created in onCreate and destroyed and cleared in onDestroy. Every use checks for null, and
     * it tracks touches, pause and resume, and the coins to claim before leaving.
     */
    private CoinFloatView coinFloatView;

    /**
     * Built in initConfig before requestAudioFocus and abandoned in onDestroy. Transient and
     * permanent loss both become onAudioInterruptionBegin, and gain becomes
     * onAudioInterruptionEnd.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Customer-service text from the cs_wechat extra; loadGame shows its row only when the text is
     * not empty.
     */
    String csWechatService;

    /**
     * Gets the first chance at every service event in the four-argument
     * notifyServiceSubscribeHandler; null means nothing is intercepted.
     */
    private ILetoContainerInterceptor containerInterceptor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LetoTrace.d(tag, "onCreate");
        launchTime = System.currentTimeMillis();
        // requestFeature must run before any content is set, and setContentView happens inside
        // initConfig below, so this call has to stay ahead of it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registration happens before initConfig can stop the launch, which is why onDestroy
        // unregisters even when appConfig is null. The isRegistered check avoids registering the
        // same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mainHandler = new Handler(Looper.getMainLooper());
        Leto.init(this);
        initConfig();
        // a launch without its app id or user id stops here, as initConfig has finished it
        if (appConfig == null) {
            return;
        }

        // The report manager copies values that initConfig read (client key, package type,
        // compact), so it has to be built afterwards. The service key starts as null.
        reportManager = new ReportTaskManager(this);
        reportManager.setAppId(appConfig.getAppId());
        reportManager.setClientKey(clientKey);
        reportManager.setServiceKey(null);
        reportManager.setPackageType(packageType);
        reportManager.setCompact(compact);
        
        ILetoLifecycleListener lifecycleListener = Leto.getInstance().getLetoLifecycleListener();
        if(null != lifecycleListener ){
            lifecycleListener.onLetoAppLaunched(appConfig.getAppId());
        }

         // Subscribes this activity to game-info messages, which arrive in onMGCMessageReceived;
         // onDestroy removes the subscription under the same name.
         Leto.getInstance().onMGCMessage("__leto_game_info__", this);
        // Gives RxVolley a request queue rooted under the app's save path. Any failure here is
        // swallowed and startup goes on.
        try {
            RequestQueue requestQueue = RequestQueue.newRequestQueue(BaseAppUtil.getDefaultSaveRootPath(this, "RxVolley"));
            RxVolley.setRequestQueue(requestQueue);
        } catch (Exception e) {
        }

        // Asks for the router's permissions when it reports that they are still needed; request
        // code 10001 in onRequestPermissionsResult asks again while that stays true.
        if (LetoGameRouter.needRequestPermission()) {
            LetoGameRouter.requestPermission(this);
        }

        coinFloatView = CoinFloatView.create(this);
        LetoTrace.d(tag, "onCreate:" + appConfig.getAppId() + "   gameName: " + appConfig.getGameName());
        // Ads are prepared only when an AdManager instance exists, and the task list is fetched
        // only when tmTaskEnabled is set.
        if(AdManager.getInstance()!=null) {
            AdManager.getInstance().prepare();
            if(AdManager.tmTaskEnabled) {
                AdManager.getInstance().getTmTaskList(this);
            }
        }
        // Logs that the activity started, together with the game version from the config.
        GameStatisticManager.statisticGameLog(this,appConfig.getAppId(),StatisticEvent.LETO_GAME_START.ordinal(),LoginStepEvent.MINIGAME_ACTIVITY_START_SUCCESS.ordinal(),scene,clientKey,0,2,"",0,appConfig.getMgcGameVersion(),compact,0,null);
    }

    /**
     * Reads the launch intent into a new AppConfig, inflates the layout, and starts the detail
     * fetch, the splash and the package extraction. It also wires audio focus, network and button
     * handlers. When app_id or user_id is empty it finishes the activity and returns early,
     * leaving appConfig null.
     */
    private void initConfig() {

        mgcGameId = BaseAppUtil.getMetaStringValue(this, "MGC_GAMEID");
        framework = LetoGameRouter.isMoreGameEnabled();

        // 验证启动IntentExtra信息
        Intent intent = getIntent();
        String appId = intent.getStringExtra("app_id");
        // The user_id extra becomes the second argument of AppConfig, next to the app id.
        String appKey = intent.getStringExtra("user_id");
        String appPath = intent.getStringExtra("app_path");
        if (TextUtils.isEmpty(appId)) {
            LetoTrace.e(tag, "Intent has not extra 'app_id', start LetoActivity failed!");
            finish();
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            LetoTrace.e(tag, "Intent has not extra 'app_id', start LetoActivity failed!");
            finish();
            return;
        }

        scene = intent.getIntExtra("scene",0);

        clientKey = intent.getStringExtra("client_key");
        if(TextUtils.isEmpty(clientKey)){
            clientKey = String.valueOf(System.currentTimeMillis());
        }

        showKp = intent.getBooleanExtra("show_kp",false);

        LetoTrace.d(tag, String.format("MiniApp[%s] open", appId));
        appConfig = new AppConfig(appId, appKey);
        appConfig.initGameSetting(this, appPath);
        // Both the locked orientation and requestedOrientation come from this one check, so the
        // two always agree.
        if (appConfig.getRequestedOrientation().equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            requestedOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            requestedOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        csWechatService = intent.getStringExtra("cs_wechat");

        appConfig.setSrcAppId(intent.getStringExtra("src_app_id"));
        appConfig.setSrcAppPath(intent.getStringExtra("src_app_path"));
        appConfig.setAppPath(appPath);
        // The standalone flag decides whether closing, the more-game button and game-start events
        // finish this activity.
        appConfig.setStandaloneGame(intent.getBooleanExtra("is_standalone_game", false));
        appConfig.setApkUrl(intent.getStringExtra("apk_url"));
        appConfig.setPackageName(intent.getStringExtra("package_name"));

        appConfig.setGameName(intent.getStringExtra("game_name"));
        appConfig.setIsCPS(intent.getIntExtra("is_cps_game", 0));
        appConfig.setSplashUrl(intent.getStringExtra("splash_url"));
        // is_kp_ad and is_more default to 2, while is_cps_game, share_type and is_collect default
        // to 0. applyGameModel can overwrite all of these once server details arrive.
        appConfig.setIsKpAd(intent.getIntExtra("is_kp_ad", 2));
        appConfig.setIsMore(intent.getIntExtra("is_more", 2));
        appConfig.setIconUrl(intent.getStringExtra("game_icon"));
        appConfig.setShareUrl(intent.getStringExtra("share_url"));
        appConfig.setShareMessage(intent.getStringExtra("share_msg"));
        appConfig.setShareTitle(intent.getStringExtra("share_title"));
        appConfig.setShareType(intent.getIntExtra("share_type",0));
        appConfig.setIsCollect(intent.getIntExtra("is_collect",0));
        appConfig.setScene(scene);
        appConfig.setClientKey(clientKey);
        packageType = intent.getIntExtra("package_type",0);
        appConfig.setPackageType(packageType);
        // The classify value is fixed to mini game here, but applyGameModel replaces it with the
        // server's value.
        appConfig.setClassify(LetoConst.APP_CLASSIFY_MINI_GAME);
        compact = intent.getIntExtra("compact",0);
        appConfig.setCompact(compact);

        // The layout and all view ids are looked up by name through MResource, so renaming a
        // resource breaks these lookups only at run time.
        setContentView(MResource.getIdByName(this, "R.layout.leto_main_activity"));
        container = (FrameLayout) findViewById(MResource.getIdByName(this, "R.id.container"));
        splashAdContainer = findViewById(MResource.getIdByName(this, "R.id.splash_ad_container"));
        adContainer = findViewById(MResource.getIdByName(this, "R.id.ad_container"));
        loadingPanel = (FrameLayout) findViewById(MResource.getIdByName(this, "R.id.loading_panel"));

        iconLoadingPanel = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.icon_loading_panel"));
        gameVersionText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_game_version"));
        letoVersionText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_leto_version"));
        letoLabelText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_leto_label"));
        letoServiceText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_leto_service"));
        gameAddictionText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_game_addiction"));

        // Filled again in loadGame, once the package has been extracted.
        gameVersionText.setText(appConfig.getMgcGameVersion());

        letoServiceText.setText(csWechatService);

        splashImage = (ImageView) findViewById(MResource.getIdByName(this, "R.id.iv_splash"));
        iconImage = (ImageView) findViewById(MResource.getIdByName(this, "R.id.iv_icon"));
        menuBar = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_operate"));
        splitView = findViewById(MResource.getIdByName(this, "R.id.v_split"));
        closeButton = (RelativeLayout) findViewById(MResource.getIdByName(this, "R.id.rl_close"));
        // The close button starts hidden; updateButtonVisibility sets its final state when
        // checkDevice runs at the end of this method.
        closeButton.setVisibility(View.GONE);
        moreButton = (RelativeLayout) findViewById(MResource.getIdByName(this, "R.id.rl_more"));
        moreText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_more"));
        moreNumberText = (TextView) findViewById(MResource.getIdByName(this, "R.id.tv_number"));
        gameVersionLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_game_version"));
        letoVersionLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_leto_version"));
        letoServiceLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "R.id.ll_leto_service"));

        hideVersion = BaseAppUtil.getMetaBooleanValue(this, "MGC_HIDE_VERSION");

        // The service row hidden here can still be shown again by loadGame when csWechatService is
        // not empty.
        if(hideVersion) {
            gameVersionLayout.setVisibility(View.GONE);
            letoVersionLayout.setVisibility(View.GONE);
            letoServiceLayout.setVisibility(View.GONE);
        }

        // The dispatcher has to exist before extraction finishes, because loadGame hands it to the
        // service container.
        apiDispatcher = new ApiDispatcher(this, appConfig);

        // Cached details are applied synchronously, so setupSplash below can use the cached ad and
        // icon settings; the network result arrives later.
        loadGameDetail();

        // 启动过渡界面
        setupSplash();

        // The indicator stays up until onServiceReady dismisses it, or until an extraction or
        // framework failure dismisses it and finishes.
        loadingIndicator = (LoadingIndicator)findViewById(MResource.getIdByName(this, "R.id.loading_indicator"));
        loadingIndicator.setTitle(getString(MResource.getIdByName(this, "R.string.leto_app_name")));
        loadingIndicator.show();

        // 解压安装小程序
        unzipGame(this, appId, appPath, new Leto.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                LetoTrace.d(tag, "unzipAssetGame result =" + result);

                if (!result) { // 解压缩失败
                    LetoTrace.e(tag, "game package exception: dismis file service.html");
                    GameStatisticManager.statisticGameLog(LetoActivity.this, appConfig.getAppId(),
                        StatisticEvent.LETO_GAME_START.ordinal(), scene, clientKey, srcAppId, 0, 1, "game package exception: dismis file service.html", packageType, compact,null);

                    loadingIndicator.dismiss();
                    finish();
                } else {
                    // A good game package is not enough; the shared framework files must also be
                    // on storage, or the launch is logged as failed and the activity finishes.
                    if (StorageUtil.isFrameworkExists(getApplicationContext())) { // 初始化游戏
                        LetoTrace.d(tag, "load Page starting....");
                        loadGame(container);

                        LetoTrace.d(tag, "load Page end");
                    } else {
                        LetoTrace.e(tag, "framework dismiss.");
                        // 框架文件丢失
                        GameStatisticManager.statisticGameLog(LetoActivity.this, appConfig.getAppId(),
                                StatisticEvent.LETO_GAME_START.ordinal(), scene, clientKey, srcAppId, 0, 1, "framework dismiss.", packageType, compact,null);

                        loadingIndicator.dismiss();
                        finish();
                    }
                }
            }
        });

        appConfig.setWXWebSocketAdapter(new WebSocketAdapter());

        // Both loss types send the same begin event. Queued events go into pendingEvents under the
        // event name, so a loss and then a gain while in the background leave one begin and one
        // end entry.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (serviceContainer != null) {
                        if (inBackground) {
                            pendingEvents.put("onAudioInterruptionBegin", "{}");
                        } else {
                            serviceContainer.notifyPage("onAudioInterruptionBegin", "{}", 0);
                        }
                    }

                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (serviceContainer != null) {
                        if (inBackground) {
                            pendingEvents.put("onAudioInterruptionBegin", "{}");
                        } else {
                            serviceContainer.notifyPage("onAudioInterruptionBegin", "{}", 0);
                        }
                    }

                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // resume playback
                    if (serviceContainer != null) {
                        if (inBackground) {
                            pendingEvents.put("onAudioInterruptionEnd", "{}");
                        } else {
                            serviceContainer.notifyPage("onAudioInterruptionEnd", "{}", 0);
                        }
                    }

                }
            }
        };

        // Requested once per initConfig; onDestroy gives it up with the same listener object.
        requestAudioFocus();

        // Connectivity changes are forwarded as onAppNetworkStatusChange only after the service
        // container exists.
        registerNetworkListener();

        // When coins are pending, they are claimed first, and the played duration that comes back
        // is reported before the more-game screen opens. Otherwise a duration of 0 is reported.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MGCSharedModel.coinEnabled && coinFloatView != null && coinFloatView.getPendingCoin() > 0) {
                    coinFloatView.claimCircleCoin(LetoActivity.this, playedDuration -> {
                        if ((Leto.getInstance() != null) && (Leto.getInstance().getLetoPlayedDurationListener() != null)) {
                            Leto.getInstance().getLetoPlayedDurationListener().getPlayedDurations(appConfig.getAppId(), playedDuration);
                        }
                        showMoreGame();
                    });
                } else {
                    if ((Leto.getInstance() != null) && (Leto.getInstance().getLetoPlayedDurationListener() != null)) {
                        Leto.getInstance().getLetoPlayedDurationListener().getPlayedDurations(appConfig.getAppId(), 0);
                    }
                    showMoreGame();
                }
            }
        });

        // The back key takes the same handleExit path, so both exits behave alike.
        closeButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
           @Override
           public boolean onClicked() {
               handleExit();
               return true;
           }
       });

        // Runs last, because updateButtonVisibility touches views found above.
        checkDevice();
    }

    /**
     * Marks the more-game badge as seen, so updateMoreBadge keeps the number hidden, and hides it
     * now with the label centred again. Leto is set up again with the application context if it is
     * missing. When onMoreGame returns true and the game is not standalone, the activity finishes.
     */
    private void showMoreGame() {
        LoginControl.setMoreGameShow(true);
        if (moreNumberText.getVisibility() == View.VISIBLE) {
            moreNumberText.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            moreText.setLayoutParams(layoutParams);
        }
        MoreGameParams params = new MoreGameParams(appConfig.getAppId(), appConfig.getAppPath());
        params.setOrientation(appConfig.getRequestedOrientation());

        if (Leto.getInstance() == null) {
            Leto.init(getApplicationContext());
        }

        if (Leto.getInstance().onMoreGame(this, params) && !appConfig.isStandaloneGame()) {
            finishActivity();
        }
    }

    /**
     * Without a host exit callback the game exits at once. With one, the host's exit UI decides:
     * confirm goes on to exitGame, and cancel leaves the game running.
     */
    private void handleExit() {
        if(Leto.getInstance().getExitCallBack()==null){
            exitGame();
        }else {
            Leto.getInstance().setExitListener(LetoActivity.this, new IExitListener() {
                @Override
                public void onConfirm() {
                    exitGame();
                }

                @Override
                public void onCancel() {

                }
            });
            Leto.getInstance().showExit(LetoActivity.this);
        }
    }

    /**
     * An install offer is made only when the config is marked collectable (isCollect 1), has an
     * APK URL, gameModel has loaded, and the package is not installed. Every other case goes
     * straight to finishGame.
     */
    private void exitGame() {
        if (appConfig.getIsCollect() == 1 && !TextUtils.isEmpty(appConfig.getApkUrl()) && gameModel != null) {
            if (BaseAppUtil.isInstallApp(LetoActivity.this, appConfig.getPackageName())) {
                finishGame();
            } else {
                ExitDialog exitDialog = new ExitDialog();
                exitDialog.show(LetoActivity.this, gameModel, new ExitDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        // Saves a game record of type 2 before any install attempt; loadGameDetail
                        // saves type 1 when the game opens.
                        String userId = LoginManager.getUserId(LetoActivity.this);
                        GameUtil.saveGameRecord(LetoActivity.this, userId, 2, gameModel);
                        String apkUrl = appConfig.getApkUrl();
                        if (!TextUtils.isEmpty(apkUrl) && !TextUtils.isEmpty(appConfig.getPackageName())) {
                            if (!BaseAppUtil.isInstallApp(LetoActivity.this, appConfig.getPackageName())) {
                                String path = FileConfig.getApkFilePath(LetoActivity.this, apkUrl);
                                File apkFile = new File(path);
                                if (apkFile.exists()) {
                                    // On Android O and later, installing needs the unknown-sources
                                    // permission. Without it the settings screen opens and this
                                    // method returns without finishing; onActivityResult then
                                    // retries the install and finishes.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                        if(!BaseAppUtil.isHasInstallPermissionWithO(LetoActivity.this)){
                                            Toast.makeText(LetoActivity.this,"请开启安装应用权限",Toast.LENGTH_SHORT).show();
                                            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                                            startActivityForResult(permissionIntent, requestCodeInstall);
                                            return;
                                        }
                                    }
                                    // Install is only attempted when the downloaded file already
                                    // exists; with no file the game simply finishes.
                                    BaseAppUtil.installApk(LetoActivity.this, apkFile);
                                }
                            }
                        }
                        LetoTrace.d(tag, "back exit game：" + appConfig.getAppId() + " " + appConfig.getGameName());
                        finishGame();
                    }

                    @Override
                    public void onCancel() {
                        LetoTrace.d(tag, "back exit game：" + appConfig.getAppId() + " " + appConfig.getGameName());
                        finishGame();
                    }
                });
            }
        } else {
            finishGame();
        }
    }

    /**
     * Same coin logic as the more button: pending coins are claimed first and their duration is
     * reported, otherwise 0 is reported, and then finishActivity runs.
     */
    private void finishGame() {
        if (MGCSharedModel.coinEnabled && coinFloatView != null && coinFloatView.getPendingCoin() > 0) {
            coinFloatView.claimCircleCoin(LetoActivity.this, playedDuration -> {
                if ((Leto.getInstance() != null) && (Leto.getInstance().getLetoPlayedDurationListener() != null)) {
                    Leto.getInstance().getLetoPlayedDurationListener().getPlayedDurations(appConfig.getAppId(), playedDuration);
                }
                finishActivity();
            });
        } else {
            if ((Leto.getInstance() != null) && (Leto.getInstance().getLetoPlayedDurationListener() != null)) {
                Leto.getInstance().getLetoPlayedDurationListener().getPlayedDurations(appConfig.getAppId(), 0);
            }
            finishActivity();
        }
    }

    /**
     * Recomputes the more and close flags and the badge, and reports the device level. Called once
     * from initConfig and again for standalone games after server details arrive, so it must stay
     * safe to repeat.
     */
    private void checkDevice() {
        moreEnabled = framework && appConfig.isMoreEnabled();
        if (moreEnabled) {
            checkBlackList();
        }
        updateMoreBadge();
        closeEnabled = !appConfig.isStandaloneGame() && !isCurrentGame();
        int deviceLevel = checkDeviceLevel();

        // Level 1 keeps the buttons as they are. Level 2 (API below 23) shows the system-version
        // toast. Levels 3 and 4 (low memory, without or with the old API) show the memory toast.
        // Every level above 1 turns off the more button.
        if (deviceLevel > 1) {
            LetoTrace.d(tag, "the device not support: " + (deviceLevel == 2 ? "android version is low to 6.0" : "device memory is low to 2G"));
            moreEnabled = false;
            DeviceLevelInteract.report(this, deviceLevel);
            if (deviceLevel == 2) {
                ToastUtil.show(LetoActivity.this, getResources().getString(MResource.getIdByName(LetoActivity.this, "R.string.leto_toast_the_system_version_low")));
            } else {
                ToastUtil.show(LetoActivity.this, getResources().getString(MResource.getIdByName(LetoActivity.this, "R.string.leto_toast_the_memory_low")));
            }
        } else {
            DeviceLevelInteract.report(this, deviceLevel);
        }

        updateButtonVisibility();
    }

    /**
     * The new intent replaces the old one and initConfig runs again in full, so the layout, views,
     * dispatcher, AppConfig and handlers are all rebuilt from the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LetoTrace.d(tag, "onNewIntent");
        setIntent(intent);
        initConfig();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window gains focus, for example
        // after a dialog or the system bars have cleared them.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 监听网络变化
     */
    private void registerNetworkListener() {
        // The payload is built with String.format; isConnected is a JSON boolean that is true only
        // for the CONNECTED state, and networkType is whatever NetUtil reports.
        NetworkMonitor.getInstance().start(this, new NetworkChangeListener() {

            @Override
            public void onStateChanged(NetworkState networkState) {
                if (serviceContainer != null) {
                    boolean isConnected = networkState.getState() == NetworkInfo.State.CONNECTED;
                    String networkType = NetUtil.getNetworkType(LetoActivity.this);
                    serviceContainer.notifyPage("onAppNetworkStatusChange",
                            String.format("{\"isConnected\": %s, \"networkType\": \"%s\"}", isConnected ? "true" : "false", networkType), 0);
                }
            }

        });
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // Audio requests go to the application context, so the AudioManager that holds
        // audioFocusListener is not tied to this activity's context.
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }

    private void requestAudioFocus() {
        // Asks for permanent focus on the voice-call stream; losses and gains then reach
        // audioFocusListener.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * False when appConfig is null. Otherwise true only when the running app id equals the
     * MGC_GAMEID meta-data; a missing meta value compares as unequal.
     */
    private boolean isCurrentGame() {
        if (appConfig == null) {
            return false;
        }
        if (appConfig.getAppId().equals(mgcGameId)) {
            return true;
        }
        return false;
    }

    /**
     * Runs from the extraction callback. It picks and attaches the service container and, for
     * non-mini-game apps, the page container and start timeout. It also fills the version and
     * service rows.
     */
    private void loadGame(FrameLayout container) {
        gameVersionText.setText(appConfig.getMgcGameVersion());
        // The prefix is "t" against the test server and "V" otherwise, followed by the Leto
        // version.
        letoVersionText.setText((SdkApi.isTestServer ? "t" : "V") + Leto.getVersion());

        // Mini games run in SPAService alone; other apps use AppService and also get a
        // PageContainer below.
        serviceContainer = appConfig.isMiniGame()
                ? new SPAService(this, appConfig, apiDispatcher)
                : new AppService(this, appConfig, apiDispatcher);

        // Replays disableLogEvent calls that came before the container existed; later calls
        // subscribe directly.
        for (String event : disabledLogEvents.keySet()) {
            serviceContainer.subscribe(event);
        }
        container.addView(serviceContainer.getRootView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (!appConfig.isMiniGame()) {
            pageContainer = new PageContainer(this, appConfig);
            container.addView(pageContainer.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The page container is put into the activity's current state, because extraction can
            // finish after onPause has already run.
            if (inBackground) {
                pageContainer.pause();
            } else {
                pageContainer.resume();
            }
            // The timeout only covers the page-container path; for mini games onServiceReady comes
            // from dismissLoadingPanel after the first frame.
            mainHandler.postDelayed(startTimeoutTask, 10000);
        }
        if (!TextUtils.isEmpty(csWechatService)) {
            letoServiceLayout.setVisibility(View.VISIBLE);
            letoServiceText.setText(csWechatService);
        } else {
            letoServiceLayout.setVisibility(View.GONE);
        }
        
        // For one host channel the label is replaced and the version row shows the host app's
        // version name. Any exception while reading the channel is ignored.
        try {
			if(AppChannel.QISHI.getValue().equalsIgnoreCase(BaseAppUtil.getChannelID(this))){
				letoLabelText.setText("骑士助手: ");
				letoVersionText.setText("V"+BaseAppUtil.getAppVersionName(this));
			}
		} catch (Exception e) {
		}
    }

    @Override
    protected void onResume() {
        LetoTrace.d(tag, "onResume "+appConfig.getAppId()+" "+appConfig.getGameName());
        super.onResume();
        // Page id 0 is used whenever there is no page container, as for mini games.
        int pageId = 0;
        inBackground = false;
        apiDispatcher.resume();
        if (pageContainer != null) {
            pageContainer.resume();
        }
        if (pageContainer != null) {
            pageId = pageContainer.getCurrentPageId();
        }

        if (serviceContainer != null) {
            // Order seen by the JS: foreground, then show with the launch info, then the events
            // queued while in the background.
            serviceContainer.notifyPage("onAppEnterForeground", "{}", pageId);
            serviceContainer.notifyPage("onAppShow", appConfig.getLaunchInfo().toString(), pageId);
            for (String event : pendingEvents.keySet()) {
                serviceContainer.notifyPage(event, pendingEvents.get(event), pageId);
            }
            pendingEvents.clear();
        }

        // A continue log is sent only after the service has been ready once; the first resume
        // before that sends nothing.
        if(gameStarted && reportManager!=null){
            reportManager.sendStartLog(this,appConfig.getAppId(),StatisticEvent.LETO_GAME_CONTINUE.ordinal(),scene,null);
        }
        if (coinFloatView != null) {
            coinFloatView.onResume();
        }
        ILetoLifecycleListener listener = Leto.getInstance().getLetoLifecycleListener();
        if(null != listener ){
        	listener.onLetoAppResumed(appConfig.getAppId());
        }
        // Schedules a delayed permission check that onPause cancels.
        PermissionsUtil.delayCheckPermissionIfNeeded(this);
    }

    @Override
    protected void onPause() {
        LetoTrace.d(tag, "onPause "+appConfig.getAppId()+" "+appConfig.getGameName());
        super.onPause();
        // inBackground is set before anything else, so audio events that arrive during the pause
        // are queued.
        inBackground = true;
        int pageId = 0;
        if (pageContainer != null) {
            pageId = pageContainer.getCurrentPageId();
        }

        // The background and hide events are sent before the page container and dispatcher pause,
        // so the JS side receives them while still running.
        if (serviceContainer != null) {
            serviceContainer.notifyPage("onAppEnterBackground","{\"mode\":\"hang\"}",pageId);
            serviceContainer.notifyPage("onAppHide", "{}", pageId);
        }

        if (pageContainer != null) {
            pageContainer.pause();
        }
        apiDispatcher.pause();
        // A suspend log is sent only after the service has been ready once, pairing with the
        // continue log in onResume.
        if (gameStarted && reportManager != null) {
            reportManager.sendEndLog(this,appConfig.getAppId(),StatisticEvent.LETO_GAME_SUSPEND.ordinal(),scene);
        }

        if (coinFloatView != null) {
            coinFloatView.onPause();
        }
        ILetoLifecycleListener listener = Leto.getInstance().getLetoLifecycleListener();
        if(null != listener ){
        	listener.onLetoAppPaused(appConfig.getAppId());
        }
        PermissionsUtil.cancelDelayCheckPermission();
    }

    @Override
    protected void onRestart() {
        LetoTrace.d(tag, "onRestart "+appConfig.getAppId()+" "+appConfig.getGameName());
        super.onRestart();
        LetoTrace.d(tag, String.format("MiniApp[%s] onRestart", appConfig.getAppId()));
    }

    @Override
    protected void onStart() {
        LetoTrace.d(tag, "onStart "+appConfig.getAppId()+" "+appConfig.getGameName());
        super.onStart();

    }

    @Override
    protected void onStop() {
        LetoTrace.d(tag, "onStop");
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Forwards the trim level as {"level": N}; for example level 15 sends {"level":15} as
        // onMemoryWarning to web view 0. The put cannot really fail, so the catch only satisfies
        // the checked exception.
        JSONObject memoryWarningInfo = new JSONObject();
        try {
            memoryWarningInfo.put("level", level);
            notifyServiceSubscribeHandler("onMemoryWarning", memoryWarningInfo.toString(), 0);
        } catch (JSONException e) {
            // do nothing.
        }
    }

    @Override
    public void onBackPressed() {
        // The system back action is fully replaced; it never calls super, so back only leaves
        // through the exit flow.
        handleExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10000: {
                // All results must be granted for the stored request to run again. An empty
                // grantResults array leaves canGo true.
                boolean canGo = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        canGo = false;
                        break;
                    }
                }
                // The key is rebuilt the same way as in onPermissionRequested, so the same
                // permission list finds and removes the stored request.
                String key = StringUtil.join(",", Arrays.asList(permissions), true);
                ApiRequest apiRequest = permissionCallbacks.remove(key);
                if (canGo) {
                    if (apiRequest != null) {
                        // Running the request again through invoke sends it back into the
                        // dispatcher, now that the permission is held.
                        invoke(apiRequest.api, apiRequest.param, apiRequest.callback);
                    }
                } else {
                    apiRequest.callback.onResult(AbsModule.packageResultData(AbsModule.RESULT_FAIL, null));
                }
                break;
            }
            case 10001:
                // Code 10001 asks for the router's permissions again for as long as it still
                // reports them as needed.
                if (LetoGameRouter.needRequestPermission()) {
                    LetoGameRouter.requestPermission(this);
                }
                break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the dispatcher first, so API modules see their own request codes
        // before the install code is checked.
        apiDispatcher.dispatchActivityResult(requestCode, resultCode, data);
        // After the unknown-sources screen, the install is retried only if the permission is now
        // granted; either way the game then finishes.
        if(requestCode == requestCodeInstall){
            if(BaseAppUtil.isHasInstallPermissionWithO(this)){
                if (appConfig != null) {
                    String apkUrl = appConfig.getApkUrl();
                    if (!TextUtils.isEmpty(apkUrl) && !TextUtils.isEmpty(appConfig.getPackageName())) {
                        if (!BaseAppUtil.isInstallApp(this, appConfig.getPackageName())) {
                            String path = FileConfig.getApkFilePath(this, apkUrl);
                            File apkFile = new File(path);
                            if (apkFile.exists()) {
                                BaseAppUtil.installApk(this, apkFile);
                                LetoTrace.d(tag, "back exit game：" + appConfig.getAppId() + " " + appConfig.getGameName());
                            }
                        }
                    }
                }
            }
            finishGame();
        }
    }

    @Override
    protected void onDestroy() {
        LetoTrace.d(tag, "onDestroy");
        // onCreate stopped after registering for events, so only that is undone
        if (appConfig == null) {
            EventBus.getDefault().unregister(this);
            super.onDestroy();
            return;
        }
        LetoTrace.d(tag, String.format("MiniApp[%s] close", appConfig.getAppId()));
        // The coin view is destroyed before the lifecycle listener hears about the exit.
        if (coinFloatView != null) {
            coinFloatView.destroy();
            coinFloatView = null;
        }
        ILetoLifecycleListener listener = Leto.getInstance().getLetoLifecycleListener();
        if(null != listener ){
        	listener.onLetoAppExit(appConfig.getAppId());
        }
         // Unsubscribes the game-info messages registered in onCreate.
         Leto.getInstance().offMGCMessage("__leto_game_info__");
        apiDispatcher.destroy();

        // Deletes this app id's temporary directory; the extracted package directory is not part
        // of this call.
        StorageUtil.clearMiniAppTempDir(this, appConfig.getAppId());
        NetworkMonitor.getInstance().stop();

        EventBus.getDefault().unregister(this);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        gameStarted = false;
        if (reportManager != null) {
            reportManager.endPolling();
            reportManager = null;
        }

        GlideUtil.clearMemory(this);

        // Cancels RxVolley requests tagged with this activity and clears the request cache.
        // Failures, such as having no queue, are ignored.
        try {
            RxVolley.getRequestQueue().cancelAll(this);
            RxVolley.getRequestQueue().getCache().clear();
        } catch (Exception e) {

        }

        // The same listener object passed to requestAudioFocus has to be given here for the focus
        // to be released.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);
        audioFocusListener = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to the coin view before normal dispatch; the return value stays
        // the default.
        if (coinFloatView != null) {
            coinFloatView.onUserAction();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceClose(ForceCloseEvent event) {
        if (gameStarted) {
            GameStatisticManager.statisticExitGameLog(this, appConfig, coinFloatView == null ? 0 : coinFloatView.getCoinTotal(), compact);
        }
        finish();
    }

    /**
     *  接受小程序优雅关闭
     * @param event 优雅关闭事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGentleClose(GentleCloseEvent event) {
        // Only the matching app id, compared without regard to case, reacts. It clicks the close
        // button from code, so the full exit flow with its exit dialog and coin claim runs.
        // callOnClick calls the listener whatever the button's visibility.
        if (appConfig.getAppId().equalsIgnoreCase(event.getAppId())) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                closeButton.callOnClick();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginRestartExit(LoginRestartEvent event) {
        // The home page is launched again in the page container when there is one; otherwise the
        // service container reloads with a null URL.
        if (event.appId.equalsIgnoreCase(appConfig.getAppId())) {
            if (pageContainer != null) {
                pageContainer.reLaunchHomePage(appConfig.getRootPath(), this);
            } else if (serviceContainer != null) {
                serviceContainer.reload(null);
            }
        }
    }

    /**
     * EventBus delivers this on a background thread. The source-app filter lets an event through
     * when its source id is empty or equals the running app id.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRestart(GameStartEvent gameStartEvent) {
        LetoTrace.d("LetoActivity", "rece eventbus: " + new Gson().toJson(gameStartEvent).toString());
        LetoTrace.d(tag, "current game id:" + appConfig.getAppId() + "   gameName: " + appConfig.getGameName());
        LetoTrace.d(tag, "start game id:" + gameStartEvent.getAppId() + "   gameName: " + gameStartEvent.getName());

        // For example, an event with source "123" reaches a running app "456" and returns here,
        // leaving this game alone.
        if (!TextUtils.isEmpty(gameStartEvent.getSrcAppId()) && !gameStartEvent.getSrcAppId().equals(appConfig.getAppId())) {
            return;
        }
        // Launching the same app id again finishes this one. A non-standalone game also finishes
        // for any event that passed the filter, and then the restart is handed to Leto in both
        // cases.
        if (!TextUtils.isEmpty(gameStartEvent.getAppId()) && gameStartEvent.getAppId().equals(appConfig.getAppId())) {
            finishActivity();
        }

        if (!appConfig.isStandaloneGame()) {
            finishActivity();
        }

        // Copies the user, paths, source, scene, client key and compact value into a
        // RestartGameEvent; the start event itself is also stored as the game model.
        RestartGameEvent event = new RestartGameEvent(gameStartEvent.getUserId(), gameStartEvent.getAppId());
        event.setAppId(gameStartEvent.getAppId());
        event.setAppPath(gameStartEvent.getAppPath());
        event.setSrcAppId(gameStartEvent.getSrcAppId());
        event.setSrcAppPath(gameStartEvent.getSrcAppPath());
        event.setGameModel(gameStartEvent);
        event.setScene(gameStartEvent.getScene());
        event.setClientKey(gameStartEvent.getClientKey());
        event.setCompact(gameStartEvent.getCompact());
        Leto.getInstance().onRestartGame(event);
    }

    /**
     * The exit log is sent only if the game had started. Collected game info is reported only when
     * it has at least one key, and the report callback only logs success.
     */
    public void finishActivity() {
        if (gameStarted) {
            GameStatisticManager.statisticExitGameLog(this, appConfig, coinFloatView == null ? 0 : coinFloatView.getCoinTotal(), compact);
        }

        if (gameInfo != null && gameInfo.keys().hasNext()) {
            String gameInfoJson = gameInfo.toString();

            if (gameInfoJson != null) {
                MGCApiUtil.reportGameLevel(this, appConfig.getAppId(), gameInfoJson, new HttpCallbackDecode(this, null) {
                    @Override
                    public void onDataSuccess(Object data) {
                         LetoTrace.d("LetoActivity", "reportGameLevel");
                    }

                });
            }
        }
        finish();
    }

    @Override
    public void killContainer() {
        // Container requests to close go through the same statistics and progress reporting as a
        // normal exit.
        finishActivity();
    }

    @Override
    public void reloadContainer(String url) {
        // A null service container makes this do nothing.
        if (serviceContainer != null) {
            serviceContainer.reload(url);
        }
    }

    @Override
    public void pauseContainer() {
        // With a page container only the current page is paused, and a null current page is
        // skipped; otherwise the whole service container pauses.
        if (pageContainer != null) {
            Page page = pageContainer.getCurrentPage();
            if (page != null) {
                page.pausePage();
            }
        } else if (serviceContainer != null) {
            serviceContainer.pause();
        }
    }

    @Override
    public void resumeContainer() {
        if (pageContainer != null) {
            Page page = pageContainer.getCurrentPage();
            if (page != null) {
                page.resumePage();
            }
        } else if (serviceContainer != null) {
            serviceContainer.resume();
        }
    }

    @Override
    public Rect getMenuButtonBoundingClientRect() {
        // Screen coordinates of the menu bar. For example, a bar at (900, 60) that is 200 by 80
        // gives Rect(900, 60, 1100, 140). Before layout the size is 0, so the rect is empty.
        int[] location = new int[2];
        menuBar.getLocationOnScreen(location);
        int width = menuBar.getWidth();
        int height = menuBar.getHeight();
        return new Rect(location[0], location[1], location[0] + width, location[1] + height);
    }

    @Override
    public void invoke(String api, String param, IApiCallback callback) {
        // Quietly does nothing before initConfig has created the dispatcher.
        if (apiDispatcher != null) {
            apiDispatcher.dispatch(api, param, callback);
        }
    }

    @Override
    public String getRunningGameId() {
        return appConfig.getAppId();
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

	@Override
	public ReportTaskManager getReportManager() {
		return reportManager;
	}

    @Override
    public String getFrameworkVersion() {
        // Uses the service's framework version when it reports one that is not empty, and "3.0.1"
        // otherwise, including before the container exists.
        if (serviceContainer != null && !TextUtils.isEmpty(serviceContainer.getFrameworkVersion())) {
            return serviceContainer.getFrameworkVersion();
        }
        return "3.0.1";
    }

    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public void disableLogEvent(String event) {
        // Recorded first, so loadGame can subscribe it later; it subscribes at once only if the
        // service container already exists.
        disabledLogEvents.put(event, true);
        if (serviceContainer != null) {
            serviceContainer.subscribe(event);
        }
    }

    @Override
    public void onServiceReady() {
        LetoTrace.d(tag, "onServiceReady()");
        // Cancels the start timeout and hides the loading indicator. For page apps it then
        // launches the home page under the config's root path.
        serviceReady = true;
        mainHandler.removeCallbacks(startTimeoutTask);
        loadingIndicator.dismiss();

        if (pageContainer != null) {
            pageContainer.launchHomePage(appConfig.getRootPath(), this);
        }
        // The start log with its duration is sent only on the first ready call, because
        // gameStarted is set at the end of this method.
        if (!gameStarted) {
            if(reportManager!=null){
                long durationTime = TimeUtil.getStartDuration(clientKey);
                reportManager.sendStartLog(this,appConfig.getAppId(),StatisticEvent.LETO_GAME_START.ordinal(),LoginStepEvent.SERVICE_READY.ordinal(),scene,durationTime,null);
            }
        }
        ILetoLifecycleListener listener = Leto.getInstance().getLetoLifecycleListener();
        if(null != listener ){
        	listener.onLetoAppLoaded(appConfig.getAppId());
        }        
        
        gameStarted = true;
    }

    @Override
    public void notifyPageSubscribeHandler(String event, String data, int[] pageIds) {
        // Page-level events are dropped for mini games, which have no page container.
        if (pageContainer != null) {
            pageContainer.subscribeHandler(event, data, pageIds);
        }
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId) {
        // The first-frame event never reaches the service. It hides the loading panel only under
        // the FIRST_FRAME policy and is ignored under any other policy.
        if ("custom_event_FirstFrameRendered".equals(event)) {
            if (appConfig.getLoadingDismissPolicy() == AppConfig.LoadingDismissPolicy.FIRST_FRAME) {
                dismissLoadingPanel();
            }
        } else {
            notifyServiceSubscribeHandler(event, data, webviewId, null);
        }
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId, ValueCallback<String> callback) {
        // The interceptor returning true consumes the event. Otherwise it goes to the service
        // container if that exists.
        if (containerInterceptor == null || !containerInterceptor.interceptServiceEvent(event, data, webviewId, callback)) {
            if (serviceContainer != null) {
                serviceContainer.evaluateSubscribe(event, data, webviewId, callback);
            }
        }
    }

    @Override
    public boolean onPageEvent(String event, String data) {
        // The page container handles events when it exists; otherwise the service container does,
        // and false means no container handled the event.
        if (pageContainer != null) {
            return pageContainer.handlePageEvent(event, data, this);
        } else if (serviceContainer != null) {
            return serviceContainer.handleNativeEvent(event, data, this);
        }

        return false;
    }

    @Override
    public void onPageHandleInvoke(String event, String jsonString, IApiCallback callback) {
        LetoTrace.d(tag, String.format("onPageHandleInvoke(%s, %s)", event, jsonString));
        // Page invocations skip the null check that invoke has, so they depend on initConfig
        // having created the dispatcher.
        apiDispatcher.dispatch(event, jsonString, callback);
    }

    @Override
    public void onPermissionRequested(String[] permission, ApiRequest request) {
        // Runtime permissions exist only on API 23 and later; below that nothing is stored or
        // requested here. A second request for the same permission list replaces the stored one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String key = StringUtil.join(",", Arrays.asList(permission), true);
            permissionCallbacks.put(key, request);
            requestPermissions(permission, 10000);
        }
    }

    @Override
    public void setInterceptor(ILetoContainerInterceptor interceptor) {
        containerInterceptor = interceptor;
    }

    /**
     * 隐藏Splash开屏图
     */
    private void hideSplash() {
        // Posted through MainHandler, so ad callbacks can call it from any thread; the container
        // null check covers calls made before the views exist.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (splashAdContainer != null) {
                    splashAdContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 展示Splash开屏图
     */
    private void showSplashAd() {
        // onFailed and onDismissed both go to hideSplash; the other callbacks are empty.
        IAdListener adListener = new IAdListener() {
            @Override
            public void onAdLoaded(int timeToLive) {

            }

            @Override
            public void onFailed(String error) {
                hideSplash();
            }

            @Override
            public void onPresent() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onStimulateSuccess() {

            }

            @Override
            public void onDismissed() {
                hideSplash();
            }
        };
        // The container is shown here and hidden only by hideSplash.
        splashAdContainer.setVisibility(View.VISIBLE);
    }

    // 监听屏幕横竖屏变化
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LetoTrace.d(tag, "onConfigurationChanged " + newConfig);
        // Portrait and landscape send {"value":"portrait"} or {"value":"landscape"} to web view 0;
        // any other orientation value sends nothing to the service. The coin view is told about
        // every change.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LetoTrace.d(tag, "PORTRAIT");
            JsonObject paramsJson = new JsonObject();
            paramsJson.addProperty("value", "portrait");
            notifyServiceSubscribeHandler("onAppDeviceOrientationChange", paramsJson.toString(), 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LetoTrace.d(tag, "LANDSCAPE");
            JsonObject paramsJson = new JsonObject();
            paramsJson.addProperty("value", "landscape");
            notifyServiceSubscribeHandler("onAppDeviceOrientationChange", paramsJson.toString(), 0);
        }

        if (coinFloatView != null) {
            coinFloatView.onConfigurationChanged(this, newConfig);
        }
    }

    public void showLoadingPanel() {
        loadingPanel.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingPanel() {
        // Acts 500 ms later, and only while the activity is alive and the panel is still visible.
        // A second call after the panel is hidden does nothing, so a mini game's onServiceReady
        // runs once for each time the panel was shown.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed() && loadingPanel != null) {
                    if (loadingPanel.getVisibility() == View.VISIBLE) {
                        loadingPanel.setVisibility(View.GONE);
                        LetoTrace.d(tag, String.format("game load time cost: %dms", System.currentTimeMillis() - launchTime));

                        if (appConfig.isMiniGame()) {
                            onServiceReady();
                        }

                        if (coinFloatView != null) {
                            coinFloatView.onResume();
                        }
                    }
                }
            }
        }, 500);
    }

    private void setupSplash() {
        // The splash ad is used only when ads are enabled and is_kp_ad is 1. The loading panel is
        // then INVISIBLE, so it keeps its layout space and dismissLoadingPanel's visibility check
        // does not pass.
        if (appConfig.isAdEnabled() && appConfig.getIsKpAd() == 1) {
            showSplashAd();
            loadingPanel.setVisibility(View.INVISIBLE);
        } else {
            hideSplash();

            TextUtils.isEmpty(appConfig.getSplashUrl());
            // Without an icon URL the icon view is left as the layout defines it; with one, the
            // icon is loaded with rounded corners of radius 13.
            if (!TextUtils.isEmpty(appConfig.getIconUrl())) {
                GlideUtil.loadRoundedCorner(this, appConfig.getIconUrl(), iconImage, 13);
            }

            splashImage.setVisibility(View.INVISIBLE);
            iconLoadingPanel.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Runs only when a channel name is stored. A city id is sent only if its update time is set
     * and TimeUtil.isThirtyBetween accepts it against now; otherwise it is replaced by an empty
     * string.
     */
    public void checkBlackList() {
        String channelName = LoginControl.getChannelName();
        if (TextUtils.isEmpty(channelName)) {
            return;
        }
        String cityId = LoginControl.getCityId();
        if (!TextUtils.isEmpty(cityId)) {
            long time = LoginControl.getCityUpdateTime(this);
            if (time == 0 || !TimeUtil.isThirtyBetween(time, System.currentTimeMillis())) {
                cityId = "";
            }
        }

        BlackListChecker.check(this, channelName, cityId, new IBlackListListener() {
            @Override
            public void inBlackList(boolean black) {
                // Results are posted to the main looper before touching fields and views, since
                // the checker's thread is not assumed. Not black turns the more button on and
                // refreshes the badge; black turns it off.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (black) {
                            moreEnabled = false;
                        } else {
                            LetoTrace.d(tag, "the channel not in black list~");
                            moreEnabled = true;
                            updateMoreBadge();
                        }
                        updateButtonVisibility();
                    }
                });
            }

            @Override
            public void onFail(String channel, String err) {

                // Any failure hides the more button, the same as being on the black list.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LetoTrace.d(tag, "black list fail: " + err);
                        moreEnabled = false;
                        updateButtonVisibility();
                    }
                });
            }
        });
    }

    private void updateMoreBadge() {
        // A stored date of 0 means no badge has been shown yet: a number from
        // BaseAppUtil.getNum(1, 9) is shown and saved with the current time and an unseen flag.
        long lastDate = LoginControl.getMoreGameDate();
        if (lastDate == 0) {
            int number = BaseAppUtil.getNum(1, 9);
            moreNumberText.setText(number + "");
            moreNumberText.setVisibility(View.VISIBLE);
            LoginControl.setMoreGameNumber(number);
            LoginControl.setMoreGameShow(false);
            LoginControl.setMoreGameDate(System.currentTimeMillis());
        } else {
            long currentDate = System.currentTimeMillis();
            // Inside the TimeUtil.isThirtyBetween window, the saved number is shown again unless
            // showMoreGame has marked it seen. Outside the window a new number is drawn and the
            // date and flag are reset, just like the first time.
            if (TimeUtil.isThirtyBetween(lastDate, currentDate)) {
                boolean isShow = LoginControl.getMoreGameShow();
                if (isShow) {
                    moreNumberText.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    moreText.setLayoutParams(layoutParams);
                } else {
                    int number = LoginControl.getMoreGameNumber();
                    moreNumberText.setText(number + "");
                    moreNumberText.setVisibility(View.VISIBLE);
                }
            } else {
                int number = BaseAppUtil.getNum(1, 9);
                moreNumberText.setText(number + "");
                moreNumberText.setVisibility(View.VISIBLE);
                LoginControl.setMoreGameNumber(number);
                LoginControl.setMoreGameShow(false);
                LoginControl.setMoreGameDate(currentDate);
            }
        }
    }

    public void updateButtonVisibility() {
        // The split line appears only when both buttons show. For example, more on and close off
        // gives no split, the full more background, and a hidden close button.
        splitView.setVisibility(moreEnabled && closeEnabled ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(moreEnabled ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(closeEnabled ? View.VISIBLE : View.GONE);

        if (moreButton.getVisibility() == View.VISIBLE) {
            if (splitView.getVisibility() == View.VISIBLE) {
                // With both buttons visible, each uses its half-width background so the pair reads
                // as one bar.
                moreButton.setBackgroundResource(MResource.getIdByName(LetoActivity.this, "R.drawable.leto_btn_more_half_selector"));

            } else {
                moreButton.setBackgroundResource(MResource.getIdByName(LetoActivity.this, "R.drawable.leto_btn_more_selector"));
            }
        }

        if (closeButton.getVisibility() == View.VISIBLE) {
            if (splitView.getVisibility() == View.VISIBLE) {
                closeButton.setBackgroundResource(MResource.getIdByName(LetoActivity.this, "R.drawable.leto_btn_close_half_selector"));
            } else {
                closeButton.setBackgroundResource(MResource.getIdByName(LetoActivity.this, "R.drawable.leto_btn_close_selector"));
            }
        }
    }

    public  int checkDeviceLevel() {
        // Returns 1 for a capable device, 2 below API 23, 3 when getTotalMemory is under 2097152,
        // and 4 when both hold. For example, an API 22 device under the memory limit gives 2 and
        // then 4.
        int result = 1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = 2;
        }
        if (BaseAppUtil.getTotalMemory(this) < 2097152) {
            if (result == 2) {
                result = 4;
            } else {
                result = 3;
            }
        }
        return result;
    }

    public void applyGameModel(GameModel model) {
        // Server values replace the matching intent values; a null model changes nothing.
        // Guess-you-like and ads are each true only when their flag equals 1, and the config's
        // update event is triggered after the fields are set.
        if (model != null) {
            appConfig.setApkUrl(model.getApkurl());
            appConfig.setPackageName(model.getApkpackagename());
            appConfig.setGameName(model.getName());
            appConfig.setIsCPS(model.getIs_cps());
            appConfig.setSplashUrl(model.getSplash_pic());
            appConfig.setIsKpAd(model.getIs_kp_ad());
            appConfig.setIsCPS(model.getIs_cps());
            appConfig.setIsMore(model.getIs_more());
            appConfig.setIconUrl(model.getIcon());
            appConfig.setShareUrl(model.getShare_url());
            appConfig.setShareMessage(model.getShare_msg());
            appConfig.setShareTitle(model.getShare_title());
            appConfig.setShareType(model.getShare_type());
            appConfig.setIsCollect(model.getIs_collect());
            appConfig.setClassify(model.getClassify());
            appConfig.setHighrewardcoin(model.getHighrewardcoin());
            appConfig.setGuessYouLikeEnabled(model.getIs_like() == 1);
            appConfig.setAdEnabled(model.is_open_ad == 1);
            appConfig.triggerUpdatedEvent();
            appConfig.setGame_reward_type(model.getGame_reward_type());
        }
    }

    public void loadGameDetail() {
        // Cached details are applied only when the cached id, as a string, equals the running app
        // id.
        GameModel gmodel = GameUtil.getGameDetail(this, appConfig.getAppId());
        if (gmodel != null && appConfig.getAppId().equals(String.valueOf(gmodel.getId()))) {
            applyGameModel(gmodel);
        }

        // The fresh details come from the network and are checked against a destroyed activity
        // before any work is done on the UI thread.
        GetGameInfoInteract.getGameInfo(this, appConfig.getAppId(), new GetGameInfoInteract.GetGameInfoListener() {

            @Override
            public void onSuccess(GameModel data) {
                if (BaseAppUtil.isDestroy(LetoActivity.this)) {
                    return;
                }
                LetoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            gameModel = data;
                            applyGameModel(gameModel);
                            // The icon is reloaded only if the icon view is visible, which is the
                            // case when setupSplash chose the icon panel.
                            if (!TextUtils.isEmpty(appConfig.getIconUrl()) && iconImage.getVisibility() == View.VISIBLE) {
                                GlideUtil.loadRoundedCorner(LetoActivity.this,
                                        appConfig.getIconUrl(),
                                        iconImage,
                                        13);
                            }
                            GameUtil.saveGameDetail(LetoActivity.this, gameModel);
                            // Standalone games run checkDevice again with the new config when
                            // there was no cache or the cache matched. Other games save a type 1
                            // record and ask listeners to refresh the recent list.
                            if (appConfig.isStandaloneGame()) {
                                if (gmodel == null || appConfig.getAppId().equals(String.valueOf(gmodel.getId()))) {
                                    checkDevice();
                                }
                            } else {
                                String userId = LoginManager.getUserId(LetoActivity.this);
                                GameUtil.saveGameRecord(LetoActivity.this, userId, 1, gameModel);
                                // 保存历史记录
                                EventBus.getDefault().post(new RecentedRefreshEvent());
                            }

                            if (coinFloatView != null) {
                                coinFloatView.setAppConfig(appConfig);
                            }


                            // A collectable game with a package that is not installed gets its APK
                            // downloaded in the background if no file exists yet, and the download
                            // is reported with the source app id, the app id and the host package.
                            if (gameModel != null && !TextUtils.isEmpty(gameModel.getApkurl()) && gameModel.getIs_collect() == 1 && !TextUtils.isEmpty(gameModel.getApkpackagename()) && !BaseAppUtil.isInstallApp(LetoActivity.this, gameModel.getApkpackagename())) {
                                String apkPath = FileConfig.getApkFilePath(LetoActivity.this, gameModel.getApkurl());
                                File apkFile = new File(apkPath);
                                if (!apkFile.exists()) {
                                    LetoDownloadService.startDownload(LetoActivity.this, gameModel.getApkurl());
                                    HashMap<String, String> report = new HashMap<>();
                                    report.put("SRC_APP_ID", appConfig.getSrcAppId());
                                    report.put("APP_ID", appConfig.getAppId());
                                    report.put("PACKAGE_NAME", getPackageName());
                                    com.vallavan.lib.leto.report.StatisticReporter.report(LetoActivity.this, report);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(String code, String msg) {
                LetoTrace.e(tag, "get game detail error:" + msg);
            }
        });


    }

    /**
     * Game progress collected from game-info messages; finishActivity reports it when it has at
     * least one key.
     */
    private JSONObject gameInfo;

    @Override
    public void onMGCMessageReceived(String msg, Object data) {
        System.out.println("Leto\t onMGCMessageReceived msg: " + msg + "");
        try {
            // Only game-info messages are handled, and a payload that is not a JSONObject falls
            // into the catch. Keys are merged into gameInfo, skipping those whose opt value is
            // null, so {"level":3} and then {"score":50} gives {"level":3,"score":50}, and a later
            // {"level":4} overwrites the level.
            if ("__leto_game_info__".equals(msg)) {
                JSONObject infoObj = (JSONObject) data;
                if (gameInfo == null) {
                    gameInfo = new JSONObject();
                }
                Iterator<String> it = infoObj.keys();
                String key;
                Object value;
                while (it.hasNext()) {
                    key = it.next();
                    value = infoObj.opt(key);

                    if (value != null) {
                        gameInfo.put(key, value);
                    }
                }
                // Only the newest message, not the merged gameInfo, is forwarded or reported here.
                String gameInfoJson = infoObj.toString();
                System.out.println("Leto\t onMGCMessageReceived gameinfo : " + gameInfoJson + "");
                // With the third-party progress flag and a listener, the host receives the
                // progress. Otherwise a level report is sent only when GameTaskManager returns a
                // value above 0 for this message.
                if ((MGCSharedModel.thirdGameProgressEnabled && Leto.getInstance().getGameProgressListener() != null)) {
                    System.out.println("Leto\t onMGCMessageReceived notify third game progress");
                    Leto.getInstance().getGameProgressListener().getGameProgress(appConfig.getAppId(), gameInfoJson);
                } else {
                    System.out.println("Leto\t onMGCMessageReceived ready to report game progress....");
                    int isCompleteTask = GameTaskManager.isCompleteTask(appConfig.getAppId(), infoObj);
                    if (isCompleteTask > 0) {
                        System.out.println("Leto\t onMGCMessageReceived report game progress....");
                        MGCApiUtil.reportGameLevel(this, appConfig.getAppId(), gameInfoJson, new HttpCallbackDecode(this, null) {
                            @Override
                            public void onDataSuccess(Object data) {
                                LetoTrace.d("LetoActivity", "reportGameLevel");
                            }

                        });
                    } else {
                        System.out.println("Leto\t onMGCMessageReceived give up report because of uncomplete task");
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 在后台解压游戏包，结果通过回调返回
     */
    public void unzipGame(Context context, String appId, String appPath, Leto.BooleanCallback callback) {
        // Only the app id reaches the task; the callback runs on the main thread from
        // onPostExecute.
        UnzipTask task = new UnzipTask(context, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{appId});
    }
	
    @Override
    public Context getLetoContext() {
        return this;
    }

    /**
     * Raw AsyncTask whose argument is the app id array and whose result is a Boolean, cast back in
     * onPostExecute.
     */
    private class UnzipTask extends AsyncTask {

        private Context context;

        private Leto.BooleanCallback callback;

        @Override
        protected void onPostExecute(Object o) {
            onResult((Boolean)o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return  unzipAsset((String[])objects);
        }

        UnzipTask(Context context, Leto.BooleanCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected Boolean unzipAsset(String... params) {
        	boolean unzipResult = false;
        	if(params == null || params.length <1){
        		return unzipResult;
        	}
            String appId = params[0];
            String path = StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath();
            // Outside debug builds, an existing directory with service.html is reused without
            // extracting. Debug builds always extract again from assets.
            if (!BaseAppUtil.isApkInDebug(context) && new File(path).exists() && new File(path, "service.html").exists()) {
                unzipResult = true;
            } else {
                try {
                    // Extracts assets/<appId>.zip into the source directory. If that fails on API
                    // 24 and later, it tries once more with GBK-encoded entry names. A missing
                    // asset throws, and the error is only logged.
                    unzipResult = ZipUtil.unzip(context.getAssets().open(appId + ".zip"), path);
                    if (!unzipResult && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        unzipResult = ZipUtil.unzip(context.getAssets().open(appId + ".zip"), path, "gbk");
                    }
                } catch (Throwable e) {
                    LetoTrace.e(tag, e.getMessage());
                }
                // The final result depends on service.html existing. A failed extraction still
                // counts as success when the file is present, and a reported success without the
                // file counts as failure.
                if (!unzipResult && new File(path, "service.html").exists()) {
                    unzipResult = true;
                }else if(unzipResult && new File(path, "service.html").exists()){
                }else{
                	unzipResult = false;
                }
            }
            return unzipResult;
        }

        protected void onResult(Boolean result) {
            // Hands the result to the callback given to unzipGame, which is the initConfig
            // callback that loads the game or finishes the activity.
            callback.onResult(result);
        }
    }

    


}
