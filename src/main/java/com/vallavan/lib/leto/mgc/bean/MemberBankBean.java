/*
 * Read-only record of a member's real name, bank account and bank code; the code has the int type
 * that BankListBean.getBankByCode takes.
 */
package com.vallavan.lib.leto.mgc.bean;

public class MemberBankBean {
    public String getReal_name() {
        return real_name;
    }

    public String getBank_account() {
        return bank_account;
    }

    public int getBank_code() {
        return bank_code;
    }

    private String real_name;
    private String bank_account;
    private int bank_code;
}
