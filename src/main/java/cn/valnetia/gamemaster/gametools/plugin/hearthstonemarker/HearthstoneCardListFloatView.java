package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.hearthstonemarkerkotlin.CardBean;
import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Overlay window listing cards for tabs 0, 1 and 2, one page at a time. It is dragged by its
 * content, and holding a row shows a card detail window beside it.
 */
public class HearthstoneCardListFloatView extends AbstractFloatView implements View.OnClickListener {

  /**
   * These match the values onClick passes to switchTab; tab 0 has no constant here.
   */
  public static final int TAB_GRAVEYARD = 1;
  public static final int TAB_OPPONENT_GRAVEYARD = 2;

  /**
   * Holds the view weakly so the helper's static listener field does not keep a dismissed view
   * alive. Once the view is collected, updates are dropped.
   */
  public static class DataChangeListener implements HearthstoneMarkerHelper.DataChangeListener {
    @NonNull
    public final WeakReference<HearthstoneCardListFloatView> viewRef;
    public DataChangeListener(HearthstoneCardListFloatView floatView) {
      this.viewRef = new WeakReference<>(floatView);
    }

    @Override
    public void onDataChanged() {
      HearthstoneCardListFloatView floatView = viewRef.get();
      if (floatView == null) {
        return;
      }
      floatView.refreshAll();
    }
  }

  /**
   * Each adapter gets its own forwarder, also weak. Calls with a null bean are dropped, hides
   * included.
   */
  static class CardPreviewForwarder implements HearthstoneCardListAdapter.OnCardPreviewListener {

    @NonNull
    public final WeakReference<HearthstoneCardListFloatView> viewRef;

    public CardPreviewForwarder(HearthstoneCardListFloatView hearthstoneCardListFloatView) {
      this.viewRef = new WeakReference<>(hearthstoneCardListFloatView);
    }

    @Override
    public void onCardPreview(boolean visibility, @Nullable CardBean cardBean) {
      HearthstoneCardListFloatView hearthstoneCardListFloatView = viewRef.get();
      DalvolinLog.debug("DalvolinHsMarker", String.format("Hearthstone card list tab:%s, visibility:%s, cardBean:%s, hearthstoneCardListFloatView is %s",
              HearthstoneMarkerHelper.currentType, visibility, cardBean, hearthstoneCardListFloatView == null ? "null" : "nonnull"));
      if (hearthstoneCardListFloatView == null || cardBean == null) {
        return;
      }
      hearthstoneCardListFloatView.showCardPreview(visibility, cardBean);
    }
  }

  /**
   * All sizes are pixels converted from dp in the constructor.
   */
  private final int marginSmall;
  private final int itemSpacing;
  private final int edgeMargin;
  private final int headerHeight;
  private final int collapsedHeight;
  private final int expandedWidth;
  private final int maxWidth;
  private final int maxHeight;
  private final Drawable selectedBackground;

  @Nullable
  private final WindowManager windowManager;
  private final View contentView;

  private HearthstoneCardListAdapter playerAdapter;
  private HearthstoneCardListAdapter graveyardAdapter;
  private TextView cardCountView;
  private TextView graveyardCountView;
  private TextView opponentGraveyardCountView;
  private LinearLayout cardButton;
  private LinearLayout graveyardButton;
  private LinearLayout opponentGraveyardButton;
  private TextView prePageView;
  private TextView nextPageView;
  private TextView pageTotalView;
  private TextView emptyView;
  private RecyclerView cardRecyclerView;
  private float downX;
  private float downY;
  private float rawX;
  private float rawY;
  private int screenWidth;
  private int screenHeight;

  @Override
  public FloatViewParams initFloatViewParams(Context context, @Nullable FloatViewParams.FloatPosition floatPosition) {
    FloatViewParams param = new FloatViewParams();

    screenWidth = DisplayUtil.getScreenWidth(context, true);
    screenHeight = DisplayUtil.getScreenHeight(context, true);


    // Height is capped by the shorter screen side minus marginSmall. At density 2: min(704, 1080 -
    // 20) = 704 px. Width is collapsedHeight.
    param.height = Math.min(maxHeight, Math.min(screenWidth, screenHeight) - marginSmall);
    param.width = collapsedHeight;

    // A saved position is reused only if the window's right and bottom edges fit the screen.
    // Otherwise the window goes to 3 and 2 times marginSmall, e.g. 30 dp and 20 dp.
    if (floatPosition != null && floatPosition.getX() + param.width <= screenWidth
            && floatPosition.getY() + param.height <= screenHeight) {
      param.x = floatPosition.getX();
      param.y = floatPosition.getY();
    } else {
      param.x = marginSmall * 3;
      param.y = marginSmall * 2;
    }

    param.setScreenWidth(screenWidth);
    param.setScreenHeight(screenHeight);

    // The page size set next counts the rows that fit below the header. At density 2: (704 - 186)
    // / 64 = 8 rows.
    floatViewParams = param;

    // 更新初始页面大小
    HearthstoneMarkerHelper.PAGE_SIZE = (param.height - headerHeight) / itemSpacing;

    // Reapplies the stored tab. If the buttons are not found yet, only the helper state changes.
    switchTab(HearthstoneMarkerHelper.currentType);

    return param;
  }

  @Override
  public WindowManager.LayoutParams initSystemWindowParams(Context context, FloatViewParams floatViewParams) {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    params.packageName = context.getPackageName();
    params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
        | WindowManager.LayoutParams.FLAG_SCALED
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    // Android O and later require TYPE_APPLICATION_OVERLAY for overlay windows; older versions use
    // TYPE_SYSTEM_ALERT.
    if (DalvolinEnvUtils.isAndroidOOrHigher()) {
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      //noinspection deprecation
      params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }
    params.format = PixelFormat.RGBA_8888;
    // Top-left gravity makes x and y offsets from the screen's top-left corner, the same frame the
    // drag math uses.
    params.gravity = Gravity.START | Gravity.TOP;

    params.width = floatViewParams.width;
    params.height = floatViewParams.height;

    params.x = floatViewParams.x;
    params.y = floatViewParams.y;

    windowParams = params;

    return params;
  }

  public HearthstoneCardListFloatView(@NonNull Context context) {
    super(context);

    marginSmall = DisplayUtil.dpToPx(getContext(), 10);
    itemSpacing = DisplayUtil.dpToPx(getContext(), 32);
    edgeMargin = DisplayUtil.dpToPx(getContext(), 60);
    headerHeight = DisplayUtil.dpToPx(getContext(), 93);

    collapsedHeight = DisplayUtil.dpToPx(getContext(), 204);
    expandedWidth = DisplayUtil.dpToPx(getContext(), 180);

    maxWidth = DisplayUtil.dpToPx(getContext(), 384);
    maxHeight = DisplayUtil.dpToPx(getContext(), 352);


    selectedBackground = UiUtils.getDrawableById(getContext(), R.drawable.shape_404355_void_3);

    windowManager = DisplayUtil.getWindowManager(getContext());

    contentView = LayoutInflater.from(getContext()).inflate(R.layout.hearthstone_card_list_layout, this);
    // Rows consume their own touches, so a drag starts only from other parts of the window.
    contentView.setOnTouchListener(dragTouchListener);
    initView();

    // Overwrites the helper's single static listener, so only the most recently built view gets
    // data updates.
    HearthstoneMarkerHelper.dataListener = new DataChangeListener(this);
  }

  /**
   * Stores where inside the view the finger landed. Screen size is re-read on every drag so a
   * rotation is picked up.
   */
  private void handleActionDown(MotionEvent event) {
    updateScreenWidthHeight();

    downX = event.getX();
    downY = event.getY();
    rawX = event.getRawX();
    rawY = event.getRawY();
  }

  private final View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          handleActionDown(event);
          break;
        case MotionEvent.ACTION_MOVE: {
          rawX = event.getRawX();
          rawY = event.getRawY();

          // Raw finger position minus the in-view offset keeps the grabbed point under the finger.
          int targetX = (int) (rawX - downX);
          targetX = clampX(targetX);
          int targetY = (int) (rawY - downY);
          targetY = clampY(targetY);
          updateWindowXYPosition(targetX, targetY);
          break;
        }
        default:
          break;
      }

      return true;
    }
  };

  private void updateScreenWidthHeight() {
    screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
    screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
    FloatViewParams params = floatViewParams;
    if (params != null) {
      params.screenWidth = screenWidth;
      params.screenHeight = screenHeight;
    }
  }

  /**
   * Does nothing without a window manager or params. An IllegalArgumentException from
   * updateViewLayout is ignored.
   */
  private synchronized void updateWindowXYPosition(int x, int y) {
    if (windowManager == null || windowParams == null) {
      return;
    }
    windowParams.x = x;
    windowParams.y = y;
    try {
      windowManager.updateViewLayout(this, windowParams);
    } catch (IllegalArgumentException e) {

    }
  }

  /**
   * Up to half of collapsedHeight may pass either side edge. With 408 px and a 2340 px screen, x
   * stays within -204 to 2136.
   */
  private int clampX(int x) {
    if (x < -collapsedHeight / 2) {
      return -collapsedHeight / 2;
    } else {
      return Math.min(x, screenWidth - collapsedHeight / 2);
    }
  }

  /**
   * At least edgeMargin stays above the bottom edge. The upper limit is edgeMargin minus the
   * shorter side, e.g. 120 - 1080 = -960.
   */
  private int clampY(int y) {
    if (y > screenHeight - edgeMargin) {
      return screenHeight - edgeMargin;
    } else {
      return Math.max(y, edgeMargin - Math.min(screenWidth, screenHeight));
    }
  }

  private void initView() {
    contentView.findViewById(R.id.hs_card_collapse).setOnClickListener(this);
    emptyView = contentView.findViewById(R.id.hs_empty_layout);

    initRecyclerView();
    initButtons();
    initPageViews();
  }

  private void initRecyclerView() {
    cardRecyclerView = contentView.findViewById(R.id.hs_card_rv);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    cardRecyclerView.setLayoutManager(layoutManager);

    playerAdapter = new HearthstoneCardListAdapter(new CardPreviewForwarder(this));
    graveyardAdapter = new HearthstoneCardListAdapter(new CardPreviewForwarder(this));

    cardRecyclerView.setAdapter(playerAdapter);
  }

  private void initButtons() {
    cardButton = contentView.findViewById(R.id.hs_card_button);
    graveyardButton = contentView.findViewById(R.id.hs_card_graveyard_button);
    opponentGraveyardButton = contentView.findViewById(R.id.hs_card_opponent_graveyard_button);

    cardCountView = contentView.findViewById(R.id.hs_card_counts);
    graveyardCountView = contentView.findViewById(R.id.hs_card_graveyard_counts);
    opponentGraveyardCountView = contentView.findViewById(R.id.hs_card_opponent_graveyard_counts);


    cardButton.setOnClickListener(this);
    graveyardButton.setOnClickListener(this);
    opponentGraveyardButton.setOnClickListener(this);
  }

  private void initPageViews() {
    prePageView = contentView.findViewById(R.id.hs_pre_page);
    nextPageView = contentView.findViewById(R.id.hs_next_page);
    pageTotalView = contentView.findViewById(R.id.hs_cur_total_page);

    prePageView.setOnClickListener(this);
    nextPageView.setOnClickListener(this);
  }

  /**
   * Tabs map to 0, 1 and 2. Paging passes 1 for previous and 2 for next, not a signed step.
   */
  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.hs_card_collapse:
        FloatWindowManager.getInstance().dismissHsCardListView();
        FloatWindowManager.getInstance().showHsMarkerView(getContext());
        SensorsStatistic.trackEventWithProperty("app_recorder_tool_button_click", "button", "close");
        break;
      case R.id.hs_card_button:
        switchTab(0);
        break;
      case R.id.hs_card_graveyard_button:
        switchTab(1);
        break;
      case R.id.hs_card_opponent_graveyard_button:
        switchTab(2);
        break;
      case R.id.hs_pre_page:
        requestPage(1);
        break;
      case R.id.hs_next_page:
        requestPage(2);
        break;
    }
  }

  /**
   * The preview opens right of the list, or expandedWidth to the left if maxWidth from x passes
   * the screen edge. Example: 1900 + 768 > 2340, so left = 1900 - 360 = 1540. Vertically it is
   * centred on the list.
   */
  private void showCardPreview(boolean visibility, @NonNull CardBean cardBean) {
    if (visibility) {
      if (cardBean.getCard() == null || windowParams == null) {
        return;
      }
      int x = windowParams.x;
      // Place the detail view on the left if it would run past the right edge of the screen
      int targetLeft = (maxWidth + x) > screenWidth ? x - expandedWidth : x + windowParams.width;

      FloatWindowManager.getInstance().showHsMarkerDetailView(
              getContext(),
              String.format("https://art.hearthstonejson.com/v1/render/latest/zhCN/512x/%s.png",
                      cardBean.getCard().getId()),
              new FloatViewParams.FloatPosition(targetLeft, windowParams.y + (windowParams.height - FloatHSMarkerCardDetailView.CARD_HEIGHT) / 2));
    } else {
      FloatWindowManager.getInstance().dismissHsMarkerDetailView();
    }
  }

  /**
   * TabType declares no values; callers pass 1 or 2.
   */
  private void requestPage(@TabType int delta) {
    HearthstoneMarkerHelper.changePage(delta);
  }

  private void switchTab(@HearthstoneMarkerHelper.DeckType int tab) {
    HearthstoneMarkerHelper.setCurrentType(tab);
    updateTabBackground(tab);
  }

  /**
   * Also writes currentType, so the highlight and helper state agree when this is called alone. An
   * unknown tab leaves the backgrounds unchanged.
   */
  private void updateTabBackground(@HearthstoneMarkerHelper.DeckType int tab) {
    HearthstoneMarkerHelper.currentType = tab;
    if (cardButton == null || graveyardButton == null) {
      return;
    }
    switch (tab) {
      case 0:
        cardButton.setBackground(selectedBackground);
        graveyardButton.setBackground(null);
        opponentGraveyardButton.setBackground(null);
        break;
      case 1:
        cardButton.setBackground(null);
        graveyardButton.setBackground(selectedBackground);
        opponentGraveyardButton.setBackground(null);
        break;
      case 2:
        cardButton.setBackground(null);
        graveyardButton.setBackground(null);
        opponentGraveyardButton.setBackground(selectedBackground);
        break;
    }
  }

  /**
   * The page is clamped first so the counts, list and page label use a valid page after the data
   * shrinks.
   */
  public void refreshAll() {
    HearthstoneMarkerHelper.clampPage(HearthstoneMarkerHelper.currentType);
    refreshEmptyView();
    refreshCounts();
    refreshList();
    refreshPageInfo();
  }

  private void refreshCounts() {
    if (cardCountView == null || graveyardCountView == null || opponentGraveyardButton == null) {
      return;
    }
    cardCountView.setText(String.valueOf(HearthstoneMarkerHelper.getTotalCount(0)));
    graveyardCountView.setText(String.valueOf(HearthstoneMarkerHelper.getTotalCount(1)));
    opponentGraveyardCountView.setText(String.valueOf(HearthstoneMarkerHelper.getTotalCount(2)));
  }

  /**
   * Tabs 1 and 2 share graveyardAdapter. The adapter is swapped before data loads, and an unknown
   * type leaves the list untouched.
   */
  private void refreshList() {
    @HearthstoneMarkerHelper.DeckType int currentType = HearthstoneMarkerHelper.currentType;
    if (cardRecyclerView == null || playerAdapter == null || graveyardAdapter == null) {
      return;
    }
    List<CardBean> pageCards = HearthstoneMarkerHelper.getPageCards(currentType);
    switch (currentType) {
      case 0:
        cardRecyclerView.setAdapter(playerAdapter);
        playerAdapter.setData(pageCards);
        break;
      case 1:
      case 2:
        cardRecyclerView.setAdapter(graveyardAdapter);
        graveyardAdapter.setData(pageCards);
        break;
    }
  }

  private void refreshPageInfo() {
    if (pageTotalView == null || prePageView == null || nextPageView == null) {
      return;
    }
    int cur = HearthstoneMarkerHelper.getCurrentPage(HearthstoneMarkerHelper.currentType);
    int total = HearthstoneMarkerHelper.getPageCount(HearthstoneMarkerHelper.currentType);
    pageTotalView.setText(String.format("%s/%s", cur, total));

    // A greyed button is still clickable; the click still reaches changePage.
    prePageView.setBackground(cur <= 1 ? UiUtils.getDrawableById(getContext(), R.drawable.shape_6b6b6b_929292_3)
            : UiUtils.getDrawableById(getContext(), R.drawable.shape_2b303f_6299d9_9ee9f2_3));
    nextPageView.setBackground(cur >= total ? UiUtils.getDrawableById(getContext(), R.drawable.shape_6b6b6b_929292_3)
            : UiUtils.getDrawableById(getContext(), R.drawable.shape_2b303f_6299d9_9ee9f2_3));
  }

  private void refreshEmptyView() {
    if (emptyView == null) {
      return;
    }
    // Uses the whole tab's card count, not the current page's.
    emptyView.setVisibility(HearthstoneMarkerHelper.getCardCount(HearthstoneMarkerHelper.currentType) == 0 ? View.VISIBLE : View.GONE);
  }


  @interface TabType {

  }
}
