/*
 * Shows the message center: two lists from MessageCenter's store, a plain list of visible notices
 * and a swipe-to-delete list, inside a scroll view with pull-to-refresh. onCreate registers an
 * Observer on MessageCenter, builds both lists, and starts an automatic refresh 100 ms later. A
 * refresh calls MessageCenter.loadAll with a RefreshCallback, which stops the spinner and, on
 * success, rebuilds the lists. Observer notifications are posted through MainThreadHandler to
 * refreshList, which rebuilds both adapters. Tapping a row marks the message read and opens a
 * screen chosen by message type.
 */
package cn.valnetia.gamemaster.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdJumper;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.adapter.MessageAdapter;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.swipemenulistview.SwipeMenu;
import com.brisario.viewcommon.swipemenulistview.SwipeMenuCreator;
import com.brisario.viewcommon.swipemenulistview.SwipeMenuItem;
import com.brisario.viewcommon.swipemenulistview.SwipeMenuListView;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ActivityMessage extends ActivityBase{

	/**
	 * Wraps the swipe list. onSwipeListTouch stops it from taking horizontal drags.
	 */
	private ScrollView mScrollView;
	/**
	 * X of the last ACTION_DOWN on the swipe list, reset to 0 on ACTION_UP.
	 */
	private int mTouchDownX = 0;

	public ActivityMessage() {}

	private TextView mEmptyText;
	private ViewGroup mEmptyContainer;
	private ListView mListView;
	private SwipeMenuListView mSwipeListView;

	/**
	 * Replaced on every refreshList. Click and delete handlers read the current adapters by
	 * position.
	 */
	private MessageAdapter mNormalAdapter, mSwipeAdapter;

	private SmartDalvolinRefreshLayout mRefreshLayout;

    /**
     * Runs for a user pull and for the automatic refresh from refreshMessages alike, so the pull
     * statistic is sent on the first load too.
     */
    private void onPullToRefresh(RefreshLayout refreshLayout) {
        UmengStatistic.sendEventWithFormattedValue(ActivityMessage.this, "pull_to_refresh", "page_name", "message_center");
		MessageCenter.getInstance().loadAll(this, new RefreshCallback(this));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		mRefreshLayout = findViewById(R.id.message_refresh_layout);
		mScrollView = findViewById(R.id.message_scroll_view);
		mEmptyText = findViewById(R.id.message_empty_text);
		mEmptyContainer = findViewById(R.id.message_list_container);
		mListView = findViewById(R.id.message_list);
		mSwipeListView = findViewById(R.id.message_swipe_list);
		// Removed again in onDestroy. The first refreshList shows the store's contents before the
		// load finishes.
		MessageCenter.getInstance().addObserver(mDataObserver);
		refreshList();
		refreshMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageCenter.getInstance().deleteObserver(mDataObserver);
	}

    private void onDataChanged(Observable observable, Object data) {
        // The list is not rebuilt inside the notification. The rebuild runs later as a task posted
        // to MainThreadHandler.
        MainThreadHandler.getInstance().post(this::refreshList);
    }

	/**
	 * Static hooks that RefreshCallback uses to end the spinner and rebuild the list.
	 */
	static void onRefreshDone(ActivityMessage activity) {
		activity.stopRefreshing();
	}

	static void onListReload(ActivityMessage activity) {
		activity.refreshList();
	}

	private void completeRefresh() {
		// Starts the layout's refresh programmatically, which calls the listener set in
		// startPullRefresh.
		mRefreshLayout.autoRefresh();
	}

	private void startPullRefresh() {
		mRefreshLayout.setOnRefreshListener(refreshLayout -> onPullToRefresh(refreshLayout));
	}

	private void stopRefreshing() {
		if (mRefreshLayout != null) {
			mRefreshLayout.finishRefresh();
		}
	}

	private void refreshList() {
		MessageCenter.MessageStore messageStore = MessageCenter.getInstance().getStore();
		List<MessageCenter.Message2> normalList = messageStore.getVisibleNotices();
		// The store's result for types 7, 8, 6 and 10 fills the swipe list, whose rows can be
		// deleted.
		List<MessageCenter.Message2> swipeList = messageStore.removeTypes(new int[]{7, 8, 6, 10});

		// The empty text shows only when both lists are empty. INVISIBLE keeps the list
		// container's space in the layout.
		if (normalList.isEmpty() && swipeList.isEmpty()) {
			UiUtils.setVisibility(mEmptyText, View.VISIBLE);
			UiUtils.setVisibility(mEmptyContainer, View.INVISIBLE);
		} else {
			UiUtils.setVisibility(mEmptyText, View.INVISIBLE);
			UiUtils.setVisibility(mEmptyContainer, View.VISIBLE);

			// Reverses the list in place, so rows appear in the reverse of the store's order.
			Collections.reverse(normalList);
			mNormalAdapter = new MessageAdapter(this, normalList);
			mListView.setAdapter(mNormalAdapter);
            mListView.setOnItemClickListener((parent, view, position, id) -> onNormalItemClick(parent, view, position, id));

            mSwipeListView.setMenuCreator(new DeleteMenuCreator());
            mSwipeListView.setOnMenuItemClickListener(
                    (position, menu, index) -> onSwipeMenuItemClick(position, menu, index));
            mSwipeListView.setSwipeDirection(1);

            mSwipeAdapter = new MessageAdapter(this, swipeList);
            mSwipeListView.setAdapter(mSwipeAdapter);
            mSwipeListView.setOnItemClickListener((parent, view, position, id) -> onSwipeItemClick(parent, view, position, id));
            mSwipeListView.setOnTouchListener((v, event) -> onSwipeListTouch(v, event));
		}
	}

    private void onNormalItemClick(AdapterView parent, View view, int position, long id) {
        MessageCenter.Message2 item = (MessageCenter.Message2) mNormalAdapter.getItem(position);
        if (item != null)
            openMessage(item);
    }

    private boolean onSwipeMenuItemClick(int position, SwipeMenu menu, int index) {
        // Index 0 is the only menu item, the delete button that DeleteMenuCreator adds. Other
        // indexes do nothing.
        switch (index) {
        case 0:
            deleteMessage(position);
            break;
        }
        return false;
    }

    private void onSwipeItemClick(AdapterView parent, View view, int position, long id) {
        MessageCenter.Message2 item = (MessageCenter.Message2) mSwipeAdapter.getItem(position);
        if (item != null)
            openMessage(item);
    }

    private boolean onSwipeListTouch(View v1, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int offsetX = Math.abs(mTouchDownX - moveX);
                // Down at x=100 then a move to 115 gives an offset of 15 > 10, so the scroll view
                // stops intercepting and the row can swipe. A move to 105 gives 5, so the scroll
                // view may intercept again.
                if (offsetX > 10) {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                mTouchDownX = 0;
                mScrollView.requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning false lets the list itself still handle every touch.
        return false;
    }

	private void openMessage(@NonNull MessageCenter.Message2 message) {
		MessageCenter.MessageStore store = MessageCenter.getInstance().getStore();
		// Marked read before dispatch, so types with no branch below, such as 3, 6 or 8, still
		// count as read.
		store.markRead(message.id);

        UmengStatistic.sendEventWithNetwork(this, UmengStatistic.StatisticEvent.PAGE_NEWS_CLICK.getEventName(),
                UmengStatistic.StatisticEvent.PAGE_NEWS_CLICK.getEventName(), message.title);
		switch (message.type) {
            case 1:
            case 2:
            case 4:
                ActivityMessageView.start(this, message);
                break;
            case 5:
                ActivityJpushMessage.start(this, message.title, message.content);
                break;
			case 7:
				// A type 7 message without a notice index opens nothing.
				if (message.noticeIndex == null)
					break;
                // An inactive notice shows a toast and rebuilds the lists instead of opening.
                if (!MessageCenter.isActive(store.findNoticeOf(message))) {
					ToastUtil.showStringResToast(R.string.text_message_invalid);
					refreshList();
					break;
				}
				// The message id, as a string, is the source name for the notice screen.
				UiUtils.launchActivityWithSourceName(this, ActivityNotice.class, Integer.toString(message.id));
				break;
			case 9:
				AdJumper.jump(this, 7, message.content, null, false, 1);
				break;
			case 10:
				ActivityWeb.startWebPageWithClass(this,
						"https://pay.service.example/embedappnew/extra/renew.html",
						ActivityWeb.class,R.string.vip_sign_service_protocol);
				break;
        }
	}

	private void deleteMessage(int listPosition) {
		// Positions outside the current swipe adapter are ignored.
		if (listPosition < 0 || listPosition >= mSwipeAdapter.getCount())
			return;
		MessageCenter.Message2 message = (MessageCenter.Message2) mSwipeAdapter.getItem(listPosition);
		if (message == null)
			return;
		MessageCenter.getInstance().getStore().removeById(message.id);
	}

	private void refreshMessages() {
		startPullRefresh();
        // The listener is set first, so the automatic refresh 100 ms later reaches onPullToRefresh
        // and loadAll.
        mRefreshLayout.postDelayed(() -> completeRefresh(), 100);
	}

	private final Observer mDataObserver = (observable, data)
			-> ActivityMessage.this.onDataChanged(observable, data);

	/**
	 * Adds one delete item, 60 dp wide, to each swipe row. It is index 0 in onSwipeMenuItemClick.
	 */
	private class DeleteMenuCreator implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(ActivityMessage.this);
            deleteItem.setBackground(R.drawable.selector_message_item_delete_button_bg);
            deleteItem.setWidth(DisplayUtil.dpToPx(ActivityMessage.this, 60.0F));
            deleteItem.setTitle(R.string.button_item_delete);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setTitleSize(16);
            menu.addMenuItem(deleteItem);
        }
    }

}
