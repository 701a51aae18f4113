package com.vallavan.lib.leto.mgc.thirdparty;

/** The host's own coin pages, opened from the coin totals of the "me" page. */
public interface IThirdpartyCoinListener {

    void onTotalCoin();

    void onTodayCoin();
}
