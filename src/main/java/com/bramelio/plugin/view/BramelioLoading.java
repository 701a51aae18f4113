package com.bramelio.plugin.view;

/**
 * The waiting indicator the plug-in shows while the pay server answers.
 */
public interface BramelioLoading {
    void setLoadingMsg(String message);

    void show();

    void dismiss();
}
