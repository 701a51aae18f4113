/*
 * Shows a small coloured label for one chosen role. Its text is the role name, or the unknown-role
 * string when there is no selection. Its background is picked from the role type, grey for no
 * selection or an unrecognised type. The label carries the optional click listener, and
 * resetToUnknown returns it to the grey unknown look without changing the stored selection.
 * initFloatViewParams gives the label its fixed size only when a position is supplied.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

@SuppressLint("ViewConstructor")
public class GooseDuckRoleFloatView extends AbstractFloatView {
    public static final int ROLE_WIDTH = DisplayUtil.dpToPx(AppMain.getContext(), 72f);
    public static final int ROLE_HEIGHT = DisplayUtil.dpToPx(AppMain.getContext(), 32f);
    @Nullable
    private final GooseDuckRoleListFloatView.RoleSelection roleInfo;
    @Nullable
    private final View.OnClickListener clickListener;
    private final int roleType;
    private TextView roleTextView;

    public GooseDuckRoleFloatView(Context context, int type, @Nullable GooseDuckRoleListFloatView.RoleSelection info,
                                  @Nullable View.OnClickListener listener) {
        super(context);
        roleType = type;
        roleInfo = info;
        clickListener = listener;
        initView();
    }

    /**
     * Maps ROLE_GOOSE, ROLE_DUCK and ROLE_NEUTRAL to their own background shapes. ROLE_UNKNOWN and
     * any other value fall to the same grey shape used when there is no selection.
     */
    private Drawable resolveRoleBackground(Context context, int roleType) {
        switch (roleType) {
            case GooseDuckRoleListFloatView.ROLE_GOOSE:
                return UiUtils.getDrawableById(context, R.drawable.shape_ff399b37_void_4);

            case GooseDuckRoleListFloatView.ROLE_DUCK:
                return UiUtils.getDrawableById(context, R.drawable.shape_ffb9342e_void_4);

            case GooseDuckRoleListFloatView.ROLE_NEUTRAL:
                return UiUtils.getDrawableById(context, R.drawable.shape_ff3a5ecc_void_4);

            default:
                return UiUtils.getDrawableById(context, R.drawable.shape_767676_void_4);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_goose_role_float_view, this);
        bindView(rootView);
    }

    /**
     * Public so a caller can bind another inflated view. It replaces roleTextView, so later
     * resetToUnknown calls act on that view.
     */
    public void bindView(View contentView) {
        roleTextView = contentView.findViewById(R.id.goose_role_view);
        roleTextView.setText(roleInfo == null ? UiUtils.getStringById(getContext(), R.string.goose_duck_role_unknown) : roleInfo.getName());
        roleTextView.setBackground(roleInfo == null ? UiUtils.getDrawableById(getContext(), R.drawable.shape_767676_void_4) : resolveRoleBackground(getContext(), roleInfo.getType()));
        roleTextView.setOnClickListener(this.clickListener);
    }

    public void resetToUnknown() {
        // Guards a call made before bindView has set the label.
        if (roleTextView == null) {
            return;
        }
        // Only the display changes; roleInfo stays as passed to the constructor, so a later
        // bindView shows the original role again.
        roleTextView.setText(UiUtils.getStringById(getContext(), R.string.goose_duck_role_unknown));
        roleTextView.setBackground(UiUtils.getDrawableById(getContext(), R.drawable.shape_767676_void_4));
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        int screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (position != null) {
            params.x = position.getX();
            params.y = position.getY();
            params.width = ROLE_WIDTH;
            params.height = ROLE_HEIGHT;
        } else {
            // Without a position every value is zero: origin 0,0 and zero width and height.
            params.x = 0;
            params.y = 0;
            params.width = 0;
            params.height = 0;
        }
        // type records the roleType passed to the constructor, not the type held in roleInfo.
        params.type = roleType;
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        return params;
    }
}
