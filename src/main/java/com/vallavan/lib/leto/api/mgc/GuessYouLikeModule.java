/*
 * Manages a single strip of suggested games pinned to the bottom of the activity's decor view,
 * driven by create, show, hide and destroy calls from the script side. createGuessYouLike builds
 * and attaches the view hidden. show records the shown flag and, when AppConfig enables the
 * feature, fetches games; a successful fetch posts to the main thread to reveal the view and bind
 * a fresh adapter. guessView, listView, gameList and the shown flag are shared by all handlers.
 * The list binding uses listView, so a create (or onConfigChanged) must run before show can
 * populate anything.
 */
package com.vallavan.lib.leto.api.mgc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.config.AppConfigListener;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.interact.GuessYouLikeInteract;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

@LetoApi(names = {"createGuessYouLike", "GuessYouLike_show", "GuessYouLike_hide", "GuessYouLike_destroy"})
public class GuessYouLikeModule extends AbsModule implements AppConfigListener {
    private AppConfig appConfig;
    // Holds the last show or hide request; onConfigChanged reads it to decide whether to build the
    // view.
    boolean guessYouLikeShown = false;

    // Registering here means every config change reaches onConfigChanged for as long as the config
    // keeps this listener.
    public GuessYouLikeModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
        this.appConfig.addListener(this);
    }

    // Repeated calls reuse the existing view. Any Throwable, such as the ClassCastException when
    // mContext is not an Activity, is reported as RESULT_FAIL.
    public void createGuessYouLike(String callBackId, String data, IApiCallback callback) {
        try {
            ensureGuessView();
            callback.onResult(packageResultData(callBackId, RESULT_OK, null));
        } catch (Throwable t) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
        }
    }

    // Detaching and clearing the reference makes the next create inflate a new view; gameList and
    // the adapter are left as they are.
    public void destroy(String callBackId, String data, IApiCallback callback) {
        if (guessView != null) {
            ((ViewGroup) guessView.getParent()).removeView(guessView);
        }
        this.guessView = null;
        this.guessYouLikeShown = false;
        callback.onResult(packageResultData(callBackId, RESULT_OK, null));
    }

    // Only hides the view, which stays attached and can be reused by later calls.
    public void hide(String callBackId, String data, IApiCallback callback) {
        this.guessYouLikeShown = false;
        if (this.guessView != null) {
            this.guessView.setVisibility(View.GONE);
        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, null));
    }

    // The flag is set just before the check, so in effect only the config flag decides; the view
    // stays hidden until a fetch succeeds, and a failed fetch leaves it hidden.
    public void show(String callBackId, String data, IApiCallback callback) {
        this.guessYouLikeShown = true;
        if (this.guessYouLikeShown && appConfig.isGuessYouLikeEnabled()) {
            loadGuessGames();
        }
        callback.onResult(packageResultData(callBackId, RESULT_OK, null));
    }

    // Casts mContext to Activity. The strip is full width minus 10dp side margins, 121dp tall and
    // bottom-centred.
    private void ensureGuessView() {
        if (guessView == null) {
            ViewGroup container = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.leftMargin = DensityUtil.dip2px(mContext, 10);
            params.rightMargin = DensityUtil.dip2px(mContext, 10);
            params.height = DensityUtil.dip2px(mContext, 121);

            // Layout and view ids are resolved by name at run time through MResource.
            int layout = MResource.getIdByName(mContext, "R.layout.leto_game_layout_guess_you_like");
            guessView = View.inflate(mContext, layout, null);
            listView = guessView.findViewById(MResource.getIdByName(mContext, "R.id.listView"));
            // Attached hidden; only a successful game fetch makes it visible.
            guessView.setVisibility(View.GONE);
            container.addView(guessView, params);
        }
    }

    View guessView;
    HorizontalListView listView;
    // Starts empty and may later be replaced by the very list the fetch returned.
    List<GameModel> gameList = new ArrayList<>();

    private void loadGuessGames() {
        GuessYouLikeInteract.getGuessYouLikeGames(mContext, appConfig.getAppId(), new GuessYouLikeInteract.GuessYouLikeListener() {
            @Override
            public void onSuccess(List<GameModel> games) {
                // A non-empty list is refilled in place; otherwise the returned list is adopted by
                // reference. Either way bindAdapter wraps whatever gameList now holds.
                if (gameList != null && gameList.size() > 0) {
                    gameList.clear();
                    gameList.addAll(games);
                } else {
                    gameList = games;
                }
                // The result may arrive off the main thread, so the view changes are posted to the
                // main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (guessView != null) {
                            guessView.setVisibility(View.VISIBLE);
                        }
                        bindAdapter();
                    }
                });

            }

            @Override
            public void onFail(String code, String msg) {

            }
        });
    }

    GameAdapter2 adapter;

    // Builds a new adapter on every successful load; it needs listView to be set, so
    // ensureGuessView must have run.
    private void bindAdapter() {
        adapter = new GameAdapter2(mContext, gameList);
        listView.setAdapter(adapter);
    }

    // Only makes sure the view exists; it neither loads games nor makes the view visible.
    @Override
    public void onConfigChanged() {
        if (this.guessYouLikeShown && appConfig.isGuessYouLikeEnabled()) {
            ensureGuessView();
        }
    }

    // Shows one cell per game; the context must be an Activity because getView casts it.
    public class GameAdapter2 extends BaseAdapter {
        public Context context;
        List<GameModel> games;

        public GameAdapter2(Context context, List<GameModel> gameList) {
            this.context = context;
            this.games = gameList;
        }

        @Override
        public int getCount() {
            return games == null ? 0 : games.size();
        }

        @Override
        public Object getItem(int position) {
            return games == null ? null : games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled cell keeps its ViewHolder in the tag, which avoids re-inflating the
            // layout and repeating the findViewById lookups.
            if (convertView == null) {
                int layout = MResource.getIdByName(context, "R.layout.leto_game_item_guess_you_like_game");
                convertView = View.inflate(context, layout, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(MResource.getIdByName(context, "R.id.tv_game_name"));
                viewHolder.iconView = convertView.findViewById(MResource.getIdByName(context, "R.id.iv_game_icon"));
                viewHolder.itemView = convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GameModel model = games.get(position);

            viewHolder.titleView.setText(model.getName());

            // Skips the icon load when the activity is destroyed; the title is still set.
            if (!BaseAppUtil.isDestroy((Activity) context)) {
                GlideUtil.loadRoundedCornerWithBorder(context, model.getIcon(), viewHolder.iconView, 4, 2, Color.parseColor("#ffffff"));
            }

            // The listener is replaced on every bind, so a recycled cell launches the game now
            // shown at this position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launches the game under the GUESS_YOU_LIKE scene, passing the host app id
                    // and the game id as a string.
                    Leto.getInstance().jumpGameWithGameInfo(context, appConfig.getAppId(), String.valueOf(model.getId()), model, LetoScene.GUESS_YOU_LIKE, null);
                }
            });
            return convertView;
        }

        class ViewHolder {
            View itemView;
            TextView titleView;
            ImageView iconView;
        }
    }
}
