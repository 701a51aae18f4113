package com.pelnefen.game.base.login;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnefen.game.base.login.view.MgcFastLoginView;
import com.pelnefen.game.base.login.view.MgcLoginView;
import com.vallavan.lib.leto.main.BaseActivity;

/**
 * The mini-game sign-in page: quick sign-in with the account kept on the device when there is one,
 * else sign-in with a texted code; it closes once signed in.
 */
public class MgcLoginActivity extends BaseActivity {

    private MgcLoginView loginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        loginView = new MgcLoginView(this);
        loginView.setVisibility(View.GONE);
        content.addView(loginView);
        MgcFastLoginView fastLoginView = new MgcFastLoginView(this);
        content.addView(fastLoginView);
        setContentView(content);
        fastLoginView.setVisibility(View.VISIBLE);
    }

    public MgcLoginView getLoginView() {
        return loginView;
    }

    public void onLoginSuccess() {
        finish();
    }
}
