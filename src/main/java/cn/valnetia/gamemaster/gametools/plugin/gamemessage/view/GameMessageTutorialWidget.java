/*
 * A fixed-size banner overlay that shows a string resource and an optional button. With no saved
 * position it sits centred at the bottom of the screen. The constructor stores the resource ids
 * and listener before building the layout, because initView reads them.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 教程引导
 */
@SuppressLint("ViewConstructor")
public class GameMessageTutorialWidget extends AbstractFloatView {

    /**
     * Sizes are converted once, when the class loads, using the application context.
     */
    public static final int TUTORIAL_HEIGHT = DisplayUtil.dpToPx(AppMain.getContext(), 76);
    public static final int TUTORIAL_WIDTH = DisplayUtil.dpToPx(AppMain.getContext(), 520);

    @StringRes
    private final int contentTextRes;
    /**
     * 0 means no button: initView hides it, since 0 is never a valid resource id.
     */
    @StringRes
    private final int buttonTextRes;
    /**
     * May be null; it is passed straight to setOnClickListener.
     */
    @Nullable
    protected final View.OnClickListener buttonClickListener;

    public GameMessageTutorialWidget(Context context,
                                     @StringRes int contentTextRes,
                                     @StringRes int buttonTextRes,
                                     @Nullable View.OnClickListener buttonClickListener) {
        super(context);
        this.contentTextRes = contentTextRes;
        this.buttonTextRes = buttonTextRes;
        this.buttonClickListener = buttonClickListener;
        initView();
    }

    @Override
    public FloatViewParams initFloatViewParams(Context mContext, FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams floatViewParams = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        int screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        // 自身宽高
        floatViewParams.width = TUTORIAL_WIDTH;
        floatViewParams.height = TUTORIAL_HEIGHT;

        // A saved position is used unchanged; otherwise the banner is centred horizontally and its
        // bottom edge touches the screen bottom.
        if (null != floatPosition) {
            // 有记录用记录
            floatViewParams.x = floatPosition.getX();
            floatViewParams.y = floatPosition.getY();
        } else {
            // e.g. screenWidth 2400 and a banner width of 1040 give x = (2400 - 1040) / 2 = 680.
            floatViewParams.x = (screenWidth - TUTORIAL_WIDTH) / 2;
            floatViewParams.y = screenHeight - TUTORIAL_HEIGHT;
        }

        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        this.floatViewParams = floatViewParams;
        return floatViewParams;
    }

    protected void initView() {
        View root = LayoutInflater.from(getContext()).inflate(
                R.layout.game_message_tutorial_widget, this);
        TextView contentView = root.findViewById(R.id.game_message_content_view);
        contentView.setText(contentTextRes);
        TextView buttonView = root.findViewById(R.id.game_message_button);
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        if (buttonTextRes == 0) {
            buttonView.setVisibility(View.GONE);
        } else {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setOnClickListener(buttonClickListener);
            buttonView.setText(buttonTextRes);
        }
    }
}
