/*
 * Shows one of three acceleration tutorials, chosen by an int extra. start() puts the type into
 * the intent, and onCreate reads it, sets the matching title and replaces the container's content
 * with the matching fragment. The back button finishes the activity.
 */
package cn.valnetia.gamemaster.ui.acceltutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityBase;


public class ActivityAccelTutorial extends ActivityBase implements View.OnClickListener {

    public static final String EXTRA_TUTORIAL_TYPE = "key_tutorial_type";
    /**
     * Tutorial type values; createFragment and getTitle both switch on them, so a new type needs a
     * case in each.
     */
    public static final int TYPE_DUAL_WIFI = 0;
    public static final int TYPE_DOUBLE_LINK = 1;
    public static final int TYPE_THREE_CHANNEL = 2;

    private ImageView backButton;

    private void initEvent() {
        backButton.setOnClickListener(this);
    }

    @Nullable
    private Fragment createFragment(int tutorialType) {
        Fragment fragment = null;
        switch (tutorialType) {
            case TYPE_DUAL_WIFI:
                fragment = new FragmentDualWiFiTutorial();
                break;
            case TYPE_DOUBLE_LINK:
                fragment = new FragmentDoubleLinkTutorial();
                break;
            case TYPE_THREE_CHANNEL:
                fragment = new FragmentThreeChannelTutorial();
                break;
        }
        return fragment;
    }

    @Nullable
    private String getTitle(int tutorialType) {
        String title = null;
        Resources resources = getResources();
        switch (tutorialType) {
            case TYPE_DUAL_WIFI:
                title = resources.getString(R.string.activity_accel_tutorial_dual_wifi_title);
                break;
            case TYPE_DOUBLE_LINK:
                title = resources.getString(R.string.activity_accel_tutorial_dual_link_title);
                break;
            case TYPE_THREE_CHANNEL:
                title = resources.getString(R.string.activity_accel_tutorial_three_channel_title);
                break;
        }
        return title;
    }

    private void showFragment(int tutorialType) {
        Fragment fragment = createFragment(tutorialType);
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace, so the container holds at most one tutorial fragment; an unknown type leaves it
        // empty.
        transaction.replace(R.id.tutorial_fragment_container, fragment);
        transaction.commit();
    }

    private void initViews(int tutorialType) {
        backButton = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.text_title);
        tvTitle.setText(getTitle(tutorialType));
        showFragment(tutorialType);
    }

    public static void start(@NonNull Context context, int tutorialType) {
        Intent intent = new Intent(context, ActivityAccelTutorial.class);
        intent.putExtra(EXTRA_TUTORIAL_TYPE, tutorialType);
        // NEW_TASK lets callers start the activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected View initActionBar() {
        // Supplies no action bar view; this screen uses the back button and title from its own
        // layout.
        return null;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accel_tutorial);
        // A missing extra gives -1, which yields no fragment and an empty title.
        initViews(getIntent().getIntExtra(EXTRA_TUTORIAL_TYPE, -1));
        // Must follow initViews, which assigns backButton.
        initEvent();
    }
}
