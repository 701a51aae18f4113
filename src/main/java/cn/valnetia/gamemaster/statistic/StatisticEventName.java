/*
 * Declares every analytics event name as a String constant inside an annotation type. The
 * annotation also marks the event parameter of SensorsStatistic's tracking methods. The values are
 * the names sent to the SDK, so changing a value changes the event that is reported, not just the
 * Java identifier. EventReporter's download switch uses some of them as case labels, so those must
 * remain compile-time constants.
 */
package cn.valnetia.gamemaster.statistic;

/**
 * Interface-style fields of an annotation type are implicitly public, static and final; the type
 * itself has no elements, so it can be applied without arguments.
 */
public @interface StatisticEventName {
    /**
     * Most values are the lower-case form of the constant name without the EVENT_ prefix; the
     * exceptions noted below keep their capitalisation exactly.
     */
    String EVENT_APP_VIP_PAY_CLICK = "app_vip_pay_click";
    /**
     * The autocollect group covers float, main entry and popup variants, each with its own
     * distinct show or click name.
     */
    String EVENT_APP_AUTOCOLLECT_FLOAT_SHOW = "app_autocollect_float_show";
    String EVENT_APP_AUTOCOLLECT_FLOAT_CLICK = "app_autocollect_float_click";
    String EVENT_APP_AUTOCOLLECT_SHOW = "app_autocollect_show";
    String EVENT_APP_AUTOCOLLECT_CLICK = "app_autocollect_click";
    String EVENT_APP_AUTOCOLLECT_POPUP_CLICK = "app_autocollect_popup_click";
    /**
     * Some constants in these groups are written without spaces around "="; this has no effect on
     * the values.
     */
    String EVENT_APP_FRONT_SIGHT_SHOW="app_front_sight_show";
    String EVENT_APP_FRONT_SIGHT_CLICK="app_front_sight_click";
    String EVENT_APP_FRONT_SIGHT_OPEN="app_front_sight_open";
    String EVENT_APP_FRONT_SIGHT_TUTORIAL="app_front_sight_tutorial";
    /**
     * The unplug-tool and recorder-tool groups follow the same show, open, tutorial, close and
     * button-click naming pattern, each ending with a ball-entry show event.
     */
    String EVENT_APP_UNPLUG_TOOL_ENTRY_SHOW="app_unplug_tool_entry_show";
    String EVENT_APP_UNPLUG_TOOL_ENTRY_OPEN="app_unplug_tool_entry_open";
    String EVENT_APP_UNPLUG_TOOL_ENTRY_TUTORIAL="app_unplug_tool_entry_tutorial";
    String EVENT_APP_UNPLUG_TOOL_ENTRY_CLOSE="app_unplug_tool_entry_close";
    String EVENT_APP_UNPLUG_BALL_ENTRY_SHOW="app_unplug_ball_entry_show";
    String EVENT_APP_UNPLUG_TOOL_BUTTON_CLICK="app_unplug_tool_button_click";
    String EVENT_APP_RECORD_FILM_CLICK="app_record_film_click";
    String EVENT_APP_RECORDER_TOOL_ENTRY_SHOW="app_recorder_tool_entry_show";
    String EVENT_APP_RECORDER_TOOL_ENTRY_OPEN="app_recorder_tool_entry_open";
    String EVENT_APP_RECORDER_TOOL_ENTRY_TUTORIAL="app_recorder_tool_entry_tutorial";
    String EVENT_APP_RECORDER_TOOL_BUTTON_CLICK="app_recorder_tool_button_click";
    String EVENT_APP_RECORDER_TOOL_ENTRY_CLOSE="app_recorder_tool_entry_close";
    String EVENT_APP_RECORDER_BALL_ENTRY_SHOW="app_recorder_ball_entry_show";
    /**
     * The goose-mark and message-tool groups also follow the entry show, tutorial, open and close
     * pattern, and add their own save-position and float-view click events.
     */
    String EVENT_APP_GOOSE_MARK_ROLE_MARK="app_goose_mark_role_mark";
    String EVENT_APP_GOOSE_MARK_ENTRY_SHOW="app_goose_mark_entry_show";
    String EVENT_APP_GOOSE_MARK_ENTRY_TUTORIAL="app_goose_mark_entry_tutorial";
    String EVENT_APP_GOOSE_MARK_ENTRY_OPEN="app_goose_mark_entry_open";
    String EVENT_APP_GOOSE_MARK_SAVE_POSITION="app_goose_mark_save_position";
    String EVENT_APP_GOOSE_MARK_ENTRY_CLOSE="app_goose_mark_entry_close";
    String EVENT_APP_GOOSE_MARK_FLOAT_VIEW_CLICK="app_goose_mark_float_view_click";
    String EVENT_APP_MESSAGE_TOOL_ENTRY_SHOW="app_message_tool_entry_show";
    String EVENT_APP_MESSAGE_TOOL_ENTRY_TUTORIAL="app_message_tool_entry_tutorial";
    String EVENT_APP_MESSAGE_TOOL_ENTRY_OPEN="app_message_tool_entry_open";
    String EVENT_APP_MESSAGE_TOOL_FLOAT_VIEW_CLICK="app_message_tool_float_view_click";
    String EVENT_APP_MESSAGE_TOOL_TEXT_CLICK="app_message_tool_text_click";
    String EVENT_APP_MESSAGE_TOOL_ENTRY_CLOSE="app_message_tool_entry_close";
    String EVENT_APP_MESSAGE_TOOL_SAVE_TARGET_POSITION="app_message_tool_save_target_position";
    /**
     * The auxiliary-line group: note that EVENT_APP_AUXILIARY_LINE_HERO's value keeps a capital H,
     * "app_auxiliary_line_Hero".
     */
    String EVENT_APP_AUXILIARY_LINE_SHOW="app_auxiliary_line_show";
    String EVENT_APP_AUXILIARY_LINE_TUTORIAL="app_auxiliary_line_tutorial";
    String EVENT_APP_AUXILIARY_LINE_CHOOSE="app_auxiliary_line_choose";
    String EVENT_APP_AUXILIARY_LINE_COMPILE="app_auxiliary_line_compile";
    String EVENT_APP_AUXILIARY_LINE_SET="app_auxiliary_line_set";
    String EVENT_APP_AUXILIARY_LINE_OPERATION="app_auxiliary_line_operation";
    String EVENT_APP_AUXILIARY_LINE_CLICK="app_auxiliary_line_click";
    String EVENT_APP_AUXILIARY_LINE_HERO="app_auxiliary_line_Hero";
    String EVENT_APP_AUXILIARY_LINE_STEP="app_auxiliary_line_step";
    String EVENT_APP_AUXILIARY_LINE_OPEN="app_auxiliary_line_open";
    String EVENT_APP_INSTALLATION_RESULT="app_installation_result";
    String EVENT_APP_INSTALLATION_CLICK="app_installation_click";
    String EVENT_APP_INSTALLATION_SHOW="app_installation_show";
    /**
     * These plugin download names parallel the app download trio below, but reportDownloadEvent's
     * switch has no cases for them, so passing one there sends only game_name and format.
     */
    String EVENT_APP_PLUGINS_DOWNLOAD_START="app_plugins_download_start";
    String EVENT_APP_PLUGINS_DOWNLOAD_CLICK="app_plugins_download_click";
    String EVENT_APP_PLUGINS_DOWNLOAD_INSTALL_RESULT="app_plugins_download_install_result";
    /**
     * These three are the case labels in reportDownloadEvent: click adds action and from, start
     * adds from and action, and install result adds is_succeed and failed_reason.
     */
    String EVENT_APP_DOWNLOAD_START = "app_download_start";
    String EVENT_APP_DOWNLOAD_INSTALL_RESULT = "app_download_install_result";
    String EVENT_APP_DOWNLOAD_CLICK = "app_download_click";
    String EVENT_APP_SWITCH_EQUIPMENT_PAGE_IN = "app_switch_equipment_page_in";
    String EVENT_APP_SWITCH_EQUIPMENT_VIDEO = "app_switch_equipment_video";
    String EVENT_APP_SWITCH_EQUIPMENT_SETTING = "app_switch_equipment_setting";
    /**
     * The accel group: area, start and result sit here, while the click event is declared further
     * down.
     */
    String EVENT_APP_ACCEL_AREA = "app_accel_area";
    String EVENT_APP_ACCEL_START = "app_accel_start";
    String EVENT_APP_ACCEL_RESULT = "app_accel_result";
    String EVENT_APP_SWITCH_EQUIPMENT_INGAME_CLICK = "app_switch_equipment_ingame_click";
    String EVENT_APP_SEARCH_UNSUPPORTED_GAME_SUBMIT = "app_search_unsupported_game_submit";
    String EVENT_APP_AD_VIDEO_COMPLETED_XY = "app_ad_video_completed_xy";
    String EVENT_APP_XUNMENGBOX_DOWNLOAD_CLICK = "app_xunmengbox_download_click";
    String EVENT_APP_LINEUP_PAGE_OPEN = "app_lineup_page_open";
    String EVENT_APP_BANNER_SHOW_GAMEDETAIL_TRANSFORMERS_ENTRANCE = "app_banner_show_gamedetail_transformers_entrance";
    String EVENT_APP_TRANSLATION_PAY_CLICK = "app_translation_pay_click";
    /**
     * The only event recordFromPage reacts to: its "from" property becomes EventReporter's last
     * from page.
     */
    String EVENT_APP_ACCEL_CLICK = "app_accel_click";
    String EVENT_APP_TOOL_CENTER_ENTER_CLICK = "app_tool_center_enter_click";
    String EVENT_APP_TOOL_CENTER_NEXT_LEVEL_PAGE_ITEM_CLICK = "app_tool_center_next_level_page_item_click";
    String EVENT_APP_LINEUP_PAGE_CLOSE = "app_lineup_page_close";
    String EVENT_APP_LINEUP_PAGE_CLICK = "app_lineup_page_click";
    String EVENT_APP_LINEUP_PAGE_SHOW = "app_lineup_page_show";
    String EVENT_APP_TRANSLATION_SWITCH_CLICK = "app_translation_switch_click";
    String EVENT_APP_BANNER_SHOW_NEW = "app_banner_show_new";
    String EVENT_APP_COUPON_PORTRAIT_RESULT = "app_coupon_portrait_result";
    String EVENT_APP_BANNER_SHOW = "app_banner_show";
    String EVENT_APP_BANNER_CLICK = "app_banner_click";
    String EVENT_APP_COUPON_ENTRY_SHOW = "app_coupon_entry_show";
    String EVENT_APP_COUPON_ENTRY_CLICK = "app_coupon_entry_click";
    /**
     * Sent by EventReporter.reportAdRequest through the readiness queue.
     */
    String EVENT_APP_AD_REQUEST = "app_ad_request";
    /**
     * Sent by EventReporter.reportAdShow, also through the readiness queue.
     */
    String EVENT_APP_AD_SHOW = "app_ad_show";
    String EVENT_APP_AD_INSERTAD="app_ad_insertad";
    /**
     * The value is upper-case, unlike most names; it is sent by reportAdResult with
     * ad_download_result set to "yes" or "no".
     */
    String EVENT_APP_AD_RESULT = "APP_AD_RESULT";
    String EVENT_APP_LOCALIZE_ENTRY_CLICK = "app_localize_entry_click";
    String EVENT_APP_LOCALIZE_PROCESS = "app_localize_process";
    String EVENT_APP_LOCALIZE_INTERRUPTED = "app_localize_interrupted";
    /**
     * Used by trackPageShow and trackPageShowFrom, with page_name and an optional from.
     */
    String EVENT_APP_PAGE_SHOW = "app_page_show";
    /**
     * Also upper-case in value; reportAdShowDetail sends it with the bucketed display duration.
     */
    String EVENT_APP_AD_SHOW_DETAIL = "APP_AD_SHOW_DETAIL";
    /**
     * Sent by reportAdStateBeforeShow with ad_aggregation and state.
     */
    String EVENT_APP_AD_STATE_BEFORE_SHOW = "app_ad_state_before_show";
    String EVENT_GOOGLE_LOGIN_IN="google_login_in";
    String EVENT_APP_COMPETITIVE_PRODUCTS_COUNT = "app_competitive_products_count";
    /**
     * Sent by reportLoginSuccess, except when the login comes from "autologin".
     */
    String EVENT_PAGE_LOGIN_IN_SUCCESS = "page_login_in_success";
    /**
     * Sent at most once per day per login state by reportDailyActive, with the first-time flag and
     * the space display status.
     */
    String EVENT_APP_ACTIVE = "app_active";
    /**
     * Sent once by reportRegisteredIfNeeded, after which the reported flag in AppSettings stops
     * repeats.
     */
    String EVENT_APP_ACTIVE_REGISTERED = "app_active_registered";
    String EVENT_RECOGNITION_INT_RESULT = "recognition_int_result";
    String EVENT_APP_TRIAL_REQUEST_RESULT = "app_trial_request_result";
    String EVENT_APP_POPUP_SHOW_INTERCEPT_SCENARIO = "app_popup_show_intercept_scenario";
    String EVENT_APP_POPUP_CLICK_INTERCEPT_SCENARIO = "app_popup_click_intercept_scenario";
    String EVENT_APP_POPUP_CLICK_RESULT_INTERCEPT_SCENARIO = "app_popup_click_result_intercept_scenario";
    /**
     * The popup and lineup entrance, popup and float events each pair a show name with a click
     * name.
     */
    String EVENT_APP_POPUP_SHOW = "app_popup_show";
    String EVENT_APP_POPUP_CLICK = "app_popup_click";
    String EVENT_APP_LINEUP_ENTRANCE_SHOW = "app_lineup_entrance_show";
    String EVENT_APP_LINEUP_ENTRANCE_CLICK = "app_lineup_entrance_click";
    String EVENT_APP_LINEUP_POPUP_SHOW = "app_lineup_popup_show";
    String EVENT_APP_LINEUP_POPUP_CLICK = "app_lineup_popup_click";
    String EVENT_APP_LINEUP_FLOAT_SHOW = "app_lineup_float_show";
    String EVENT_APP_LINEUP_FLOAT_CLICK = "app_lineup_float_click";
    String EVENT_APP_RESERVE_CLICK = "app_reserve_click";
    String EVENT_APP_RESERVE_RESULT = "app_reserve_result";
    String EVENT_APP_RESERVE_WECHAT_BINDING_RESULT = "app_reserve_wechat_binding_result";
    /**
     * The task-complete event; EVENT_APP_TASK_COMPLETE_RECEIVE_FAIL is the one
     * reportTaskReceiveFail sends, with a fixed task_name.
     */
    String EVENT_APP_TASK_COMPLETE = "app_task_complete";
    String EVENT_APP_TASK_COMPLETE_RECEIVE_FAIL = "app_task_complete_receive_fail";

    /**
     * Blank lines separate some later groups, but the values follow the same lower-case rule.
     */
    String EVENT_APP_MOTIVATIONAL_VIDEO_PLAY = "app_motivational_video_play";

    String EVENT_APP_MOTIVATIONAL_VIDEO_PLAY_COMPLETE = "app_motivational_video_play_complete";

    /**
     * Page-show variants with the page built into the event name, separate from
     * EVENT_APP_PAGE_SHOW, which carries page_name as a property.
     */
    String EVENT_APP_PAGE_SHOW_HOME_PAGE = "app_page_show_home_page";
    String EVENT_APP_PAGE_SHOW_GAME_DETAILS_PAGE = "app_page_show_game_details_page";
    String EVENT_APP_TRANSLATION_FUNCTION_CLICK = "app_translation_function_click";

    /**
     * The record and import groups each pair a click or start event with a result event.
     */
    String EVENT_APP_RECORD_PAGE_SHOW = "app_record_page_show";
    String EVENT_APP_RECORD_BTN_CLICK = "app_record_btn_click";
    String EVENT_APP_RECORD_BTN_CLICK_RESULT = "app_record_btn_click_result";
    String EVENT_APP_IMPORT_CLICK = "app_import_click";
    String EVENT_APP_IMPORT_START = "app_import_start";
    String EVENT_APP_IMPORT_RESULT = "app_import_result";
    String EVENT_APP_PROMOTING_STATUS = "app_promoting_status";
}
