/*
 * Holds a user's coin totals and a maximum video count as int fields with getters and setters, and
 * builds a sample instance for debugging from fixed JSON.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

@Keep
public class GetUserCoinResultBean {

    private int history_coins; //历史月份金币总量

    public int getHistory_coins() {
        return history_coins;
    }

    public void setHistory_coins(int history_coins) {
        this.history_coins = history_coins;
    }

    public int getVideo_max_num() {
        return video_max_num;
    }

    public void setVideo_max_num(int video_max_num) {
        this.video_max_num = video_max_num;
    }

    private int video_max_num;//最大视频次数
	// 用户金币总量
	private int coins;
	// 用户今日金币总量
	private int today_coins;

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getToday_coins() {
		return today_coins;
	}

	public void setToday_coins(int today_coins) {
		this.today_coins = today_coins;
	}

	public int getReceivable_coins() {
		return receivable_coins;
	}

	public void setReceivable_coins(int receivable_coins) {
		this.receivable_coins = receivable_coins;
	}

	// 供用户可领取的金币量
	private int receivable_coins;


	/**
	 * Parses the literal with Gson into a new instance; the four keys fill coins, today_coins,
	 * history_coins and receivable_coins by field name, while video_max_num is absent and stays 0.
	 * Example: getCoins() on the result returns 10033.
	 */
	public static GetUserCoinResultBean debugFakeData() {
		String fakeDataStr = "{\n" +
			"\"coins\": 10033,\n" +
			"\"today_coins\": 5435,\n" +
			"\"history_coins\": 522435,\n" +
			"\"receivable_coins\": 5665\n" +
			"}";

        Gson gson=new Gson();
        Type type = new TypeToken<GetUserCoinResultBean>(){}.getType();
        return gson.fromJson(fakeDataStr, type);
	}
}
