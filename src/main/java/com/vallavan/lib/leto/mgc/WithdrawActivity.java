/*
 * Shows the withdraw screen: a title bar with back and history buttons above a content fragment
 * chosen by MGCSharedModel.withdrawV2 (WithdrawFragmentV2 when set, WithdrawFragment otherwise).
 * For the BUSHUBAO channel the title and history labels are replaced. The history button opens
 * WithdrawHistoryActivity and is hidden under V2.
 */
package com.vallavan.lib.leto.mgc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

public class WithdrawActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView historyButton;
    private TextView titleText;

    @Keep
    public static void start(Context context) {
        if(context != null) {
            Intent it = new Intent(context, WithdrawActivity.class);
            context.startActivity(it);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring is applied only from API 21 (Lollipop) up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }
        setContentView(MResource.getIdByName(this, "R.layout.leto_mgc_withdraw_activity"));

        backButton = findViewById(MResource.getIdByName(this, "R.id.back"));
        historyButton = findViewById(MResource.getIdByName(this, "R.id.history"));
        titleText = findViewById(MResource.getIdByName(this, "R.id.title"));

        // Replacement texts apply to the BUSHUBAO channel only; other channels keep the layout's
        // strings.
        if (BaseAppUtil.getChannelID(this).equals(AppChannel.BUSHUBAO.getValue())) {
            titleText.setText("兑换");
            historyButton.setText("兑换记录");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawActivity.this.finish();
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawHistoryActivity.start(WithdrawActivity.this);
            }
        });

        // Uses the same withdrawV2 flag as the fragment choice below, so the history entry appears
        // only alongside the original WithdrawFragment.
        historyButton.setVisibility(MGCSharedModel.withdrawV2? View.GONE : View.VISIBLE);

        // The flag is read once here, so changing it later takes effect only when the activity is
        // started again.
        if (savedInstanceState == null) {
            // Runs only on first creation, since on recreation the fragment manager restores the
            // fragment it already holds and a second add would stack a copy.
            Fragment contentFrg = MGCSharedModel.withdrawV2? WithdrawFragmentV2.create() : WithdrawFragment.create();
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), contentFrg).commit();
        }
    }
}
