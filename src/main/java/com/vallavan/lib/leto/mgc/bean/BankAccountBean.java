/*
 * Request holding the payee details for a withdrawal. The super constructor sets the channel's app
 * id, so every instance carries it from the start.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

/**
 * The user's bank account for withdrawals: name, account number and bank code.
 */
public class BankAccountBean extends BaseUserRequestBean {

    public BankAccountBean(Context context) {
        super(context);
    }

    private String real_name;
    private String bank_account;
    /**
     * The bank is sent as a numeric code rather than a name. It stays 0 if it is never set.
     */
    private int bank_code;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getBank_account() {
        return bank_account;
    }

    public void setBank_account(String bank_account) {
        this.bank_account = bank_account;
    }

    public int getBank_code() {
        return bank_code;
    }

    public void setBank_code(int bank_code) {
        this.bank_code = bank_code;
    }
}
