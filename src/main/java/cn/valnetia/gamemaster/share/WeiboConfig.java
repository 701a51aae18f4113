/*
 * Weibo open-platform settings kept as interface constants: redirect address, app key and
 * requested scope.
 */
package cn.valnetia.gamemaster.share;

public interface WeiboConfig {
    /**
     * 授权回调地址
     */
    String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * 新浪微博开放平台申请应用时分配的 App Key
     */
    String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * A single comma-separated permission list with no spaces, built by concatenation.
     */
    String	SCOPE =
            "email,"
                    + "direct_messages_read,"
                    + "direct_messages_write,"
                    + "friendships_groups_read,"
                    + "friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";
}
