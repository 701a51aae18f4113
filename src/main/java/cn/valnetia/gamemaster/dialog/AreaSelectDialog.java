/*
 * Lists the game servers of one region in two-column grids inside a dialog anchored to the bottom
 * of the screen, after splitting the supplied map into ordinary servers and first-login-only
 * servers. The constructor runs populateServers, then setupViews, then showFirstLoginSection:
 * adapters need the split maps, and the first-login section needs the views that setupViews looks
 * up. The ordinary grid is always built. The first-login grid, its headings and a highlighted tip
 * line are filled in only when at least one first-login server exists. The listener given to
 * setListener reaches the adapters only inside show, so it must be set before show is called.
 */
package cn.valnetia.gamemaster.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.adapter.SelectServerAdapter;
import cn.valnetia.gamemaster.ui.view.ItemOffsetDecoration;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.data.GameServerLocation;

import java.util.HashMap;
import java.util.Map;

public class AreaSelectDialog extends BaseDialog {

    private final Activity activity;
    private final String regionName;
    private final String areaName;
    /**
     * May be null; the two category maps then stay empty, and only an empty ordinary grid is set
     * up.
     */
    @Nullable
    private final Map<String, GameServerLocation> servers;
    /**
     * There are two separate managers because a RecyclerView LayoutManager can be attached to only
     * one RecyclerView at a time.
     */
    private final GridLayoutManager areaLayoutManager;
    private final GridLayoutManager firstLoginLayoutManager;
    /**
     * One decoration instance is shared by both grids, with the space_size_4 dimension on every
     * side.
     */
    private final ItemOffsetDecoration itemDecoration;

    // 服务器列表
    private final Map<String, GameServerLocation> ordinaryServers = new HashMap<>();
    /**
     * Both maps are filled once in the constructor and keep the input keys, so each server ends up
     * in exactly one of them.
     */
    private final Map<String, GameServerLocation> firstLoginServers = new HashMap<>();

    // 单服
    private SelectServerAdapter areaAdapter;
    // 新人专用服
    protected SelectServerAdapter firstLoginAdapter;
    /**
     * Made visible only by showFirstLoginSection.
     */
    private TextView serverTipsView;
    // 单服区
    private TextView ordinaryTitleView;
    private TextView ordinaryDescView;
    // 新人区
    private TextView firstLoginTitleView;
    private TextView firstLoginDescView;
    private RecyclerView firstLoginRecycler;

    /**
     * Stored here and pushed into the adapters by show, not at the time it is set.
     */
    private SelectServerAdapter.OnServerSelectedListener listener;

    public AreaSelectDialog(
            @NonNull Activity activity,
            @NonNull String regionName,
            @NonNull String areaName,
            @Nullable Map<String, GameServerLocation> servers) {
        super(activity, R.style.AppTopRadiusDialogTheme);
        this.activity = activity;
        this.regionName = regionName;
        this.areaName = areaName;
        this.servers = servers;

        // The argument 2 is the span count, so each row holds two servers.
        this.areaLayoutManager = new GridLayoutManager(activity, 2);
        this.firstLoginLayoutManager = new GridLayoutManager(activity, 2);
        this.itemDecoration = new ItemOffsetDecoration(activity.getResources(), R.dimen.space_size_4, R.dimen.space_size_4, R.dimen.space_size_4, R.dimen.space_size_4);

        // populateServers must run before setupViews, and setupViews before showFirstLoginSection,
        // because each step reads what the previous one filled.
        populateServers();
        setupViews();
        showFirstLoginSection();
    }

    /**
     * 分类整理服务器数据
     */
    private void populateServers() {
        // With a null map both category maps stay empty, so showFirstLoginSection later returns
        // early.
        if (servers == null) {
            return;
        }
        for (Map.Entry<String, GameServerLocation> entry : servers.entrySet()) {
            String key = entry.getKey();
            GameServerLocation value = entry.getValue();
            // 按是否新人专用服分类
            if (value.isFirstLoginServer()) {
                firstLoginServers.put(key, value);
            } else {
                ordinaryServers.put(key, value);
            }
        }
    }

    /**
     * 展示首次登录相关的内容区域
     */
    private void showFirstLoginSection() {

        // With no first-login servers, firstLoginAdapter stays null, which show checks, and the
        // section keeps the visibility the layout gives it.
        if (firstLoginServers.isEmpty()) {
            return;
        }

        // 初始化新人专用服列表适配器
        firstLoginAdapter = new SelectServerAdapter(activity, null, regionName, firstLoginServers, this, true);
        firstLoginRecycler.addItemDecoration(itemDecoration);
        firstLoginRecycler.setLayoutManager(firstLoginLayoutManager);
        firstLoginRecycler.setHasFixedSize(true);
        firstLoginRecycler.setNestedScrollingEnabled(false);
        firstLoginRecycler.setAdapter(firstLoginAdapter);

        serverTipsView.setVisibility(View.VISIBLE);

        // 获取字符串
        Resources resource = activity.getResources();
        String firstLoginServerTitle = resource.getString(R.string.select_server_dialog_first_login_title);
        String ordinaryServerTitle = resource.getString(R.string.select_server_dialog_ordinary_login_title);
        // The tip template receives both titles as format arguments, so each title text appears
        // inside fullText and can be found by indexOf below.
        String fullText = String.format(resource.getString(R.string.select_server_dialog_first_login_tips),
                firstLoginServerTitle,
                ordinaryServerTitle
        );

        // indexOf returns the first occurrence of each title. For example, a 4-character title
        // found at index 10 gets a color span over characters 10 to 14.
        int startIndexOfFirstLogin = fullText.indexOf(firstLoginServerTitle);
        int startIndexOfOrdinary = fullText.indexOf(ordinaryServerTitle);

        int textColor = resource.getColor(R.color.color_00D176);

        // 两个标题文字高亮
        SpannableString spannableString = new SpannableString(fullText);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of a span from taking
        // the highlight color.
        spannableString.setSpan(new ForegroundColorSpan(textColor), startIndexOfFirstLogin, startIndexOfFirstLogin + firstLoginServerTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(textColor), startIndexOfOrdinary, startIndexOfOrdinary + ordinaryServerTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 展示文本
        serverTipsView.setText(spannableString);

        // 显示单服区
        ordinaryTitleView.setVisibility(View.VISIBLE);
        ordinaryDescView.setVisibility(View.VISIBLE);
        // 显示新人专用服区
        firstLoginTitleView.setVisibility(View.VISIBLE);
        firstLoginDescView.setVisibility(View.VISIBLE);
        firstLoginRecycler.setVisibility(View.VISIBLE);
    }

    private void setupViews() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_area_select, null);
        setContentView(view);

        // The close button only dismisses the dialog; no selection is reported.
        view.findViewById(R.id.area_select_dialog_close_button).setOnClickListener(this::onCloseClicked);

        // 初始化单服服列表适配器
        RecyclerView areaRecycler = view.findViewById(R.id.area_select_rv);
        // The ordinary adapter receives areaName and false, and it is built even when
        // ordinaryServers is empty.
        areaAdapter = new SelectServerAdapter(activity, areaName, regionName, ordinaryServers, this, false);
        areaRecycler.addItemDecoration(itemDecoration);
        areaRecycler.setLayoutManager(areaLayoutManager);
        areaRecycler.setHasFixedSize(true);
        // Nested scrolling is turned off so the grid does not run its own nested scroll inside its
        // parent.
        areaRecycler.setNestedScrollingEnabled(false);
        areaRecycler.setAdapter(areaAdapter);

        // 视图组件
        serverTipsView = view.findViewById(R.id.server_select_tips_tv);
        ordinaryTitleView = view.findViewById(R.id.ordinary_server_title);
        ordinaryDescView = view.findViewById(R.id.ordinary_server_description);
        firstLoginTitleView = view.findViewById(R.id.first_login_server_title);
        firstLoginDescView = view.findViewById(R.id.first_login_server_description);
        firstLoginRecycler = view.findViewById(R.id.first_login_server_rv);

        // Touching outside the dialog closes it.
        setCanceledOnTouchOutside(true);
    }

    private void onCloseClicked(View v) {
        this.dismiss();
    }

    public void setListener(SelectServerAdapter.OnServerSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        Window window = getWindow();
        // Without a window, the layout is left as the theme sets it.
        if (window == null) {
            return;
        }


        WindowManager manager = window.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        // Passes the width of the default display in pixels, bottom gravity and the space_size_10
        // dimension as a pixel offset.
        DisplayUtil.setWindowLayout(
                window,
                metrics.widthPixels,
                0,
                Gravity.BOTTOM,
                activity.getResources().getDimensionPixelOffset(R.dimen.space_size_10)
        );
    }

    @Override
    public void show() {
        // If the activity is gone, the dialog is not shown and the listener is not handed to the
        // adapters.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        super.show();
        // This runs after super.show. If setListener was never called, null is passed to both
        // adapters.
        areaAdapter.setOnServerSelectedListener(listener);
        if (firstLoginAdapter != null) {
            firstLoginAdapter.setOnServerSelectedListener(listener);
        }
    }
}
