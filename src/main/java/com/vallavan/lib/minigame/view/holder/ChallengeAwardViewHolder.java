/*
 * Builds each award row in code as a TextView with 12dp padding. bindAward joins rank, nickname
 * and award with two spaces, so rank 1, nickname A and award 100 give "1  A  100". Position and
 * lastWeek do not change the text.
 */
package com.vallavan.lib.minigame.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.cgc.bean.YikeChallengeAward;

/** An award of a challenge week: the rank, the winner and the award. */
public class ChallengeAwardViewHolder extends RecyclerView.ViewHolder {

    public static ChallengeAwardViewHolder create(Context context, ViewGroup parent) {
        TextView text = new TextView(context);
        int padding = DensityUtil.dip2px(context, 12);
        text.setPadding(padding, padding, padding, padding);
        return new ChallengeAwardViewHolder(text);
    }

    private ChallengeAwardViewHolder(TextView itemView) {
        super(itemView);
    }

    public void bindAward(YikeChallengeAward award, int position, boolean lastWeek) {
        ((TextView) itemView).setText(award.getRank() + "  " + award.getNickname() + "  " + award.getAward());
    }
}
