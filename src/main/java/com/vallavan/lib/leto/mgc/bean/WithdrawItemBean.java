package com.vallavan.lib.leto.mgc.bean;

/**
 * One amount the user can withdraw coins for: its point id and its price in yuan.
 */
public class WithdrawItemBean {

    private int point_id;
    private int price;

    public int getPoint_id() {
        return point_id;
    }

    public void setPoint_id(int point_id) {
        this.point_id = point_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
