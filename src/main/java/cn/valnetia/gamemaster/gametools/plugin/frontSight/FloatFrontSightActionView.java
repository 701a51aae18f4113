/*
 * Floating settings panel for a front sight overlay that edits one FrontSightConfig held in
 * frontSightBean. The style grid, the color grid and the scale and alpha seek bars each write into
 * that config and then call notifySightChanged(false). That call hands the whole config to
 * FloatWindowManager.updateFpsShowView in visible mode, so the sight redraws at once. Save stores
 * the config as JSON in AppSettings and saves the show location before collapsing, while pack-up
 * only collapses; collapsing sends the config once more in hidden mode. Window geometry comes from
 * initFloatViewParams, whose result initSystemWindowParams copies into WindowManager params.
 */
package cn.valnetia.gamemaster.gametools.plugin.frontSight;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.ui.view.ItemOffsetDecoration;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

public class FloatFrontSightActionView extends AbstractFloatView {
    private static final String TAG = "DalvolinFrontSight";
    private int screenWidth;
    private int screenHeight;
    /**
     * Pixel sizes are computed from dp once per instance; initFloatViewParams uses them to size
     * and place the panel.
     */
    private final int marginDp10 = DisplayUtil.dpToPx(getContext(), 10);
    private final int sizeDp60 = DisplayUtil.dpToPx(getContext(), 60);
    private final int widthDp253 = DisplayUtil.dpToPx(getContext(), 253);
    private final int maxHeightDp355 = DisplayUtil.dpToPx(getContext(), 355);
    @Nullable
    private final WindowManager windowManager;
    private final View rootView;
    /**
     * Bound in a field initializer, so it already exists when the constructor body attaches it to
     * the inflated root.
     */
    private final View.OnTouchListener touchListener = this::onRootTouch;

    private RecyclerView typeList;
    private RecyclerView colorList;
    private SeekBar sizeSeekBar;
    private SeekBar transparentSeekBar;
    private TextView saveButton;
    private ImageView packUpButton;
    private FrontSightConfig frontSightBean;

    /**
     * 构造函数
     *
     * @param context 用户的应用上下文 Context
     */
    public FloatFrontSightActionView(@NonNull Context context, @Nullable FrontSightConfig frontSightBean) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(getContext());
        // Inflating with this view as the root attaches the layout to it and returns this view, so
        // rootView is the panel itself and every findViewById below searches its children.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_front_sight_aciton_view, this);
        rootView.setOnTouchListener(touchListener);

        // The config must be assigned before initViews runs, because the seek bar setup reads its
        // scale and alpha immediately.
        this.frontSightBean = frontSightBean;

        initViews(context);
    }

    private void refreshScreenSize() {
        updateScreenWidthHeight();
    }

    private void initColorList(@NonNull Context context) {
        colorList = rootView.findViewById(R.id.front_sight_color_rv);
        // Five columns, so the color arrays lay out five icons per row; the type grid below uses
        // four.
        colorList.setLayoutManager(new GridLayoutManager(context, 5));
        colorList.addItemDecoration(new ItemOffsetDecoration(context.getResources(), R.dimen.space_size_0, R.dimen.space_size_4, R.dimen.space_size_0, R.dimen.space_size_0));
        colorList.setAdapter(new ColorAdapter(context));
    }

    private void initTypeList(@NonNull Context context) {
        typeList = rootView.findViewById(R.id.front_sight_type_rv);
        typeList.setLayoutManager(new GridLayoutManager(context, 4));
        typeList.addItemDecoration(new ItemOffsetDecoration(context.getResources(), R.dimen.space_size_0, R.dimen.space_size_4, R.dimen.space_size_0, R.dimen.space_size_0));
        typeList.setAdapter(new TypeAdapter(context));
    }

    private void initSizeSeekBar() {
        sizeSeekBar = rootView.findViewById(R.id.front_sight_size_seekbar);
        // Progress is set before the listener is attached, so this initial value does not fire
        // onProgressChanged; initViews sends the starting config once afterwards.
        sizeSeekBar.setProgress(frontSightBean.getScale());
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether or not it came from the user, is stored as the
                // scale and redraws the sight live; nothing is persisted until save.
                beanOf(FloatFrontSightActionView.this).setScale(progress);
                notifySightChanged(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initTransparentSeekBar() {
        transparentSeekBar = rootView.findViewById(R.id.front_sight_transparent_seekbar);
        transparentSeekBar.setProgress(frontSightBean.getAlpha());
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same live path as the size bar, with the progress stored as the alpha.
                beanOf(FloatFrontSightActionView.this).setAlpha(progress);
                notifySightChanged(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initViews(@NonNull Context context) {
        initTypeList(context);

        initColorList(context);

        initSizeSeekBar();

        initTransparentSeekBar();

        // Pushes the loaded config once in visible mode, since the setProgress calls above ran
        // before their listeners existed.
        notifySightChanged(false);

        transparentSeekBar = rootView.findViewById(R.id.front_sight_transparent_seekbar);
        saveButton = rootView.findViewById(R.id.save_settings_btn);
        packUpButton = rootView.findViewById(R.id.pack_up_tbn);

        saveButton.setOnClickListener(this::onSaveClicked);
        packUpButton.setOnClickListener(this::onPackUpClicked);
    }

    private void onSaveClicked(View view) {
        // The location is saved before the config is persisted, then the panel collapses exactly
        // as pack-up does.
        FloatWindowManager.getInstance().saveFpsShowLocation();
        // Only this path writes to AppSettings; slider and grid changes stay in memory until then.
        AppSettings.getInstance().setFrontSightSetting(frontSightBean.toJson());
        collapseSettings();
    }

    private void onPackUpClicked(View view) {
        collapseSettings();
    }

    /**
     * Consumes every touch on the panel background by returning true; only ACTION_DOWN does work,
     * refreshing the cached screen size so it matches the current orientation.
     */
    private boolean onRootTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                refreshScreenSize();
                break;
        }
        return true;
    }

    /**
     * Returns to the ball through the helper, then sends the current config with the dismiss flag
     * (0).
     */
    private void collapseSettings() {
        FrontSightHelper.enableFrontSight();
        notifySightChanged(true);
    }

    private void updateScreenWidthHeight() {
        // Reads the size from the application context and mirrors it into floatViewParams once
        // initFloatViewParams has created it; before that only these fields change.
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    public FrontSightConfig getFrontSightBean() {
        return frontSightBean;
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(context, true);
        screenHeight = DisplayUtil.getScreenHeight(context, true);
        //高
        params.height = Math.min(maxHeightDp355, Math.min(screenWidth, screenHeight) - marginDp10);
        //宽
        params.width = widthDp253;

        //x y
        if (position != null) {
            params.x = position.getX();
            params.y = position.getY();
        } else {
            // Without a saved position the panel sits three margins from the left and half a
            // margin from the top, with integer division for y; a 30px margin gives x = 90 and y =
            // 15.
            int margin = marginDp10;
            //设置一个默认位置
            params.x = (3 * margin);
            params.y = (margin / 2);
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        // Kept so updateScreenWidthHeight can later update this same params object.
        floatViewParams = params;
        return params;
    }

    @Override
    public WindowManager.LayoutParams initSystemWindowParams(Context context, FloatViewParams viewParams) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it, while
        // touches inside still go to the panel.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_SCALED
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0 on; older releases use
        // TYPE_SYSTEM_ALERT.
        if (DalvolinEnvUtils.isOreoOrAbove()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, matching
        // the values produced by initFloatViewParams.
        params.gravity = Gravity.START | Gravity.TOP;
        //宽
        params.width = viewParams.width;
        //高
        params.height = viewParams.height;

        params.x = viewParams.x;
        params.y = viewParams.y;

        this.windowParams = params;
        return params;
    }

    /**
     * Sends the current config to the sight view. isDismiss maps to MODE_HIDDEN, otherwise MODE_VISIBLE.
     */
    public void notifySightChanged(boolean isDismiss) {
        // Sends the same config object every time, whatever was changed, so the receiver always
        // gets the full current state.
        FloatWindowManager.getInstance().updateFpsShowView(frontSightBean, isDismiss ? FloatFrontSightShowView.MODE_HIDDEN : FloatFrontSightShowView.MODE_VISIBLE);
    }

    /**
     * Static accessor through which the adapters and seek bar listeners reach the config; it reads
     * the field at call time rather than capturing it.
     */
    private static FrontSightConfig beanOf(FloatFrontSightActionView instance) {
        return instance.frontSightBean;
    }

    /**
     * Maps each entry to its resource id, or 0 for an entry that is not a resource reference. It
     * then recycles the array, so callers must not read it afterwards.
     */
    private static int[] resourceIdsOf(TypedArray array) {
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    private class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {

        private final int[] typeIds;
        private final int[] unselectedTypeIds;
        private final TypedArray typeIcons;
        private TypedArray unselectedTypeIcons;
        private final int[] typeIconIds;
        private final int[] unselectedTypeIconIds;

        public TypeAdapter(Context context) {
            Resources resources = context.getResources();
            // The int array is only used for getItemCount; the icons come from the same array
            // resource, read below as typed resource ids.
            typeIds = resources.getIntArray(R.array.front_sight_type_select_list);
            unselectedTypeIds = resources.getIntArray(R.array.front_sight_type_unselected_list);

            typeIcons = resources.obtainTypedArray(R.array.front_sight_type_select_list);
            unselectedTypeIcons = resources.obtainTypedArray(R.array.front_sight_type_unselected_list);
            // Positions index the selected and unselected icon arrays in parallel, so the
            // unselected array needs at least as many entries as the selected one or binding
            // throws ArrayIndexOutOfBoundsException.
            typeIconIds = resourceIdsOf(typeIcons);
            unselectedTypeIconIds = resourceIdsOf(unselectedTypeIcons);
        }

        @Override
        public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
            // A cell is selected when its position equals the config's style index; with style 2
            // the third icon shows its selected drawable and every other icon its unselected one.
            holder.bind(typeIconIds[position], unselectedTypeIconIds[position], beanOf(FloatFrontSightActionView.this).getStyle() == position, position, this::onTypeSelected);
        }

        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.front_sight_type_item, parent, false);
            TypeViewHolder viewHolder = new TypeViewHolder(view);
            return viewHolder;
        }

        public void onTypeSelected(int selectedIndex) {
            beanOf(FloatFrontSightActionView.this).setStyle(selectedIndex);
            // Rebinding every cell moves the selected drawable off the old cell and refreshes each
            // holder's captured selected flag.
            notifyDataSetChanged();
            notifySightChanged(false);
        }

        @Override
        public int getItemCount() {
            return typeIds.length;
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        private final int[] colorIds;
        private final int[] unselectedColorIds;
        private final TypedArray colorIcons;
        private final TypedArray unselectedColorIcons;
        private final int[] colorIconIds;
        private final int[] unselectedColorIconIds;

        public ColorAdapter(Context context) {
            Resources resources = context.getResources();
            colorIds = resources.getIntArray(R.array.front_sight_select_color_list);
            unselectedColorIds = resources.getIntArray(R.array.front_sight_unselected_color_list);

            colorIcons = resources.obtainTypedArray(R.array.front_sight_select_color_list);
            unselectedColorIcons = resources.obtainTypedArray(R.array.front_sight_unselected_color_list);
            colorIconIds = resourceIdsOf(colorIcons);
            unselectedColorIconIds = resourceIdsOf(unselectedColorIcons);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            // Same selection rule as the type grid, comparing the position with the config's color
            // index.
            holder.bind(colorIconIds[position], unselectedColorIconIds[position], beanOf(FloatFrontSightActionView.this).getColorIndex() == position, position, this::onColorSelected);
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.front_sight_color_item, parent, false);
            ColorViewHolder viewHolder = new ColorViewHolder(view);
            return viewHolder;
        }

        public void onColorSelected(int selectedIndex) {
            beanOf(FloatFrontSightActionView.this).setColorIndex(selectedIndex);
            // Full rebind for the same reason as in TypeAdapter, then the sight is redrawn with
            // the new color.
            notifyDataSetChanged();
            notifySightChanged(false);
        }

        @Override
        public int getItemCount() {
            return colorIds.length;
        }
    }

    private static class TypeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;

        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.type_icon);
        }

        /**
         * The selected flag was captured at bind time. Tapping the current choice does nothing;
         * any other tap shows the selected drawable at once, before the listener updates the
         * config and rebinds.
         */
        private void onIconClicked(boolean selected, int icon, TypePickListener listener, int position, View view) {
            if (selected) {
                return;
            }

            this.icon.setImageResource(icon);
            listener.onTypePicked(position);
        }

        public void bind(@DrawableRes int selectedIcon, @DrawableRes int unselectedIcon, boolean selected, int position, @NonNull TypePickListener listener) {
            icon.setImageResource(selected ? selectedIcon : unselectedIcon);
            // The lambda captures this bind's values, so a recycled holder gets a fresh listener
            // with its new position each time it is bound.
            icon.setOnClickListener(view -> onIconClicked(selected, selectedIcon, listener, position, view));
        }

        public interface TypePickListener {
            void onTypePicked(int selectedIndex);
        }
    }

    private static class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.color_icon);
        }

        /**
         * Mirrors TypeViewHolder: a tap on the already selected color is ignored, and any other
         * tap shows the selected drawable and reports the position.
         */
        private void onIconClicked(boolean selected, int icon, ColorPickListener listener, int position, View view) {
            if (selected) {
                return;
            }

            this.icon.setImageResource(icon);
            listener.onColorPicked(position);
        }

        public void bind(@DrawableRes int selectedIcon, @DrawableRes int unselectedIcon, boolean selected, int position, @NonNull ColorPickListener listener) {
            icon.setImageResource(selected ? selectedIcon : unselectedIcon);
            icon.setOnClickListener(view -> onIconClicked(selected, selectedIcon, listener, position, view));
        }

        public interface ColorPickListener {
            void onColorPicked(int selectedIndex);
        }
    }
}
