/*
 * Pairs a member's bank record with a list of banks and finds a bank by its code.
 */
package com.vallavan.lib.leto.mgc.bean;

import java.util.List;

public class BankListBean {
    public MemberBankBean getMem_bank() {
        return mem_bank;
    }

    private MemberBankBean mem_bank;

    public List<BankBean> getBanks() {
        return banks;
    }

    private List<BankBean> banks;

    /**
     * Linear scan that returns the first bank whose code equals code; null when banks is null or
     * nothing matches.
     */
    public BankBean getBankByCode(int code) {
        if (banks != null) {
            for (BankBean bankBean : banks) {
                if (bankBean.getBank_code() == code) return bankBean;
            }
        }
        return null;
    }
}
