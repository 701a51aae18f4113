package com.vallavan.lib.leto.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.widget.TopGame;

import org.json.JSONObject;

/**
 * Makes the recommend button a game page asks for and puts it over the page at the place its style
 * gives ({"style": {"left", "top", "width", "height"}} in dp), or reuses the one given.
 */
public class TopGameFactory {

    public static TopGame create(Activity activity, AppConfig appConfig, JSONObject json, TopGame reuse) {
        TopGame topGame = reuse != null ? reuse : new TopGame(activity, appConfig);
        JSONObject style = json.optJSONObject("style");
        if (style == null) {
            style = new JSONObject();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtil.dip2px(activity, style.optInt("width", 60)), DensityUtil.dip2px(activity, style.optInt("height", 60)),
                Gravity.TOP | Gravity.LEFT);
        params.leftMargin = DensityUtil.dip2px(activity, style.optInt("left"));
        params.topMargin = DensityUtil.dip2px(activity, style.optInt("top"));
        if (topGame.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(topGame, params);
        } else {
            topGame.setLayoutParams(params);
        }
        return topGame;
    }
}
