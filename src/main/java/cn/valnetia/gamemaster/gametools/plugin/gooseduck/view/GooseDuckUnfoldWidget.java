/*
 * Shows an expanded menu of four image buttons: adjust position, show or hide the role board,
 * reset roles, and fold. Each click forwards one ACTION_ code to the registered
 * WidgetActionListener and then logs a statistics event. The mode picks the layout, one for
 * SIDE_RIGHT and a rotated one otherwise. The board button's icon reflects whether
 * GooseDuckWindowManager currently has role views. initFloatViewParams sizes the menu in dp and,
 * given a position, shifts it to open near that point.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.GooseDuckWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("ViewConstructor")
public class GooseDuckUnfoldWidget extends AbstractFloatView implements View.OnClickListener {
    /**
     * Action codes passed to onWidgetAction.
     */
    public static final int ACTION_ADJUST_POSITION = 0;
    public static final int ACTION_SHOW_BOARD = 1;
    public static final int ACTION_RESET_ROLE = 2;
    public static final int ACTION_FOLD = 3;
    /**
     * DEFAULT_MARGIN and the sizes below are in dp and are converted to pixels where used.
     */
    static final int DEFAULT_MARGIN = 100;
    private static final int WIDGET_WIDTH = 115;
    private static final int WIDGET_HEIGHT = 160;
    private static final int MENU_HEIGHT_OFFSET = 62;
    private boolean boardVisible;
    private ImageView resetMarkView;
    private ImageView showBoardView;
    private ImageView resetRoleView;
    private ImageView foldView;
    private WidgetActionListener widgetListener;

    public GooseDuckUnfoldWidget(@NonNull Context context, int mode) {
        super(context);
        initLayout(context, mode);
    }

    /**
     * Places the menu relative to the given point using a 58 dp margin. If the menu would reach
     * the right edge, its right side is set 58 dp past currentX. If it would reach the bottom, its
     * bottom is set 58 dp below currentY; otherwise y moves up by 62 dp minus half the margin and
     * stays at or above 0. At density 3, a 1080 screen, width 345 and margin 174, x 900 gives 900
     * + 345 >= 1080, so x = 900 + 174 - 345 = 729. A y of 50 away from the bottom gives 50 + 87 -
     * 186 = -49, clamped to 0.
     */
    private void adjustWidgetPosition(Context ctx, @NonNull FloatViewParams.FloatPosition position, FloatViewParams params) {
        int currentX = position.getX();
        int currentY = position.getY();
        int marin = DisplayUtil.dpToPx(ctx, 58);
        // Screen size here is read with false, unlike the true passed to DisplayUtil elsewhere in
        // this package.
        int screenWidth = DisplayUtil.getScreenWidth(ctx, false);
        int screenHeight = DisplayUtil.getScreenHeight(ctx, false);
        if ((currentX + params.width) >= screenWidth) {
            currentX = (currentX + marin) - params.width;
            params.setX(currentX);
        } else {
            params.setX(currentX);
        }
        if ((currentY + params.height) >= screenHeight) {
            currentY = (currentY + marin) - params.height;
            params.setY(currentY);
        } else {
            int menuHeight = DisplayUtil.dpToPx(ctx, MENU_HEIGHT_OFFSET);
            currentY = currentY + ((marin / 2) - menuHeight);
            params.setY(Math.max(currentY, 0));
        }
    }

    private void initLayout(Context ctx, int mode) {
        int layoutId = mode == GooseDuckWidget.SIDE_RIGHT ? R.layout.layout_goose_duck_unfold_view :
                R.layout.layout_goose_duck_unfold_view_rotate;
        View view = LayoutInflater.from(ctx).inflate(layoutId, this);
        resetMarkView = view.findViewById(R.id.iv_reset_mark);
        resetMarkView.setOnClickListener(this);
        showBoardView = view.findViewById(R.id.iv_show_board);
        showBoardView.setOnClickListener(this);
        // Must come after showBoardView is found, because setBoardVisible sets its background.
        setBoardVisible(GooseDuckWindowManager.getInstance().hasRoleViews());
        resetRoleView = view.findViewById(R.id.iv_reset_role);
        resetRoleView.setOnClickListener(this);
        foldView = view.findViewById(R.id.iv_fold_widget);
        foldView.setOnClickListener(this);
    }

    /**
     * Without a listener, clicks still log statistics but trigger no action.
     */
    private void dispatchAction(int action) {
        if (widgetListener != null) {
            widgetListener.onWidgetAction(action);
        }
    }

    private static void reportClick(String param) {
        SensorsStatistic.trackEventWithProperty("app_goose_mark_float_view_click", "button", param);
    }

    /**
     * Stores the state used for the next click's statistics label and swaps the icon: the hide
     * icon while the board is visible, the show icon otherwise.
     */
    public void setBoardVisible(boolean visible) {
        boardVisible = visible;
        showBoardView.setBackgroundResource(boardVisible ? R.drawable.widget_goose_duck_hide_board :
                R.drawable.widget_goose_duck_show_board);
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        params.height = DisplayUtil.dpToPx(context, WIDGET_HEIGHT);
        params.width = DisplayUtil.dpToPx(context, WIDGET_WIDTH);
        if (position != null) {
            adjustWidgetPosition(context, position, params);
        } else {
            // Without a position, the menu sits DEFAULT_MARGIN dp from the left and top.
            params.setX(DisplayUtil.dpToPx(context, DEFAULT_MARGIN));
            params.setY(DisplayUtil.dpToPx(context, DEFAULT_MARGIN));
        }
        floatViewParams = params;
        return params;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reset_mark:
                dispatchAction(ACTION_ADJUST_POSITION);
                reportClick("adjust_position");
                break;
            case R.id.iv_show_board:
                dispatchAction(ACTION_SHOW_BOARD);
                // boardVisible is read after dispatchAction returns, so if the listener calls
                // setBoardVisible, the label reflects the new state.
                reportClick(boardVisible ? "hide_role" : "show_role");
                break;
            case R.id.iv_reset_role:
                dispatchAction(ACTION_RESET_ROLE);
                reportClick("reset_role");
                break;
            case R.id.iv_fold_widget:
                dispatchAction(ACTION_FOLD);
                reportClick("close");
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; null stops action dispatch.
     */
    public void setWidgetCLickListener(WidgetActionListener listener) {
        this.widgetListener = listener;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface WidgetMode {
    }

    public interface WidgetActionListener {
        void onWidgetAction(int action);
    }
}
