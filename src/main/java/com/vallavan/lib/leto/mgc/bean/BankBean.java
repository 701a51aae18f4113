/*
 * Read-only pair of a bank name and an integer bank code, getters only.
 */
package com.vallavan.lib.leto.mgc.bean;

public class BankBean {
    public String getBank_name() {
        return bank_name;
    }

    public int getBank_code() {
        return bank_code;
    }

    private String bank_name;
    private int bank_code;
}
