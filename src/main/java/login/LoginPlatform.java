package login;

/**
 * The third-party platforms an account can log in with or bind. The code is what the saved user info keeps
 * (LocalUserInfo's thirdPartCode).
 */
public enum LoginPlatform {
    QQ(1),
    WEIXIN(2),
    WEIBO(3),
    HUAWEI(4);

    private final int code;

    LoginPlatform(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
