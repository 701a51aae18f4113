package com.vallavan.lib.leto.api.bean;

/**
 * The pay payload a game page hands the pay bridge: the order, the way it is paid (e.g. "gamepay") and its
 * status (1 unpaid, 2 paid, 3 failed).
 */
public class PayResultBean {

    private String order_id;
    private String paytype;
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
