/*
 * Base fragment whose getContext passes the framework context through UiUtils.getSafeContext
 * before returning it.
 */
package cn.valnetia.gamemaster.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

public class FragmentBase extends Fragment {

    @NonNull
    @Override
    public Context getContext() {
        Context context = super.getContext();
        return UiUtils.getSafeContext(context);
    }

}
