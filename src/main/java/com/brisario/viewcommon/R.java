package com.brisario.viewcommon;

public final class R {
	private R() {}

	public static final class array {
		public static final int text_click_step_array = 0x7f03001c;
		private array() {}
	}

	public static final class attr {
		public static final int AutoPlayTime = 0x7f040000;
		public static final int autoScrollMode = 0x7f040047;
		public static final int bannerBottomMargin = 0x7f040064;
		public static final int border_color = 0x7f040085;
		public static final int border_radius = 0x7f040086;
		public static final int border_width = 0x7f040087;
		public static final int clipChildrenLeftMargin = 0x7f0400e9;
		public static final int clipChildrenRightMargin = 0x7f0400ea;
		public static final int clipChildrenTopBottomMargin = 0x7f0400eb;
		public static final int darkColor = 0x7f040153;
		public static final int endColor = 0x7f040185;
		public static final int indicatorDrawable = 0x7f040224;
		public static final int isAutoPlay = 0x7f04022d;
		public static final int isClickSide = 0x7f04022e;
		public static final int isClipChildrenMode = 0x7f04022f;
		public static final int isClipChildrenModeLessThree = 0x7f040230;
		public static final int isHandLoop = 0x7f040231;
		public static final int isShowIndicatorOnlyOne = 0x7f040235;
		public static final int isShowNumberIndicator = 0x7f040236;
		public static final int isShowTips = 0x7f040237;
		public static final int isTipsMarquee = 0x7f040238;
		public static final int itemClickable = 0x7f04023a;
		public static final int lightColor = 0x7f040359;
		public static final int loadingSize = 0x7f040377;
		public static final int manualScroll = 0x7f04038e;
		public static final int numberIndicatorBacgroud = 0x7f0403f8;
		public static final int outlineColor = 0x7f040403;
		public static final int outlineWidth = 0x7f040404;
		public static final int pageChangeDuration = 0x7f04040f;
		public static final int placeholderDrawable = 0x7f040441;
		public static final int pointContainerLeftRightPadding = 0x7f040446;
		public static final int pointContainerPosition = 0x7f040447;
		public static final int pointLeftRightPadding = 0x7f040448;
		public static final int pointNormal = 0x7f040449;
		public static final int pointSelect = 0x7f04044a;
		public static final int pointTopBottomPadding = 0x7f04044b;
		public static final int pointsContainerBackground = 0x7f04044c;
		public static final int pointsPosition = 0x7f04044d;
		public static final int pointsVisibility = 0x7f04044e;
		public static final int radiusPercent = 0x7f040483;
		public static final int ringSize = 0x7f040495;
		public static final int scrollSpeed = 0x7f0404a6;
		public static final int showIndicatorInCenter = 0x7f0404c3;
		public static final int startAngleX = 0x7f040539;
		public static final int startAngleY = 0x7f04053a;
		public static final int startColor = 0x7f04053b;
		public static final int dalvolin_bt_type = 0x7f04054d;
		public static final int dalvolin_open_fast_click_limit = 0x7f04054e;
		public static final int dalvolin_tv_open_fast_click_limit = 0x7f04054f;
		public static final int dalvolin_tv_type = 0x7f040550;
		public static final int tipTextColor = 0x7f0405d6;
		public static final int tipTextSize = 0x7f0405d7;
		public static final int type = 0x7f040620;
		public static final int viewpagerMargin = 0x7f040641;
		private attr() {}
	}

	public static final class color {
		public static final int color_090F17 = 0x7f060070;
		public static final int color_1B2842 = 0x7f06008f;
		public static final int color_33000000 = 0x7f0600c7;
		public static final int color_A6FFFFFF = 0x7f06013e;
		public static final int color_D5DEF2 = 0x7f060168;
		public static final int color_DEBD88 = 0x7f06016f;
		public static final int color_E61E273D = 0x7f060176;
		public static final int color_F3F2F7 = 0x7f06019b;
		public static final int transparent = 0x7f0603ab;
		public static final int white = 0x7f060418;
		private color() {}
	}

	public static final class drawable {
		public static final int ic_change_equipment_bg = 0x7f0803b0;
		public static final int ic_click_bg = 0x7f0803b4;
		public static final int shape_090f17_void_4 = 0x7f0806a8;
		public static final int shape_button_black_gradient = 0x7f080700;
		public static final int shape_button_yellow_gradient = 0x7f080701;
		public static final int shape_green_solid = 0x7f08072f;
		public static final int shape_point_normal = 0x7f080739;
		public static final int shape_point_select = 0x7f08073a;
		public static final int shape_save_config_bg = 0x7f08073c;
		public static final int shape_test_view_black_board = 0x7f080745;
		public static final int shape_test_view_red_board = 0x7f080746;
		public static final int shape_test_view_yellow_board = 0x7f080747;
		public static final int toast_bg = 0x7f0808e8;
		public static final int toast_icon = 0x7f0808e9;
		private drawable() {}
	}

	public static final class id {
		public static final int BOTTOM = 0x7f090001;
		public static final int CENTER = 0x7f090004;
		public static final int LEFT = 0x7f090009;
		public static final int RIGHT = 0x7f09000d;
		public static final int TOP = 0x7f090014;
		public static final int circle = 0x7f090271;
		public static final int content_wrap = 0x7f0902b8;
		public static final int decelerate = 0x7f0902fc;
		public static final int disable = 0x7f090326;
		public static final int fix_layout = 0x7f0903cd;
		public static final int layout_container = 0x7f090928;
		public static final int ll_save_settings = 0x7f0909c8;
		public static final int round = 0x7f090bdb;
		public static final int toast_image = 0x7f090fe3;
		public static final int toast_text = 0x7f090fe4;
		public static final int tv_click_text = 0x7f0910b2;
		public static final int tv_info = 0x7f091108;
		public static final int tv_save = 0x7f091143;
		public static final int uniform = 0x7f091191;
		public static final int web_view = 0x7f09120d;
		public static final int web_view_container = 0x7f09120e;
		public static final int xbanner_pointId = 0x7f091237;
		private id() {}
	}

	public static final class layout {
		public static final int dialog_web_view = 0x7f0c00ff;
		public static final int layout_center_toast = 0x7f0c028f;
		public static final int layout_change_equipment_float_view = 0x7f0c0290;
		public static final int layout_click_float_view = 0x7f0c0291;
		public static final int layout_save_settings_float_view = 0x7f0c02e1;
		public static final int layout_web_container = 0x7f0c02fa;
		public static final int toast_custom = 0x7f0c0460;
		public static final int toast_custom_icon = 0x7f0c0461;
		public static final int xbanner_item_image = 0x7f0c0487;
		private layout() {}
	}

	public static final class string {
		public static final int text_change_equipment = 0x7f1109c2;
		public static final int text_click_step_1 = 0x7f1109c4;
		public static final int text_click_step_2 = 0x7f1109c5;
		public static final int text_click_step_3 = 0x7f1109c6;
		public static final int text_click_step_4 = 0x7f1109c7;
		public static final int text_click_step_5 = 0x7f1109c8;
		public static final int text_save_settings = 0x7f110a05;
		private string() {}
	}

	public static final class style {
		public static final int BaseDialogTheme = 0x7f1200f8;
		private style() {}
	}

	public static final class styleable {
		public static final int ClipBorderImageView_border_color = 0;
		public static final int ClipBorderImageView_border_radius = 1;
		public static final int ClipBorderImageView_border_width = 2;
		public static final int ClipBorderImageView_type = 3;
		public static final int GradientTextView2_endColor = 0;
		public static final int GradientTextView2_startColor = 1;
		public static final int LoadingProgress_loadingSize = 0;
		public static final int OutlinedTextView_outlineColor = 0;
		public static final int OutlinedTextView_outlineWidth = 1;
		public static final int PtrLayoutRefreshHeader_ringSize = 0;
		public static final int SoulPlanetsView_autoScrollMode = 0;
		public static final int SoulPlanetsView_darkColor = 1;
		public static final int SoulPlanetsView_itemClickable = 2;
		public static final int SoulPlanetsView_lightColor = 3;
		public static final int SoulPlanetsView_manualScroll = 4;
		public static final int SoulPlanetsView_radiusPercent = 5;
		public static final int SoulPlanetsView_scrollSpeed = 6;
		public static final int SoulPlanetsView_startAngleX = 7;
		public static final int SoulPlanetsView_startAngleY = 8;
		public static final int DalvolinButton_dalvolin_bt_type = 0;
		public static final int DalvolinButton_dalvolin_open_fast_click_limit = 1;
		public static final int DalvolinTextView_dalvolin_tv_open_fast_click_limit = 0;
		public static final int DalvolinTextView_dalvolin_tv_type = 1;
		public static final int XBanner_android_scaleType = 0;
		public static final int XBanner_AutoPlayTime = 1;
		public static final int XBanner_bannerBottomMargin = 2;
		public static final int XBanner_clipChildrenLeftMargin = 3;
		public static final int XBanner_clipChildrenRightMargin = 4;
		public static final int XBanner_clipChildrenTopBottomMargin = 5;
		public static final int XBanner_indicatorDrawable = 6;
		public static final int XBanner_isAutoPlay = 7;
		public static final int XBanner_isClickSide = 8;
		public static final int XBanner_isClipChildrenMode = 9;
		public static final int XBanner_isClipChildrenModeLessThree = 10;
		public static final int XBanner_isHandLoop = 11;
		public static final int XBanner_isShowIndicatorOnlyOne = 12;
		public static final int XBanner_isShowNumberIndicator = 13;
		public static final int XBanner_isShowTips = 14;
		public static final int XBanner_isTipsMarquee = 15;
		public static final int XBanner_numberIndicatorBacgroud = 16;
		public static final int XBanner_pageChangeDuration = 17;
		public static final int XBanner_placeholderDrawable = 18;
		public static final int XBanner_pointContainerLeftRightPadding = 19;
		public static final int XBanner_pointContainerPosition = 20;
		public static final int XBanner_pointLeftRightPadding = 21;
		public static final int XBanner_pointNormal = 22;
		public static final int XBanner_pointSelect = 23;
		public static final int XBanner_pointTopBottomPadding = 24;
		public static final int XBanner_pointsContainerBackground = 25;
		public static final int XBanner_pointsPosition = 26;
		public static final int XBanner_pointsVisibility = 27;
		public static final int XBanner_showIndicatorInCenter = 28;
		public static final int XBanner_tipTextColor = 29;
		public static final int XBanner_tipTextSize = 30;
		public static final int XBanner_viewpagerMargin = 31;
		public static final int[] ClipBorderImageView = {
			0x7f040085, 0x7f040086, 0x7f040087, 0x7f040620
		};
		public static final int[] GradientTextView2 = {
			0x7f040185, 0x7f04053b
		};
		public static final int[] LoadingProgress = {
			0x7f040377
		};
		public static final int[] OutlinedTextView = {
			0x7f040403, 0x7f040404
		};
		public static final int[] PtrLayoutRefreshHeader = {
			0x7f040495
		};
		public static final int[] SoulPlanetsView = {
			0x7f040047, 0x7f040153, 0x7f04023a, 0x7f040359,
			0x7f04038e, 0x7f040483, 0x7f0404a6, 0x7f040539,
			0x7f04053a
		};
		public static final int[] DalvolinButton = {
			0x7f04054d, 0x7f04054e
		};
		public static final int[] DalvolinTextView = {
			0x7f04054f, 0x7f040550
		};
		public static final int[] XBanner = {
			0x0101011d, 0x7f040000, 0x7f040064, 0x7f0400e9,
			0x7f0400ea, 0x7f0400eb, 0x7f040224, 0x7f04022d,
			0x7f04022e, 0x7f04022f, 0x7f040230, 0x7f040231,
			0x7f040235, 0x7f040236, 0x7f040237, 0x7f040238,
			0x7f0403f8, 0x7f04040f, 0x7f040441, 0x7f040446,
			0x7f040447, 0x7f040448, 0x7f040449, 0x7f04044a,
			0x7f04044b, 0x7f04044c, 0x7f04044d, 0x7f04044e,
			0x7f0404c3, 0x7f0405d6, 0x7f0405d7, 0x7f040641
		};
		private styleable() {}
	}

}
