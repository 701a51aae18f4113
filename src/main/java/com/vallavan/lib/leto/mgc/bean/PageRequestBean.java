/*
 * Paging request on top of BaseUserRequestBean: page starts at 1 and can be changed, while offset
 * stays 10 because it has no setter.
 */
package com.vallavan.lib.leto.mgc.bean;

import android.content.Context;

public class PageRequestBean extends BaseUserRequestBean {

    public PageRequestBean(Context context){
        super(context);
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 请求页码
     */
    private int page = 1;

    /**
     * 每页数量,目前默认十条
     */
    private int offset = 10;
}
