package login;

/**
 * What a third-party sign-in hands back: the platform's user ids, name and tokens, sent on to the
 * account server by AccountApi.loginThirdPart. For QQ the second uid is the union id.
 */
public class LoginResult {

    public final LoginPlatform platform;
    public final String thirdPartUid;
    public final String nickName;
    public final String anotherThirdPartUid;
    public final String avatarUrl;
    public final String refreshToken;
    public final String accessToken;
    public final String idToken;

    public LoginResult(LoginPlatform platform, String thirdPartUid, String nickName, String anotherThirdPartUid,
                       String avatarUrl, String refreshToken, String accessToken, String idToken) {
        this.platform = platform;
        this.thirdPartUid = thirdPartUid;
        this.nickName = nickName;
        this.anotherThirdPartUid = anotherThirdPartUid;
        this.avatarUrl = avatarUrl;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.idToken = idToken;
    }
}
