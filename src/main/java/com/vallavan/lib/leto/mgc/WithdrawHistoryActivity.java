package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.vallavan.lib.leto.main.BaseActivity;

/** The user's withdrawal records (WithdrawHistoryFragment). */
public class WithdrawHistoryActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WithdrawHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        getSupportFragmentManager().beginTransaction().add(content.getId(), WithdrawHistoryFragment.create()).commit();
    }
}
