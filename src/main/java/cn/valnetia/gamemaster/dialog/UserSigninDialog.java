package cn.valnetia.gamemaster.dialog;

/**
 * The daily check-in dialog's result type.
 */
public class UserSigninDialog {

    public interface SignInResultListener {
        void onSignInResult(boolean success);
    }
}
