package com.bramelio.plugin.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The plug-in's own loading indicator, used when the merchant supplies none.
 */
public class DefaultLoadingDialog extends ProgressDialog implements BramelioLoading {

    public DefaultLoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    public void setLoadingMsg(String message) {
        setMessage(message);
    }
}
