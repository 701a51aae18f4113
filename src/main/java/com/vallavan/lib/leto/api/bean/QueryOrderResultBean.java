package com.vallavan.lib.leto.api.bean;

/**
 * A pay order as the server answers a query: the game's own order id and the status ("2": paid).
 */
public class QueryOrderResultBean {

    private String cp_order_id;
    private String status;

    public String getCp_order_id() {
        return cp_order_id;
    }

    public void setCp_order_id(String cp_order_id) {
        this.cp_order_id = cp_order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
