/*
 * Carries the outcome of one game's payment as a mutable holder: setters fill the game id, status,
 * server order id, the game's own order id and the amount, and getters read them back.
 */
package com.pelnefen.game.base.event;

/**
 * A game's payment ended (status 1: paid): its order, the game's own order and the amount.
 */
public class PaymentEvent {

    private String appId;
    private int status;
    private String orderId;
    private String cpOrderId;
    /**
     * The amount is a float, so it holds binary fractions: 0.1f, for example, is not exactly 0.1.
     */
    private float amount;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
