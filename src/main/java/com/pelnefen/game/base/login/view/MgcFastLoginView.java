/*
 * Shows an automatic login screen that posts a quick-login request for the saved account whenever
 * it is made visible. If no username or password is saved, the request fails, or the user taps the
 * change-account text, it swaps itself for the activity's regular login view through
 * FastLoginHelper. A successful reply is applied only after a 3-second delay and only if this view
 * is still visible. Then the user token and member id are stored and the activity is told of the
 * success. The host context must be an MgcLoginActivity, and pending delayed work is cleared on
 * detach.
 */
package com.pelnefen.game.base.login.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.bean.LoginRequestBean;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.user.UserInfoStore;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.HttpParamsBuild;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.MgcLoginActivity;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;

public class MgcFastLoginView extends FrameLayout implements View.OnClickListener{

    private static final String TAG = "MgcFastLoginView";
    TextView changeCountView;
    TextView userNameView;
    ImageView loadingIcon;
    LinearLayout fastLoginLayout;
    private FastLoginHelper helper;
    private MgcLoginActivity loginActivity;

    public MgcFastLoginView(Context context) {
        super(context);
        setupViews();
    }

    public MgcFastLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public MgcFastLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews(){
        // Casting the context means inflating this view in anything other than an MgcLoginActivity
        // throws ClassCastException during construction.
        loginActivity = (MgcLoginActivity) getContext();
        helper = FastLoginHelper.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(
                MResource.getIdByName(getContext(), "layout", "mgc_sdk_include_fast_login"),
                this);
        loadingIcon = (ImageView) findViewById(MResource.getIdByName(getContext(),
                "id", "mgc_sdk_iv_fastLoading"));
        userNameView = (TextView) findViewById(MResource.getIdByName(getContext(),
                "id", "mgc_sdk_tv_fastUserName"));
        changeCountView = (TextView) findViewById(MResource.getIdByName(getContext(),
                "id", "mgc_sdk_tv_fastChangeCount"));
        fastLoginLayout = (LinearLayout) findViewById(MResource.getIdByName(getContext(),
                "id", "mgc_sdk_ll_fast_login"));
        changeCountView.setOnClickListener(this);

        loadingIcon.setAnimation(DialogUtil.rotaAnimation());
    }


    /**
     * After a configuration change, the inflated root's margins are reread from the dimen resource
     * for the new configuration, and the right margin is mirrored from the left.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getChildCount() > 0){
            View childAt = getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            float leftPadding = getResources().getDimension(
                    MResource.getIdByName(loginActivity, "R.dimen.mgc_sdk_activity_horizontal_margin"));
            layoutParams.leftMargin = (int) leftPadding;
            layoutParams.rightMargin = layoutParams.leftMargin;
        }
    }

    /**
     * Overriding setVisibility ties login to being shown: every call with VISIBLE, even a repeated
     * one, sends a new quick-login request.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 有保存的账号密码时自动快速登录，否则切换到其他登录方式
        if (visibility == VISIBLE){
            UserInfo userInfo = UserInfoStore.getInstance(loginActivity).getUserInfo();
            // Both username and password must be non-empty. Otherwise no request is sent and the
            // regular login view replaces this one at once.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.username) && !TextUtils.isEmpty(userInfo.password)){
                userNameView.setText(userInfo.username);
                fastLogin(userInfo.username, userInfo.password);
            } else {
                helper.showView(loginActivity.getLoginView());
                helper.hideView(this);
            }
        }
    }

    /**
     * This handler delays applying the login result; onDetachedFromWindow clears it.
     */
    Handler handler = new Handler();
    @Override
    public void onClick(View v) {
        if (v.getId() == changeCountView.getId()){
            helper.showView(loginActivity.getLoginView());
            helper.hideView(this);
        }
    }

    /**
     * The request carries the saved username and password serialized to JSON, and the decoder uses
     * the authkey from the same params builder that is posted.
     */
    private void fastLogin(String username,String password) {
        LoginRequestBean requestBean = new LoginRequestBean();
        requestBean.setUsername(username);
        requestBean.setPassword(password);
        String tojson = new Gson().toJson(requestBean);


        HttpParamsBuild paramsBuild = new HttpParamsBuild(tojson);
        HttpCallbackDecode<LoginResultBean> callback = new HttpCallbackDecode(loginActivity, paramsBuild.getAuthkey()) {
            @Override
            public void onDataSuccess(Object t) {
                onFastLoginResult((LoginResultBean) t);
            }

            public void onFastLoginResult(LoginResultBean loginResulBean){
                // The result is applied only after 3000 ms and only while this view is still
                // VISIBLE, so a change-account tap within that window hides the view and the login
                // is never applied.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loginResulBean != null && MgcFastLoginView.this.getVisibility() == VISIBLE){
                            // The token and member id are saved before onLoginSuccess, so the
                            // activity sees them when it reacts.
                            com.pelnefen.game.base.db.LoginControl.saveUserToken(loginResulBean.getUser_token());
                            com.pelnefen.game.base.db.LoginControl.setUserId(loginResulBean.getMem_id());
                            loginActivity.onLoginSuccess();
                        }
                    }
                }, 3000);
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                // super.onFailure runs first so the base callback's failure handling still
                // applies, then the regular login view replaces this one.
                super.onFailure(errorNo, strMsg);
                helper.showView(loginActivity.getLoginView());
                helper.hideView(MgcFastLoginView.this);
            }
        };
        callback.setShowTs(true);
        callback.setLoadingCancel(false);
        // No loading dialog is requested here; the view's own rotating icon is what the user sees
        // while waiting.
        callback.setShowLoading(false);
        callback.setLoadMsg(getResources().getString(MResource.getIdByName(loginActivity, "R.string.loading_login")));

        RxVolley.post(SdkApi.getQuickLogin(), paramsBuild.getHttpParams(), callback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing all callbacks drops a pending delayed login result, so a detached view never
        // saves the token or notifies the activity.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
