/*
 * SMS send result holding one public agentgame String, readable directly or through its accessors.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class SmsSendResultBean {

    public String agentgame;

    public String getAgentgame() {
        return agentgame;
    }

    public void setAgentgame(String agentgame) {
        this.agentgame = agentgame;
    }
}
