/*
 * Keeps TopGame widgets keyed by an integer button id; they are created from script-supplied JSON
 * and then shown, hidden or destroyed by that id. Each handler parses data and reads "buttonId",
 * which is 0 when missing, and acts only if the map holds that id; an unknown id still reports
 * RESULT_OK. Malformed JSON reports RESULT_FAIL. Showing loads the widget's data first and makes
 * it visible on the main thread only once loading finishes.
 */
package com.vallavan.lib.leto.api.mgc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.utils.TopGameFactory;
import com.vallavan.lib.leto.widget.TopGame;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@LetoApi(names = {"createTopGame","TopGame_show", "TopGame_hide", "TopGame_destroy"})
public class TopGameModule extends AbsModule {
    // A second create with the same id overwrites the entry, so only the newest widget is
    // reachable through that id.
    private Map<Integer, TopGame> topGames = new HashMap<>();
    private AppConfig appConfig;

    public TopGameModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    public void createTopGame(final String callBackId, final String data, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            int buttonId = json.optInt("buttonId");

            // The whole request JSON goes to the factory, and null is passed as the existing
            // widget.
            TopGame topGame = TopGameFactory.create((Activity) mContext, appConfig, json, (TopGame) null);
            topGames.put(buttonId, topGame);
            // The view's tag carries the same id as its map key.
            topGame.setTag(buttonId);

            callback.onResult(packageResultData(callBackId, RESULT_OK, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
            e.printStackTrace();
        }
    }

    // RESULT_OK is returned straight away, before any data loads; visibility changes later, and
    // only if onLoaded fires.
    public void show(String callBackId, String data, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            int buttonId = json.optInt("buttonId");
            if (topGames.containsKey(buttonId)) {
                final TopGame game = topGames.get(buttonId);
                game.loadData(new TopGame.LoadListener() {
                    @Override
                    public void onLoaded() {
                        // onLoaded may be called off the main thread, so the visibility change is
                        // posted to the main looper.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                game.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
            }
            callback.onResult(packageResultData(callBackId, RESULT_OK, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
            e.printStackTrace();
        }
    }

    // Removes the widget from its parent and from the map; the id then counts as unknown. This
    // needs the widget to still have a parent.
    public void destroy(String callBackId, String data, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            int buttonId = json.optInt("buttonId");
            if (topGames.containsKey(buttonId)) {
                TopGame game = topGames.get(buttonId);
                ((ViewGroup) (game.getParent())).removeView(game);
                topGames.remove(buttonId);
            }
            callback.onResult(packageResultData(callBackId, RESULT_OK, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
            e.printStackTrace();
        }
    }

    // INVISIBLE keeps the widget's layout space, and the widget stays in the map so a later show
    // can reveal it again.
    public void hide(String callBackId, String data, IApiCallback callback) {
        try {
            JSONObject json = new JSONObject(data);
            int buttonId = json.optInt("buttonId");
            if (topGames.containsKey(buttonId)) {
                TopGame game = topGames.get(buttonId);
                game.setVisibility(View.INVISIBLE);
            }
            callback.onResult(packageResultData(callBackId, RESULT_OK, null));
        } catch (JSONException e) {
            callback.onResult(packageResultData(callBackId, RESULT_FAIL, null));
            e.printStackTrace();
        }
    }

}
