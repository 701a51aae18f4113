/*
 * Holds configuration values as plain fields: one String, one float and the rest int, each with a
 * getter and setter that store any value given, unchecked. The only derived value is
 * isCoinEnabled, computed from coin_gamecenter. The class has just a no-argument constructor and
 * no initializers, so a field never set keeps Java's default: 0 for the numbers and null for
 * cs_wechat. @Keep keeps the class and its members from being removed or renamed when the code is
 * shrunk.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.support.annotation.Keep;

@Keep
public class CoinConfigResultBean {

	public int getOpen_type() {
		return open_type;
	}

	public void setOpen_type(int open_type) {
		this.open_type = open_type;
	}

	/**
	 * A value never set reads as 0, the closed state named in its comment.
	 */
	private int open_type; //游戏盒子入口 0 关 1 开

	public int getIs_show_privacy() {
		return is_show_privacy;
	}

	public void setIs_show_privacy(int is_show_privacy) {
		this.is_show_privacy = is_show_privacy;
	}

	private int is_show_privacy; //是否显示隐私1显示，0不显示

	public int getIs_get_imei() {
		return is_get_imei;
	}

	public void setIs_get_imei(int is_get_imei) {
		this.is_get_imei = is_get_imei;
	}

	private int is_get_imei;

	public int getGet_imei_time() {
		return get_imei_time;
	}

	public void setGet_imei_time(int get_imei_time) {
		this.get_imei_time = get_imei_time;
	}

	/**
	 * Because 0 has the special meaning given in the comment, code that derives an expiry from
	 * this count must check for 0 before treating it as a number of days.
	 */
	private int get_imei_time; //IMEI保存天数0-永久保留

	public int getShow_exchange_btn() {
		return show_exchange_btn;
	}

	public void setShow_exchange_btn(int show_exchange_btn) {
		this.show_exchange_btn = show_exchange_btn;
	}

	private int show_exchange_btn;


	public int getShow_mycoins() {
		return show_mycoins;
	}

	public void setShow_mycoins(int show_mycoins) {
		this.show_mycoins = show_mycoins;
	}

	private int show_mycoins;// 展示我的金币入口 1开 0关


	public String getCs_wechat() {
		return cs_wechat;
	}

	public void setCs_wechat(String cs_wechat) {
		this.cs_wechat = cs_wechat;
	}

	/**
	 * The only String field; it is null until set, so callers must allow for null.
	 */
	private String cs_wechat;//客服微信

	public int getIs_audit() {
		return is_audit;
	}

	public void setIs_audit(int is_audit) {
		this.is_audit = is_audit;
	}

	/**
	 * A value never set reads as 0, which the comment maps to the first of its two states rather
	 * than the normal one.
	 */
	private int is_audit;//0提审 1 正常


	public int getGameprogress_report_type() {
		return gameprogress_report_type;
	}

	public void setGameprogress_report_type(int gameprogress_report_type) {
		this.gameprogress_report_type = gameprogress_report_type;
	}

	private int gameprogress_report_type;

	public int getThird_login() {
		return third_login;
	}

	public void setThird_login(int third_login) {
		this.third_login = third_login;
	}

	private int third_login;//0 MGC方式登录 1微信登录

	public int getOne_high_coins() {
		return one_high_coins;
	}

	public void setOne_high_coins(int one_high_coins) {
		this.one_high_coins = one_high_coins;
	}

	private int one_high_coins;//单次最高领取金币

	public int getShow_lockscreen() {
		return show_lockscreen;
	}

	public void setShow_lockscreen(int show_lockscreen) {
		this.show_lockscreen = show_lockscreen;
	}

	/**
	 * Declared public, unlike every other field, so it can be read or written directly as well as
	 * through its accessors.
	 */
	public int show_lockscreen;//锁屏是否展示gif动画

    public int getH5floatwin() {
        return h5floatwin;
    }

    public void setH5floatwin(int h5floatwin) {
        this.h5floatwin = h5floatwin;
    }

    //悬浮窗(默认0关)
    private int h5floatwin;


    /**
     * highrewardcoin reads 0 when never set, the case its comment marks as not shown.
     */
    public int getHighrewardcoin() {
        return highrewardcoin;
    }

    public void setHighrewardcoin(int highrewardcoin) {
        this.highrewardcoin = highrewardcoin;
    }

    //原值（配置0时不展示）
    private int highrewardcoin;

    public int getRewardcoefficient() {
        return rewardcoefficient;
    }

    public void setRewardcoefficient(int rewardcoefficient) {
        this.rewardcoefficient = rewardcoefficient;
    }

    //系数放大1倍 (配置为1时不展示)
    private int rewardcoefficient;

    public int getHighrewardvideo() {
        return highrewardvideo;
    }

    public void setHighrewardvideo(int highrewardvideo) {
        this.highrewardvideo = highrewardvideo;
    }

    //值再增加五分钟 (此为分钟数/300s)
    private int highrewardvideo;

    public int getRewardvideointerval() {
        return rewardvideointerval;
    }

    public void setRewardvideointerval(int rewardvideointerval) {
        this.rewardvideointerval = rewardvideointerval;
    }

    //每日视频单间隔时间(sec)
    private int rewardvideointerval;

    public int getOne_coins() {
        return one_coins;
    }

    public void setOne_coins(int one_coins) {
        this.one_coins = one_coins;
    }

    private int one_coins;

    public int getReckon_type() {
        return reckon_type;
    }

    public void setReckon_type(int reckon_type) {
        this.reckon_type = reckon_type;
    }

    private int reckon_type;

    public float getSec_coins() {
        return sec_coins;
    }

    public void setSec_coins(float sec_coins) {
        this.sec_coins = sec_coins;
    }

    /**
     * The only float field, so it can carry fractional values while the other amounts are whole
     * numbers.
     */
    private float sec_coins;

    public int getDay_max_coins() {
        return day_max_coins;
    }

    public void setDay_max_coins(int day_max_coins) {
        this.day_max_coins = day_max_coins;
    }

    private int day_max_coins;

    public int getCoins_multiple() {
        return coins_multiple;
    }

    public void setCoins_multiple(int coins_multiple) {
        this.coins_multiple = coins_multiple;
    }

    private int coins_multiple;

	public int getIs_open_ad() {
		return is_open_ad;
	}

	public void setIs_open_ad(int is_open_ad) {
		this.is_open_ad = is_open_ad;
	}

	private int is_open_ad;      // 是否显示广告  1(展示)  0(不展示)


    /**
     * 此游戏厅是否提供游戏币系统
     */
    public boolean isCoinEnabled() {
		// True only for exactly 1; 0, an unset field, or any other number such as 2 gives false.
		return coin_gamecenter == 1;
    }

    public int getCoin_gamecenter() {
		return coin_gamecenter;
	}

	public void setCoin_gamecenter(int coin_gamecenter) {
		this.coin_gamecenter = coin_gamecenter;
	}

	private int coin_gamecenter;  //  合作方是否提供游戏币系统

	public int getMintage() {
		return mintage;
	}

	public void setMintage(int mintage) {
		this.mintage = mintage;
	}

	private int mintage;      //  货币单位


	public int getWithdraw_cash() {
		return withdraw_cash;
	}

	public void setWithdraw_cash(int withdraw_cash) {
		this.withdraw_cash = withdraw_cash;
	}

	private int withdraw_cash;    //  合作方是否提供提现功能

	public int getIs_showtimer() {
		return is_showtimer;
	}

	public void setIs_showtimer(int is_showtimer) {
		this.is_showtimer = is_showtimer;
	}

	private int is_showtimer;    //  是否显示游戏进度

	public int getTimer_time() {
		return timer_time;
	}

	public void setTimer_time(int timer_time) {
		this.timer_time = timer_time;
	}

	private int timer_time;          // 进度条的读秒时间

	public int getEx_coins() {
		return ex_coins;
	}

	public void setEx_coins(int ex_coins) {
		this.ex_coins = ex_coins;
	}

	private int ex_coins;

}
