/*
 * A plain mutable holder that the host fills through its setters and that is read back through the
 * getters. No field is checked or derived, so unset numbers stay 0 and unset strings stay null.
 */
package com.vallavan.lib.leto.mgc.thirdparty;

/**
 * A withdrawal done in the host's own page, reported to the mini-game server.
 */
public class WithdrawResult {

    /**
     * The two amounts are floats, so they hold only binary approximations of decimal money values,
     * and sums of them can drift. Compare them with a tolerance rather than with ==.
     */
    private float amount;
    private float receivedAmount;
    private int coin;
    private String symbol;
    private String orderId;
    /**
     * Plain ints with no constants defined here. Their meaning is whatever the code that fills
     * them uses.
     */
    private int type;
    private String account;
    private String realName;
    /**
     * Held as an int, so a code written with leading zeros loses them.
     */
    private int bankCode;
    private String paymentNo;
    private int status;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getReceivedAmount() {
        return receivedAmount;
    }

    public void setReceivedAmount(float receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getBankCode() {
        return bankCode;
    }

    public void setBankCode(int bankCode) {
        this.bankCode = bankCode;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public void setPaymentNo(String paymentNo) {
        this.paymentNo = paymentNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
