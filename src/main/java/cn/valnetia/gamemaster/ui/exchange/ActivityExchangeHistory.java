/*
 * Shows a paged list of coupon exchange records fetched through AccountApi.queryCouponHistoryPage.
 * The refresh task always starts from START_ID and replaces both the shared TimedListCache and the
 * shown data. The load-more task starts from the id of the last loaded row and appends. Both tasks
 * treat a page as empty unless the result code is 0 and the list is non-empty, then sort it newest
 * first and drop records whose timestamp is "0". onCreate installs the adapter before the first
 * refresh, so the tasks can read it.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.ExchangeRecord;
import cn.valnetia.gamemaster.bean.ExchangeRecordsResponse;
import cn.valnetia.gamemaster.data.TimedListCache;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.ActivityPointsHistory;

import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * 兑换历史
 */
public class ActivityExchangeHistory extends ActivityListRefreshBase<ExchangeRecord> {

    /** 起始Id，从0开始 */
    private static final int START_ID = 0;

    /**
     * Page size sent on every request, for both refresh and load more.
     */
    private static final int PAGE_SIZE = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_history;
    }

    @Override
    protected int getActionBarLayoutResId() {
        return R.layout.action_bar_for_activity_exchange_history;
    }

    @Override
    protected View initActionBar() {
        View titleBar = super.initActionBar();
        // Looked up after super.initActionBar has run; tapping the icon opens the points history
        // screen.
        ImageView imageView = ActivityExchangeHistory.this.findViewById(R.id.iv_exchange_history);
        imageView.setOnClickListener(v -> openPointsHistory(v));
        return titleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before refresh, because the load-more task reads its data count
        // and last item id.
        setAdapter(new ExchangeHistoryAdapter(this));
        refresh();
    }

    /**
     * Load-more work comes from this list and refresh work from createRequests; each list holds a
     * single task.
     */
    @Override
    protected List<AdapterRequest<ExchangeRecord>> createAdapterRequests() {
        ExchangeRecordsLoadMoreTask loadMoreTask = new ExchangeRecordsLoadMoreTask(this);
        List<AdapterRequest<ExchangeRecord>> tasks = new ArrayList<>();
        tasks.add(loadMoreTask);
        return tasks;
    }

    @Override
    protected List<ErrorRequest<ExchangeRecord>> createRequests() {
        ExchangeRecordsRefreshTask refreshTask = new ExchangeRecordsRefreshTask(this);
        List<ErrorRequest<ExchangeRecord>> tasks = new ArrayList<>();
        tasks.add(refreshTask);
        return tasks;
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.exchange_hirstory_empty;
    }

    private final class ExchangeRecordsLoadMoreTask extends AdapterRequest<ExchangeRecord> {

        public ExchangeRecordsLoadMoreTask(ActivityListRefreshBase<ExchangeRecord> base) {
            super(base);
        }

        @Override
        protected boolean sendRequest() {
            // When owner no longer yields the activity, nothing is sent and false is returned.
            ActivityListRefreshBase activity = owner.get();
            if (activity == null) {
                return false;
            }
            // The cursor is the id of the last shown row, or 0 when the list is empty. The adapter
            // returns -1 for rows without a usable time, and that stops paging here. For example,
            // a last row whose createTime is 5000 sends 5000 as the cursor.
            long itemId = 0;
            int dataCount = activity.getAdapter().getDataCount();
            if (dataCount != 0) {
                itemId = activity.getAdapter().getItemId(dataCount - 1);
                if (itemId < 0) {
                    return false;
                }
            }
            return AccountApi.queryCouponHistoryPage(itemId, PAGE_SIZE, this);
        }

        @Override
        protected void parseResponse(@NonNull byte[] bytes) throws JSONException, JsonParseException {
            List<ExchangeRecord> exchangeRecords = parseExchangeRecords(bytes);
            // A null page (unparsable payload or a non-zero result code) or an empty page goes to
            // onEmptyResponse and changes neither the cache nor the adapter.
            if (exchangeRecords == null || exchangeRecords.isEmpty()) {
                onEmptyResponse();
                return;
            }
            // Sorting runs before the zero filter. Both edit the list in place, and that same list
            // is then passed to the cache and to the adapter.
            sortByTimestampDesc(exchangeRecords);
            removeZeroTimestamps(exchangeRecords);
            TimedListCache.getExchangeRecordCache().appendItems(exchangeRecords);
            ActivityListRefreshBase baseActivity = owner.get();
            if (baseActivity != null) {
                baseActivity.getAdapter().appendItems(exchangeRecords);
            }
        }
    }

    private final class ExchangeRecordsRefreshTask extends ErrorRequest<ExchangeRecord> {

        public ExchangeRecordsRefreshTask(ActivityListRefreshBase<ExchangeRecord> base) {
            super(base);
        }

        @Override
        protected boolean sendRequest() {
            // Refresh restarts from START_ID every time, however many pages were loaded before.
            return AccountApi.queryCouponHistoryPage(START_ID, PAGE_SIZE, this);
        }

        @Override
        protected void parseResponse(@NonNull byte[] bytes) throws JSONException, JsonParseException {
            List<ExchangeRecord> exchangeRecords = parseExchangeRecords(bytes);
            if (exchangeRecords == null || exchangeRecords.isEmpty()) {
                onEmptyResponse();
                return;
            }
            sortByTimestampDesc(exchangeRecords);
            removeZeroTimestamps(exchangeRecords);
            // replaceItems drops earlier cached pages, unlike the append done by load more.
            TimedListCache.getExchangeRecordCache().replaceItems(exchangeRecords);
            ActivityListRefreshBase activity = owner.get();
            if (activity != null) {
                activity.showData(exchangeRecords);
            }
        }

        @Override
        protected void onFailure() {
            // A failed refresh clears the shared exchange record cache.
            TimedListCache.getExchangeRecordCache().clear();
        }
    }

    private void openPointsHistory(View view) {
        UiUtils.launchActivity(this, ActivityPointsHistory.class);
    }

    private void removeZeroTimestamps(List<ExchangeRecord> records) {
        // Walks backwards so removing index i does not shift records still to be checked. Only the
        // exact string "0" is removed; a null timestamp is kept.
        for (int i = records.size() - 1; i >= 0; i--) {
            if ("0".equals(records.get(i).getTimestamp())) {
                records.remove(i);
            }
        }
    }

    /**
     * Returns null when the payload cannot be deserialized or the result code is not 0. Otherwise
     * it returns the response's list, which may itself be null or empty. The bytes are decoded
     * with the platform default charset.
     */
    public static List<ExchangeRecord> parseExchangeRecords(@NonNull byte[] bytes) {
        ExchangeRecordsResponse exchangeRecordsResponse = ExchangeRecordsResponse.deSerialize(new String(bytes));
        if (exchangeRecordsResponse == null) {
            return null;
        }
        if (0 != exchangeRecordsResponse.getResultCode()) {
            return null;
        }
        return exchangeRecordsResponse.getExchangeHistoryList();
    }

    private void sortByTimestampDesc(List<ExchangeRecord> records) {
        Collections.sort(records, new Comparator<ExchangeRecord>() {
            @Override
            public int compare(ExchangeRecord a, ExchangeRecord b) {
                // b is compared to a so that larger timestamps come first. The comparison is
                // String.compareTo, which works character by character.
                return b.getTimestamp().compareTo(a.getTimestamp());
            }
        });
    }
}
