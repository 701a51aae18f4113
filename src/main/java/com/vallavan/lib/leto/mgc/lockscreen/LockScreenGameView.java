/*
 * A vertical list of game names built once, in the constructor, from the lock-screen games stored
 * on the device. All groups are flattened into one list, and a tap starts that game with the
 * LOCK_SCREEN_GAME scene.
 */
package com.vallavan.lib.leto.mgc.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.bean.LockScreenGameResultBean;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoScene;

import java.util.List;

/** The games the lock screen recommends (stored on the device); a tap starts one. */
public class LockScreenGameView extends LinearLayout {

    public LockScreenGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The list is read only here. Games stored later appear only when the view is created
        // again.
        List<LockScreenGameResultBean> groups = GameUtil.getLockScreenGame(context);
        // With nothing stored, the view stays empty.
        if (groups == null) {
            return;
        }
        // Games are added in stored order: group by group, then by their order within each group.
        for (LockScreenGameResultBean group : groups) {
            for (final GameModel game : group.getGameList()) {
                TextView name = new TextView(context);
                int padding = DensityUtil.dip2px(context, 8);
                name.setPadding(padding, padding, padding, padding);
                name.setText(game.getName());
                name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getContext() is the view's own context, the screen that holds the list.
                        Leto.getInstance().jumpGameWithGameInfo(getContext(), "", String.valueOf(game.getId()), game,
                                LetoScene.LOCK_SCREEN_GAME, null);
                    }
                });
                addView(name);
            }
        }
    }
}
