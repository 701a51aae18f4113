package com.pelnefen.game.base.listener;

/** Result of the host app's own sign-in page (Leto.showCustomLogin). */
public interface ILoginListener {

    void onLoginSuccess(String channel, String token, boolean isRealName);

    void onCancel();
}
