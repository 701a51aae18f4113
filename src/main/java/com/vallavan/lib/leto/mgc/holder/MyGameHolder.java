/*
 * A row for a recently played game. It inflates a layout found by name, shows the game's name and
 * icon, and on a tap relaunches the game through Leto with the PLAYED_LIST scene.
 */
package com.vallavan.lib.leto.mgc.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;

/** A game the user played lately, on the "me" page; a tap starts it again. */
public class MyGameHolder extends RecyclerView.ViewHolder {

    private final ImageView iconView;
    private final TextView nameView;

    public static MyGameHolder create(Context context) {
        // It is inflated with no parent, so the root's layout_ attributes from the XML are not
        // applied.
        return new MyGameHolder(LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_game_row"), null));
    }

    private MyGameHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        // Both ids are resolved by name at run time through MResource. The layout must contain
        // views with these exact names.
        iconView = itemView.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
        nameView = itemView.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));
    }

    public void onBind(final GameModel game, int position) {
        nameView.setText(game.getName());
        GlideUtil.load(itemView.getContext(), game.getIcon(), iconView);
        // A new listener is set on each bind and captures the game being bound. A recycled row
        // therefore opens the game it currently shows, not the one it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game id is passed as text alongside the full model, with an empty first
                // argument and a null last argument.
                Leto.getInstance().jumpGameWithGameInfo(v.getContext(), "", String.valueOf(game.getId()), game, LetoScene.PLAYED_LIST, null);
            }
        });
    }
}
