/*
 * Request reporting a withdrawal that the host finished in its own page. It carries the amounts,
 * the coins spent, the order and payment references, the payee, and the result status. The super
 * constructor sets the channel's app id.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

/**
 * A withdrawal done in the host's own page, reported to the server.
 */
public class WithdrawRequestBean extends BaseUserRequestBean {

    public WithdrawRequestBean(Context context) {
        super(context);
    }

    /**
     * Both amounts are strings, so their number format is whatever the caller writes. Only the
     * coin count is numeric.
     */
    private String draw_amount;
    private String draw_real_amount;
    private int draw_coins;
    private String symbol;
    private String order_id;
    private int type;
    /**
     * These three fields carry the same payee data as BankAccountBean, where the account number is
     * named bank_account instead.
     */
    private String account;
    private String real_name;
    private int bank_code;
    private String payment_no;
    /**
     * The int fields default to 0 when unset, and so does status. A report built without setStatus
     * therefore sends 0.
     */
    private int status;

    public String getDraw_amount() {
        return draw_amount;
    }

    public void setDraw_amount(String draw_amount) {
        this.draw_amount = draw_amount;
    }

    public String getDraw_real_amount() {
        return draw_real_amount;
    }

    public void setDraw_real_amount(String draw_real_amount) {
        this.draw_real_amount = draw_real_amount;
    }

    public int getDraw_coins() {
        return draw_coins;
    }

    public void setDraw_coins(int draw_coins) {
        this.draw_coins = draw_coins;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getBank_code() {
        return bank_code;
    }

    public void setBank_code(int bank_code) {
        this.bank_code = bank_code;
    }

    public String getPayment_no() {
        return payment_no;
    }

    public void setPayment_no(String payment_no) {
        this.payment_no = payment_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
