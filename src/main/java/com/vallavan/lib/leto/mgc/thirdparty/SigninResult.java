package com.vallavan.lib.leto.mgc.thirdparty;

/**
 * A sign-in done in the host's own coin system: the coins it gave.
 */
public class SigninResult {

    private int coin;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
