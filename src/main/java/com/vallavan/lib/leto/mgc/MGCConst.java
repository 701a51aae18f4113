/*
 * Holds shared integer codes: the coin type, how a coin balance changed, the state of an award,
 * who mints coins, and who handles withdrawals. @Keep stops code shrinking from removing or
 * renaming the class, so the codes stay reachable by name.
 */
package com.vallavan.lib.leto.mgc;

import android.support.annotation.Keep;

@Keep
public class MGCConst {
    public static final boolean FAKE_TEST = false;

    /* coin type */
    public static final int GC_TYPE_OLD = 0;
    /**
     * Coin types are 0 for the old kind, 1 for the new kind and 2 for coins.
     */
    public static final int GC_TYPE_NEW = 1;
    public static final int GC_TYPE_COIN = 2;

    /* coin change way */
    public static final int ADD_COIN_BY_PLAYING_GAME = 1;
    /**
     * These change codes are separate identifiers rather than an ordered scale; earning and
     * spending share one number range, with 12 recording a ladder spend.
     */
    public static final int ADD_COIN_BY_VIDEO_AFTER_GAME = 2;
    public static final int ADD_COIN_BY_VIDEO = 3;
    public static final int ADD_COIN_BY_PLAYING_GAME_HIGH = 4;
    public static final int ADD_COIN_BY_GAME_TASK_REWARD = 5;
    public static final int ADD_COIN_BY_SIGNIN = 6; // 签到奖励
    public static final int ADD_COIN_BY_SIGNIN_VIDEO = 7; // 签到奖励翻倍（视频）
    public static final int ADD_COIN_BY_NEWPLAYER_TASK = 8; // 新手任务奖励
    public static final int ADD_COIN_BY_CHALLENGE_AWARD = 8; // 挑战赛奖励
    public static final int SPEND_COIN_BY_LADDER = 12;  // 梯子花费
    public static final int ADD_COIN_BY_LADDER_AWARD = 11;   // 梯子奖励
    public static final int ADD_COIN_BY_CHALLENGE_AWARD_MGC = 13; // 挑战赛奖励(新)
    public static final int ADD_COIN_BY_INTEGRAL_TASK = 14; // 积分任务中阶段性的奖励或者完成积分任务给予的奖励
    public static final int ADD_COIN_BY_GAME_INTEGRAL_TASK = 15; // 游戏中的积分任务给予的奖励
    public static final int ADD_COIN_BY_TM_DOWNLOD_REWARD = 17; // 游戏下载奖励

    // 0待结算，1可领奖，2已领取，3未报名
    public static final int AWARD_STATUS_WAIT_SETTLEMENT = 0;
    /**
     * These statuses follow the mapping in the comment above, from 0 for awaiting settlement to 3
     * for not enrolled.
     */
    public static final int AWARD_STATUS_CAN_CLAIM = 1;
    public static final int AWARD_STATUS_CLAIMED = 2;
    public static final int AWARD_STATUS_NOT_ENROLL = 3;

    /* coin minter type */
    public static final int MINTAGE_MGC = 0;
    /**
     * Minting is either 0 for MGC or 1 for a third party.
     */
    public static final int MINTAGE_THIRDPARTY = 1;

    /* withdraw type */
    public static final int WITHDRAW_MGC = 0;
    /**
     * Withdrawal uses the same split as minting: 0 for MGC and 1 for a third party.
     */
    public static final int WITHDRAW_THIRDPARTY = 1;
}
