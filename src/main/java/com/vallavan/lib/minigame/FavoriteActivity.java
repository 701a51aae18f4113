/*
 * Shows the favourite games stored on the device in a plain list inside a shared titled page
 * layout. start packs the source app id and path into the intent; onCreate reads the app id back,
 * sets the title, wires the back button and adds a list whose rows show each game's name. A row
 * tap starts that game under the source app id.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.main.BaseActivity;

import java.util.List;

/** The user's favourite games (kept on the device); a tap starts the game. */
public class FavoriteActivity extends BaseActivity {

    private String srcAppId;

    /**
     * The path is put into the intent, while onCreate reads back only the app id.
     */
    public static void start(Context context, String srcAppId, String srcAppPath) {
        Intent intent = new Intent(context, FavoriteActivity.class);
        intent.putExtra("src_app_id", srcAppId);
        intent.putExtra("src_app_path", srcAppPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, view and string ids are looked up by name at run time, so these names must match
        // resources that exist in the app.
        setContentView(MResource.getIdByName(this, "R.layout.leto_recommend_activity"));
        srcAppId = getIntent().getStringExtra("src_app_id");
        ((TextView) findViewById(MResource.getIdByName(this, "R.id.tv_title")))
                .setText(MResource.getIdByName(this, "R.string.leto_mgc_favorite_title"));
        findViewById(MResource.getIdByName(this, "R.id.iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list is built in code and added to the layout's content frame; favourites are read
        // once here, so changes made elsewhere show only when the page is created again.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new FavoriteAdapter(GameUtil.getFavorites(this)));
        ((FrameLayout) findViewById(MResource.getIdByName(this, "R.id.content"))).addView(list);
    }

    private class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<GameModel> games;

        FavoriteAdapter(List<GameModel> games) {
            this.games = games;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView name = new TextView(parent.getContext());
            int padding = DensityUtil.dip2px(parent.getContext(), 14);
            name.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(name) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GameModel game = games.get(position);
            ((TextView) holder.itemView).setText(game.getName());
            // A recycled row gets a new listener on each bind, so a tap always starts the game now
            // bound to that row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Leto.getInstance().jumpGameWithGameInfo(FavoriteActivity.this, srcAppId, String.valueOf(game.getId()),
                            game, LetoScene.FAVORITE, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null favourites list is shown as an empty list.
            return games == null ? 0 : games.size();
        }
    }
}
