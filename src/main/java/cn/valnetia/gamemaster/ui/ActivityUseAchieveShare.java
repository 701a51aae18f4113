/*
 * Share screen for the top game. onCreate reads the "top_game_name" extra and registers the
 * activity as click listener for five share buttons. onClick maps the clicked button to a
 * ShareTarget and passes it, the name and the shared AchieveShareObserver to
 * GameMasterShareManager.topGameShare.
 */
package cn.valnetia.gamemaster.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.share.GameMasterShareManager;
import cn.valnetia.gamemaster.share.ShareObserver;
import cn.valnetia.gamemaster.share.ShareTarget;

public class ActivityUseAchieveShare extends Activity implements View.OnClickListener {
    String topGameName = null;
    public ShareObserver shareObserver = new AchieveShareObserver(this);

    @Override
    public void onClick(View view) {
        GameMasterShareManager instance = GameMasterShareManager.getInstance();
        ShareTarget shareType = null;
        // A view id that matches none of the five buttons leaves shareType null, and topGameShare
        // is still called.
        switch (view.getId()) {
            case R.id.share_to_friends:
                shareType = ShareTarget.SHARE_TO_FRIENDS;
                break;
            case R.id.share_to_qq:
                shareType = ShareTarget.SHARE_TO_QQ;
                break;
            case R.id.share_to_zone:
                shareType = ShareTarget.SHARE_TO_ZONE;
                break;
            case R.id.share_to_weixin:
                shareType = ShareTarget.SHARE_TO_WEIXIN;
                break;
            case R.id.share_to_sina:
                shareType = ShareTarget.SHARE_TO_SINA;
                break;
        }
        // A missing name is replaced by an empty string before sharing, and the field keeps that
        // value for later clicks.
        if (this.topGameName == null) {
            this.topGameName = "";
        }
        instance.topGameShare(shareType, this, this.topGameName, this.shareObserver);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_achieve_share);
        // getExtras() is called directly on the launching intent, so the intent must carry extras.
        // The name itself may still be absent, in which case it stays null until onClick.
        this.topGameName = getIntent().getExtras().getString("top_game_name");
        findViewById(R.id.share_to_sina).setOnClickListener(this);
        findViewById(R.id.share_to_weixin).setOnClickListener(this);
        findViewById(R.id.share_to_friends).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_zone).setOnClickListener(this);
    }
}
