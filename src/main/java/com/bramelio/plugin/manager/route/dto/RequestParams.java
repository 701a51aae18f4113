package com.bramelio.plugin.manager.route.dto;

import java.io.Serializable;

/**
 * The merchant's order, handed to the plug-in page as the "PRE_SIGN_STR" extra.
 */
public class RequestParams implements Serializable {
    public String appId;
    /** A {@link com.bramelio.plugin.conf.code.TRANS_TYPE} code, or empty to let the user pick. */
    public String payChannelType;
    public String mhtOrderNo;
    public String mhtOrderName;
    /** In fen. */
    public String mhtOrderAmt;
}
