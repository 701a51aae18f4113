/*
 * Shows a role picker docked to the right edge, with three vertical lists of goose, duck and
 * neutral role names read from the loaded sundry config, plus an unknown entry. Each list has its
 * own adapter tagged with its role type. All three share one RoleClickForwarder, which wraps the
 * tapped type and name in a RoleSelection for the optional RoleCallback. The unknown entry sends
 * ROLE_UNKNOWN with the localized unknown string. contentView is assigned by inflation in the
 * constructor before initView reads it.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.portal.sundry.GooseGooseDuckConfig;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GooseDuckRoleListFloatView extends AbstractFloatView {
    /**
     * Role type codes carried in RoleSelection and used by GooseDuckRoleFloatView to pick a label
     * colour.
     */
    public static final int ROLE_UNKNOWN = 0;
    public static final int ROLE_GOOSE = 1;
    public static final int ROLE_DUCK = 2;
    public static final int ROLE_NEUTRAL = 3;
    private final View contentView;
    @Nullable
    private final RoleCallback roleCallback;
    private final Context context;

    public GooseDuckRoleListFloatView(@NonNull Context context) {
        this(context, null);
    }

    public GooseDuckRoleListFloatView(@NonNull Context context, @Nullable RoleCallback roleCallback) {
        super(context);
        this.context = context;
        this.roleCallback = roleCallback;
        contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.goose_duck_role_list, this);
        initView();
    }

    private void initView() {
        RecyclerView vGoose = contentView.findViewById(R.id.role_goose_rv);
        RecyclerView vDuck = contentView.findViewById(R.id.role_duck_rv);
        RecyclerView vNeutral = contentView.findViewById(R.id.role_neutral_rv);
        TextView tvUnknown = contentView.findViewById(R.id.tv_unknown);
        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two RecyclerViews.
        LinearLayoutManager gooseLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager duckLayoutManager = new LinearLayoutManager(context);
        LinearLayoutManager neutralLayoutManager = new LinearLayoutManager(context);
        vGoose.setLayoutManager(gooseLayoutManager);
        vDuck.setLayoutManager(duckLayoutManager);
        vNeutral.setLayoutManager(neutralLayoutManager);

        // The config is read at construction. Its three lists go straight to the adapters, which
        // treat a null list as empty.
        GooseGooseDuckConfig gooseGooseDuckConfig = SundryConfigLoader.config.getGooseGooseDuckData();
        // One forwarder serves all three adapters; the role type each adapter passes tells the
        // selections apart.
        RoleClickForwarder roleClickForwarder = new RoleClickForwarder(roleCallback);
        GooseDuckRoleListAdapter gooseAdapter = new GooseDuckRoleListAdapter(
                ROLE_GOOSE, gooseGooseDuckConfig.getGoose(), R.layout.item_role_goose_name, roleClickForwarder);
        GooseDuckRoleListAdapter duckAdapter = new GooseDuckRoleListAdapter(
                ROLE_DUCK, gooseGooseDuckConfig.getDuck(), R.layout.item_role_duck_name, roleClickForwarder);
        GooseDuckRoleListAdapter neutralAdapter = new GooseDuckRoleListAdapter(
                ROLE_NEUTRAL, gooseGooseDuckConfig.getNeutral(), R.layout.item_role_neutral_name, roleClickForwarder);

        vGoose.setAdapter(gooseAdapter);
        vDuck.setAdapter(duckAdapter);
        vNeutral.setAdapter(neutralAdapter);
        tvUnknown.setOnClickListener(new UnknownRoleClickListener(this.roleCallback));
    }

    @Override
    public com.brisario.viewcommon.floatview.FloatViewParams initFloatViewParams(Context context,
                                                                                   @Nullable FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);

        // The larger and smaller screen sides are taken as landscape width and height, so the
        // panel height is always the shorter side. For 2400 x 1080, fixWidth = 800, height = 1080
        // and x = 2400 - 800 = 1600.
        int realScreenWidth = Math.max(screenWidth, screenHeight);
        int realScreenHeight = Math.min(screenWidth, screenHeight);

        int fixWidth = screenWidth / 3;
        int fixHeight = realScreenHeight;
        params.width = fixWidth;
        params.height = fixHeight;

        // The list is always docked to the right edge, whatever position is passed in
        params.x = screenWidth - fixWidth;
        params.y = 0;

        // The stored screen size is this landscape pair rather than the raw values read above.
        params.setScreenWidth(realScreenWidth);
        params.setScreenHeight(realScreenHeight);

        floatViewParams = params;
        return params;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface RoleListMode {

    }

    public interface RoleCallback {
        void onRoleSelected(@NonNull RoleSelection role);
    }

    /**
     * Adapts the adapters' type-and-name callback to RoleCallback; with a null callback, taps are
     * ignored.
     */
    private static class RoleClickForwarder implements GooseDuckRoleListAdapter.RoleSelectListener {
        private final RoleCallback callback;

        public RoleClickForwarder(RoleCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onRoleSelected(int roleType, String roleName) {
            if (callback != null) {
                callback.onRoleSelected(new RoleSelection(roleType, roleName));
            }
        }
    }

    private static class UnknownRoleClickListener implements View.OnClickListener {
        private final RoleCallback callback;

        public UnknownRoleClickListener(RoleCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The name is resolved through the application context at click time.
                callback.onRoleSelected(new RoleSelection(ROLE_UNKNOWN,
                        UiUtils.getStringById(AppMain.getContext(), R.string.goose_duck_role_unknown)));
            }
        }
    }

    /**
     * Immutable pair of a role type code and its display name.
     */
    public static class RoleSelection {
        private final int type;
        private final String name;

        public RoleSelection(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public String getName() {
            return name;
        }
        public int getType() {
            return type;
        }
    }
}
