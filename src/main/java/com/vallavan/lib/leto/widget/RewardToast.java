package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/** The toast of a game reward: its title and amount ({"title", "amount", "duration": 1 long, else short}). */
public class RewardToast {

    public static void show(Context context, String json) {
        try {
            JSONObject data = new JSONObject(json);
            String text = data.optString("title") + " +" + data.optInt("amount");
            Toast.makeText(context, text, data.optInt("duration") == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (JSONException ignored) {
        }
    }
}
