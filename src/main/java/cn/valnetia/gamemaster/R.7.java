package cn.valnetia.gamemaster;

public final class R {

    public static final class string {
        public static final int account_action_text_modify_password = 0x7f110050;

        public static final int account_action_text_set_password = 0x7f110051;

        public static final int account_action_title_bind_phone = 0x7f110052;

        public static final int account_action_title_change_phone_number = 0x7f110053;

        public static final int account_action_title_login = 0x7f110054;

        public static final int account_action_title_login_way = 0x7f110055;

        public static final int account_action_title_register = 0x7f110056;

        public static final int account_button_title_bind = 0x7f110057;

        public static final int account_message_about_password_info = 0x7f11005b;

        public static final int account_message_account_not_exist = 0x7f11005c;

        public static final int account_message_account_password_error = 0x7f11005d;

        public static final int account_message_already_register = 0x7f11005e;

        public static final int account_message_be_frozen = 0x7f11005f;

        public static final int account_message_bind_failed = 0x7f110060;

        public static final int account_message_bind_success = 0x7f110061;

        public static final int account_message_code_error = 0x7f110062;

        public static final int account_message_code_invalid = 0x7f110063;

        public static final int account_message_code_invalid_retry = 0x7f110064;

        public static final int account_message_info_verify_error = 0x7f110065;

        public static final int account_message_info_verify_failed = 0x7f110066;

        public static final int account_message_password_error = 0x7f110067;

        public static final int account_message_password_modify_failed = 0x7f110068;

        public static final int account_message_password_modify_succeed = 0x7f110069;

        public static final int account_message_password_setting_failed = 0x7f11006a;

        public static final int account_message_password_setting_succeed = 0x7f11006b;

        public static final int account_message_password_written_error = 0x7f11006c;

        public static final int account_message_phone_already_bind = 0x7f11006d;

        public static final int account_message_register_failed = 0x7f11006e;

        public static final int account_message_result_failed = 0x7f11006f;

        public static final int account_message_result_succeed = 0x7f110070;

        public static final int account_message_server_error = 0x7f110071;

        public static final int account_message_server_exception_retry = 0x7f110072;

        public static final int account_message_succeed_result = 0x7f110073;

        public static final int account_message_unbind_failed_with_code = 0x7f110074;

        public static final int account_message_unbind_success = 0x7f110075;

        public static final int account_message_user_unavailable_frozen = 0x7f110076;

        public static final int account_message_verify_code_error = 0x7f110077;

        public static final int account_message_verify_code_exception = 0x7f110078;

        public static final int account_message_welcome_back = 0x7f110079;

        public static final int account_text_input_new_password = 0x7f11007a;

        public static final int account_text_input_old_password = 0x7f11007b;

        public static final int action_bar_activity_web_share = 0x7f11007c;

        public static final int action_button_acc = 0x7f11007d;

        public static final int action_button_common_acc = 0x7f11007e;

        public static final int action_button_common_download = 0x7f11007f;

        public static final int action_button_common_install = 0x7f110080;

        public static final int action_button_common_update = 0x7f110081;

        public static final int action_button_continue_download = 0x7f110082;

        public static final int action_button_continue_update = 0x7f110083;

        public static final int action_button_download = 0x7f110084;

        public static final int action_button_importable = 0x7f110085;

        public static final int action_button_importing = 0x7f110086;

        public static final int action_button_in_install = 0x7f110087;

        public static final int action_button_install = 0x7f110088;

        public static final int action_button_uninstall = 0x7f110089;

        public static final int action_button_update = 0x7f11008a;

        public static final int activity_acc_prevent_stop_default_tutorial_part_1_text_1 = 0x7f11008b;

        public static final int activity_acc_prevent_stop_default_tutorial_part_1_text_2 = 0x7f11008c;

        public static final int activity_acc_prevent_stop_default_tutorial_part_2_text_1 = 0x7f11008d;

        public static final int activity_acc_prevent_stop_default_tutorial_part_2_text_2 = 0x7f11008e;

        public static final int activity_acc_prevent_stop_default_tutorial_part_3_text_1 = 0x7f11008f;

        public static final int activity_acc_prevent_stop_default_tutorial_part_3_text_2 = 0x7f110090;

        public static final int activity_acc_prevent_stop_default_tutorial_part_4_text_1 = 0x7f110091;

        public static final int activity_acc_prevent_stop_default_tutorial_part_4_text_2 = 0x7f110092;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_1_text_1 = 0x7f110093;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_1_text_2 = 0x7f110094;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_1_text_3 = 0x7f110095;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_2_text_1 = 0x7f110096;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_2_text_2 = 0x7f110097;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_3_text_1 = 0x7f110098;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_3_text_2 = 0x7f110099;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_3_text_3 = 0x7f11009a;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_4_text_1 = 0x7f11009b;

        public static final int activity_acc_prevent_stop_huawei_tutorial_part_4_text_2 = 0x7f11009c;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_1 = 0x7f11009d;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_2 = 0x7f11009e;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_3 = 0x7f11009f;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_1_text_4 = 0x7f1100a0;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_2_text_1 = 0x7f1100a1;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_2_text_2 = 0x7f1100a2;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_3_text_1 = 0x7f1100a3;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_3_text_2 = 0x7f1100a4;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_3_text_3 = 0x7f1100a5;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_4_text_1 = 0x7f1100a6;

        public static final int activity_acc_prevent_stop_oppo_tutorial_part_4_text_2 = 0x7f1100a7;

        public static final int activity_acc_prevent_stop_tutorial_contact_the_customer_service = 0x7f1100a8;

        public static final int activity_acc_prevent_stop_tutorial_go_setting = 0x7f1100a9;

        public static final int activity_acc_prevent_stop_tutorial_memory = 0x7f1100aa;

        public static final int activity_acc_prevent_stop_tutorial_title_1 = 0x7f1100ab;

        public static final int activity_acc_prevent_stop_tutorial_title_2 = 0x7f1100ac;

        public static final int activity_acc_prevent_stop_tutorial_title_3 = 0x7f1100ad;

        public static final int activity_acc_prevent_stop_tutorial_title_4 = 0x7f1100ae;

        public static final int activity_acc_prevent_stop_tutorial_title_5 = 0x7f1100af;

        public static final int activity_acc_prevent_stop_tutorial_unsolved_problem = 0x7f1100b0;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_1 = 0x7f1100b1;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_2 = 0x7f1100b2;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_3 = 0x7f1100b3;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_1_text_4 = 0x7f1100b4;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_2_text_1 = 0x7f1100b5;

        public static final int activity_acc_prevent_stop_vivo_tutorial_part_2_text_2 = 0x7f1100b6;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_1_text_1 = 0x7f1100b7;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_1_text_2 = 0x7f1100b8;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_1_text_3 = 0x7f1100b9;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_2_text_1 = 0x7f1100ba;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_2_text_2 = 0x7f1100bb;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_3_text_1 = 0x7f1100bc;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_3_text_2 = 0x7f1100bd;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_4_text_1 = 0x7f1100be;

        public static final int activity_acc_prevent_stop_xiaomi_tutorial_part_4_text_2 = 0x7f1100bf;

        public static final int activity_accel_ability_about = 0x7f1100c0;

        public static final int activity_accel_tutorial_dual_link_title = 0x7f1100c1;

        public static final int activity_accel_tutorial_dual_wifi_title = 0x7f1100c2;

        public static final int activity_accel_tutorial_question_feedback = 0x7f1100c3;

        public static final int activity_accel_tutorial_set_btn = 0x7f1100c4;

        public static final int activity_accel_tutorial_three_channel_title = 0x7f1100c5;

        public static final int activity_business_card_upload_picture_illegal_toast = 0x7f1100c6;

        public static final int activity_choose_installed_app_loading = 0x7f1100c7;

        public static final int activity_choose_installed_app_title = 0x7f1100c8;

        public static final int activity_choose_instelled_app_item = 0x7f1100c9;

        public static final int activity_clean_action_bar_text = 0x7f1100ca;

        public static final int activity_clean_btn_clean_install_package = 0x7f1100cb;

        public static final int activity_clean_btn_clean_ram = 0x7f1100cc;

        public static final int activity_clean_default_install_package_num = 0x7f1100cd;

        public static final int activity_clean_install_package = 0x7f1100ce;

        public static final int activity_clean_install_package_num = 0x7f1100cf;

        public static final int activity_clean_install_package_title = 0x7f1100d0;

        public static final int activity_clean_packages_button = 0x7f1100d1;

        public static final int activity_clean_packages_version_name = 0x7f1100d2;

        public static final int activity_clean_ram = 0x7f1100d3;

        public static final int activity_clean_scan_grade_desc = 0x7f1100d4;

        public static final int activity_clean_scanning = 0x7f1100d5;

        public static final int activity_clean_status_good = 0x7f1100d6;

        public static final int activity_detect_internet_bt_msg = 0x7f1100d7;

        public static final int activity_detect_internet_bt_msg_1 = 0x7f1100d8;

        public static final int activity_detect_internet_connect = 0x7f1100d9;

        public static final int activity_detect_internet_current_internet = 0x7f1100da;

        public static final int activity_detect_internet_signal = 0x7f1100db;

        public static final int activity_detect_internet_tips_1 = 0x7f1100dc;

        public static final int activity_detect_internet_tips_2 = 0x7f1100dd;

        public static final int activity_detect_internet_tips_3 = 0x7f1100de;

        public static final int activity_detect_internet_tips_conn_internet_fail = 0x7f1100df;

        public static final int activity_detect_internet_tips_conn_internet_success = 0x7f1100e0;

        public static final int activity_detect_internet_toast_2 = 0x7f1100e1;

        public static final int activity_game_detail_accel_progress_title_fail = 0x7f1100e3;

        public static final int activity_game_detail_accel_progress_title_start = 0x7f1100e4;

        public static final int activity_game_detail_accel_progress_title_success = 0x7f1100e5;

        public static final int activity_game_detail_accel_report = 0x7f1100e6;

        public static final int activity_game_detail_accelerated_remind = 0x7f1100e7;

        public static final int activity_game_detail_check_accel_detail = 0x7f1100e8;

        public static final int activity_game_detail_login_remind = 0x7f1100e9;

        public static final int activity_game_detail_restart_accel = 0x7f1100ea;

        public static final int activity_game_speed_diagnosis_chart_no_data = 0x7f1100eb;

        public static final int activity_game_speed_diagnosis_chart_unit = 0x7f1100ec;

        public static final int activity_game_speed_diagnosis_detail = 0x7f1100ed;

        public static final int activity_game_speed_diagnosis_main_suggest_0 = 0x7f1100ee;

        public static final int activity_game_speed_diagnosis_main_suggest_1 = 0x7f1100ef;

        public static final int activity_game_speed_diagnosis_main_suggest_10 = 0x7f1100f0;

        public static final int activity_game_speed_diagnosis_main_suggest_2 = 0x7f1100f1;

        public static final int activity_game_speed_diagnosis_main_suggest_3 = 0x7f1100f2;

        public static final int activity_game_speed_diagnosis_main_suggest_4 = 0x7f1100f3;

        public static final int activity_game_speed_diagnosis_main_suggest_5 = 0x7f1100f4;

        public static final int activity_game_speed_diagnosis_main_suggest_6 = 0x7f1100f5;

        public static final int activity_game_speed_diagnosis_main_suggest_7 = 0x7f1100f6;

        public static final int activity_game_speed_diagnosis_main_suggest_8 = 0x7f1100f7;

        public static final int activity_game_speed_diagnosis_main_suggest_9 = 0x7f1100f8;

        public static final int activity_game_speed_diagnosis_network_with_high_delay_suggest = 0x7f1100f9;

        public static final int activity_game_speed_diagnosis_network_with_low_delay_suggest = 0x7f1100fa;

        public static final int activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_1 = 0x7f1100fb;

        public static final int activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_2 = 0x7f1100fc;

        public static final int activity_game_speed_diagnosis_only_mobile_net_with_high_delay_suggest_3 = 0x7f1100fd;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_1 = 0x7f1100fe;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_2 = 0x7f1100ff;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_3 = 0x7f110100;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_4 = 0x7f110101;

        public static final int activity_game_speed_diagnosis_only_wifi_with_high_delay_suggest_5 = 0x7f110102;

        public static final int activity_game_speed_diagnosis_oversea_game_alert = 0x7f110103;

        public static final int activity_game_speed_diagnosis_result_error_suggest = 0x7f110104;

        public static final int activity_game_speed_diagnosis_result_feedback = 0x7f110105;

        public static final int activity_game_speed_diagnosis_result_label = 0x7f110106;

        public static final int activity_game_speed_diagnosis_result_retry = 0x7f110107;

        public static final int activity_game_speed_diagnosis_share_wifi_unit = 0x7f110108;

        public static final int activity_game_speed_diagnosis_suggest = 0x7f110109;

        public static final int activity_game_speed_diagnosis_wifi_and_mobile_net_with_one_high_delay_suggest = 0x7f11010a;

        public static final int activity_install_guide_accel = 0x7f11010b;

        public static final int activity_install_guide_remind = 0x7f11010c;

        public static final int activity_install_outside_accel = 0x7f11010d;

        public static final int activity_install_outside_done = 0x7f11010e;

        public static final int activity_install_outside_install = 0x7f11010f;

        public static final int activity_install_outside_installing = 0x7f110110;

        public static final int activity_install_outside_no_space = 0x7f110111;

        public static final int activity_install_outside_not_support = 0x7f110112;

        public static final int activity_install_outside_preload = 0x7f110113;

        public static final int activity_label_about = 0x7f110114;

        public static final int activity_label_acc_background_protect = 0x7f110115;

        public static final int activity_label_accel_mode = 0x7f110116;

        public static final int activity_label_account_setting = 0x7f110117;

        public static final int activity_label_cards = 0x7f110118;

        public static final int activity_label_check_new_version = 0x7f110119;

        public static final int activity_label_choose_country_code = 0x7f11011a;

        public static final int activity_label_download_permission = 0x7f11011b;

        public static final int activity_label_general_settings = 0x7f11011c;

        public static final int activity_label_help_center = 0x7f11011d;

        public static final int activity_label_information_collection = 0x7f11011e;

        public static final int activity_label_install_outside = 0x7f11011f;

        public static final int activity_label_log_catch_label = 0x7f110120;

        public static final int activity_label_log_catch_name = 0x7f110121;

        public static final int activity_label_miui_optimize = 0x7f110122;

        public static final int activity_label_my_mobile_operator = 0x7f110123;

        public static final int activity_label_my_operator = 0x7f110124;

        public static final int activity_label_my_wifi_operator = 0x7f110125;

        public static final int activity_label_notifications = 0x7f110126;

        public static final int activity_label_notifications_desc = 0x7f110127;

        public static final int activity_label_notifications_off = 0x7f110128;

        public static final int activity_label_notifications_on = 0x7f110129;

        public static final int activity_label_one_key_guide = 0x7f11012a;

        public static final int activity_label_partner_directory = 0x7f11012b;

        public static final int activity_label_privacy_agreement = 0x7f11012c;

        public static final int activity_label_service_agreement = 0x7f11012d;

        public static final int activity_label_service_install = 0x7f11012e;

        public static final int activity_label_service_installed = 0x7f11012f;

        public static final int activity_label_service_name = 0x7f110130;

        public static final int activity_label_set_nickname = 0x7f110131;

        public static final int activity_label_settings = 0x7f110132;

        public static final int activity_label_stable_or_athletics_mode_use = 0x7f110133;

        public static final int activity_label_tools = 0x7f110134;

        public static final int activity_label_user_center = 0x7f110135;

        public static final int activity_label_user_point_center = 0x7f110136;

        public static final int activity_label_weixin_code = 0x7f110137;

        public static final int activity_more_switch_log_catch_toast_exception = 0x7f110138;

        public static final int activity_one_click_login_btn_text = 0x7f110139;

        public static final int activity_one_click_login_privacy_before_text = 0x7f11013a;

        public static final int activity_one_click_login_privacy_one_text = 0x7f11013b;

        public static final int activity_one_click_login_privacy_two_text = 0x7f11013c;

        public static final int activity_set_nickname_hint_text = 0x7f11013d;

        public static final int activity_set_nickname_remind_text = 0x7f11013e;

        public static final int activity_set_nickname_save = 0x7f11013f;

        public static final int activity_set_nickname_sensitive_word_remind = 0x7f110140;

        public static final int activity_set_nickname_timeout_remind = 0x7f110141;

        public static final int activity_text_goods_desc_activation_code = 0x7f110142;

        public static final int activity_text_message_net_error = 0x7f110143;

        public static final int activity_verify_code_count_down_text = 0x7f110144;

        public static final int activity_verify_code_input_subhead = 0x7f110145;

        public static final int activity_verify_code_input_title = 0x7f110146;

        public static final int activity_verify_code_regain_text = 0x7f110147;

        public static final int activity_vip_expired_remind = 0x7f110148;

        public static final int activity_vip_expired_remind_bottom = 0x7f110149;

        public static final int ad_shake_switch_subtitle = 0x7f11014a;

        public static final int ad_shake_switch_title = 0x7f11014b;

        public static final int anti_addiction_tip_dialog_content = 0x7f11014f;

        public static final int anti_addiction_tip_dialog_i_know = 0x7f110150;

        public static final int anti_addiction_tip_dialog_title = 0x7f110151;

        public static final int apk_download_accel_subtitle = 0x7f110152;

        public static final int apk_download_accel_title = 0x7f110153;

        public static final int apk_download_notification_done_content = 0x7f110154;

        public static final int apk_installed_res_update = 0x7f110155;

        public static final int apks_install_not_support = 0x7f110157;

        public static final int app_filings_number = 0x7f110158;

        public static final int app_name = 0x7f110159;

        public static final int associate_product_buy_success_remind = 0x7f11015b;

        public static final int auto_renew_month = 0x7f11015d;

        public static final int auto_renew_season = 0x7f11015e;

        public static final int back = 0x7f110161;

        public static final int benefits_entry_desc = 0x7f110175;

        public static final int benefits_entry_title = 0x7f110176;

        public static final int bind_account_fail_dialog_contact_consumer_service = 0x7f110177;

        public static final int bind_fail_dialog_message = 0x7f110178;

        public static final int bind_fail_dialog_title = 0x7f110179;

        public static final int boost_app_error_toast = 0x7f11017a;

        public static final int btn_accel_operator_negative = 0x7f11017d;

        public static final int btn_accel_operator_positive = 0x7f11017e;

        public static final int btn_accel_positive = 0x7f11017f;

        public static final int btn_download_positive = 0x7f110180;

        public static final int btn_vip_buy_product = 0x7f110181;

        public static final int button_bind_phone = 0x7f110182;

        public static final int button_cancel = 0x7f110183;

        public static final int button_forget_password = 0x7f110184;

        public static final int button_frequently_asked_question = 0x7f110185;

        public static final int button_get_gift = 0x7f110186;

        public static final int button_get_gift_login = 0x7f110187;

        public static final int button_item_delete = 0x7f110188;

        public static final int button_logout = 0x7f110189;

        public static final int button_next_time = 0x7f11018a;

        public static final int button_notice_go = 0x7f11018b;

        public static final int button_password_login = 0x7f11018c;

        public static final int button_submit = 0x7f11018d;

        public static final int button_text_login = 0x7f11018e;

        public static final int button_text_login_way_huawei = 0x7f11018f;

        public static final int button_text_login_way_xunyou = 0x7f110190;

        public static final int camera_permission_request_remind_dialog_content = 0x7f110191;

        public static final int camera_permission_request_remind_dialog_title = 0x7f110192;

        public static final int cancel = 0x7f110193;

        public static final int change_info_bind = 0x7f110194;

        public static final int change_info_cancel_account = 0x7f110195;

        public static final int change_info_card = 0x7f110196;

        public static final int change_info_exchange = 0x7f110197;

        public static final int change_info_exchange_fail = 0x7f110198;

        public static final int change_info_register = 0x7f110199;

        public static final int change_info_share = 0x7f11019a;

        public static final int change_info_sign_in = 0x7f11019b;

        public static final int change_info_task = 0x7f11019c;

        public static final int change_number_dialog_message = 0x7f11019d;

        public static final int change_number_dialog_positive_button = 0x7f11019e;

        public static final int change_number_dialog_title = 0x7f11019f;

        public static final int change_phone_dialog_failed_content = 0x7f1101a0;

        public static final int change_phone_dialog_failed_title = 0x7f1101a1;

        public static final int check_tutorial = 0x7f1101a5;

        public static final int chinese_done_date = 0x7f1101a6;

        public static final int chinese_fail_file_not_exist = 0x7f1101a7;

        public static final int chinese_fail_other_exception = 0x7f1101a8;

        public static final int chinese_fail_verify_single = 0x7f1101a9;

        public static final int chinese_need_update_game_remind = 0x7f1101aa;

        public static final int chinese_price_symbol = 0x7f1101ab;

        public static final int chinese_processing = 0x7f1101ac;

        public static final int chinese_recover = 0x7f1101ad;

        public static final int chinese_recover_hint = 0x7f1101ae;

        public static final int chinese_recovering = 0x7f1101af;

        public static final int chinese_res_copy_fail = 0x7f1101b0;

        public static final int chinese_res_download_pause = 0x7f1101b1;

        public static final int chinese_res_in_download = 0x7f1101b2;

        public static final int chinese_res_unzip_fail = 0x7f1101b3;

        public static final int chinese_space_storage_not_enough = 0x7f1101b4;

        public static final int chinese_start_game_dialog_content = 0x7f1101b5;
    }
}
