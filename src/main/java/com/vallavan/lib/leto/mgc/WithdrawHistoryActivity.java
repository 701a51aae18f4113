/*
 * Shows the user's withdrawal records in the withdraw page's own layout, reusing its title bar and
 * back button.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.util.MResource;
import com.vallavan.lib.leto.main.BaseActivity;

/** The user's withdrawal records (WithdrawHistoryFragment). */
public class WithdrawHistoryActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WithdrawHistoryActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The withdraw page's frame: its bar titled with the records, without their own button.
        setContentView(MResource.getIdByName(this, "R.layout.leto_mgc_withdraw_activity"));
        ((TextView) findViewById(MResource.getIdByName(this, "R.id.title")))
                .setText(MResource.getIdByName(this, "R.string.leto_mgc_withdraw_history"));
        // The history button would open this same page, so it is hidden here.
        findViewById(MResource.getIdByName(this, "R.id.history")).setVisibility(View.GONE);
        findViewById(MResource.getIdByName(this, "R.id.back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the fragment by itself. Adding it again
        // would stack a second copy in the content frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(MResource.getIdByName(this, "R.id.content"), WithdrawHistoryFragment.create()).commit();
        }
    }
}
