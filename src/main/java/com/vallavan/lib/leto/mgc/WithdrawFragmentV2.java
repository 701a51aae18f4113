package com.vallavan.lib.leto.mgc;

/** The withdraw page of the second version (coin config withdrawV2): the same choice of amounts. */
public class WithdrawFragmentV2 extends WithdrawFragment {

    public static WithdrawFragmentV2 create() {
        return new WithdrawFragmentV2();
    }
}
