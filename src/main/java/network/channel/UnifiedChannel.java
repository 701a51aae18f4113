/*
 * Exposes b_2 under a public name, passing the Context straight to its constructor.
 */
package network.channel;

import android.content.Context;

import anetwork.channel.unified.b_2;

public class UnifiedChannel extends b_2 {

    public UnifiedChannel(Context context) {
        super(context);
    }
}
