package com.vallavan.lib.minigame.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.vallavan.lib.minigame.bean.SeasonInfoBean;

/** The awards of a ladder season (season or rank awards), in the ladder rule dialog's frame. */
public class LadderAwardDialog extends Dialog {

    /** The season's awards, from the ladder game's page. */
    public static void show(Context context, SeasonInfoBean season, String award) {
        new LadderAwardDialog(context, season, award).show();
    }

    /** The rank awards, from the ladder rank page. */
    public static void showAwardDialog(Context context, SeasonInfoBean season, String award) {
        new LadderAwardDialog(context, season, award).show();
    }

    private LadderAwardDialog(Context context, SeasonInfoBean season, String award) {
        super(context, MResource.getIdByName(context, "R.style.Leto_Dialog_NoFrame"));
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_ladder_rule_dialog"), null);
        ((TextView) view.findViewById(MResource.getIdByName(context, "R.id.msg"))).setText(season.getSeason_name() + "\n" + award);
        view.findViewById(MResource.getIdByName(context, "R.id.close")).setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                dismiss();
                return true;
            }
        });
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
