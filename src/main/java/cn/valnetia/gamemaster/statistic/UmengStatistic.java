/*
 * Collects app analytics events and sends them through the Umeng SDK (UMConfigure and
 * MobclickAgent). An event is named either by a StatisticEvent constant, whose lowercased name is
 * precomputed in a static table, or by a plain string. Every sendEvent* method ends in
 * sendEventWithMap, which appends user status, purchase count and A/B group to the parameter map.
 * It then calls queueOrSendEvent, which stores the payload with UmengEventReporter while the SDK
 * is not yet initialized, or reports it on a worker thread once it is. initUmengAsync runs the SDK
 * init in the background and then uploads the stored events, so events may be sent before init has
 * finished. The remaining helpers build parameter values such as the network type, the
 * acceleration mode and bucketed startup times.
 */
package cn.valnetia.gamemaster.statistic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.manager.AccelModeManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members and no instance state. The state shared between calls lives in the
 * SDK's init status and in UmengEventReporter's store of waiting events.
 */
public class UmengStatistic {
    /**
     * Log tag for the two info logs written here, one at init and one per reported event.
     */
    private static final String TAG = "DalvolinStatistic";
    /**
     * App keys handed to UMConfigure. Both initUmeng and getUmengAppKey pick the debug key when
     * RegionUtils reports overseas and the release key otherwise; getUmengAppKey returns the trial
     * key only for a non-overseas call with testKey true.
     */
    private static final String UMENG_KEY_RELEASE = "UMENG_APPKEY_RELEASE_PLACEHOLDER";
    private static final String UMENG_KEY_TRIAL = "UMENG_APPKEY_TRIAL_PLACEHOLDER";
    private static final String UMENG_KEY_DEBUG = "UMENG_APPKEY_DEBUG_PLACEHOLDER";
    /**
     * Push secrets picked by getPushAppKey. Both callers shown here pass testKey false, so they
     * get the release secret.
     */
    private static final String PUSH_KEY_RELEASE = "UMENG_PUSH_SECRET_RELEASE_PLACEHOLDER";
    private static final String PUSH_KEY_TEST = "UMENG_PUSH_SECRET_TEST_PLACEHOLDER";

    /**
     * 要发往Umeng的事件，枚举这里
     * <p>
     * 在新建任务时，格式为
     * <p>
     * 事件定义：事件描述
     */
    public enum StatisticEvent {
        /**
         * 事件定义：切换到前台
         */
        PROCESS_START,

        /**
         * 事件定义：app激活（以注册为判据），即app激活的情况下在新的一天运行app会被统计一次
         */
        PROCESS_START_ACTIVATION,
        /**
         * 事件定义：app激活次日留存率，即激活用户在注册第二天运行app会被统计一次
         */
        PROCESS_START_ACTIVATION_RETENTION_2D,
        /**
         * 事件定义：app激活第七日留存率，即激活用户在注册第七天运行app会被统计一次
         */
        PROCESS_START_ACTIVATION_RETENTION_7D,
        /**
         * 事件定义：app激活第十四日留存率，即激活用户在注册第十四天运行app会被统计一次
         */
        PROCESS_START_ACTIVATION_RETENTION_14D,
        /**
         * 事件定义：app激活第三十日留存率，即激活用户在注册第三十天运行app会被统计一次
         */
        PROCESS_START_ACTIVATION_RETENTION_30D,
        /**
         * 事件定义：点击加速使用的方式
         */
        ACCELERATE_START_WAY,
        /**
         * 事件定义：庆祝页面点击
         */
        ACCELERATE_SUCCEED,
        /**
         * 事件定义：加速错误的原因
         */
        ACCELERATE_FAIL_REASON,
        /**
         * 事件定义：停止加速页面点击
         */
        ACCELERATE_STOP,
        /**
         * 事件定义：异常断开分离版的vpn
         */
        ACCELERATE_STOP_VPNOFF_ABNORMAL,
        /***
         * 事件定义：用户使用手机号登陆
         */
        ACCOUNT_LOGIN_SUCCEED_PHONE,
        /***
         * 事件定义：用户使用第三方登陆
         */
        ACCOUNT_LOGIN_SUCCEED_THIRDPARTY,
        /***
         * 事件定义：用户使用自动登录登陆
         */
        ACCOUNT_AUTOLOGIN_AUTHENTICATION,
        /***
         * 事件定义：用户强制退出登录
         */
        ACCOUNT_SIGN_OUT_ABNORMAL,

        /***
         * 事件定义：用户成功使用充值卡充值
         */
        SERVICE_PAYMENT_SUCCEED_CDKEY,

        /***
         * 事件定义：用户使用基础模式一键加速
         * */
        ACCELERATE_START_MODE_BASIS,

        /***
         * 事件定义：用户使用超级稳模式一键加速
         * */
        ACCELERATE_START_MODE_STABLE,

        /***
         * 事件定义：用户使用游戏极速模式一键加速
         * */
        ACCELERATE_START_MODE_EXTREME,

        /***
         * 事件定义：用户开始为游戏加速
         * */
        GAME_ACCELERATE_START,

        /** 事件定义：签到 */
        EVENT_CHECKIN_CLICK,
        /** 事件定义：积分抽奖 */
        EVENT_TRY_EXPIRED_INTEGRAL,
        /** 事件定义：积分购买 */
        EVENT_PURCHASE_EXPIRED_INTEGRAL,
        /** 事件定义：兑换VIP */
        EVENT_GIFT_VIP_EXCHANGE_SUCCEED,
        /** 事件定义：兑换物品 */
        EVENT_GIFT_VIP_EXPENSIVE_EXCHANGE_SUCCEED,
        /** 事件定义： 清理垃圾 */
        OTHERS_CLEANUP_CLICK,

        /** 事件定义：点击分享按钮开始分享 */
        EVENT_SHARE,


        /** 事件定义：点击开始游戏 */
        ACCELERATE_SUCCEED_STARTGAME_CLICK,

        /** 事件定义：点击邀请好友 */
        EVENT_SHARE_H5_INVITE,
        /** 事件定义：点击邀请好友QQ */
        EVENT_SHARE_H5_INVITE_QQ,
        /** 事件定义：点击邀请好友QQ空间 */
        EVENT_SHARE_H5_INVITE_SPACE,
        /** 事件定义：点击邀请好友微信好友 */
        EVENT_SHARE_H5_INVITE_WECHAT,
        /** 事件定义：点击邀请好友微信朋友圈 */
        EVENT_SHARE_H5_INVITE_MOMENTS,
        /** 事件定义：点击邀请好友浏览器 */
        EVENT_SHARE_H5_INVITE_BROWSER,

        /***
         * 事件定义：绑定第三方账号成功*/
        ACCOUNT_THIRDPARTY_BIND_SUCCEED,

        /***
         * 事件定义：解绑第三方账号成功*/
        ACCOUNT_THIRDPARTY_UNBIND_SUCCEED,

        /***
         * 事件定义：更换手机号码成功*/
        ACCOUNT_PHONE_CHANGE_SUCCEED,
        /***
         * 事件定义：更换手机号码失败*/
        ACCOUNT_PHONE_CHANGE_FAILED,

        /***
         * 事件定义：进入页面
         * */
        PAGE_MODE_IN,

        /***
         * 事件定义：游戏列表——添加游戏成功
         */
        GAME_EDITGAME_ADD_SUCCEED,

        /***
         * 事件定义：游戏列表——移除游戏
         */
        GAME_EDITGAME_REMOVE,

        /***
         * 事件定义：游戏列表——下载——开始下载
         **/
        GAME_EDITGAME_DOWNLOAD_START,

        /***
         * 事件定义：游戏列表——无网络环境中断下载
         * */
        GAME_EDITGAME_DOWNLOAD_PAUSE_NET,

        /***
         * 事件定义：游戏列表——无网络环境中断下载成功
         * */
        GAME_EDITGAME_DOWNLOAD_PAUSE_NET_SUCCEED,

        /***
         * 事件定义：游戏列表——用户自己终止下载
         */
        GAME_EDITGAME_DOWNLOAD_PAUSE_USER,

        /***
         * 事件定义：游戏列表——更新游戏
         */
        GAME_EDITGAME_UPDATE,

        /***
         * 事件定义：游戏列表——下载游戏弹窗提示
         */
        GAME_EDITGAME_DOWNLOAD_WEB_PROMPT,

        /***
         * 事件定义：游戏列表——加速下载弹窗提示
         */
        GAME_EDITGAME_ACCELERATE_DOWNLOAD_PROMPT,

        /***
         * 事件定义：游戏列表——下载并加速
         */
        GAME_EDITGAME_DOWNLOAD_ACCELERATE_PROMPT,

        /***
         * 事件定义：游戏列表——弹窗授权安装
         */
        GAME_EDITGAME_INSTALL,

        /***
         * 事件定义：国内页滑动手势触发页面切换
         */
        GAME_EDITGAME_DOMESTIC_SLIDE,

        /***
         * 事件定义：海外版页滑动手势触发页面切换
         */
        GAME_EDITGAME_OVERSEAS_SLIDE,

        /***
         * 事件定义：游戏移除提示弹窗页面曝光
         */
        GAME_EDITGAME_REMOVE_OVERSEAS_PROMPT,

        /***
         * 事件定义：积分兑换页面
         */
        PAGE_INTEGRALEXCHANGE_IN,

        /***
         * 事件定义：弹窗跳转显示
         */
        EVENT_FRONTPAGE_PROMPT_SHOW,

        /***
         * 事件定义：弹窗跳转
         */
        EVENT_FRONTPAGE_PROMPT_H5_CLICK,

        /**
         * 事件定义：开屏广告展示总量
         */
        EVENT_STARTPAGE_AD_SHOW,

        /**
         * 事件定义：开屏广告点击量
         */
        EVENT_STARTPAGE_AD_CLICK,

        /**
         * 事件定义：开屏广告点击成功量
         */
        EVENT_STARTPAGE_AD_CLICK_SUCCEED,

        /**
         * 事件定义：提前push VIP到期
         */
        SERVICE_VIP_EXPIRED_PUSH_INADVANCE,

        /**
         * 事件定义：即将过期 push VIP到期
         */
        SERVICE_VIP_EXPIRED_PUSH,


        /**
         * 事件定义：游戏加速次数
         */
        GAME_ACCELERATE_QUANTITY,

        /**
         * 事件定义：激活用户启动使用app人数
         */
        PROCESS_START_NOT_ACTIVATION,

        /**
         * 事件定义：app次日留存率
         */
        PROCESS_START_RETENTION_2D,

        /**
         * 事件定义：激活用户一键加速次数
         */
        ACCELERATE_START_ACTIVATION,

        /**
         * 事件定义：激活用户加速成功次数
         */
        ACCELERATE_SUCCEED_ACTIVATION,

        /**
         * 事件定义：未激活用户一键加速次数
         */
        ACCELERATE_START_NOT_ACTIVATION,

        /**
         * 事件定义：未激活用户加速成功次数
         */
        ACCELERATE_SUCCEED_NOT_ACTIVATION,

        /**
         * 事件定义：签到成功
         */
        EVENT_CHECKIN_SUCCEED,

        /***
         * 事件定义：进入页面
         * */
        PAGE_MODE_IN_FRONTPAGE,

        /***
         * 事件定义：点击高级问答
         * */
        PAGE_MODE_ADVANCED_QA_CLICK,

        /***
         * 事件定义：点击专业问答
         * */
        PAGE_MODE_PROFESSIONAL_QA_CLICK,

        /**
         * 事件定义：购买周卡成功
         * */
        EVENT_EXCHANGE_WEEKPLAN_2,

        /**
         * 事件定义：激活用户次日留存运营分布
         * */
        PAGE_HOMEPAGE_ACTIVATED_OPERATE_DISTRIBUTION,
        /**
         * 事件定义：游戏添加页面点击
         */
        PAGE_HOMEPAGE_GAMEADD_CLICK,

        /**
         * 事件定义：游戏添加页面中账号按钮点击
         */
        PAGE_ACCOUNT_CLICK,

        /**
         * 事件定义：积分兑换页面中立即领取按钮点击
         */
        PAGE_INTEGRALEXCHANGE_IN_CLICK,

        /**
         * 事件定义：任务中心页面中兑换按钮点击
         */
        PAGE_TASK_IN_CLICK,

        /**
         * 事件定义：客服中心页面中联系QQ按钮点击
         */
        PAGE_CUSTOMERSERVICE_QQ_CLICK,

        /**
         * 事件定义：客服中心页面中官方交流群按钮点击
         */
        PAGE_CUSTOMERSERVICE_GROUP_CLICK,

        /**
         * 事件定义：客服中心页面中公众号按钮点击
         */
        PAGE_CUSTOMERSERVICE_WECHATPUBLIC_CLICK,

        /**
         * 事件定义：动态主页面右上角按钮点击
         */
        PAGE_NEWS_IN_CLICK,

        /**
         * 事件定义：登录方式页面点击
         */
        PAGE_LOGIN_WAY_CHOOSE_IN,

        /**
         * 事件定义：验证码登录页面点击
         */
        PAGE_LOGIN_IN,

        /**
         * 事件定义：登录页中的密码登录按钮点击
         */
        ACCOUNT_LOGIN_PASSWORD_LOGIN_CLICK,

        /**
         * 事件定义：登录页中的忘记密码按钮点击
         */
        ACCOUNT_LOGIN_FORGETPASSWORD_CLICK,

        /**
         * 事件定义：注册界面点击
         */
        ACCOUNT_REGISTER_IN,

        /**
         * 事件定义：注册页面中的注册按钮点击
         */
        ACCOUNT_REGISTER_CLICK,

        /**
         * 事件定义：登录页面的第三方登录按钮
         */
        ACCOUNT_LOGIN_THIRDPARTY_CLICK,

        /***
         * 事件定义：用户开始为国内游戏加速
         * */
        GAME_ACCELERATE_DOMESTIC,

        /***
         * 事件定义：用户为国内游戏加速成功
         * */
        GAME_ACCELERATE_DOMESTIC_SUCCEED,

        /***
         * 事件定义：用户开始为海外游戏加速
         * */
        GAME_ACCELERATE_OVERSEAS,

        /***
         * 事件定义：用户为海外游戏加速成功
         * */
        GAME_ACCELERATE_OVERSEAS_SUCCEED,

        /***海外版
         * 事件定义：选择运营商设置（返回次数）
         */
        OTHERS_OPERATOR_SETTING_WIFI_BACK,

        /***
         * 事件定义：选择运营商设置（4G返回次数）
         */
        OTHERS_OPERATOR_SETTING_4G_BACK,

        /***
         * 事件定义：选择运营商设置（加速中弹窗次数）
         */
        OTHERS_OPERATOR_SETTING_ACCCEL_PROMPT,

        /***
         * 事件定义：app启动时login失败的次数
         */
        INIT_FAIL_WHEN_APP_START,

        /***
         * 事件定义：成功使用第三方登录取代手机号登录
         */
        ACCOUNT_LOGIN_SUCCEED_THIRDPARTY_UPDATE,

        /**
         * 事件定义：动态详情——页面访问量
         */
        PAGE_NEWS_CLICK,
        /**
         * 事件定义：点击“前往”按钮点击量
         */
        EVENT_NEWS_GO_CLICK,
        /**
         * 事件定义：APP审核
         */
        APP_VERIFY,
        /**
         * 事件定义：游戏搜索按钮点击量
         */
        GAME_LIST_SEARCH_CLICK,
        /**
         * 事件定义：点击搜索结果界面的返回量
         */
        GAME_LIST_SEARCH_INPUT_RESULTS_BACK_CLICK,
        /**
         * 事件定义：搜索结果界面的添加按钮点击量
         */
        GAME_LIST_SEARCH_INPUT_RESULTS_ADD_CLICK,
        /**
         * 事件定义：点击搜索无结果界面的返回量
         */
        GAME_LIST_SEARCH_INPUT_NO_RESULT_BACK_CLICK,
        /**
         * 事件定义：点击申请加速按钮点击量
         */
        GAME_LIST_ACCELERATE_APPLY_CLICK,
        /**
         * 事件定义：填写反馈信息页（在搜索不到游戏时先填写资料后再上传）曝光
         */
        GAME_LIST_SEARCH_NO_GAME,

        /**
         * 事件定义：游戏添加加入官方列表点击量
         */
        GAME_EDITGAME_ADD_TO_OFFICIAL,

        /**
         * 事件定义：游戏加速优化套餐试图唤起方式
         */
        SERVICE_TRY_PROMPT_MODE,

        /**
         * 事件定义：游戏加速优化套餐领取环节申请量
         */
        SERVICE_TRY_REQUEST,
        /***
         * 事件定义：游戏列表页下载异常——浮动弹窗展示量
         */
        GAME_DOWNLOAD_ABNORMAL_SNACKBAR_SHOW,
        /***
         * 事件定义：游戏列表页下载异常——浮动弹窗点击量
         */
        GAME_DOWNLOAD_ABNORMAL_SNACKBAR_CLICK,
        /***
         * 事件定义：游戏列表页下载异常——下载异常后点击暂停再点击继续的量
         */
        GAME_DOWNLOAD_ABNORMAL_PAUSE_PROCEED,
        /**
         * 事件定义：游戏列表页单个游戏下载按钮点击量
         */
        GAME_EDITGAME_DOWNLOAD_CLICK,
        /**
         * 事件定义：游戏列表页单个游戏下载成功量
         */
        GAME_EDITGAME_DOWNLOAD_SUCCEED,
        /**
         * 事件定义：游戏列表页单个游戏下载失败次数
         */
        GAME_EDITGAME_DOWNLOAD_FAILED,
        /**
         * 事件定义：游戏列表页单个游戏更新按钮点击
         */
        GAME_EDITGAME_UPDATE_CLICK,
        /**
         * 事件定义：游戏列表页单个游戏更新成功量
         */
        GAME_EDITGAME_UPDATE_SUCCEED,
        /**
         * 事件定义：游戏列表页单个游戏更新失败量
         */
        GAME_EDITGAME_UPDATE_FAILED,
        /**
         * 事件定义：点击申请加速后动态生成且激活的优化套餐
         */
        SERVICE_TRY_SUCCEED,

        /** 事件定义：电脑连接扫描结果可用 */
        PAGE_PC_DUALLINK_SCAN_AVAILABLE,
        /** 事件定义：电脑连接扫描结果不可用 */
        PAGE_PC_DUALLINK_SCAN_UNAVAILABLE,
        /** 事件定义：电脑连接尝试连接成功 */
        PAGE_PC_DUALLINK_SCAN_PAIR_SUCCEED,
        /** 事件定义：电脑连接尝试连接失败 */
        PAGE_PC_DUALLINK_SCAN_PAIR_FAILED,
        /** 事件定义：电脑连接尝试连接结果会影响程序 */
        PAGE_PC_DUALLINK_SCAN_PAIR_IMPORTANT,
        /** 事件定义：电脑连接尝试连接结果与上一次相同 */
        PAGE_PC_DUALLINK_SCAN_PAIR_SAME,
        /** 事件定义：电脑连接尝试连接结果与上一次不同 */
        PAGE_PC_DUALLINK_SCAN_PAIR_DIFFERENT,

        /**
         * 下载的时候已有
         */
        GAME_EDITGAME_DOWNLOAD_APK_AUTODEL_SHOW,

        /**
         * 事件定义：停止加速弹窗曝光量
         */
        ACCELERATE_STOP_SCORE_SHOW,
        /**
         * 事件定义：五星评分量
         */
        ACCELERATE_STOP_SCORE_5,
        /**
         * 事件定义：一二三四星评分量
         */
        ACCELERATE_STOP_SCORE_1234,
        /**
         * 事件定义：登不上游戏的评分量
         */
        ACCELERATE_STOP_SCORE_REASON_GAME_LOGIN,
        /**
         * 事件定义：加速无用的评分量
         */
        ACCELERATE_STOP_SCORE_REASON_BOOST_USELESS,
        /**
         * 事件定义：加速变卡的评分量
         */
        ACCELERATE_STOP_SCORE_REASON_BOOST_WORSE,
        /**
         * 事件定义：加速地址不稳定的评分量
         */
        ACCELERATE_STOP_SCORE_REASON_BOOST_UNSTABLE,
        /**
         * 事件定义：别的加速器好用的评分量
         */
        ACCELERATE_STOP_SCORE_REASON_BOOST_OTHERBOOST,
        /**
         * 事件定义：其他原因的评分量
         */
        ACCELERATE_STOP_SCORE_REASON_OTHERS,
        /**
         * 事件定义：看到好评Gift的打低分量
         */
        ACCELERATE_STOP_SCORE_1234_GIFT,
        /**
         * 事件定义：看到好评Giftbutton的打低分量
         */
        ACCELERATE_STOP_SCORE_1234_GIFT_RETRY,
        /**
         * 事件定义：领取gift的量
         */
        ACCELERATE_STOP_SCORE_1234_GIFT_GET,


        /***
         * 事件定义：游戏下载的白名单应用，点击进入应用商店
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_ADD,

        /***
         * 事件定义：游戏下载的白名单应用，点击取消
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_CANCEL,

        /***
         * 事件定义：游戏下载的白名单应用，有进入应用商店的权限点击暂停
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_PAUSE,

        /***
         * 事件定义：游戏下载的白名单应用，有进入应用商店的权限点击继续
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_CONTINUE,

        /***
         * 事件定义：游戏下载的白名单应用，点击安装
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_INSTALL,

        /***
         * 事件定义：游戏下载的白名单应用，安装成功
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_INSTALLSUCCESS,

        /***
         * 事件定义：游戏下载的白名单应用，弹窗曝光(去安装弹窗)
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWINSTALL,

        /***
         * 事件定义：游戏下载的白名单应用，弹窗曝光(去打开弹窗)
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWOPEN,

        /***
         * 事件定义：游戏下载的白名单应用，点击取消（去安装弹窗）
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWINSTALL_CANCEL,

        /***
         * 事件定义：游戏下载的白名单应用，点击安装（去安装弹窗）
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWINSTALL_INSTALL,

        /***
         * 事件定义：游戏下载的白名单应用，点击取消（去打开弹窗）
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWOPEN_CANCEL,

        /***
         * 事件定义：游戏下载的白名单应用，点击去打开（去打开弹窗）
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOWOPEN_OPEN,

        /***
         * 事件定义：游戏下载的白名单应用，点击不再提醒（去打开弹窗）
         */
        GAME_EDITGAME_DOWNLOAD_GOOGLEAPK_SHOW_NOLONGERREMIND,

        /***
         * 事件定义：VIP页面——下拉加载量
         */
        PAGE_VIPCENTER_PULLDOWN,

        /***
         * 事件定义：VIP页面——左右滑动切换量
         */
        PAGE_VIPCENTER_SWITCHTAB,

        /***
         * 事件定义：积分兑换——银周卡兑换按钮点击
         */
        PAGE_INTEGRALEXCHANGE_WEEKCARD_EXCHANGE_CLICK,

        /***
         * 事件定义：VIP中心——开通月VIP购买按钮点击量
         */
        PAGE_VIPWEEKCARD_EXCHANGE_CLICK,

        /***
         * 事件定义：打开Google应用商店的量
         */
        OPEN_GOOGLEAPK,

        /***
         * 事件定义：检查未安装过google服务框架
         */
        CHECK_NOINSTALL_GOOGLESERVICE,

        /***
         * 事件定义：垃圾清理页面返回量
         */
        OTHERS_CLEARUP_CLICK_BACK,

        /***
         * 事件定义：垃圾清理页面辅助功能开启量
         */
        OTHERS_CLEARUP_CLICK_KEY,

        /***
         * 事件定义：垃圾清理页面返回量
         */
        OTHERS_CLEARUP_CLICK_APK,

        /***
         * 事件定义：垃圾清理页面当前清理垃圾点击清理量
         */
        OTHERS_CLEARUP_APK_CLICK_CLEARUP,

        /***
         * 事件定义：垃圾清理页面当前清理垃圾点击返回量
         */
        OTHERS_CLEARUP_APK_CLICK_BACK0,

        /***
         * 事件定义：WIFI无效弹窗打开4G量
         */
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4G,

        /***
         * 事件定义：WIFI无效弹窗关闭4G量
         */
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4G_CLOSE,

        /***
         * 事件定义：WIFI无效弹窗打开4G和开启辅助WIFI的量
         */
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI,

        /***
         * 事件定义：WIFI无效弹窗关闭4G和开启辅助WIFI的量
         */
        PAGE_MODE_NOEFFECT_PROMPT_OPEN4GORAUXWIFI_CLOSE,

        /***
         * 所有获取积分点（积分兑换）
         */
        PAGE_INTEGRALEXCHANGE_CLICK_GETPOINTS,

        /**
         * 所有获取（任务中心）
         */
        PAGE_TASK_IN,

        /***
         * 事件定义：去搜索点游戏卡片的获取量（任务中心）
         */
        PAGE_TASK_CLICK_GETGIFT,

        /**
         * 事件定义：游戏搜索全量输入量
         */
        GAME_LIST_SEARCH_INPUT_ALL,

        /**
         * 事件定义：VIP过期使用全面加速密钥关闭VIP页面返回量
         */
        SERVICE_VIPEXPIRED_IN,
        /***
         * 事件定义：VIP过期使用全面加速密钥关闭VIP页面返回量·
         */
        SERVICE_VIPEXPIRED_CLICK,

        /***
         * 事件定义：VIP过期push之后VIP价格点击量
         * */
        SERVICE_VIPWILLEXPIRED,

        /***
         * 事件定义：主屏弹窗添加，充值价格点击量
         * */
        SERVICE_VIP_RENEW,

        /***
         * 事件定义：游戏搜索反馈点击量（完全无搜索结果-点击告诉我们）
         */
        GAME_LIST_SEARCH_TELLUS_CLICK,

        /**
         * 事件定义：游戏搜索反馈手动输入页点击提交（完全无搜索结果-点击告诉我们-点击手动输入-点击提交）
         */
        GAME_LIST_SEARCH_TELLUS_MANUALINPUT_SUBMIT_CLICK,

        /**
         * 事件定义：游戏搜索反馈选择App点击提交（完全无搜索结果-点击告诉我们-点击从安装应用选择-点击提交）
         */
        GAME_LIST_SEARCH_TELLUS_SELECTAPP_SUBMIT_CLICK,

        /***
         * 事件定义：登录预取IMSI，成功返回isp,进行校验（登录一键登陆-三网判断）
         */
        ACCOUNT_LOGIN_PREFETCH,

        /***
         * 事件定义：登陆方式选择页（登录）曝光量
         */
        PAGE_LOGIN_ONECLICK_IN,

        /***
         * 事件定义：登陆方式选择页（登录）——来页量
         */
        PAGE_LOGIN_ONECLICK_FROM,

        /***
         * 事件定义：登陆方式选择页（登录）——点击（用户点击量）量
         */
        PAGE_LOGIN_ONECLICK_CLICK,

        /***
         * 事件定义：用户点击 1键-验证码登录页面-点击【免费获取验证码】-
         */
        PAGE_LOGIN_MESSAGE_CLICK,

        /***
         * 事件定义：1键-验证码登录页面，跳转至 密码
         */
        PAGE_LOGIN_PASSWORD_CLICK,

        /***
         * 事件定义：点击游戏卡片更新量（首页）
         */
        PAGE_HOMEPAGE_GAMEUPDATE,

        /***
         * 事件定义：首页弹窗关闭量
         */
        PAGE_HOMEPAGE_GAMEUPDATE_SNACKBAR_CLOSE,

        /***
         * 事件定义：闪屏广告跳转第三方应用量
         */
        STARTPAGE_ADVERTISING,

        /***
         * 事件定义：首页弹窗关闭量
         */
        ERROR_SNACKBAR_SHOW,

        /***
         * 事件定义：APK安装量——安装量
         */
        APKS_INSTALLATION,

        /***
         * 事件定义：APK安装量——提示量
         */
        APKS_INSTALLATION_ERROR_PROMPT,

        /***
         * 事件定义：收益——落地页面量
         */
        ACTIVITY_INCOME_IN,
        /***
         * 事件定义: APP开启弹窗量
         */
        PRIVACYREMINDER_PROMPT_SHOW,
        /***
         * 事件定义: APP开启弹窗隐私协议点击量
         */
        PRIVACYREMINDER_PROMPT_PRIVACY_CLICK,
        /***
         * 事件定义: APP开启弹窗服务协议点击量
         */
        PRIVACYREMINDER_PROMPT_SERVICE_CLICK,
        /***
         * 事件定义: APP开启弹窗“同意并继续”点击量
         */
        PRIVACYREMINDER_PROMPT_CLICK,
        /***
         * 事件定义:账号设置页面量
         */
        ACCOUNTSETTING_PAGE_IN,
        /***
         * 事件定义:账号设置页面——账号登出点击量
         */
        ACCOUNTSETTING_PAGE_SIGNOUT_CLICK,
        /***
         * 事件定义:账号设置页面——注销账号点击量
         */
        ACCOUNTSETTING_PAGE_DELETEACCOUNT_CLICK,
        /***
         * 事件定义: APP存储权限申请弹窗取消量
         */
        STORAGEPERMISSION_APPLY_PROMPT_CLOSE,
        /***
         * 事件定义: 海外版关闭书城量
         */
        BOOKSTORE_CLOSE_CLICK,
        /***
         * 事件定义： 游戏下载白名单应用点击取消
         */
        GAME_EDITGAME_UNINSTALLED_PROMPT,
        /***
         * 事件定义： 海外版游戏下载明明应用点击无效Toast
         */
        GAME_EDITGAME_TOAST_OPENFAIL,
        /***
         * 事件定义： 侧边栏-一键加速曝光量
         */
        ACCELERATE_START_TIPS,
        /***
        * 事件定义： 侧边栏-一键加速点击量
        */
        ACCELERATE_START_CLICK,
        /***
         * 事件定义： 商业化-点击量
        */
        REQUEST_ADVERTISEMENT,
        /***
         * 事件定义： 商业化-有缓存，可以展示
         */
        REQUEST_ADVERTISEMENT_RESULT,
        /***
         * 事件定义： 免费获取VIP-页面曝光量
         */
        FREEVIP_PAGE_IN,
        /***
         * 事件定义： 免费获取VIP-点击投稿量
         */
        FREEVIP_PAGE_TASK_CLICK,
        /***
         * 事件定义： 免费获取VIP-规则按钮点击量
         */
        FREEVIP_PAGE_RULES_CLICK,
        /***
         * 事件定义： 免费获取VIP-返回按钮点击量
         */
        FREEVIP_PAGE_BACK_CLICK,
        /***
         * 事件定义： 免费获取VIP-“去赚VIP”接口”来源视频播放量
         */
        FREEVIP_PAGE_VIDEOAD_PLAY,
        /***
         * 事件定义： 免费获取VIP-视频广告继续弹窗曝光量
         */
        VIDEOAD_CONTINUE_POPUP_EXIT_CLICK,
        /***
         * 事件定义： 免费获取VIP-视频广告继续弹窗继续点击量
         */
        VIDEOAD_CONTINUE_POPUP_CONTINUE_CLICK,
        /***
         * 事件定义： 免费获取VIP-视频广告继续弹窗无反应，自动点击量
         */
        VIDEOAD_CONTINUE_POPUP_EXIT_AUTO,
        /***
         * 事件定义： 免费获取VIP-任务完成点击领取量
         */
        FREEVIP_PAGE_TASK_COMPLETE,
        /***
         * 事件定义： 免费获取VIP-任务完成点击领取按钮出现加载动画
         */
        FREEVIP_PAGE_GETAWARD_LOADING,
        /***
         * 事件定义： 免费获取VIP-获取任务报错接口返回量
         */
        FREEVIP_PAGE_GETERROR_POPUP_CLOSE,

        /***
         * 事件定义： eshop页快速加速点击量
         */
        SWITCH_ESHOP_ACCELERATE_CLICK,

        /***
         * 事件定义： eshop页快速加速VPN成功连接量
         */
        SWITCH_ESHOP_ACCELERATE_SUCCEED,

        /***
         * 事件定义： eshop页快速加速成功连上eshop服务器
         */
        SWITCH_ESHOP_ACCELERATE_CONNECT_SUCCEED,

        /***
         * 事件定义： eshop页填写教程页点击叉叉关闭量
         */
        SWITCH_ESHOP_TUTORIAL_POPUP_CLOSE,

        /***
         * 事件定义：进入详细填写教程曝光量
         */
        SWITCH_ESHOP_DETAIL_TUTORIAL_IN,

        /***
         * 事件定义：未找到Switch-eShop服务器弹窗曝光量（点击快速加速之后，未连到服务器，已连接WIFI）
         */
        SWITCH_ESHOP_CONNECT_WIFI_POPUP,

        /***
         * 事件定义：点击快速加速之后，连上了有网WIFI弹窗曝光量
         */
        SWITCH_ESHOP_ACCELERATE_DISCONNECT_POPUP,

        /***
         * 事件定义：Switch离线游戏页点击加速量
         */
        SWITCH_ONLINE_ACCELERATE_CLICK,

        /***
         * 事件定义：Switch离线游戏页全面加速VPN连接量
         */
        SWITCH_ONLINE_ACCELERATE_SUCCEED,

        /***
         * 事件定义：点击加速弹出教程弹窗
         */
        SWITCH_ONLINE_TUTORIAL_POPUP,

        /***
         * 事件定义：全面加速成功连接服务器量
         */
        SWITCH_ONLINE_ACCELERATE_CONNECT_SUCCEED,

        /***
         * 事件定义：热点打开量
         */
        HOTSPOT_ON,

        /***
         * 事件定义：基础测试页曝光量
         */
        NETWORK_DIAGNOSIS_BASIC_TESTING_IN,
        /***
         * 事件定义：基础测试完成量
         */
        NETWORK_DIAGNOSIS_BASIC_TESTING_COMPLETED,
        /***
         * 事件定义：选择游戏弹窗曝光量
         */
        NETWORK_DIAGNOSIS_SELECT_GAME_POPUP,
        /***
         * 事件定义：详细测试进入量
         */
        NETWORK_DIAGNOSIS_LAG_TESTING_IN,
        /***
         * 事件定义：测试结果页（曝光量）
         */
        NETWORK_DIAGNOSIS_TESTING_RESULT_IN,
        /***
         * 事件定义：测试结果页意见反馈点击量
         */
        NETWORK_DIAGNOSIS_TESTING_RESULT_FEEDBACK_CLICK,
        /***
         * 事件定义：测试结果页重新测试点击量
         */
        NETWORK_DIAGNOSIS_TESTING_RESULT_RETEST_CLICK,

        /***
         * 事件定义：第三方登录成功跳转主屏页面
         */
        ACCOUNT_LOGIN_SUCCEED_LAUNCH_PAGE,

        /***
         * 事件定义：开始为有支付过游戏加速
         */
        GAME_ACCELERATE_START_PAY,

        /***
         * 事件定义：开始为无支付过游戏加速
         */
        GAME_ACCELERATE_START_NOPAY,

        /***
         * 事件定义：资讯列表图片点击量
         */
        INFORMATION_LIST_ACCESS_DETAILS_CLICK,

        /***
         * 事件定义：视频自动开播量
         */
        INFORMATION_LIST_VIDEO_AUTO_START,

        /***
         * 事件定义：视频自动播放完成量
         */
        INFORMATION_LIST_VIDEO_AUTO_START_FINISH,

        /***
         * 事件定义：视频开播量 视频点击切出量
         */
        INFORMATION_LIST_VIDEO_AUTO_START_CUT,

        /***
         * 事件定义：视频开播播放完成--重播量
         */
        INFORMATION_LIST_VIDEO_AUTO_START_FINISH_REPEAT,

        /***
         * 事件定义：流量网络继续显示播放量
         */
        INFORMATION_LIST_VIDEO_AUTO_START_WIFI_4G,

        /***
         * 事件定义：流量网络还是不启动直接显示访问详情
         */
        INFORMATION_LIST_4G_ACCESS_DETAILS_CLICK,

        /***
         * 事件定义：进入详情页
         */
        ENTER_INFORMATION_PAGE,

        /***
         * 事件定义：用户详情页点击播放次数
         */
        INFORMATION_DETAILS_PLAY_TIMES,

        /***
         * 事件定义：切号联网返回图片量
         */
        QIEHAO_RETURN_DATA_PIC,
        /***
         * 事件定义：切号联网返回视频量
         */
        QIEHAO_RETURN_DATA_VID,

        /***
         * 事件定义：主机连接用户引导弹窗
         */
        CONSOLE_USER_GUIDE_POPUP,

        /***
         * 事件定义：主机连接用户引导弹窗“请前往”点击量，即链接出接口成功量
         */
        CONSOLE_USER_GUIDE_GO_CLICK,

        /***
         * 事件定义：主机连接用户引导弹窗“取消”点击量
         */
        CONSOLE_USER_GUIDE_CANCEL_CLICK,

        /***
         * 事件定义：主机连接用户引导中介页点击下载量
         */
        CONSOLE_APP_DOWNLOAD_COMPLETED,

        /***
         * 事件定义：重要通知_反馈截图发送量
         */
        IMPORTANT_NOTICE,

        /***
         * 事件定义：用户完成购买活动VIP
         * */
        SERVICE_PAYMENT_SUCCEED_OCTOBER_ACTIVITY,

        /***
         * 事件定义：用户VIP权益详情页曝光量
         * */
        PRIVILEGE_DETAILS,

        /***
         * 事件定义：开屏弹窗展示量
         * */
        STARTUP_PAGE_TOAST,

        /***
         * 事件定义：英雄联盟加速引导弹窗点击打开VPN的次数
         * */
        BOOST_TIPS_POPUP_LOL,

        /***
         * 事件定义：英雄联盟加速引导弹窗显示次数
         * */
        BOOST_TIPS_POPUP_LOL_SHOW,

        /***
         * 事件定义：启动时已安装游戏数量（有下载Id），分为国内已有游戏数量和海外已有游戏数量
         * */
        PROCESS_START_INSTALLED_GAME_COUNT,

        /***
         * 事件定义：热门游戏被点击，进行申请的数据
         * */
        TOP_GAME_DATA,

        /***
         * 事件定义：其他渠道引导开始下载
         * */
        OTHER_CHANNEL_DOWNLOAD_POPUP,

        /***
         * 事件定义：其他渠道引导悬浮加速按钮曝光
         * */
        OTHER_CHANNEL_HOVER_BUTTON,
        /***
         * 事件定义：通过LOL页面进行CCB注册时一键加速的弹窗出现次数
         */
        LOL_REGISTRATION_BOOST,

        /***
         * 事件定义：开屏广告加载时长（秒）
         */
        START_PAGE_LOAD_TIME_COMPLETE,

        /***
         * 事件定义：启动首页后的地区选择
         */
        GAME_AREA_CHOICE,

        /***
         * 事件定义: 用户完成购买英雄联盟活动VIP
         * */
        SERVICE_PAYMENT_SUCCEED_LOL_ACTIVITY,
        /***
         *  用户在Android11的系统上安装应用之后弹窗触发安装完成效果
         * */
        ANDROID_11_PERMISSION_POPUP,
        /***
         *  Android11上安装完成引导差额按钮点击量
         * */
        INSTALLATION_COMPLETION_GUIDE,

        /***
         * 事件定义: 非首次进入登录页埋点
         * */
        PAGE_LOGIN_IN_ROUTE,
        /***
         * 事件定义: 我的游戏列表页面
         * */
        MY_GAME_LIST_PAGE,
        /***
         * 事件定义：资讯列表官方推荐图片点击量
         */
        INFORMATION_LIST_HIGHQUALITYPIC_DETAILS_CLICK,
        /***
         * 事件定义：资讯列表官方推荐视频自动开播量
         */
        INFORMATION_LIST_HIGHQUALITYVIDEO_AUTO_START,

        /***
         * 事件定义：资讯列表官方推荐小视频自动开播量
         */
        INFORMATION_LIST_HIGHQUALITYSMALLVIDEO_AUTO_START,
        /***
         * 事件定义：资讯列表官方推荐视频点击播放量
         */
        INFORMATION_LIST_HIGHQUALITYVIDEO_DETAILS_CLICK,
        /***
         * 事件定义：资讯列表官方推荐小视频点击切出量
         */
        INFORMATION_LIST_HIGHQUALITYSMALLVIDEO_DETAILS_CLICK,

        /**
         * Constants without a description still report under their lowercased names. For example,
         * AGREEMENT_POPUP is sent as agreement_popup, so renaming a constant changes the event
         * name the analytics backend receives.
         */
        HUAWEI_LOGIN_ON_HOME_PAGE_POPUP,
        HUAWEI_LOGIN_SUCCESSFUL_POPUP,
        HUAWEI_LOGIN_ON_VIP_PAGE_POPUP,
        HUAWEI_BOOST_INIT,
        HUAWEI_BOOST,
        AGREEMENT_POPUP,
        VIP_IS_ABOUT_TO_EXPIRE_POPUP,
        SUBMIT_QUESTION,
        CLICK_CUSTOMER_SERVICE,
        CLICK_QUESTION_BUTTON,

        /**
         * A constant may be inserted anywhere in this list without breaking lookups, because
         * EVENT_NAMES is rebuilt from values() every time the class loads and is indexed by
         * ordinal.
         */
        JUDGE_WHETHER_VPN_IS_ON,
        VPN_PERMISSION_POPUP,
        VPN_OPEN_RESULT,
        PAGE_CODEINPUT_RESULT,
        PAGE_CODEINPUT_IN,
        PAGE_CODEINPUT_CLICK,

        /***
         * 事件定义：登陆方式选择页（登录）来页量
         */
        PAGE_LOGIN_CHOOSEWAY_IN,
        /***
         * 事件定义：登陆方选择页（登录）点击量
         */
        PAGE_LOGIN_CHOOSEWAY_CLICK,
        /***
         * 事件定义：登陆方选择页（登录）——来页量
         */
        PAGE_LOGIN_CHOOSEWAY_FROM,
        /***
         * 事件定义：一键登录无法使用页（登录）曝光量
         */
        PAGE_LOGIN_OTHERWAY_IN,
        /***
         * 事件定义：一键登录无法使用页（登录）——来页量
         */
        PAGE_LOGIN_OTHERWAY_FROM,
        /***
         * 事件定义：一键登录无法使用页（登录）点击（用户点击量）量
         */
        PAGE_LOGIN_OTHERWAY_CLICK,
        /***
         * 事件定义：一键登录验证码登录页到达量
         */
        PAGE_LOGIN_OTHERWAY_SIGNRESULT,

        /**
         * 事件定义：开屏时长
         */
        APP_LAUNCHTIME,
        /**
         * 事件定义：低内存报错
         */
        DEVICE_LOW_MEMORY,
        /**
         * 事件定义：侧滑页下载引导信息曝光
         */
        GUIDANCE_DOWNLOAD_INFORMATION_APPEARS,
        /**
         * 事件定义：侧滑页下载引导信息点击量
         */
        GUIDANCE_DOWNLOAD_INFORMATION_CLICK,
        /**
         * 事件定义：不自动下载游戏
         */
        NO_AUTO_DOWNLOAD_GAME,
        /**
         * 事件定义：自动下载游戏
         */
        AUTO_DOWNLOAD,
        /**
         * 事件定义：点击游戏安装
         */
        CLICK_GAME_INSTALL,
        /**
         * 事件定义：游戏假加速
         */
        FAKE_ACCEL_GAME,


        /***
         * 事件定义：网页加速人工客服点击量
         */
        PAGE_PEOPLE_SERVICE_CLICK,

        /***
         * 事件定义：网页加速设置教程点击量
         */
        ANTIOFFLINE_SETTING_COURSE_CLICK,

        /***
         * 事件定义：首页开启WiFi、4G曝光量
         */
        GUIDE_HOMEPAGE_OPENWIFI4G_SHOW,

        /***
         * 事件定义：首页免网加速弹窗展示量
         */
        GUIDE_HOMEPAGE_PUP_ANTIOFFLINE_SHOW,

        /***
         * 事件定义：首页免网加速弹窗点击量
         */
        GUIDE_HOMEPAGE_PUP_ANTIOFFLINE_CLICK,

        /***
         * 事件定义：设置教程页进入量
         */
        ANTIOFFLINE_SETTING_COURSE_IN,

        /***
         * 事件定义：我的游戏-网络详情页展示率
         */
        ACCELERATE_DETAILS_PAGE_DISPLAY,
        /***
         * 事件定义：我的游戏-加速模式弹窗展示率
         */
        ACCELERATE_MODE_POPUP_DISPLAY,
        /***
         * 事件定义：网络加速总结页面展示率
         */
        ACCELERATE_SUMMARY_PAGE_DISPLAY,
        /***
         * 事件定义：网络加速总结页面点击量
         */
        ACCELERATE_SUMMARY_PAGE_CLICK,

        HUAWEI_PAY_NOTIFY_FAIL,

        /**
         * Last constant. The semicolon ends the constant list, so the table, the static block and
         * getEventName below are members of the enum itself.
         */
        APP_START_DETAILS;

        /**
         * Lowercased event names with one slot per constant, indexed by ordinal. It is filled once
         * in the static block and only read afterwards.
         */
        private static final String[] EVENT_NAMES;

        static {
            // values() returns the constants in declaration order, and its length sizes the table
            // so that every constant gets exactly one slot.
            StatisticEvent[] values = StatisticEvent.values();
            EVENT_NAMES = new String[values.length];
            Locale locale = Locale.US;
            //事件的名称全部转为小写
            for (int eventIndex = values.length - 1; eventIndex >= 0; --eventIndex) {
                // The loop walks from the last index down to 0; the direction only changes the
                // fill order, not the result.
                StatisticEvent event = values[eventIndex];
                // Checks that each constant sits in the slot equal to its ordinal, because
                // getEventName finds its name by indexing EVENT_NAMES with ordinal().
                if (event.ordinal() != eventIndex) {
                    // An exception thrown inside a static initializer makes class initialization
                    // fail with ExceptionInInitializerError, and the enum cannot be used after
                    // that.
                    throw new RuntimeException("Invalid StatisticDefault.Event Defines: " + event);
                }
                // Example: ACCELERATE_START_WAY at index 6 is stored as accelerate_start_way in
                // slot 6.
                EVENT_NAMES[eventIndex] = event.name().toLowerCase(locale);
            }
        }

        /**
         * Returns the precomputed string, so sending an event does not lowercase its name again on
         * each call.
         */
        public final String getEventName() {
            return EVENT_NAMES[this.ordinal()];
        }

    }

    /**
     * Reads the channel, chooses the app key, initializes the SDK for the phone device type
     * together with the push secret, and switches page tracking to automatic. initUmengInternal
     * calls this on the umeng worker thread before it uploads the stored events.
     */
    public static void initUmeng(Context applicationContext) {
        String channelId = DeviceUtils.getChannel(applicationContext);
        String key = UMENG_KEY_RELEASE;
        // This matches what getUmengAppKey(false) returns: the debug key for overseas, the release
        // key otherwise.
        if (RegionUtils.isOverseas()) {
            key = UMENG_KEY_DEBUG;
        }

        // testKey is fixed to false here, so getPushAppKey returns the release push secret and the
        // log line shows testKey:false.
        boolean testKey = false;
        UMConfigure.init(applicationContext, key, channelId, UMConfigure.DEVICE_TYPE_PHONE, getPushAppKey(testKey));
        // AUTO page mode lets the SDK record page visits by itself instead of requiring manual
        // page start and end calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        DalvolinLog.info(TAG, String.format("initUmeng channel:'%s', testKey:%b", channelId, testKey));
    }

    /**
     * Writes three entries into the caller's map. The map must therefore be mutable, and any
     * caller values stored under user_status, vip_purchases_time or ab_test are overwritten.
     * Numbers are stored as strings, so a purchase count of 0 becomes "0".
     */
    public static void addCommonParams(@NonNull Map<String, String> params) {
        params.put("user_status", String.valueOf(UserAuthManager.getUserStatus()));
        params.put("vip_purchases_time", String.valueOf(UserAuthManager.getAppPurchaseTimes()));
        // Stores the plan name, or "unknown" when the plan is plan_none, as computed by
        // getAbTestGroup.
        params.put("ab_test", getAbTestGroup());
    }

    /**
     * Sends the constant's lowercased name with no event-specific parameters, by delegating to the
     * string-based path.
     */
    @Deprecated
    public static void sendEvent(@NonNull Context context, @NonNull StatisticEvent event) {
        sendEventByName(context, event.getEventName());
    }

    /**
     * Starts from a new empty map because sendEventWithMap writes into it. With capacity 4 and
     * HashMap's default load factor of 0.75 the resize threshold is 3, so the three common entries
     * fit without a resize.
     */
    public static void sendEventByName(@NonNull Context context, @StatEvents String event) {
        sendEventWithMap(context, event, new HashMap<>(4));
    }

    /**
     * Wraps one key/value pair in a new map and sends it under the constant's name; the three
     * common entries are added to the same map.
     */
    @Deprecated
    public static void sendEventWithParam(@NonNull Context context, @NonNull StatisticEvent event,
                                          @NonNull String key, @NonNull String value) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put(key, value);
        sendEventWithMap(context, event.getEventName(), paramMap);
    }

    /**
     * Builds a one-entry map and sends it under the string event name. Example: key "result" and
     * value null give {result: ""} before the common entries are added.
     */
    public static void sendEventWithFormattedValue(@NonNull Context context, @StatEvents String event,
                                                   @NonNull String key, @Nullable String value) {
        Map<String, String> paramMap = new HashMap<>(2);
        // value may be null. It goes through StringUtils2.nullToEmpty before it is stored under
        // key.
        paramMap.put(key, StringUtils2.nullToEmpty(value));
        sendEventWithMap(context, event, paramMap);
    }

    /**
     * Stores the value under the event's own name as its parameter key. HashMap accepts a null
     * value, so null is passed on to the queue or the SDK unchanged.
     */
    @Deprecated
    public static void sendEvent(@NonNull Context context, @NonNull StatisticEvent event,
                                 @Nullable String value) {
        HashMap<String, String> paramMap = new HashMap<>(8);
        paramMap.put(event.getEventName(), value);
        sendEventWithMap(context, event.getEventName(), paramMap);
    }

    /**
     * Same shape as the deprecated enum overload, but with a string name. Example: event
     * "app_launchtime" with value "1-2s" gives {app_launchtime: "1-2s"} plus the common entries.
     */
    public static void sendEventByNameWithValue(@NonNull Context context, @StatEvents @NonNull String event,
                                                @Nullable String value) {
        HashMap<String, String> paramMap = new HashMap<>(8);
        paramMap.put(event, value);
        sendEventWithMap(context, event, paramMap);
    }

    /**
     * The caller's own map is passed on, so after this call it also holds the three common
     * entries.
     */
    @Deprecated
    public static void sendEvent(@NonNull Context context, @NonNull StatisticEvent event,
                                 @NonNull Map<String, String> params) {
        sendEventWithMap(context, event.getEventName(), params);
    }

    /**
     * The shared path for every sendEvent* method. It adds the common parameters, then hands the
     * event to queueOrSendEvent with a null key, so reportUmengEvent always takes its map branch
     * for these events.
     */
    public static void sendEventWithMap(@NonNull Context context, @StatEvents String event, @NonNull Map<String, String> params) {
        // Common parameters are added before queuing, so an event stored before init carries the
        // user status and A/B group from the moment it was sent, not from when it is uploaded.
        addCommonParams(params);
        queueOrSendEvent(context, event, null, params);
    }

    /**
     * Returns at once; init and the upload of waiting events run on a thread named "umeng". Until
     * init completes, getInitStatus stays false and events keep being stored instead of sent.
     */
    public static void initUmengAsync(@NonNull Application context) {
        ThreadHelper.execute("umeng", () -> {
            // The Application is captured by the task and used both for SDK init and for the
            // upload of stored events.
            initUmengInternal(context);
        });
    }

    /**
     * Sets up push with the app key and push secret, then pre-initializes the SDK with the app key
     * and channel. The full UMConfigure.init call happens separately in initUmeng.
     */
    public static void initPushAgent(@NonNull Application context) {
        boolean testKey = false;
        // SDK logging is turned off before any other SDK call here, so the setup and preInit calls
        // below run with logging already disabled.
        UMConfigure.setLogEnabled(false);
        String channelId = DeviceUtils.getChannel(context);
        // getUmengAppKey(false) gives the debug key overseas and the release key otherwise;
        // getPushAppKey(false) gives the release push secret.
        PushAgent.setup(context, getUmengAppKey(testKey), getPushAppKey(testKey));

        // 预初始化Umeng的一些通用组件
        UMConfigure.preInit(context, getUmengAppKey(testKey), channelId);
    }

    /**
     * Chooses one of three MobclickAgent.onEvent overloads based on which arguments are present,
     * then logs the payload. This runs on the calling thread and does not check the SDK's init
     * status.
     */
    public static void reportUmengEvent(@NonNull Context context, @NonNull String event,
                                        @Nullable String key, @Nullable Map<String, String> params) {
        // Bare event: with key null or empty and params null, only the event name is sent.
        // Example: ("hotspot_on", null, null) sends just the name.
        if (TextUtils.isEmpty(key) && params == null) {
            MobclickAgent.onEvent(context, event);
        } else {
            if (params == null) {
                // With params null and a non-empty key, the key is sent as the event's single
                // label.
                MobclickAgent.onEvent(context, event, key);
            } else {
                // Whenever params is non-null the map overload is used and key is ignored. This is
                // the branch taken by everything coming through queueOrSendEvent.
                MobclickAgent.onEvent(context, event, params);
            }
        }
        // Logs the same payload string that queueOrSendEvent stores for events queued before init,
        // so the log matches what would have been stored.
        DalvolinLog.info(TAG, "Umeng: " + UmengEventReporter.buildEventPayload(event, key, params));
    }

    /**
     * Passes process termination to the analytics agent. The caller decides when the process is
     * ending.
     */
    public static void onProcessKill(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Maps the plan_none placeholder plan to "unknown" and returns any other plan name unchanged.
     * Example: "plan_b" stays "plan_b".
     */
    public static String getAbTestGroup() {
        String name = ABTestManager.getPlanName();
        return StringUtils2.isEqual("plan_none", name) ? "unknown" : name;
    }

    /**
     * Returns a new map on each call so callers can add entries. getBaseParams builds on it by
     * adding the network type.
     */
    public static HashMap<String, String> getAccelerationParams() {
        HashMap<String, String> params = new HashMap<>();
        //加速方式
        params.put("acceleration_mode", AccelModeManager.getInstance().getModeTag());
        return params;
    }

    /**
     * Note the argument order: key comes before event. The map ends up with acceleration_mode,
     * network, then key=value, then the three common entries. A key of "network" would replace the
     * computed network type.
     */
    public static void sendEventWithNetwork(@NonNull Context context, String key, String event, String value) {
        Map<String, String> paramMap = getBaseParams(context);
        paramMap.put(key, value);
        sendEventWithMap(context, event, paramMap);
    }

    /**
     * A null or empty userKey gives "no bind"; any other value gives "bind".
     */
    public static String getBindStatus(String userKey) {
        return TextUtils.isEmpty(userKey) ? "no bind" : "bind";
    }

    /**
     * A level of 0 is reported as the literal string "null". Any other level is prefixed with
     * "lv", so level 3 gives "lv3".
     */
    public static String getUserLevelText() {
        int level = AccountManager.getInstance().getLevel();
        return level == 0 ? "null" : String.format("lv%d", level);
    }

    @NonNull
    public static HashMap<String, String> getNetworkParams(Context context) {
        // A one-entry map holding only the network label, for callers that want the network type
        // without the acceleration mode.
        HashMap<String, String> params = new HashMap<>();
        params.put("network", getNetworkType(context));
        return params;
    }

    public static String getNetworkType(Context context) {
        // The dual-WiFi availability flag is passed in, so the connection type can come back as
        // one of the DUAL_WIFI variants. Each type maps to a fixed label, with MOBILE labeled
        // "4g".
        switch (NetUtils.getConnectionType(context, DalvolinVpnClient.isDualWifiAvailable())) {
            case DISCONNECT:
                return "no network connection";
            case WIFI:
                return "wifi";
            case MOBILE:
                return "4g";
            case DUAL_WIFI:
                return "wifi+wifi";
            case DUAL_WIFI_AND_MOBILE:
                return "wifi+wifi+4g";
            case WIFI_AND_MOBILE:
                return "wifi+4g";
            // Any connection type not listed above is reported as "unknown".
            default:
                return "unknown";
        }
    }

    @NonNull
    public static HashMap<String, String> getBaseParams(@NonNull Context context) {
        // Starts from the acceleration-mode map and adds the network label. Example result:
        // {acceleration_mode: <mode tag>, network: "wifi+4g"}.
        HashMap<String, String> map = getAccelerationParams();
        map.put("network", getNetworkType(context));
        return map;
    }

    /**
     * Precedence: overseas region first, then the test flag, then release. An overseas call with
     * testKey true still gets the debug key.
     */
    public static String getUmengAppKey(boolean testKey) {
        if (RegionUtils.isOverseas()) {
            return UMENG_KEY_DEBUG;
        }
        if (testKey) {
            return UMENG_KEY_TRIAL;
        }
        return UMENG_KEY_RELEASE;
    }

    /**
     * Chooses between the two push secrets based on the flag alone; region is not considered here.
     */
    public static String getPushAppKey(boolean testKey) {
        return testKey ? PUSH_KEY_TEST : PUSH_KEY_RELEASE;
    }

    /**
     * @return 把开屏耗时分布到5个区间，返回所在区间的名称
     */
    public static String getStartupTimeRange(long startupTime){
        // The bounds are inclusive and step by 1000. So 1000 gives "0-1s", 1001 gives "1-2s", 2500
        // gives "2-3s", and anything above 4000 gives "over_4s". A zero or negative value falls
        // into "0-1s".
        if (startupTime <= 1000) {
            return "0-1s";
        } else if (startupTime <= 2000) {
            return "1-2s";
        } else if (startupTime <= 3000) {
            return "2-3s";
        } else if (startupTime <= 4000) {
            return "3-4s";
        } else {
            return "over_4s";
        }
    }

    // ******** 私有函数(private methods) ********
    // Umeng尚未初始化时先缓存事件，否则在线程中上报
    private static void queueOrSendEvent(@NonNull Context context, @NonNull String event, @Nullable String key,
                                         @Nullable Map<String, String> params) {
        // Before the SDK reports its init as complete, the event is turned into a payload string
        // and stored for initUmengInternal to upload later.
        if (!UMConfigure.getInitStatus()) {
            // Stores the same string form that reportUmengEvent writes to the log, built from the
            // event name, the key and the params.
            UmengEventReporter.saveEventData(UmengEventReporter.buildEventPayload(event, key, params));
            return;
        }
        // Once init is done, the SDK call runs on a worker thread named "add-event-to-ym", so the
        // calling thread does not wait on it. The params map is captured by reference, so the
        // caller should not change it after sending.
        ThreadHelper.execute("add-event-to-ym", () -> reportEventNow(context, event, key, params));
    }

    /**
     * Forwards to reportUmengEvent. The raw Map type is accepted there as Map<String, String>
     * without a cast.
     */
    private static void reportEventNow(Context context, String event, String key, Map params) {
        reportUmengEvent(context, event, key, params);
    }

    private static void initUmengInternal(Application application) {
        // Init must come first: the SDK has to be initialized before the stored events can be
        // reported to it.
        initUmeng(application);
        // The events queued before init are handed to the SDK now.
        UmengEventReporter.uploadWaitingEvents(application);
    }

}
