/*
 * A full-screen overlay that shows a one-line message centred on a dark background. show builds
 * the view and adds it to the window manager with params from createWindowLayoutParams. It then
 * schedules removal on the main-thread handler after three seconds. Tapping the content removes it
 * sooner, and the later timed removal then fails quietly inside removeViewSafely. The window is
 * pushed off-screen by offsetFromEdge along one axis, chosen by orientation.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.translate.util.TranslateUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.DalvolinEnvUtils;

public class FloatGameMomentRemindView extends FrameLayout {
    /**
     * Holds whatever context the constructor receives; resources and the text view are created
     * from it.
     */
    private final Context appContext;
    // 距屏幕边缘的偏移
    private final int offsetFromEdge;
    /**
     * Receives both the message text view and the tap that dismisses the overlay.
     */
    private final FrameLayout contentLayout;
    // 标题文字大小
    private static final int TITLE_TEXT_SIZE = 14;
    // 内容文字水平 padding
    private static final int TEXT_PADDING_H = 20;
    // 内容文字垂直 padding
    private static final int TEXT_PADDING_V = 16;
    // Remind 内容展示时长
    private static final long DISPLAY_DURATION_MS = 3000;

    public FloatGameMomentRemindView(@NonNull Context context) {
        // With null content, showMessage returns early and the overlay shows an empty layout.
        this(context, null);
    }

    public FloatGameMomentRemindView(@NonNull Context context, @Nullable String content) {
        super(context);
        this.appContext = context;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.game_moment_remind_view, this);
        contentLayout = rootView.findViewById(R.id.layout_game_moment_remind);
        contentLayout.setOnClickListener(v -> dismissOnClick(context, v));

        // Read once, at construction; createWindowLayoutParams uses it later.
        offsetFromEdge = TranslateUtils.getOffscreenOffset();
        showMessage(content);
    }

    private void addTextView(@NonNull String message) {
        Resources resources = appContext.getResources();
        // Without resources no text view is added, so the overlay stays empty.
        if (resources == null) {
            return;
        }

        AppCompatTextView textView = new AppCompatTextView(appContext);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        // One line plus uniform auto-size lets long messages shrink instead of wrapping.
        textView.setMaxLines(1);
        textView.setTextColor(resources.getColor(R.color.white));
        textView.setTextSize(TITLE_TEXT_SIZE);
        textView.setBackgroundColor(resources.getColor(R.color.color_090F17));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置 padding
        int hPadding = DisplayUtil.dpToPx(appContext, TEXT_PADDING_H);
        int vPadding = DisplayUtil.dpToPx(appContext, TEXT_PADDING_V);
        params.gravity = Gravity.CENTER;
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setLayoutParams(params);
        contentLayout.addView(textView);
    }

    private void showMessage(@Nullable String message) {
        // Null or empty messages add nothing.
        if (StringUtils2.isEmpty(message)) {
            return;
        }

        addTextView(message);
    }

    @SuppressLint("RtlHardcoded")
    public WindowManager.LayoutParams createWindowLayoutParams(@NonNull Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (DalvolinEnvUtils.isAndroidOOrLater()) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        // 居左上角
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // 全屏显示
        params.width = DisplayUtil.getScreenWidth(context, true);
        params.height = DisplayUtil.getScreenHeight(context, true);
        // Wider than tall counts as landscape, e.g. 2400x1080 shifts x, while 1080x2400 shifts y;
        // FLAG_LAYOUT_NO_LIMITS lets the negative offset take effect.
        if (params.width > params.height) {
            // 如果是横屏，则左移动到 -offsetFromEdge
            params.x = -offsetFromEdge;
        } else {
            // 竖屏，则上移动到 -offsetFromEdge
            params.y = -offsetFromEdge;
        }
        return params;
    }

    /**
     * Unlike removeViewSafely, this call is not wrapped in a try, and the timed removal from show
     * still runs afterwards.
     */
    private void dismissOnClick(Context context, View view) {
        WindowManager windowMgr = DisplayUtil.getWindowManager(context);
        if (windowMgr != null) {
            windowMgr.removeViewImmediate(this);
        }
    }

    private static void removeViewSafely(Context context, FloatGameMomentRemindView view) {
        WindowManager windowMgr = DisplayUtil.getWindowManager(context);
        if (windowMgr != null) {
            try {
                // Removing a view that is not attached throws, for example after a tap has already
                // dismissed it, and that exception is swallowed here.
                windowMgr.removeViewImmediate(view);
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    public static void show(@NonNull Context context, @NonNull String message) {
        FloatGameMomentRemindView view = new FloatGameMomentRemindView(context, message);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                DisplayUtil.getScreenWidth(context, false),
                DisplayUtil.getScreenHeight(context, false)));
        WindowManager.LayoutParams lp = view.createWindowLayoutParams(context);
        ViewManager vm = DisplayUtil.getWindowManager(context);
        if (vm != null) {
            try {
                // If adding fails, the exception is swallowed and removal is still scheduled
                // below.
                vm.addView(view, lp);
            } catch (Exception ignored) {
                // ignored
            }
        }
        // Scheduled whatever the outcome of addView; removeViewSafely absorbs the failure when the
        // view was never added or is already gone.
        MainThreadHandler.getInstance().postDelayed(() -> removeViewSafely(context, view),
                DISPLAY_DURATION_MS);
    }
}
