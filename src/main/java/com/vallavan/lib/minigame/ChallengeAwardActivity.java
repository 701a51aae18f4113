/*
 * Shows a title bar with a back button above a ChallengeAwardFragment, reusing the recommend
 * activity layout. The title separator is hidden, the title is set to the get_award string, and
 * the back button finishes the activity. start is the entry point for callers.
 */
package com.vallavan.lib.minigame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.StatusBarUtil;

public class ChallengeAwardActivity extends FragmentActivity {

    private TextView titleView;
    private ImageView backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is set to white only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, ColorUtil.parseColor("#ffffff"));
        }

        setContentView(MResource.getIdByName(this, "R.layout.leto_recommend_activity"));
        titleView = findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        backButton = findViewById(MResource.getIdByName(this, "R.id.iv_back"));
        findViewById(MResource.getIdByName(this,"R.id.title_sep")).setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(MResource.getIdByName(this, "R.string.get_award"));

        if (savedInstanceState == null) {
            Fragment f1 = ChallengeAwardFragment.newInstance();
            // A new fragment is added only on first creation; on recreation the restored one is kept.
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(this, "R.id.content"), f1).commit();
        }
    }

    /**
     * Starts the activity from any context; the intent carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChallengeAwardActivity.class);
        context.startActivity(intent);
    }
}
