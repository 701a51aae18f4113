package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

/**
 * A withdrawal of one of the offered amounts (its point id), to the bank (type) given.
 */
public class PointRequestBean extends BaseUserRequestBean {

    public PointRequestBean(Context context) {
        super(context);
    }

    private int point_id;
    private int type;

    public int getPoint_id() {
        return point_id;
    }

    public void setPoint_id(int point_id) {
        this.point_id = point_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
