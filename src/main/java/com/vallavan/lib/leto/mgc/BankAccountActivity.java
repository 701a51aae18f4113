/*
 * Hosts the bank-account withdrawal screen: it colours the status bar white, inflates a layout
 * looked up by name, wires the back arrow to close the screen, and places a BankAccountFragment
 * into the content container. All form handling, loading and submission live in that fragment,
 * which also closes this activity when a flow ends.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

public class BankAccountActivity extends AppCompatActivity {
    private ImageView backButton;

    /**
     * A null context is ignored, so callers may pass one without checking it first.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BankAccountActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour is only set on API level 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        // Layout and view ids are resolved from resource names at runtime through MResource rather
        // than from generated R constants.
        setContentView(MResource.getIdByName(this, "R.layout.leto_mgc_withdraw_bank_activity"));
        backButton = (ImageView) findViewById(MResource.getIdByName(this, "R.id.back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankAccountActivity.this.finish();
            }
        });
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding another would stack a second form on top of it.
        if (savedInstanceState == null) {
            BankAccountFragment contentFragment = BankAccountFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), contentFragment).commit();
        }
    }
}
