package cn.valnetia.gamemaster;

public final class R {

    public static final class drawable {
        public static final int memory_clean_gif_43=0x7f080572;

        public static final int memory_clean_gif_44=0x7f080573;

        public static final int memory_clean_gif_5=0x7f080574;

        public static final int memory_clean_gif_6=0x7f080575;

        public static final int memory_clean_gif_63=0x7f080576;

        public static final int memory_clean_gif_7=0x7f080577;

        public static final int memory_clean_gif_8=0x7f080578;

        public static final int memory_clean_gif_9=0x7f080579;

        public static final int message_icon=0x7f08057a;

        public static final int message_pic=0x7f08057b;

        public static final int mine_pull_bg=0x7f08057c;

        public static final int mine_tab_user_center_arrow=0x7f08057d;

        public static final int moba_ball_bg=0x7f08057e;

        public static final int moba_ball_enter_icon=0x7f08057f;

        public static final int moba_guide_line_add_btn=0x7f080580;

        public static final int moba_guide_line_btn_bg=0x7f080581;

        public static final int moba_hero_selected_delete_icon=0x7f080582;

        public static final int moba_hero_selected_edit_icon=0x7f080583;

        public static final int moba_hero_unselected_delete_icon=0x7f080584;

        public static final int moba_hero_unselected_edit_icon=0x7f080585;

        public static final int moba_line_edit_selected_bg=0x7f080586;

        public static final int mobile_data_icon=0x7f080587;

        public static final int mode_advanced_tips_icon=0x7f080588;

        public static final int net_diagnosis_base_station_icon=0x7f080594;

        public static final int net_diagnosis_base_station_invalid_icon=0x7f080595;

        public static final int net_diagnosis_broadband_export_icon=0x7f080596;

        public static final int net_diagnosis_broadband_export_invalid_icon=0x7f080597;

        public static final int net_diagnosis_move_spot=0x7f080598;

        public static final int net_diagnosis_phone_icon=0x7f080599;

        public static final int net_diagnosis_router_icon=0x7f08059a;

        public static final int net_diagnosis_router_invalid_icon=0x7f08059b;

        public static final int new_comer_gift=0x7f08059c;

        public static final int no_prompt_new_round_16=0x7f08059d;

        public static final int no_prompt_off_rect=0x7f08059e;

        public static final int no_prompt_off_round=0x7f08059f;

        public static final int no_prompt_on_rect=0x7f0805a0;

        public static final int no_prompt_on_round=0x7f0805a1;

        public static final int no_prompt_on_round_16=0x7f0805a2;

        public static final int no_prompt_on_square_16=0x7f0805a3;

        public static final int no_screen_record_icon=0x7f0805a4;

        public static final int notice_icon=0x7f0805a5;

        public static final int one_click_back_icon=0x7f0805b2;

        public static final int one_click_login_loading=0x7f0805b3;

        public static final int one_click_login_logo=0x7f0805b4;

        public static final int one_icon_green=0x7f0805b5;

        public static final int one_key_green_arrow=0x7f0805b6;

        public static final int one_key_guide_step_five=0x7f0805b7;

        public static final int one_key_guide_step_four=0x7f0805b8;

        public static final int one_key_guide_step_one=0x7f0805b9;

        public static final int one_key_guide_step_three=0x7f0805ba;

        public static final int one_key_guide_step_two=0x7f0805bb;

        public static final int one_key_guide_video_cover=0x7f0805bc;

        public static final int one_key_setting_step_done=0x7f0805bd;

        public static final int one_key_setting_step_one_icon=0x7f0805be;

        public static final int one_key_setting_step_three_icon=0x7f0805bf;

        public static final int one_key_setting_step_two_icon=0x7f0805c0;

        public static final int opaque_weak=0x7f0805c1;

        public static final int oppo_setting_pic_1=0x7f0805c2;

        public static final int oppo_setting_pic_2=0x7f0805c3;

        public static final int oppo_setting_pic_3=0x7f0805c4;

        public static final int oppo_setting_pic_4=0x7f0805c5;

        public static final int oppo_setting_pic_5=0x7f0805c6;

        public static final int oppo_setting_pic_6=0x7f0805c7;

        public static final int oppo_setting_pic_7=0x7f0805c8;

        public static final int oppo_setting_pic_8=0x7f0805c9;

        public static final int orders_bg_translate_selected=0x7f0805ca;

        public static final int orders_bg_vip_selected=0x7f0805cb;

        public static final int pay_google_icon=0x7f0805cc;

        public static final int pay_next_icon=0x7f0805cd;

        public static final int pay_wall_close_icon=0x7f0805ce;

        public static final int pay_wall_default_bg=0x7f0805cf;

        public static final int permission_setting_mode_pic_1=0x7f0805d0;

        public static final int permission_setting_mode_pic_2=0x7f0805d1;

        public static final int permission_setting_mode_pic_3=0x7f0805d2;

        public static final int permission_setting_mode_pic_4=0x7f0805d3;

        public static final int point_center_bg=0x7f08061e;

        public static final int point_center_item_bg=0x7f08061f;

        public static final int point_sign_bg=0x7f080620;

        public static final int point_sign_button_bg=0x7f080621;

        public static final int point_sign_button_disable_bg=0x7f080622;

        public static final int point_sign_button_enable_bg=0x7f080623;

        public static final int point_sign_coin_icon=0x7f080624;

        public static final int point_star_bg=0x7f080625;

        public static final int points_exchange_icon=0x7f080626;

        public static final int pop_notice_icon_share_jifen_02=0x7f080627;

        public static final int popup_registered_close_icon=0x7f080628;

        public static final int popup_registered_pic=0x7f080629;

        public static final int product_empty_warning=0x7f08062a;

        public static final int progress_bar=0x7f08062b;

        public static final int progress_bar_ct=0x7f08062c;

        public static final int progress_bar_green=0x7f08062d;

        public static final int progress_bar_green_filler=0x7f08062e;

        public static final int progress_bar_growth_color_1=0x7f08062f;

        public static final int progress_bar_growth_color_2=0x7f080630;

        public static final int progress_bar_growth_color_3=0x7f080631;

        public static final int progress_bar_growth_color_4=0x7f080632;

        public static final int progress_bar_growth_color_5=0x7f080633;

        public static final int progress_bar_growth_value_bg_1=0x7f080634;

        public static final int progress_bar_growth_value_bg_2=0x7f080635;

        public static final int progress_bar_growth_value_bg_3=0x7f080636;

        public static final int progress_bar_growth_value_bg_4=0x7f080637;

        public static final int progress_bar_growth_value_bg_5=0x7f080638;

        public static final int progressbar_start_accel=0x7f080639;

        public static final int purchase_all_platform_accel=0x7f08063c;

        public static final int purchase_chip_accel=0x7f08063d;

        public static final int purchase_domestic_accelerated=0x7f08063e;

        public static final int purchase_dual_link=0x7f08063f;

        public static final int purchase_dual_wifi=0x7f080640;

        public static final int purchase_experience_bonus=0x7f080641;

        public static final int purchase_extreme_sports=0x7f080642;

        public static final int purchase_extreme_sports_svip=0x7f080643;

        public static final int purchase_global_line=0x7f080644;

        public static final int purchase_global_line_svip=0x7f080645;

        public static final int purchase_google_account_accel=0x7f080646;

        public static final int purchase_google_account_accel_svip=0x7f080647;

        public static final int purchase_internet_cafes_gifts=0x7f080648;

        public static final int purchase_mobile_priority_channel=0x7f080649;

        public static final int purchase_multiple_console_accel=0x7f08064a;

        public static final int purchase_overseas_accel=0x7f08064b;

        public static final int purchase_payment_loading_x=0x7f08064c;

        public static final int purchase_payment_weixin=0x7f08064d;

        public static final int purchase_payment_zhifubao=0x7f08064e;

        public static final int purchase_phone_accel_ns=0x7f08064f;

        public static final int purchase_refresh_fail_pic_=0x7f080650;

        public static final int purchase_sale_bg=0x7f080651;

        public static final int purchase_svip_multiple_accel=0x7f080652;

        public static final int purchase_three_channel=0x7f080653;

        public static final int purchase_vip_btn_bg=0x7f080654;

        public static final int purchase_vip_dedicated_customer_service=0x7f080655;

        public static final int purchase_vip_dedicated_customer_service_svip=0x7f080656;

        public static final int question_dialog_check_mark_pic=0x7f08065c;

        public static final int question_dialog_separate_line=0x7f08065d;

        public static final int question_select_background=0x7f08065e;

        public static final int real_name_auth_fail=0x7f08065f;

        public static final int real_name_auth_success=0x7f080660;

        public static final int red_point=0x7f080661;

        public static final int request_camera_permission_dialog_bg=0x7f080662;

        public static final int request_camera_permission_dialog_close_icon=0x7f080663;

        public static final int res_download_mode_disable=0x7f080664;

        public static final int res_download_mode_enable=0x7f080665;

        public static final int resource_download_anim_img=0x7f080666;

        public static final int resource_download_double_link_icon=0x7f080667;

        public static final int resource_download_mode_selected=0x7f080668;

        public static final int resource_download_mode_unselected=0x7f080669;

        public static final int resource_download_single_network_icon=0x7f08066a;

        public static final int right_arrow=0x7f08066b;

        public static final int round_close_icon=0x7f08066d;

        public static final int selector_00b7d1_to_00e778_25=0x7f08066e;

        public static final int selector_00d176_void_16=0x7f08066f;

        public static final int selector_00d176_void_25=0x7f080670;

        public static final int selector_action_bar_back=0x7f080671;

        public static final int selector_clean_btn=0x7f080672;

        public static final int selector_clean_btn_text_color=0x7f080673;

        public static final int selector_dialog_bottom_button=0x7f080674;

        public static final int selector_dialog_button=0x7f080675;

        public static final int selector_dialog_vertical_negative=0x7f080676;

        public static final int selector_dialog_vertical_positive=0x7f080677;

        public static final int selector_ffc138_void_25=0x7f080678;

        public static final int selector_free_use_success_vip_bottom=0x7f080679;

        public static final int selector_free_use_vip_bottom_left=0x7f08067a;

        public static final int selector_free_use_vip_bottom_right_white=0x7f08067b;

        public static final int selector_game_blue_bg=0x7f08067c;

        public static final int selector_game_details_server_btn_bg=0x7f08067d;

        public static final int selector_game_details_server_btn_with_space_bg=0x7f08067e;

        public static final int selector_game_message_list_item=0x7f08067f;

        public static final int selector_game_white_bg=0x7f080680;

        public static final int selector_huawei_checkbox=0x7f080681;

        public static final int selector_list_item_dark=0x7f080682;

        public static final int selector_login_button=0x7f080683;

        public static final int selector_message_item_delete_button_bg=0x7f080684;

        public static final int selector_onclick_login_button=0x7f080685;

        public static final int selector_pay_result_button_left=0x7f080686;

        public static final int selector_pay_result_button_right=0x7f080687;

        public static final int selector_privacy_checkbox=0x7f080688;

        public static final int selector_question_choose=0x7f080689;

        public static final int selector_role_duck_bg=0x7f08068a;

        public static final int selector_role_goose_bg=0x7f08068b;

        public static final int selector_role_neutral_bg=0x7f08068c;

        public static final int selector_share_cancel_button=0x7f08068d;

        public static final int selector_simple=0x7f08068e;

        public static final int selector_switch_thumb=0x7f08068f;

        public static final int selector_switch_track=0x7f080690;

        public static final int selector_tell_us_button=0x7f080691;

        public static final int selector_text_view=0x7f080692;

        public static final int selector_transparent_acb4c4_25=0x7f080693;

        public static final int setting_item_accel_mode_icon=0x7f080694;

        public static final int setting_item_background_radius_0=0x7f080695;

        public static final int setting_item_background_radius_8=0x7f080696;

        public static final int setting_item_card_icon=0x7f080697;

        public static final int setting_item_free_vip_icon=0x7f080698;

        public static final int setting_item_service_icon=0x7f080699;

        public static final int setting_item_setting_icon=0x7f08069a;

        public static final int setting_item_tools_icon=0x7f08069b;

        public static final int shape_000000_void_6=0x7f08069c;

        public static final int shape_009152_void_25=0x7f08069d;

        public static final int shape_00d176_void_16=0x7f08069e;

        public static final int shape_00d176_void_25=0x7f08069f;

        public static final int shape_00d176_void_26=0x7f0806a0;

        public static final int shape_00d176_void_3=0x7f0806a1;

        public static final int shape_00d176_void_8=0x7f0806a2;

        public static final int shape_00e778_void_4=0x7f0806a3;

        public static final int shape_00ff66_void_5=0x7f0806a4;

        public static final int shape_05995f_void_16=0x7f0806a5;

        public static final int shape_05995f_void_25=0x7f0806a6;

        public static final int shape_060c18_void_6=0x7f0806a7;

        public static final int shape_090f17_void_4=0x7f0806a8;

        public static final int shape_090f17_void_6=0x7f0806a9;

        public static final int shape_096149_void_25=0x7f0806aa;

        public static final int shape_0a6249_void_16=0x7f0806ab;

        public static final int shape_0a6249_void_25=0x7f0806ac;

        public static final int shape_0ba3ed_void_4=0x7f0806ad;

        public static final int shape_0c0d0d_void_5=0x7f0806ae;

        public static final int shape_0e172a_void_top_16=0x7f0806af;

        public static final int shape_0e172a_void_top_20=0x7f0806b0;

        public static final int shape_0f00d176_void_8=0x7f0806b1;

        public static final int shape_0f4130_void_8=0x7f0806b2;

        public static final int shape_10182b_00d176_25=0x7f0806b3;

        public static final int shape_10182b_ffc138_25=0x7f0806b4;

        public static final int shape_10182b_top_12=0x7f0806b5;

        public static final int shape_121f37_void_top_8=0x7f0806b7;

        public static final int shape_131a2a_void_8=0x7f0806b8;

        public static final int shape_192540_void_top_12=0x7f0806b9;

        public static final int shape_192744_void_8=0x7f0806ba;

        public static final int shape_1a2640_void_8=0x7f0806bb;

        public static final int shape_1ad36d_void_25=0x7f0806bc;

        public static final int shape_1ad36d_void_39=0x7f0806bd;

        public static final int shape_1b202b_void_4=0x7f0806be;

        public static final int shape_1b2129_424d64_4=0x7f0806bf;

        public static final int shape_1b2842_void_4=0x7f0806c0;

        public static final int shape_1b2842_void_8=0x7f0806c1;

        public static final int shape_1b2842_void_bottom_8=0x7f0806c2;

        public static final int shape_1b2842_void_top_14=0x7f0806c3;

        public static final int shape_1b2842_void_top_8=0x7f0806c4;

        public static final int shape_1b2943_void_16=0x7f0806c5;

        public static final int shape_1d2b47_void_bottom_8=0x7f0806c6;

        public static final int shape_1d2b47_void_top_8=0x7f0806c7;

        public static final int shape_1f00d176_void_14=0x7f0806c8;

        public static final int shape_1f00d176_void_3=0x7f0806c9;

        public static final int shape_1fda75_void_8=0x7f0806ca;

        public static final int shape_1fffc138_void_14=0x7f0806cb;

        public static final int shape_1fffffff_b8c0d1_25=0x7f0806cc;

        public static final int shape_202634_384259_20=0x7f0806cd;

        public static final int shape_212735_void_12=0x7f0806ce;

        public static final int shape_212f4c_void_8=0x7f0806cf;

        public static final int shape_21304d_void_8=0x7f0806d0;

        public static final int shape_213050_void_8=0x7f0806d1;

        public static final int shape_222c46_void_8=0x7f0806d2;

        public static final int shape_243352_void_8=0x7f0806d3;

        public static final int shape_24399b37_void_4=0x7f0806d4;

        public static final int shape_253150_void_8=0x7f0806d5;

        public static final int shape_2600d176_void_4=0x7f0806d6;

        public static final int shape_263a5ecc_void_4=0x7f0806d7;

        public static final int shape_26acb4c4_void_14=0x7f0806d8;

        public static final int shape_26acb4c4_void_3=0x7f0806d9;

        public static final int shape_26b9342e_void_4=0x7f0806da;

        public static final int shape_283959_2f4061_10=0x7f0806db;

        public static final int shape_2b303f_6299d9_9ee9f2_3=0x7f0806dc;

        public static final int shape_2b303f_void_3=0x7f0806dd;

        public static final int shape_2b3143_void_10=0x7f0806de;

        public static final int shape_2d3446_void_8=0x7f0806df;

        public static final int shape_2f303c_void_4=0x7f0806e0;

        public static final int shape_2f3d5e_void_25=0x7f0806e1;

        public static final int shape_2f3d5e_void_4=0x7f0806e2;

        public static final int shape_33000000_void_8=0x7f0806e3;

        public static final int shape_343d52_void_4=0x7f0806e4;

        public static final int shape_353940_void_14=0x7f0806e5;

        public static final int shape_3a404f_fff3dd_25=0x7f0806e6;

        public static final int shape_3e4a63_void_24=0x7f0806e7;

        public static final int shape_4000d176_void_25=0x7f0806e8;

        public static final int shape_404355_void_3=0x7f0806e9;

        public static final int shape_4d272a_void_8=0x7f0806ea;

        public static final int shape_4dffffff_void_3=0x7f0806eb;

        public static final int shape_59000000_void_6=0x7f0806ec;

        public static final int shape_5c70ad_void_8=0x7f0806ed;

        public static final int shape_5e4714_void_25=0x7f0806ee;

        public static final int shape_5ecc80_void_25=0x7f0806ef;

        public static final int shape_6299d9_9ee9f2_gradient=0x7f0806f0;

        public static final int shape_66000000_void_6=0x7f0806f1;

        public static final int shape_69676464_void_4=0x7f0806f2;

        public static final int shape_698ba0_void_2=0x7f0806f3;

        public static final int shape_6b6b6b_929292_3=0x7f0806f4;

        public static final int shape_767676_void_4=0x7f0806f5;

        public static final int shape_ability_checking_dialog_gradient_bg=0x7f0806f6;

        public static final int shape_acb4c4_void_26=0x7f0806f7;

        public static final int shape_accel_mode_ordinary_background=0x7f0806f8;

        public static final int shape_athletics_mode_bg=0x7f0806f9;

        public static final int shape_athletics_mode_bg_select=0x7f0806fa;

        public static final int shape_b3000000_void_6=0x7f0806fb;

        public static final int shape_b3152037_293c5b_6=0x7f0806fc;

        public static final int shape_b5152037_void_6=0x7f0806fd;

        public static final int shape_bac2bf_void_25=0x7f0806fe;

        public static final int shape_black_circle_background=0x7f0806ff;

        public static final int shape_cc171717_void_16=0x7f080702;

        public static final int shape_circle_network_suggest_bg=0x7f080703;

        public static final int shape_common_dialog=0x7f080704;

        public static final int shape_common_dialog_new=0x7f080705;

        public static final int shape_d9202634_void_12=0x7f080706;

        public static final int shape_d9202634_void_20=0x7f080707;

        public static final int shape_d9d9d9_void_4=0x7f080708;

        public static final int shape_dialog_bottom_button_background=0x7f080709;

        public static final int shape_dialog_bottom_button_pressed_background=0x7f08070a;

        public static final int shape_dialog_gradient_bg=0x7f08070b;

        public static final int shape_dialog_letter_hint_background=0x7f08070c;

        public static final int shape_download_console_app_dialog=0x7f08070d;

        public static final int shape_e61f2229_void_8=0x7f08070e;

        public static final int shape_e62a3f58_void_4=0x7f08070f;

        public static final int shape_e641f7_void_4=0x7f080710;

        public static final int shape_e95b1e_void_25=0x7f080711;

        public static final int shape_edit_cursor=0x7f080712;

        public static final int shape_f5c355_void_16=0x7f080713;

        public static final int shape_f66801_void_25=0x7f080714;

        public static final int shape_f6b30c_void_25=0x7f080715;

        public static final int shape_f6b30c_void_4=0x7f080716;

        public static final int shape_fc4141_void_5=0x7f080717;

        public static final int shape_ff2b3e65_void_15=0x7f080718;

        public static final int shape_ff399b37_void_4=0x7f080719;

        public static final int shape_ff3a5ecc_void_4=0x7f08071a;

        public static final int shape_ff5454_void_25=0x7f08071b;

        public static final int shape_ff5454_void_3=0x7f08071c;

        public static final int shape_ff5e4f_void_8=0x7f08071d;

        public static final int shape_ffacb4c4_void_16=0x7f08071e;

        public static final int shape_ffb9342e_void_4=0x7f08071f;

        public static final int shape_ffc138_void_25=0x7f080720;

        public static final int shape_ffc804_void_5=0x7f080721;

        public static final int shape_ffffff_void_12=0x7f080722;

        public static final int shape_ffffff_void_3=0x7f080723;

        public static final int shape_ffffff_void_5=0x7f080724;

        public static final int shape_game_add_bg=0x7f080725;

        public static final int shape_game_added_bg=0x7f080726;

        public static final int shape_game_click_bg=0x7f080727;

        public static final int shape_game_download_bg=0x7f080728;

        public static final int shape_game_moment_bg=0x7f080729;

        public static final int shape_game_speed_diagnose_char_main_bg=0x7f08072a;

        public static final int shape_game_speed_diagnose_chart_top_bg=0x7f08072b;

        public static final int shape_google_installer_info_bg=0x7f08072c;

        public static final int shape_google_installer_info_image_bg=0x7f08072d;

        public static final int shape_goose_duck_hide_icon_rotate=0x7f08072e;

        public static final int shape_hearthstone_hide_img_rotate=0x7f080730;

        public static final int shape_hearthstone_reconnect_hide_img_rotate=0x7f080731;

        public static final int shape_indicator_white_width_8=0x7f080732;

        public static final int shape_login_way_huawei_bg=0x7f080733;

        public static final int shape_login_way_xunyou_bg=0x7f080734;

        public static final int shape_network_diagnose_bg=0x7f080735;

        public static final int shape_ordinary_mode_bg=0x7f080736;

        public static final int shape_ordinary_mode_bg_select=0x7f080737;

        public static final int shape_point_game_details=0x7f080738;

        public static final int shape_real_name_auth_background=0x7f08073b;

        public static final int shape_search_game=0x7f08073d;

        public static final int shape_search_histoty_item_bg=0x7f08073e;

        public static final int shape_stable_mode_bg=0x7f08073f;

        public static final int shape_stable_mode_bg_select=0x7f080740;

        public static final int shape_switch_thumb_off=0x7f080741;

        public static final int shape_switch_thumb_on=0x7f080742;

        public static final int shape_switch_track_off=0x7f080743;

        public static final int shape_switch_track_on=0x7f080744;

        public static final int shape_translate_hide_img_rotate=0x7f080748;

        public static final int shape_vip_expire_day_bg=0x7f080749;

        public static final int shape_void_00d176_10=0x7f08074a;

        public static final int shape_void_00d176_16=0x7f08074b;

        public static final int shape_void_00d176_25=0x7f08074c;

        public static final int shape_void_00d176_4=0x7f08074d;

        public static final int shape_void_00d176_8=0x7f08074e;

        public static final int shape_void_3ae46f_20=0x7f08074f;

        public static final int shape_void_8=0x7f080750;
    }
}
