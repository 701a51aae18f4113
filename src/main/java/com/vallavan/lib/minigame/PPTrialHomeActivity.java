/*
 * Home screen that hosts a FragmentTabHost with a game tab, an optional withdraw tab and a "me"
 * tab. MGCSharedModel.thirdpartyWithdraw decides how withdrawal is offered. When it is true, a
 * title-bar button hands the request to the IWithdraw that Leto holds and the withdraw tab is left
 * out. When it is false, the button is hidden and a WithdrawFragmentV2 tab is added. All three tab
 * indicators are inflated from one layout and differ only in icon and label.
 */
package com.vallavan.lib.minigame;

import cn.valnetia.gamemaster.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.mgc.WithdrawFragmentV2;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.leto.mgc.thirdparty.WithdrawRequest;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

public class PPTrialHomeActivity extends AppCompatActivity {

    @Keep
    public static void start(Context context) {
        // A null context returns silently.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PPTrialHomeActivity.class);
        context.startActivity(intent);
    }

    private FragmentTabHost tabHost;

    private View withdrawButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "R.layout.leto_pp_home_activity"));

        // The layout must use the framework ids tabhost, tabs and tabcontent, because these
        // lookups and tabHost.setup() depend on them.
        tabHost = findViewById(android.R.id.tabhost);
        TabWidget tabWidget = findViewById(android.R.id.tabs);

        TextView title = findViewById(MResource.getIdByName(this, "R.id.tv_title"));
        withdrawButton = findViewById(MResource.getIdByName(this, "R.id.withdraw"));

        title.setTextSize(14);
        title.setText(MResource.getIdByName(this, "R.string.pp_home_title"));

        // Shown only when withdrawal goes through the third party. This is the same flag that
        // later removes the withdraw tab, so exactly one of the two paths is offered.
        withdrawButton.setVisibility(MGCSharedModel.thirdpartyWithdraw ? View.VISIBLE : View.GONE);

        withdrawButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                IWithdraw iWithdraw = Leto.getInstance().getThirdpartyWithdraw();
                // With the flag on but no interface registered on Leto, the tap only shows a toast
                // asking for one to be set.
                if (iWithdraw != null) {
                    iWithdraw.requestWithdraw(PPTrialHomeActivity.this, new WithdrawRequest(PPTrialHomeActivity.this));
                } else {
                    ToastUtil.show(PPTrialHomeActivity.this, "请设置第三方提现接口");
                }
                return true;
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);

        // Passing tabWidget as the parent with attachToRoot false resolves the layout parameters;
        // setIndicator attaches the view later.
        View container0 = inflater.inflate(R.layout.leto_pp_tab_indicator ,tabWidget,false);
        ImageView icon0 = container0.findViewById(MResource.getIdByName(this, "R.id.icon"));
        // The int overload of getDrawable on a Context exists from API 21.
        icon0.setImageDrawable(this.getDrawable(MResource.getIdByName(this, "R.drawable.leto_pp_tab_game")));
        TextView label0 = container0.findViewById(MResource.getIdByName(this, "R.id.label"));
        label0.setText(MResource.getIdByName(this, "R.string.pp_tab_game"));

        View container1 = inflater.inflate(R.layout.leto_pp_tab_indicator ,tabWidget,false);
        ImageView icon1 = container1.findViewById(MResource.getIdByName(this, "R.id.icon"));
        icon1.setImageDrawable(this.getDrawable(MResource.getIdByName(this, "R.drawable.leto_pp_tab_withdraw")));
        TextView label1 = container1.findViewById(MResource.getIdByName(this, "R.id.label"));
        label1.setText(MResource.getIdByName(this, "R.string.pp_tab_withdraw"));

        View container2 = inflater.inflate(R.layout.leto_pp_tab_indicator ,tabWidget,false);
        ImageView icon2 = container2.findViewById(MResource.getIdByName(this, "R.id.icon"));
        icon2.setImageDrawable(this.getDrawable(MResource.getIdByName(this, "R.drawable.leto_pp_tab_me")));
        TextView label2 = container2.findViewById(MResource.getIdByName(this, "R.id.label"));
        label2.setText(MResource.getIdByName(this, "R.string.pp_tab_me"));

        // setup() must run before any addTab call. Tab fragments are placed in the framework
        // tabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec("game").setIndicator(container0), PPTabGameFragment.class, null);
        // Tab order is game, withdraw, me. With third-party withdrawal the host has two tabs,
        // otherwise three.
        if (!MGCSharedModel.thirdpartyWithdraw) {
            tabHost.addTab(tabHost.newTabSpec("withdraw").setIndicator(container1), WithdrawFragmentV2.class, null);
        }
        tabHost.addTab(tabHost.newTabSpec("me").setIndicator(container2), PPTabMeFragment.class, null);
    }
}
