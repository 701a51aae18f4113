package com.vallavan.lib.leto.listener;

/** Whether the channel (and city) may show "more games"; or why the server could not tell. */
public interface IBlackListListener {

    void inBlackList(boolean inBlackList);

    void onFail(String errCode, String msg);
}
