package cn.valnetia.gamemaster.statistic;

/**
 * 统计自定义事件ID
 */
public @interface StatEvents {

    /**
     * 停止加速弹窗曝光
     */
    String STOP_ACCELERATION_POPUP_DISPLAY = "stop_acceleration_popup_display";

    /**
     * 登录页面（其他登录方式）验证码结果
     */
    String PAGE_LOGIN_OTHERWAY_CODERESULT= "page_login_otherway_coderesult";

    /**
     * 进入加速稳定检测弹窗
     */
    String ACCEL_STABILITY_DETECTION_POPUP= "accel_stability_detection_popup";
    /**
     * 停止加速弹窗点击
     */
    String STOP_ACCELERATION_POPUP_CLICK= "stop_acceleration_popup_click";
    /**
     * 升级提示弹窗
     */
    String UPGRADE_POPUP = "upgrade_popup";
    /**
     * 下载配置时间
     */
    String DOWNLOAD_CONFIG = "download_config";
    /**
     * 身份认证弹框
     */
    String ID_VERIFY_POPUP = "id_verify_popup";
    /**
     * 记账结果
     */
    String LEVEL_ACCOUNTING_RESULT= "level_accounting_result";

    /**
     * IP配置
     */
    String IP_CONFIG= "ip_config";
    /**
     * 身份认证结果
     */
    String ID_VERIFY_RESULT = "id_verify_result";

    /**
     * 成长中心页面进入
     */
    String GROWTH_CENTER_PAGE_IN = "growth_center_page_in";
    /**
     * 下载加速弹窗
     */
    String DOWNLOAD_SPEEDUP_POPUP = "download_speedup_popup";
    /**
     * 防沉迷与隐私权限（合规保护）
     */
    String ID_VERIFY_PROTECTION = "id_verify_protection";
    /**
     * 成长中心页面点击
     */
    String GROWTH_CENTER_PAGE_CLICK = "growth_center_page_click";
    /**
     * 下载加速snackbar
     */
    String DOWNLOAD_SPEEDUP_SNACKBAR = "download_speedup_snackbar";
    /**
     * 进入加速的时候身份认证状态
     */
    String ID_VERIFY_STATUS_BEFORE_ACCEL = "id_verify_status_before_accel";
    /**
     * 积分中心（我的）到成长中心跳转点击
     */
    String POINTS_CENTER_TO_GROWTH_CENTER_CLICK = "points_center_to_growth_center_click";
    /**
     * snackbar事件
     */
    String SNACKBAR_EVENT = "snackbar_event";
    /**
     * 照相机权限弹窗
     */
    String CAMERA_PERMISSION_POPUP = "camera_permission_popup";
    /**
     * 冷启动（未登录用户）
     */
    String APP_LAUNCH_UNLOGIN = "app_launch_unlogin";

    /**
     * OBB读取权限申请弹窗
     */
    String OBB_ACCESS_AUTHORIZATION_POPUP= "obb_access_authorization_popup";

    /**
     * 加速模式弹窗点击
     */
    String ACCELERATE_MODE_POPUP_CLICK = "accelerate_mode_popup_click";
    /**
     * 冷启动（已登录用户）
     */
    String APP_LAUNCH_LOGIN = "app_launch_login";

    /**
     * OBB读取权限申请结果
     */
    String OBB_ACCESS_AUTHORIZATION_RESULT= "obb_access_authorization_result";
    /**
     * 加速模式页面曝光
     */
    String ACCELERATE_MODE_PAGE_DISPLAY = "accelerate_mode_page_display";
    /**
     * 积分兑换到成长成功
     */
    String POINTS_EXCHANGE_TO_GROWTH_SUCCEED = "points_exchange_to_growth_succeed";

    /**
     * 国际免费会员激活引导弹框
     */
    String OVERSEAS_GAME_ACCELERATION_MOTIVATIONAL_VIDEO_GUIDE_POPUP= "overseas_game_acceleration_motivational_video_guide_popup";

    /**
     * 加速模式页面点击
     */
    String ACCELERATE_MODE_PAGE_CLICK = "accelerate_mode_page_click";

    /**
     * 底部导航按钮点击
     */
    String CLICK_THE_BOTTOM_NAVIGATION_BUTTON= "click_the_bottom_navigation_button";

    /**
     * 国际免费会员激励视频继续观看弹框
     */
    String OVERSEAS_GAME_ACCELERATION_MOTIVATIONAL_VIDEO_CONTINUE_WATCHING_POPUP = "overseas_game_acceleration_motivational_video_continue_watching_popup";

    /**
     * 消息中心列表的子项点击
     */
    String PAGE_NEWS_IN_CLICK= "page_news_in_click";
    /**
     * 4g/wifi加速弹窗弹出,用户选择不再提示
     */
    String OPEN_4G_WIFI_ACCELERATING_POPUP = "open_4g_wifi_accelerating_popup";
    /**
     * 国际免费会员激活引导弹框出现后,激励视频开始播放
     */
    String OVERSEAS_GAME_ACCELERATION_MOTIVATIONAL_VIDEO_PLAY_START= "overseas_game_acceleration_motivational_video_play_start";
    /**
     * 通知栏权限弹窗曝光
     */
    String NOTIFICATION_PERMISSION_POPUP_DISPLAY= "notification_permission_popup_display";
    /**
     * 4g/wifi加速弹窗弹出,用户选择就这一次加速
     */
    String OPEN_4G_WIFI_JUST_ACCELERATION_POPUP = "open_4g_wifi_just_acceleration_popup";
    /**
     * 国际免费会员激活引导弹框出现后,激励视频播放完成
     */
    String OVERSEAS_GAME_ACCELERATION_MOTIVATIONAL_VIDEO_PLAY_COMPLETE= "overseas_game_acceleration_motivational_video_play_complete";
    /**
     * 通知栏权限弹窗点击
     */
    String NOTIFICATION_PERMISSION_POPUP_CLICK= "notification_permission_popup_click";
    /**
     * 4g/wifi加速弹窗弹出,用户主动离开加速页
     */
    String BACK_ACCELERATING_PAGE = "back_accelerating_page";
    /**
     * 国际免费会员激活引导弹框出现后,激励视频任务完成
     */
    String OVERSEAS_GAME_ACCELERATION_MOTIVATIONAL_VIDEO_TASK_COMPLETE= "overseas_game_acceleration_motivational_video_task_complete";
    /**
     * 用户中心按钮点击
     */
    String USERCENTER_BUTTON_CLICK= "usercenter_button_click";

    /**
     * hw双wifi支持机型
     */
    String KEY_DUAL_WIFI_SUPPORT = "key_dual_wifi_support";
    /**
     * 海外游戏资源预提前更新页面进入
     */
    String GAME_RESOURCES_ADVANCE_UPDATE = "game_resources_advance_update";
    /**
     * 首页tab点击
     */
    String PAGE_HOMEPAGE_CLICK = "page_homepage_click";
    /**
     * 系统首次打开，本次会话是否支持hw双wifi引流
     */
    String KEY_DUAL_WIFI_SUPPORT_APP_INIT = "key_dual_wifi_support_app_init";
    /**
     * 国际游戏资源包预下载引导弹框
     */
    String ADVANCE_UPDATE_NOTIFY_POPUP= "advance_update_notify_popup";
    /**
     * 停止加速确认弹窗曝光
     */
    String STOP_ACCELERATION_CONFIRMATION_POPUP_DISPLAY= "stop_acceleration_confirmation_popup_display";
    /**
     * 唤起华为双wifi传输支持意图
     */
    String KEY_HW_DUAL_WIFI_INTENT = "key_hw_dual_wifi_intent";
    /**
     * 更新模式弹窗
     */
    String UPDATE_MODE_POPUP = "update_mode_popup";
    /**
     * 停止加速确认弹窗点击
     */
    String STOP_ACCELERATE_CONFIRMATION_POPUP_CLICK= "stop_accelerate_confirmation_popup_click";
    /**
     * 用户中心页面进入
     */
    String PAGE_USERCENTER_IN= "page_usercenter_in";
    /**
     * 海外游戏目录获取权限申请弹框
     */
    String GAME_CATALOG_ACCESS_AUTHORIZATION_POPUP= "game_catalog_access_authorization_popup";
    /**
     * 停止加速按钮点击
     */
    String STOP_ACCELERATE_BUTTON_CLICK= "stop_accelerate_button_click";
    /**
     * 更换头像
     */
    String CHANGE_AVATAR = "change_avatar";
    /**
     * 游戏目录访问授权结果
     */
    String GAME_CATALOG_ACCESS_AUTHORIZATION_RESULT= "game_catalog_access_authorization_result";
    /**
     * 删除任务弹窗弹出
     */
    String DELETE_TASK_POPUP_DISPLAY= "delete_task_popup_display";
    /**
     * 翻译悬浮窗使用权限
     */
    String TRANSLATE_WINDOW_USAGE_PERMISSION_EVENT= "translate_window_usage_permission_event";
    /**
     * 游戏详情教程失败
     */
    String GAME_DETAILS_TUTORIAL_FAIL_DISPLAY= "game_details_tutorial_fail_display";
    /**
     * 删除任务弹窗点击
     */
    String DELETE_TASK_POPUP_CLICK= "delete_task_popup_click";
    /**
     * 翻译投屏权限
     */
    String TRANSLATE_PROJECTION_PERMISSION_EVENT= "translate_projection_permission_event";
    /**
     * 会员到期续费弹框
     */
    String RENEWAL_VIP_WILL_EXPIRE_POPUP= "renewal_vip_will_expire_popup";
    /**
     * 是否继续加速弹窗弹出
     */
    String WHETHER_CONTINUE_ACCELERATE_POPUP_DISPLAY= "whether_continue_accelerate_popup_display";
    /**
     * 翻译功能点击
     */
    String TRANSLATE_FUNCTION_CLICK= "translate_function_click";
    /**
     * 体验会员过期弹框
     */
    String NO_PROBATION_FREE_VIP_EXPIRE_POPUP= "no_probation_free_vip_expire_popup";
    /**
     * 是否继续加速弹窗点击
     */
    String WHETHER_CONTINUE_ACCELERATE_POPUP_CLICK= "whether_continue_accelerate_popup_click";
    /**
     * 自动续费
     */
    String AUTOMATIC_RENEWAL_CHOOSE = "automatic_renewal_choose";
    /**
     * 会员过期弹框
     */
    String VIP_EXPIRE_POPUP= "vip_expire_popup";
    /**
     * 首页悬浮入口图标点击
     */
    String EVENT_HOMEPAGE_SUSPENSION_CLICK= "event_homepage_suspension_click";
    /**
     * 成长中心免费会员激活引导弹框
     */
    String GROWTH_CENTER_FREE_VIP_GUIDE_POPUP= "growth_center_free_vip_guide_popup";
    /**
     * 会员过期再次提醒弹框
     */
    String VIP_EXPIRE_AGAIN_REMIND_POPUP= "vip_expire_again_remind_popup";
    /**
     * 手机通知权限
     */
    String HAS_NOTIFICATION_PERMISSION= "has_notification_permission";
    /**
     * 成长中心页面视频任务播放
     */
    String GROWTH_CENTER_PAGE_VIDEOAD_PLAY= "growth_center_page_videoad_play";
    /**
     * 体验票加速后到期弹框
     */
    String ACCEL_RESTORE_VIP_POPUP = "accel_restore_vip_popup";
    /**
     * 通知栏二次跳转
     */
    String LAUNCH_FROM_PUSH= "launch_from_push";
    /**
     * 成长中心页面任务完成
     */
    String GROWTH_CENTER_PAGE_TASK_COMPLETE= "growth_center_page_task_complete";
    /**
     * 国际加速弹窗
     */
    String ACCEL_FOREIGN_GAME_POPUP = "accel_foreign_game_popup";
    /**
     * 设置页面点击
     */
    String PAGE_SETTINGS_CLICK = "page_settings_click";
    /**
     * 更改名字
     */
    String CHANGE_NICKNAME = "change_nickname";
    /**
     * 开屏广告新场景告知用户是否可关闭
     */
    String OPEN_SCREEN_ADVERTISING_NEW_SCENE = "open_screen_advertising_new_scene";
    /**
     * 工具箱页面点击
     */
    String PAGE_TOOLS_CLICK = "page_tools_click";
    /**
     * Miui竞品提示框
     */
    String MIUI_OPTIMIZATION_POPUP= "miui_optimization_popup";
    /**
     * 广告请求已上限
     */
    String REQUEST_ADVERTISEMENT_SATISFIED = "request_advertisement_satisfied";
    /**
     * 首页顶部广告栏点击
     */
    String HOMEPAGE_ADS_CLICK = "homepage_ads_click";
    /**
     * Miui竞品页面进入
     */
    String MIUI_OPTIMIZATION_PAGE_IN= "miui_optimization_page_in";
    /**
     * Oaid上报
     */
    String REPORT_OA_ID_STRING = "report_oa_id_string";
    /**
     * 常规功能点点击
     */
    String PAGE_GENERAL_CLICK = "page_general_click";
    /**
     * Miui竞品点击
     */
    String MIUI_OPTIMIZATION_PAGE_CLICK= "miui_optimization_page_click";
    /**
     * WebView目录名称
     */
    String APP_WEB_VIEW_DIR_NAME = "app_web_view_dir_name";
    /**
     * 我的页面曝光
     */
    String PAGE_ME_DISPLAY = "page_me_display";
    /**
     * 退出登录二次确定弹框
     */
    String LOGOUT_REMIND_POPUP= "logout_remind_popup";
    /**
     * 我的页面点击
     */
    String PAGE_ME_CLICK = "page_me_click";
    /**
     * 工具中心功能入口显示
     */
    String TOOL_CENTER_ENTER_SHOW= "tool_center_enter_show";
    /**
     * 个人信息页
     */
    String PAGE_PERSONAL_CLICK = "page_personal_click";
    /**
     * 工具中心功能入口点击
     */
    String TOOL_CENTER_ENTER_CLICK= "tool_center_enter_click";
    /**
     * 登录成功
     */
    String PAGE_LOGIN_IN_SUCCESS= "page_login_in_success";
    /**
     * 工具中心到下一等级页面曝光
     */
    String TOOL_CENTER_NEXT_LEVEL_PAGE_PAGE_IN= "tool_center_next_level_page_page_in";
    /**
     * VIP页面曝光
     */
    String PAGE_VIPCENTER_IN= "page_vipcenter_in";
    /**
     * 工具中心到下一等级页面点击
     */
    String TOOL_CENTER_NEXT_LEVEL_PAGE_CLICK= "tool_center_next_level_page_click";
    /**
     * 用户注册
     */
    String REGISTER_EVENT = "__register";
    /**
     * 附加服务包裹项点击
     */
    String SERVICE_PACKAGE_CLICK= "service_package_click";
    /**
     * 体验期悬浮图标
     */
    String PROBATION_PERIOD_SUSPENSION_ICON = "probation_period_suspension_icon";
    /**
     * 用户登录
     */
    String LOGIN_EVENT = "__login";
    /**
     * 附加服务包支付点击
     */
    String SERVICE_PACKAGE_PAY_CLICK= "service_package_pay_click";
    /**
     * 体验期即将到期悬浮图标
     */
    String PROBATION_PERIOD_WILL_EXPIRE_ICON = "probation_period_will_expire_icon";
    /**
     * 完成订单(支付成功)
     */
    String FINISH_PAYMENT_EVENT = "__finish_payment";
    /**
     * 服务支付点击
     */
    String SERVICE_PAYMENT_CLICK= "service_payment_click";
    /**
     * 加速详情页点击
     */
    String ACCELERATE_DETAILS_PAGE_CLICK = "accelerate_details_page_click";
    // 自定义事件
    String CUSTOM_EVENT_3 = "__cust_event_3";
    /**
     * 附加服务包支付成功
     */
    String SERVICE_PAYMENT_SUCCEED= "service_payment_succeed";
    /**
     * VIP页面运营位模块曝光
     */
    String VIP_PAGE_BANNER_SHOW = "vip_page_banner_show";
    // 自定义事件
    String CUSTOM_EVENT_2 = "__cust_event_2";
    /**
     * 首页页面曝光
     */
    String PAGE_HOMEPAGE_START = "page_homepage_start";
    /**
     * VIP页面运营位模块点击
     */
    String VIP_PAGE_BANNER_CLICK = "vip_page_banner_click";
    /**
     * 启动页点击
     */
    String STARTPAGE = "startpage";
    /**
     * 换设备页面进入
     */
    String SWITCH_EQUIPMENT_PAGE_IN= "switch_equipment_page_in";
    /**
     * VIP模块标签显示
     */
    String VIP_TAB_TAG_SHOW = "vip_tab_tag_show";
    /**
     * 推荐新闻列表点击
     */
    String NOTIFICATION_NEWS_CLICK = "notification_news_click";
    /**
     * 换设备设置页面点击
     */
    String SWITCH_EQUIPMENT_SETTING= "switch_equipment_setting";
    /**
     * 微信通知引导页点击
     */
    String WECHAT_NOTIFICATION_TUTORIAL_PAGE_CLICK= "wechat_notification_tutorial_page_click";
    /**
     * 加速完成通知栏点击
     */
    String ACCELERATING_NOTIFICATION_CLICK = "accelerating_notification_click";
    /**
     * 换设备视频点击
     */
    String SWITCH_EQUIPMENT_VIDEO= "switch_equipment_video";
    /**
     * 微信通知引导页曝光
     */
    String WECHAT_NOTIFICATION_TUTORIAL_PAGE_IN= "wechat_notification_tutorial_page_in";
    /**
     * 国际游戏专用通道更新弹窗
     */
    String ACCELERATE_TREBLE_CHANNEL_UPGRADE_POPUP= "accelerate_treble_channel_upgrade_popup";
    /**
     * 换设备页面游戏点击
     */
    String SWITCH_EQUIPMENT_INGAME_CLICK= "switch_equipment_ingame_click";
    /**
     * 游戏预定及取消模块
     */
    String GAME_RESERVATION_PAGE_IN= "game_reservation_page_in";
    /**
     * 国际游戏专用通道弹窗点击
     */
    String ACCELERATE_TREBLE_CHANNEL_START= "accelerate_treble_channel_start";
    /**
     * 进入VIP页面
     */
    String ENTER_VIP_PAGE = "enter_vip_page";
    /**
     * 使能微信通知弹窗
     */
    String ENABLE_WECHAT_NOTIFICATION_POPUP= "enable_wechat_notification_popup";
    /**
     * 首页的加速模式图标点击后的toast判定1
     */
    String PAGE_MODE_TOAST_OPENWIFI= "page_mode_toast_openwifi";
    /**
     * 公告栏广告曝光
     */
    String NOTICEBOARD_ADS_DISPLAY= "noticeboard_ads_display";
    /**
     * 取消游戏预定弹窗
     */
    String RESERVATION_CANCELLATION_POPUP= "reservation_cancellation_popup";
    /**
     * 点击首页的加速模式图标跳转，且即将变为待开启
     */
    String PAGE_MODE_TURN_ON_CLICK_TO_ON= "page_mode_turn_on_click_to_on";
    /**
     * 公告栏广告点击
     */
    String NOTICEBOARD_ADS_CLICK= "noticeboard_ads_click";
    /**
     * 绑定微信结果
     */
    String WECHAT_BINDING_RESULT= "wechat_binding_result";
    /**
     * 点击首页的加速模式图标跳转，且加速模式是待开启
     */
    String PAGE_MODE_TURN_ON_CLICK_TO_VIP= "page_mode_turn_on_click_to_vip";
    /**
     * 安装的竞品数量
     */
    String INSTALLED_COMPETITIVE_PRODUCTS_COUNT= "installed_competitive_products_count";
    /**
     * 点击左侧导航栏“意见反馈”上报
     */
    String FEEDBACK_CLICK= "feedback_click";
    /**
     * 点击首页的加速模式图标跳转登录
     */
    String PAGE_MODE_TURN_ON_CLICK_TO_LOGIN= "page_mode_turn_on_click_to_login";
    /**
     * 点击首页“看视频免费领取会员”后踢到链接的动作判定
     */
    String CLICK_CHUNJIE_VIDEO_BUTTON= "click_chunjie_video_button";
    /**
     * 产品升级弹窗
     */
    String PRODUCT_UPGRADE_POPUP= "product_upgrade_popup";
    /**
     * 应用退出/被杀时的信息
     */
    String APP_EXIT_INFO= "app_exit_info";
    /**
     * 看春节任务H5页面点击看视频：点击上传
     */
    String WATCH_CHUNJIE_MISSION_VIDEO= "watch_chunjie_mission_video";
    /**
     * 页面下拉刷新行为日志
     */
    String PULL_TO_REFRESH= "pull_to_refresh";
    /**
     * vip页面标签点击
     */
    String PAGE_VIPCENTER_SWITCHTAB= "page_vipcenter_switchtab";
    /**
     * 领取任务成功上传
     */
    String GET_MISSION_GIFT_SUCCESS= "get_mission_gift_success";
    /**
     * 首页 / 加速游戏曝光
     */
    String RECOMMEND_GAMES_SHOW= "recommend_games_show";
    /**
     * vip特权详情
     */
    String PRIVILEGE_DETAILS= "privilege_details";
    /**
     * 领取任务失败上传
     */
    String GET_MISSION_GIFT_FAIL= "get_mission_gift_fail";
    /**
     * 首页 / 加速游戏点击
     */
    String RECOMMEND_GAMES_CLICK= "recommend_games_click";
    /**
     * VIP页面下拉刷新
     */
    String PAGE_VIPCENTER_PULLDOWN= "page_vipcenter_pulldown";
    /**
     * 滑动拼图弹框
     */
    String CAPTCHA_POPUP= "captcha_popup";
    /**
     * 支付失败弹窗
     */
    String PAYMENT_FAILURE_POPUP= "payment_failure_popup";
}
