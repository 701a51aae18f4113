/*
 * Empty fragment with a static factory, adding nothing beyond Fragment's default behavior.
 */
package com.vallavan.lib.leto.mgc;

import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

public class WithdrawSubHistoryFragment extends Fragment {

    @Keep
    public static WithdrawSubHistoryFragment create() {
        return new WithdrawSubHistoryFragment();
    }
}
