package cn.valnetia.gamemaster;

/**
 * Generated resource index class R. It holds the nested string, style,
 * styleable and xml classes with their resource ids and attribute id arrays.
 */
public final class R {

    public static final class style {
        public static final int ActionSheetDialogTheme = 2131886080;

        public static final int ActivityCleanPackages = 2131886081;

        public static final int ActivityCleanRam = 2131886082;

        public static final int ActivityDeepLinkTheme = 2131886083;

        public static final int ActivityMain = 2131886084;

        public static final int ActivityNoActionBar = 2131886085;

        public static final int ActivitySearchGame = 2131886086;

        public static final int ActivityStart = 2131886087;

        public static final int AllGameButtonImgStyle = 2131886093;

        public static final int AllGameButtonStyle = 2131886094;

        public static final int AppDialogTheme = 2131886102;

        public static final int AppMainPageDialogTheme = 2131886103;

        public static final int AppTheme = 2131886104;

        public static final int AppTopRadiusDialogTheme = 2131886105;

        public static final int BottomDialogAnimation = 2131886338;

        public static final int CheckBox = 2131886343;

        public static final int DialogBottomButton = 2131886347;

        public static final int DialogButton = 2131886348;

        public static final int DialogButtonNew = 2131886351;

        public static final int DialogButtonNew_Negative = 2131886352;

        public static final int DialogButtonNew_Positive = 2131886353;

        public static final int DialogButtonVertical = 2131886354;

        public static final int DialogButtonVertical_Negative = 2131886355;

        public static final int DialogButtonVertical_Positive = 2131886356;

        public static final int DialogButton_Negative = 2131886349;

        public static final int DialogButton_Positive = 2131886350;

        public static final int DialogContent = 2131886357;

        public static final int DialogContentMsg = 2131886358;

        public static final int DialogContentMsgNew = 2131886359;

        public static final int DialogContentNew = 2131886360;

        public static final int DialogTitle = 2131886362;

        public static final int DialogTitleNew = 2131886363;

        public static final int DialogTransparentTheme = 2131886364;

        public static final int FullScreen = 2131886378;

        public static final int HyperLinkText = 2131886397;

        public static final int HyperLinkTextGreen = 2131886398;

        public static final int NoticeBackgroundStyle = 2131886412;

        public static final int PayWaitingDialogTheme = 2131886413;

        public static final int ProgressBarHorizontal = 2131886436;

        public static final int QuestionnaireSelectStyle = 2131886437;

        public static final int QuestionnaireStarStyle = 2131886438;

        public static final int RadioButtonVPNBlackList = 2131886439;

        public static final int ShareDialogLiearLayout = 2131886479;

        public static final int SmallRedPoint = 2131886481;

        public static final int TransDialogDimDisableTheme = 2131886712;

        public static final int TransDialogTheme = 2131886713;

        public static final int TranslucentTheme = 2131886714;

        public static final int TutorialContactCustomerServiceTitleTextStyle = 2131886717;

        public static final int TutorialContentImageStyle = 2131886718;

        public static final int TutorialContentTextStyle = 2131886719;

        public static final int TutorialTitleTextStyle = 2131886720;

        public static final int WarningButton = 2131886721;

        public static final int about_page_item_icon = 2131886928;

        public static final int about_page_item_icon_expand = 2131886929;

        public static final int anim_dialog_bottom = 2131886930;

        public static final int base_item = 2131886936;

        public static final int base_item_no_margin = 2131886937;

        public static final int blue_bg_button = 2131886944;

        public static final int color_bg_button = 2131886946;

        public static final int common_pop_windows_anim = 2131886948;

        public static final int dialog_button = 2131886949;

        public static final int dialog_pay_mode_item_drawable_text = 2131886950;

        public static final int dialog_pay_mode_item_image_arrow = 2131886951;

        public static final int dialog_pay_mode_space_items = 2131886952;

        public static final int dialog_upgrade_text = 2131886953;

        public static final int diving_line = 2131886954;

        public static final int home_btn_style = 2131886956;

        public static final int home_half_btn_style = 2131886957;

        public static final int list_empty_text = 2131886975;

        public static final int login_edit = 2131886976;

        /** 背景样式. */
        public static final int login_way_btn_bg = 2131886977;

        public static final int login_way_btn_text = 2131886978;

        public static final int separate_line = 2131886983;

        public static final int settings_item_description = 2131886984;

        public static final int settings_item_subtitle = 2131886985;

        public static final int settings_item_title = 2131886986;

        public static final int settings_item_title_debug = 2131886987;

        public static final int settings_two_line_item_title = 2131886988;

        public static final int start_accel_progressbar = 2131887042;

        public static final int text_web_error_message = 2131887046;

        private style() {
        }
    }

    public static final class string {
        public static final int upgrade_waiting = 2131823457;

        /** 个人中心页. */
        public static final int user_center_title = 2131823480;

        /** 提醒用户加入到加速禁止列表提示文案. */
        public static final int user_in_accel_black_list_remind = 2131823481;

        public static final int user_info_card_lifetime = 2131823482;

        public static final int user_info_card_svip_expired_short = 2131823483;

        public static final int user_info_card_svip_lifetime = 2131823484;

        public static final int user_info_card_vip_expired = 2131823485;

        public static final int user_info_card_vip_expired_short = 2131823486;

        public static final int user_info_card_vip_not_activated_short = 2131823487;

        public static final int user_info_card_vip_svip_valid = 2131823488;

        public static final int user_setting_cancel_account_text = 2131823489;

        public static final int user_task_message_net_error = 2131823490;

        public static final int version = 2131823491;

        public static final int version_name_prefix = 2131823492;

        public static final int video_free_accel_time_failure_toast = 2131823493;

        public static final int video_free_accel_time_task_max = 2131823494;

        public static final int video_free_accel_time_watch_dialog_content = 2131823495;

        public static final int view_accel_mode_athletics = 2131823497;

        public static final int view_accel_mode_ordinary = 2131823498;

        public static final int view_accel_mode_stable = 2131823499;

        public static final int view_change_phone_first_step = 2131823500;

        public static final int view_change_phone_second_step = 2131823501;

        public static final int view_register_success = 2131823502;

        public static final int view_reset_password_first_step = 2131823503;

        public static final int view_reset_password_second_step = 2131823504;

        public static final int view_set_password_remind = 2131823505;

        public static final int view_set_password_second_step = 2131823506;

        public static final int vip_already_sign = 2131823507;

        public static final int vip_buy = 2131823508;

        public static final int vip_buy_saved_price = 2131823509;

        public static final int vip_buy_total = 2131823510;

        public static final int vip_buy_total_price = 2131823511;

        public static final int vip_charge = 2131823512;

        public static final int vip_dialog_status_content = 2131823513;

        public static final int vip_dialog_status_subtitle = 2131823514;

        public static final int vip_dialog_status_title = 2131823515;

        public static final int vip_exchange_activate = 2131823516;

        public static final int vip_exchange_done = 2131823517;

        public static final int vip_exchange_error = 2131823518;

        public static final int vip_exchange_not_in_valid_period = 2131823519;

        public static final int vip_exchange_only = 2131823520;

        public static final int vip_exchange_restart = 2131823521;

        public static final int vip_exchange_used = 2131823522;

        public static final int vip_explain_dialog_vip_desc = 2131823523;

        /** vip失效的提示. */
        public static final int vip_invalid_hint_1 = 2131823524;

        public static final int vip_invalid_hint_2 = 2131823525;

        public static final int vip_invalid_hint_3 = 2131823526;

        public static final int vip_login_negative = 2131823527;

        public static final int vip_login_pay = 2131823528;

        public static final int vip_login_positive = 2131823529;

        public static final int vip_login_title = 2131823530;

        /** vip原价. */
        public static final int vip_product_origin_price = 2131823531;

        public static final int vip_product_tab_names = 2131823532;

        public static final int vip_server_error = 2131823533;

        public static final int vip_sign_service_protocol = 2131823534;

        public static final int vip_valid_time = 2131823535;

        public static final int vpn_session_name = 2131823536;

        public static final int warning = 2131823537;

        public static final int weak_signal_strength = 2131823538;

        public static final int weixin_login_fail = 2131823539;

        public static final int weixin_no_install = 2131823540;

        public static final int wifi_auto_download_snackbar_content = 2131823541;

        public static final int wx_official_accounts_name = 2131823542;

        public static final int wx_remind_course_bind_wx = 2131823543;

        public static final int wx_remind_course_can_not_bind_wx_desc = 2131823544;

        public static final int wx_remind_course_copy_success = 2131823545;

        public static final int wx_remind_course_has_bind_wx = 2131823546;

        public static final int wx_remind_course_install_wx_first = 2131823547;

        public static final int wx_remind_course_result_title = 2131823548;

        public static final int wx_remind_course_step_desc_one = 2131823549;

        public static final int wx_remind_course_step_desc_two = 2131823550;

        public static final int wx_remind_course_step_name_one = 2131823551;

        public static final int wx_remind_course_step_name_two = 2131823552;

        public static final int wx_remind_course_step_num_one = 2131823553;

        public static final int wx_remind_course_step_num_two = 2131823554;

        public static final int wx_remind_course_title = 2131823555;

        public static final int wx_remind_course_turn_to_wx = 2131823556;

        public static final int wx_sign_cancel_toast = 2131823557;

        public static final int xjy_fail_title = 2131823558;

        public static final int xjy_fail_title_1 = 2131823559;

        public static final int xjy_loading_title = 2131823560;

        public static final int xjy_success_title = 2131823561;

        public static final int xm_app_dialog_content = 2131823562;

        public static final int xm_app_dialog_one = 2131823563;

        public static final int xm_app_dialog_title = 2131823564;

        public static final int xm_app_dialog_two = 2131823565;

        public static final int zhichi_log_catch_button_name = 2131823566;

        private string() {
        }
    }

    public static final class styleable {
        public static final int AccelProgressBox_markType = 0;

        public static final int AccelProgressBox_message = 1;

        public static final int AccelProgressGroup_group_icon = 0;

        public static final int AccelProgressGroup_group_label = 1;

        public static final int AccelProgressGroup_group_line_size = 2;

        public static final int AccelProgressGroup_group_message = 3;

        public static final int AccelProgressGroup_group_second_message = 4;

        public static final int AdImageView_picture = 0;

        public static final int AdImageView_pictureHorizontalAlign = 1;

        public static final int AdImageView_pictureScale = 2;

        public static final int AdImageView_pictureVerticalAlign = 3;

        public static final int AppIcon_icon_height = 0;

        public static final int AppIcon_icon_image = 1;

        public static final int AppIcon_icon_marginRight = 2;

        public static final int AppIcon_icon_width = 3;

        public static final int AppIcon_mark_image = 4;

        public static final int AppIcon_mark_visible = 5;

        public static final int BaseStepViewLine_bsv_line_duration = 0;

        public static final int BaseStepViewLine_bsv_line_line_color = 1;

        public static final int BaseStepViewLine_bsv_line_line_color_bg = 2;

        public static final int BaseStepView_mode = 0;

        public static final int BaseStepView_title_msg = 1;

        public static final int BusinessCardSettingLayout_bcs_content = 0;

        public static final int BusinessCardSettingLayout_bcs_description = 1;

        public static final int BusinessCardSettingLayout_bcs_redPoint = 2;

        public static final int BusinessCardSettingLayout_bcs_right_icon = 3;

        public static final int BusinessCardSettingLayout_bcs_right_icon_visibility = 4;

        public static final int BusinessCardSettingLayout_bcs_title = 5;

        public static final int DiagnoseResultItem_name = 0;

        public static final int DiagnoseResultItem_unit = 1;

        public static final int FlowLayout_itemSpacing = 0;

        public static final int FlowLayout_lineSpacing = 1;

        public static final int FlowLayout_max_select = 2;

        public static final int FlowLayout_tag_gravity = 3;

        public static final int GIFView_src = 0;

        public static final int GameIconFrame_corner_radius = 0;

        public static final int GameIconFrame_scaleForDefaultIcon = 1;

        public static final int GameTutorialView_game_tutorial_type = 0;

        public static final int ImageGameIcon_corner_size = 0;

        public static final int IndexBar_focusLetterColor = 0;

        public static final int IndexBar_letterColor = 1;

        public static final int IndexBar_letterSize = 2;

        public static final int IndexBar_letterSpacingExtra = 3;

        public static final int LoadingView_load_view_anim_dismiss_time = 0;

        public static final int LoadingView_load_view_anim_show_time = 1;

        public static final int LoadingView_load_view_duration = 2;

        public static final int LoadingView_load_view_error_drawable = 3;

        public static final int LoadingView_load_view_finish_drawable = 4;

        public static final int LoadingView_load_view_load_drawable = 5;

        public static final int LoadingView_load_view_max_load_time = 6;

        public static final int LoadingView_load_view_min_load_time = 7;

        public static final int LoopView_awv_centerTextColor = 0;

        public static final int LoopView_awv_dividerTextColor = 1;

        public static final int LoopView_awv_isLoop = 2;

        public static final int LoopView_awv_itemsVisibleCount = 3;

        public static final int LoopView_awv_lineSpace = 4;

        public static final int LoopView_awv_outerTextColor = 5;

        public static final int LoopView_awv_textsize = 6;

        public static final int MarkTextView_mark_text_view_text_color = 0;

        public static final int MarkTextView_mark_text_view_text_msg = 1;

        public static final int MarkTextView_mark_text_view_text_size = 2;

        public static final int MarkView_mark_view_paint_stroke_width = 0;

        public static final int MultiLayerImageView_background = 0;

        public static final int MultiLayerImageView_cover = 1;

        public static final int MultiLayerImageView_image = 2;

        public static final int PagerTab_tab_color = 0;

        public static final int PagerTab_tab_indicator_height = 1;

        public static final int PagerTab_tab_indicator_width = 2;

        public static final int PagerTab_tab_text_color = 3;

        public static final int PagerTab_tab_text_size = 4;

        public static final int PermissionItem_permission_desc = 0;

        public static final int PermissionItem_permission_icon = 1;

        public static final int PermissionItem_permission_name = 2;

        public static final int ReportDelayText_msTextSize = 0;

        public static final int ReportDelayText_numberTextSize = 1;

        public static final int ReportDelayText_textColor = 2;

        public static final int RoundCornerWeb_web_view_corner_size = 0;

        public static final int RoundImageView_bottomLeftRadius = 0;

        public static final int RoundImageView_bottomRightRadius = 1;

        public static final int RoundImageView_topLeftRadius = 2;

        public static final int RoundImageView_topRightRadius = 3;

        public static final int RoundView_android_radius = 0;

        public static final int RoundView_progress_ring_end_color = 1;

        public static final int RoundView_progress_ring_start_color = 2;

        public static final int RoundView_progress_ring_width = 3;

        public static final int RoundView_ring_color = 4;

        public static final int RoundView_ring_width = 5;

        public static final int ScanView_android_text = 2;

        public static final int ScanView_android_textColor = 1;

        public static final int ScanView_android_textSize = 0;

        public static final int ScanView_textMarginTop = 3;

        public static final int ScoreRing_ringBackground = 0;

        public static final int ScoreRing_ringWidth = 1;

        public static final int ScoreRing_textSize = 2;

        public static final int ScoreStar_score = 0;

        public static final int ScoreStar_spaceBetweenStar = 1;

        public static final int SettingItemLayout_corner = 0;

        public static final int SettingItemLayout_description = 1;

        public static final int SettingItemLayout_headerIcon = 2;

        public static final int SettingItemLayout_reddot = 3;

        public static final int SettingItemLayout_title = 4;

        public static final int SettingItemSwitchLayout_item_button_text = 0;

        public static final int SettingItemSwitchLayout_item_button_type = 1;

        public static final int SettingItemSwitchLayout_item_corner = 2;

        public static final int SettingItemSwitchLayout_item_description = 3;

        public static final int SettingItemSwitchLayout_item_title = 4;

        public static final int SettingItemSwitchLayout_item_title_text_size = 5;

        public static final int SettingSectionLayout_section_corner = 0;

        public static final int SettingSectionLayout_section_desc = 1;

        public static final int SettingSectionLayout_section_icon = 2;

        public static final int SettingSectionLayout_section_title = 3;

        public static final int SmartRefreshHeader_size = 0;

        public static final int SnackbarLayout_actionTextColorAlpha = 1;

        public static final int SnackbarLayout_android_maxWidth = 0;

        public static final int SnackbarLayout_animationMode = 2;

        public static final int SnackbarLayout_backgroundOverlayColorAlpha = 3;

        public static final int SnackbarLayout_backgroundTint = 4;

        public static final int SnackbarLayout_backgroundTintMode = 5;

        public static final int SnackbarLayout_elevation = 6;

        public static final int SnackbarLayout_maxActionInlineWidth = 7;

        public static final int SnackbarLayout_view_layout = 8;

        public static final int TextSwitcherView_switcher_inAnim = 0;

        public static final int TextSwitcherView_switcher_outAnim = 1;

        public static final int TextSwitcherView_switcher_textColor = 2;

        public static final int TextSwitcherView_switcher_textSize = 3;

        public static final int TimerView_tvc_divider = 0;

        public static final int TimerView_tvc_divider_color = 1;

        public static final int TimerView_tvc_divider_padding_horizontal = 2;

        public static final int TimerView_tvc_divider_size = 3;

        public static final int TimerView_tvc_textColor = 4;

        public static final int TimerView_tvc_textSize = 5;

        public static final int TimerView_tvc_text_bg = 6;

        public static final int TimerView_tvc_text_height = 7;

        public static final int TimerView_tvc_text_width = 8;

        public static final int UserInfoView_show_vip_center_btn = 0;

        public static final int VerifyEditText_cursorDrawable = 0;

        public static final int VerifyEditText_defaultColor = 1;

        public static final int VerifyEditText_focusColor = 2;

        public static final int VerifyEditText_inputCount = 3;

        public static final int VerifyEditText_inputSpace = 4;

        public static final int VerifyEditText_inputTextColor = 5;

        public static final int VerifyEditText_mTextSize = 6;

        public static final int VerifyEditText_underlineHeight = 7;

        public static final int VerifyEditText_underlineSpace = 8;

        public static final int WifiDiagnosisView_diagnose = 0;

        public static final int WifiDiagnosisView_textHeight = 1;

        public static final int[] AccelProgressBox = { 2130969487, 2130969536 };

        public static final int[] AccelProgressGroup = { 2130969055, 2130969056, 2130969057, 2130969058, 2130969059 };

        public static final int[] AccelProgressIcon = {};

        /** Attributes that can be used with a AdImageView. */
        public static final int[] AdImageView = { 2130969636, 2130969660, 2130969661, 2130969662 };

        /** Attributes that can be used with a AppIcon. */
        public static final int[] AppIcon = { 2130969105, 2130969106, 2130969107, 2130969108, 2130969488, 2130969493 };

        /** Attributes that can be used with a BaseStepView. */
        public static final int[] BaseStepView = { 2130969549, 2130970086 };

        /** Attributes that can be used with a BaseStepViewLine. */
        public static final int[] BaseStepViewLine = { 2130968731, 2130968732, 2130968733 };

        /** Attributes that can be used with a BusinessCardSettingLayout. */
        public static final int[] BusinessCardSettingLayout = { 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687 };

        public static final int[] DiagnoseResultItem = { 2130969581, 2130970164 };

        /** Attributes that can be used with a FlowLayout. */
        public static final int[] FlowLayout = { 2130969163, 2130969437, 2130969532, 2130969988 };

        /** Attributes that can be used with a GIFView. */
        public static final int[] GIFView = { 2130969853 };

        /** Attributes that can be used with a GameIconFrame. */
        public static final int[] GameIconFrame = { 2130968891, 2130969758 };

        public static final int[] GameTutorialView = { 2130969050 };

        /** Attributes that can be used with a ImageGameIcon. */
        public static final int[] ImageGameIcon = { 2130968892 };

        public static final int[] IndexBar = { 2130969033, 2130969428, 2130969429, 2130969430 };

        public static final int[] LoadingView = { 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462 };

        public static final int[] LoopView = { 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661 };

        public static final int[] MarkTextView = { 2130969489, 2130969490, 2130969491 };

        /** Attributes that can be used with a MarkView. */
        public static final int[] MarkView = { 2130969492 };

        public static final int[] MultiLayerImageView = { 2130968662, 2130968899, 2130969112 };

        /** Attributes that can be used with a PagerTab. */
        public static final int[] PagerTab = { 2130969983, 2130969984, 2130969985, 2130969986, 2130969987 };

        public static final int[] PermissionItem = { 2130969632, 2130969633, 2130969634 };

        /** Attributes that can be used with a ReportDelayText. */
        public static final int[] ReportDelayText = { 2130969579, 2130969593, 2130970029 };

        /** Attributes that can be used with a RoundCornerWeb. */
        public static final int[] RoundCornerWeb = { 2130970187 };

        /** Attributes that can be used with a RoundImageView. */
        public static final int[] RoundImageView = { 2130968714, 2130968716, 2130970107, 2130970108 };

        /** Attributes that can be used with a RoundView. */
        public static final int[] RoundView = { 2130968634, 2130969698, 2130969699, 2130969700, 2130969751, 2130969752 };

        /** Attributes that can be used with a ScanView. */
        public static final int[] ScanView = { 16842901, 16842904, 16843087, 2130970038 };

        /** Attributes that can be used with a ScoreRing. */
        public static final int[] ScoreRing = { 2130969748, 2130969750, 2130970043 };

        /** Attributes that can be used with a ScoreStar. */
        public static final int[] ScoreStar = { 2130969761, 2130969842 };

        /** Attributes that can be used with a SettingItemLayout. */
        public static final int[] SettingItemLayout = { 2130968879, 2130968927, 2130969063, 2130969741, 2130970072 };

        /** Attributes that can be used with a SettingItemSwitchLayout. */
        public static final int[] SettingItemSwitchLayout = { 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175 };

        /** Attributes that can be used with a SettingSectionLayout. */
        public static final int[] SettingSectionLayout = { 2130969770, 2130969771, 2130969772, 2130969773 };

        /** Attributes that can be used with a SmartRefreshHeader. */
        public static final int[] SmartRefreshHeader = { 2130969807 };

        /** Attributes that can be used with a SnackbarLayout. */
        public static final int[] SnackbarLayout = { 16843039, 2130968614, 2130968637, 2130968668, 2130968671, 2130968672, 2130968960, 2130969523, 2130970176 };

        /** Attributes that can be used with a TextSwitcherView. */
        public static final int[] TextSwitcherView = { 2130969951, 2130969952, 2130969953, 2130969954 };

        /** Attributes that can be used with a TimerView. */
        public static final int[] TimerView = { 2130970135, 2130970136, 2130970137, 2130970138, 2130970139, 2130970140, 2130970141, 2130970142, 2130970143 };

        /** Attributes that can be used with a UserInfoView. */
        public static final int[] UserInfoView = { 2130969801 };

        /** Attributes that can be used with a VerifyEditText. */
        public static final int[] VerifyEditText = { 2130968903, 2130968920, 2130969032, 2130969129, 2130969130, 2130969131, 2130969485, 2130970162, 2130970163 };

        public static final int[] WifiDiagnosisView = { 2130968928, 2130970034 };

        private styleable() {
        }
    }

    public static final class xml {
        public static final int click_service_config = 2132017155;

        public static final int download_paths = 2132017157;

        public static final int file_paths = 2132017158;

        public static final int gdt_file_path = 2132017160;

        public static final int network_config = 2132017163;

        public static final int sigmob_provider_paths = 2132017165;

        private xml() {
        }
    }
}
