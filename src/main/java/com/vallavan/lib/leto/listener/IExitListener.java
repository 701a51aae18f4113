package com.vallavan.lib.leto.listener;

/** The answer to the host's exit prompt for a game. */
public interface IExitListener {

    void onConfirm();

    void onCancel();
}
