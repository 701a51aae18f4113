/*
 * Third-party platforms, each tied to a fixed integer code returned by getCode.
 */
package cn.valnetia.gamemaster.social;

/**
 * 第三方平台代码：微博，QQ，微信
 *
 */
public enum SOCIAL_MEDIA {
    WEIBO(1),
    QQ(2),
    WEIXIN(3),
    HUAWEI(4);

    private int code;

    SOCIAL_MEDIA(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
