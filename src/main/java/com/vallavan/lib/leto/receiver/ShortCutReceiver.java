/*
 * Handles any broadcast sent to it by creating a short Toast with empty text, and does nothing
 * more.
 */
package com.vallavan.lib.leto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ShortCutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

}
