/*
 * Custom tab content that pairs a label with a background image. setType fills the label.
 * setSelect shows or hides the background and switches the text colour. On selection it also
 * stores the label text as the GameMessageManager's current type, so the message widget can reopen
 * on the same tab.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.gamemessage.GameMessageManager;

/**
 * 消息助手tab
 */
public class GameMessageTabLayout extends LinearLayout {

    private TextView label;
    private ImageView background;

    public GameMessageTabLayout(Context context) {
        this(context, null);
    }

    public GameMessageTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this LinearLayout itself, so the lookups in initViews find children of
        // this view.
        LayoutInflater.from(context).inflate(R.layout.item_game_message_list_tab, this);
        initViews();
    }

    private void initViews() {
        label = findViewById(R.id.tv_type);
        background = findViewById(R.id.iv_type_background);
    }

    public void setSelect(boolean isSelected) {
        // GONE rather than INVISIBLE, so an unselected background takes no space.
        background.setVisibility(isSelected ? VISIBLE : GONE);
        int textColorId = isSelected ? R.color.white : R.color.color_9BBECD;
        label.setTextColor(AppMain.getContext().getResources().getColor(textColorId));

        if (isSelected) {
            // Reads the label text, so setType must run before setSelect(true), or whatever text
            // the label held before is stored instead.
            GameMessageManager.getInstance().setCurrentType(label.getText().toString());
        }
    }

    public void setType(String title) {
        label.setText(title);
    }
}
