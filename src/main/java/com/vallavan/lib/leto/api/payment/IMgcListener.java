/*
 * Declares callbacks for user checks and sync, verification codes, payment success and failure,
 * starting a game by id, APK downloads, and favourites and recent-game lists.
 */
package com.vallavan.lib.leto.api.payment;

import android.support.annotation.Keep;

@Keep
public interface IMgcListener {
    void checkUser();
    void verificationUser();
    void getCode();

    void syncUserInfo();

    void payFail(int feeId, float amount, String gameId);

    void paySuccess(String orderId, String feeId, float amount);

    void startGame(String gameId);

    void downloadApk(String apkUrl);

    void addFavorites(String gameId);

    void cancelFavorites(String gameId);

    void getFavoritesList();

    void getRecentList();

}
