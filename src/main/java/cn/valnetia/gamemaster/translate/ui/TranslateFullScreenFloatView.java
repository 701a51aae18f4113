/*
 * Lays translated text over the screen in a full-screen overlay window, placing each result at the
 * box given by its locations. showFullScreenResult picks the credit threshold for the package and
 * builds the view, which adds one auto-sized text view per item at or above that threshold. The
 * window is added only when at least one item passed. A tap on the content removes the whole
 * overlay at once, and createLayoutParams shifts the window by the offset from TranslateUtils,
 * along x in landscape and along y in portrait.
 */
package cn.valnetia.gamemaster.translate.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.translate.util.TranslateUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.List;

import model.TranslateResultItem;

/**
 * 截图翻译结果显示的 FloatView
 */
public class TranslateFullScreenFloatView extends FrameLayout {
    private final FrameLayout contentLayout;
    private final Context context;
    /**
     * Read once at construction and used by createLayoutParams as a negative window offset.
     */
    private final int offscreenOffset;
    /**
     * 该界面添加了多少个翻译结果的控件进来
     */
    private int addedTextViewCount = 0;

    private static final int MIN_AUTO_SIZE_SP = 4;

    private static final int MAX_AUTO_SIZE_SP = 50;

    public TranslateFullScreenFloatView(@NonNull Context context) {
        // No results and a threshold of 90, so the view starts empty.
        this(context, null, 90);
    }

    public TranslateFullScreenFloatView(@NonNull Context context,
                                        @Nullable List<TranslateResultItem> resultList,
                                        int minCredit) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.translate_result_view, this);
        contentLayout = view.findViewById(R.id.layout_translate_result);
        contentLayout.setOnClickListener(v -> onContentClick(context, v));
        offscreenOffset = TranslateUtils.getOffscreenOffset();
        addTranslateTextViews(resultList, minCredit);
    }

    /**
     * locations are read as left, top, height, width, in that order, and an item with fewer than
     * four entries is skipped. Example: [40, 300, 60, 500] gives a 500 x 60 box whose top-left is
     * 40 px in and 300 px down.
     */
    private void addTranslateTextView(@NonNull TranslateResultItem resultItem) {
        List<Integer> locations = resultItem.getLocations();
        if (locations == null ||  locations.size() < 4) {
            return;
        }
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setText(resultItem.getText());
        textView.setGravity(Gravity.START);
        textView.setMaxLines(1);
        textView.setTextColor(resources.getColor(R.color.white));
        textView.setBackgroundColor(resources.getColor(R.color.color_B315162E));
        // The text is held to one line and sized uniformly to fill the box, between
        // MIN_AUTO_SIZE_SP and MAX_AUTO_SIZE_SP in steps of 2, measured in dip.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView,
                TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                MIN_AUTO_SIZE_SP, MAX_AUTO_SIZE_SP, 2, TypedValue.COMPLEX_UNIT_DIP);
        // MATCH_PARENT is replaced right away by the explicit height and width from locations.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = locations.get(0);
        layoutParams.topMargin = locations.get(1);
        layoutParams.height = locations.get(2);
        layoutParams.width = locations.get(3);
        textView.setLayoutParams(layoutParams);
        contentLayout.addView(textView);
    }

    /**
     * 过滤信用分，将满足截图翻译功能的展示到界面
     */
    private void addTranslateTextViews(@Nullable List<TranslateResultItem> resultList, int minCredit) {
        if (resultList == null) {
            return;
        }
        for (int i = 0; i < resultList.size(); i++) {
            TranslateResultItem resultData = resultList.get(i);
            if (resultData == null) {
                continue;
            }
            // Items below minCredit are skipped; a threshold of 80 drops a credit of 79 and keeps
            // 80.
            if (resultData.getCredit() < minCredit) {
                continue;
            }
            addTranslateTextView(resultData);
            // Counts each item that passes the null and credit checks.
            addedTextViewCount ++;
        }
    }

    /**
     * Removes this view at once through the window manager of the given context;
     * showFullScreenResult builds a new instance for each result.
     */
    private void onContentClick(Context context, View v){
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager != null) {
            windowManager.removeViewImmediate(this);
        }
    }

    public static void showFullScreenResult(@NonNull Context context,
                                            @NonNull String packageName,
                                            @NonNull List<TranslateResultItem> resultList) {
        // Unknown packages need the other-app switch and use its credit value, while known games
        // use getPreferredMode.
        int minCredit;
        GameIconInfo gameIconInfo = GameIconInfoManager.getInstance()
                .findByPackage(packageName);
        if (gameIconInfo == null &&
                !SundryConfigLoader.getSundryConfig().getTranslateOtherAppSwitch()) {
            return;
        }
        if (gameIconInfo == null) {
            minCredit = SundryConfigLoader.getSundryConfig().getOtherAppCreditValue();
        } else {
            minCredit = gameIconInfo.getPreferredMode();
        }
        TranslateFullScreenFloatView view = new TranslateFullScreenFloatView(context,
                resultList, minCredit);
        // No window is added when no item passed the filter.
        int allAddedCount = view.getAddTranslateTextViewNum();
        if (allAddedCount < 1) {
            return;
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(
                DisplayUtil.getScreenWidth(context, false),
                DisplayUtil.getScreenHeight(context, false)
        ));
        WindowManager.LayoutParams layoutParams = view.createLayoutParams(context);
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        if (windowManager != null) {
            try {
                // Exceptions from addView are dropped, so no overlay appears.
                windowManager.addView(view, layoutParams);
            } catch (Exception ignore) {
            }
        }
    }

    public WindowManager.LayoutParams createLayoutParams(@NonNull Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the window reach what is below; no layout limits, so the window may extend past
        // the screen, which the negative offset below relies on.
        layoutParams.flags
                = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android 8.0 on; earlier
        // releases use TYPE_PHONE.
        if (DalvolinEnvUtils.isOreoOrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = DisplayUtil.getScreenWidth(context, true);
        layoutParams.height = DisplayUtil.getScreenHeight(context, true);
        // 横屏时沿 x 方向、竖屏时沿 y 方向把窗口向外偏移 offscreenOffset 距离
        if (layoutParams.width > layoutParams.height) {
            layoutParams.x = - offscreenOffset;
        } else {
            layoutParams.y = - offscreenOffset;
        }
        return layoutParams;
    }

    /**
     * 获取已添加的翻译结果 textview 的数量
     */
    public int getAddTranslateTextViewNum() {
        return addedTextViewCount;
    }
}
