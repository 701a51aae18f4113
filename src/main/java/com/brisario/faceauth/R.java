package com.brisario.faceauth;

/**
 * 资源 R 文件
 */
public final class R {

    private R() {
    }

    public static final class color{

        private color(){}

        public static final int color_090F17 = 0x7f060070;

        public static final int color_1B414D = 0x7f060092;

        public static final int color_1E374A = 0x7f060096;

        public static final int color_203248 = 0x7f06009e;

        public static final int color_D5DEF2 = 0x7f060168;

        public static final int color_FF10182B = 0x7f0601b0;

        public static final int color_FFFFFF = 0x7f0601ca;

        public static final int transparent = 0x7f0603ab;

    }

    public static final class dimen{

        private dimen(){}

        public static final int space_size_104 = 0x7f070396;

        public static final int space_size_12 = 0x7f07039f;

        public static final int space_size_130 = 0x7f0703a5;

        public static final int space_size_144 = 0x7f0703aa;

        public static final int space_size_16 = 0x7f0703b0;

        public static final int space_size_20 = 0x7f0703c0;

        public static final int space_size_22 = 0x7f0703c3;

        public static final int space_size_28 = 0x7f0703d6;

        public static final int space_size_288 = 0x7f0703d7;

        public static final int space_size_32 = 0x7f0703e2;

        public static final int space_size_324 = 0x7f0703e4;

        public static final int space_size_4 = 0x7f0703ef;

        public static final int space_size_40 = 0x7f0703f0;

        public static final int space_size_400 = 0x7f0703f1;

        public static final int space_size_50 = 0x7f0703fd;

        public static final int space_size_6 = 0x7f070406;

        public static final int space_size_64 = 0x7f07040b;

        public static final int space_size_7 = 0x7f070411;

        public static final int space_size_90 = 0x7f070420;

        public static final int text_size_14 = 0x7f070437;

        public static final int text_size_18 = 0x7f07043b;

        public static final int text_size_20 = 0x7f07043d;

    }

    public static final class drawable{

        private drawable(){}

        public static final int camera_bg = 0x7f080196;

        public static final int gradient_1e374a_to_203248 = 0x7f0802da;

        public static final int ic_back_icon = 0x7f0803ad;

        public static final int one_click_login_loading = 0x7f0805b3;

        public static final int shape_090f17_void_4 = 0x7f0806a8;

        public static final int shape_10182b_void_6 = 0x7f0806b6;

    }

    public static final class id{

        private id(){}

        public static final int camera_Layout = 0x7f090237;

        public static final int camera_background_iv = 0x7f090238;

        public static final int camera_preview = 0x7f090239;

        public static final int fill_view = 0x7f0903c2;

        public static final int iv_back = 0x7f0905cf;

        public static final int overlay_view = 0x7f090ac0;

        public static final int pre_login_animation_img = 0x7f090b20;

        public static final int remind_tv = 0x7f090b84;

        public static final int tips_dialog_common_loading = 0x7f090fd4;


    }

    public static final class layout{

        private layout(){}

        public static final int dialog_common_loading = 0x7f0c00b7;

        public static final int layout_face_auth = 0x7f0c0296;

    }

    public static final class raw{

        private raw(){}

        public static final int common_notice_blink = 0x7f100000;

        public static final int common_notice_mouth = 0x7f100001;

    }

    public static final class string{

        private string(){}

        public static final int activity_face_auth_title = 0x7f1100e2;

        public static final int common_blink_description = 0x7f1101d5;

        public static final int common_blink_tag = 0x7f1101d6;

        public static final int common_covered_brow = 0x7f1101d7;

        public static final int common_covered_eye = 0x7f1101d8;

        public static final int common_covered_mouth = 0x7f1101d9;

        public static final int common_covered_nose = 0x7f1101da;

        public static final int common_detecting = 0x7f1101db;

        public static final int common_error_action_over = 0x7f1101dc;

        public static final int common_error_error_time_out = 0x7f1101dd;

        public static final int common_error_face_auth_fail = 0x7f1101de;

        public static final int common_error_no_camera_permission = 0x7f1101df;

        public static final int common_error_no_internet_permission = 0x7f1101e0;

        public static final int common_face_covered = 0x7f1101e1;

        public static final int common_face_light_bright_align = 0x7f1101e2;

        public static final int common_face_light_dark_align = 0x7f1101e3;

        public static final int common_face_too_close = 0x7f1101e4;

        public static final int common_face_too_far = 0x7f1101e5;

        public static final int common_mouth_description = 0x7f1101e6;

        public static final int common_mouth_tag = 0x7f1101e7;

        public static final int common_nod_tag = 0x7f1101e8;

        public static final int common_tracking_missed = 0x7f1101e9;

        public static final int common_yaw_tag = 0x7f1101ea;

    }

    public static final class style{

        private style(){}

        public static final int AppDialogTheme = 0x7f120016;


    }
}
