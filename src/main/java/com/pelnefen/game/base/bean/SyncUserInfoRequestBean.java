/*
 * Request bean for syncing user info: it adds a login type, two mobile numbers and optional agent
 * user details to BaseRequestBean. The agent details live in the nested AgentUser class and are
 * attached through setAgentUser, which stores the given object itself.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class SyncUserInfoRequestBean extends BaseRequestBean {
    /**
     * 登录类型
     */
    public int is_login;

    //手机号
    private String mobile;
    /**
     * A second mobile field, set only through setMgc_mobile and independent of mobile.
     */
    private String mgc_mobile;
    //代理用户信息
    private AgentUser agentUser;

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMgc_mobile() {
        return mgc_mobile;
    }

    public void setMgc_mobile(String mgc_mobile) {
        this.mgc_mobile = mgc_mobile;
    }

    public AgentUser getAgentUser() {
        return agentUser;
    }

    public void setAgentUser(AgentUser agentUser) {
        this.agentUser = agentUser;
    }

    /**
     * Static nested class, so it can be built without an outer instance; its package-private
     * fields stay null, and gender 0, until set.
     */
    public static class AgentUser {
        //代理用户ID
        String agent_userid;
        //代理用户昵称
        String agent_nickname;
        //代理用户头像
        String agent_portrait;
        //代理用户性别
        int agent_gender;

        public String getAgent_userid() {
            return agent_userid;
        }

        public void setAgent_userid(String agent_userid) {
            this.agent_userid = agent_userid;
        }

        public String getAgent_nickname() {
            return agent_nickname;
        }

        public void setAgent_nickname(String agent_nickname) {
            this.agent_nickname = agent_nickname;
        }

        public String getAgent_portrait() {
            return agent_portrait;
        }

        public void setAgent_portrait(String agent_portrait) {
            this.agent_portrait = agent_portrait;
        }

        public int getAgent_gender() {
            return agent_gender;
        }

        public void setAgent_gender(int agent_gender) {
            this.agent_gender = agent_gender;
        }
    }
}
