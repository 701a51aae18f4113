/*
 * Shows points-change history as an endless list. The page size comes from AppSettings and falls
 * back to 30 when the setting is negative. The first loader requests position 0 and replaces the
 * items of the shared TimedListCache. The page loader passes the id of the last adapter item as
 * the same query parameter and appends to both the cache and the adapter. parseRecords turns each
 * server record into a PointsListItem.
 */
package cn.valnetia.gamemaster.ui.user;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.PointsChangeRecord;
import cn.valnetia.gamemaster.bean.PointsChangeRecordsResponse;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.PointsListItem;
import cn.valnetia.gamemaster.data.TimedListCache;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.PointsHistoryAdapter;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;

import com.google.gson.JsonParseException;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * 积分变化历史
 */
public class ActivityPointsHistory extends ActivityListRefreshBase<PointsListItem> {

    private static final int START_OFFSET = 0;
    private static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * Only a negative setting falls back to 30. For example, -1 gives 30, while 0 is returned as
     * 0.
     */
    public static int getPageSize() {
        int result = AppSettings.getInstance().getPointsPageSize();
        if (result < 0) {
            return DEFAULT_PAGE_SIZE;
        }
        return result;
    }

    private final class PointsHistoryFirstLoader extends ErrorRequest<PointsListItem> {

        public PointsHistoryFirstLoader(ActivityPointsHistory history) {
            super(history);
        }

        @Override
        protected boolean sendRequest() {
            return AccountApi.queryPointsHistory(START_OFFSET, getPageSize(), this);
        }

        /**
         * A failed first load empties the shared common cache.
         */
        @Override
        protected void onFailure() {
            //删除缓存中ActivityPointsHistory数据。
            TimedListCache.getCommonCache().clear();
        }

        @Override
        protected void parseResponse(@NonNull byte[] body) throws JSONException, JsonParseException {
            handleFirstPage(body);
        }

        private void handleFirstPage(@NonNull byte[] body) {
            List<PointsListItem> records = parseRecords(body);
            // A null result covers a parse failure, a non-zero result code and an empty history
            // list.
            if (records == null || records.isEmpty()) {
                onEmptyResponse();
                return;
            }
            // The first page replaces the cached items, while later pages append to them in
            // parseResponse below.
            TimedListCache.getCommonCache().replaceItems(records);
            ActivityListRefreshBase<PointsListItem> base = owner.get();
            if (base != null) {
                base.showData(records);
            }
        }
    }

    private final class PointsHistoryPageLoader extends AdapterRequest<PointsListItem> {

        public PointsHistoryPageLoader(ActivityPointsHistory history) {
            super(history);
        }

        @Override
        protected boolean sendRequest() {
            ActivityListRefreshBase<PointsListItem> base = owner.get();
            if (base == null) {
                return false;
            }
            LoadMoreAdapter<PointsListItem> adapter = base.getAdapter();
            // The paging cursor is 0 when the adapter holds no data, otherwise the id of the last
            // data item. A negative id stops paging, because returning false sends no request.
            long lastId = 0;
            if (adapter.getDataCount() != 0) {
                lastId = adapter.getItemId(adapter.getDataCount() - 1);
                if (lastId < 0) {
                    return false;
                }
            }
            return AccountApi.queryPointsHistory(lastId, getPageSize(), this);
        }

        @Override
        protected void parseResponse(@NonNull byte[] body) throws JSONException, JsonParseException {
            List<PointsListItem> records = parseRecords(body);
            if (records == null || records.isEmpty()) {
                onEmptyResponse();
                return;
            }
            // Each new page is added to the cache before being appended to the adapter.
            TimedListCache.getCommonCache().appendItems(records);
            ActivityListRefreshBase<PointsListItem> base = owner.get();
            if (base != null) {
                List<PointsListItem> needLoad = null;
                if (records.isEmpty()) {
                    needLoad = TimedListCache.getCommonCache().getItems();
                } else {
                    needLoad = records;
                }
                base.getAdapter().appendItems(needLoad);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_history;
    }

    /**
     * 创建请求
     *
     * @return 请求
     */
    @Override
    @NonNull
    protected List<ErrorRequest<PointsListItem>> createRequests() {
        PointsHistoryFirstLoader firstLoader = new PointsHistoryFirstLoader(this);
        List<ErrorRequest<PointsListItem>> requests = new ArrayList<>();
        requests.add(firstLoader);
        return requests;
    }

    /**
     * 创建适配器请求
     *
     * @return 适配器请求
     */
    @Override
    @NonNull
    protected List<AdapterRequest<PointsListItem>> createAdapterRequests() {
        PointsHistoryPageLoader nextPageLoader = new PointsHistoryPageLoader(this);
        List<AdapterRequest<PointsListItem>> requests = new ArrayList<>();
        requests.add(nextPageLoader);
        return requests;
    }

    @Nullable
    public List<PointsListItem> parseRecords(@NonNull byte[] body) {
        PointsChangeRecordsResponse response = PointsChangeRecordsResponse.deSerialize(new String(body));
        if (response == null || response.getResultCode() != 0) {
            return null;
        }
        List<PointsChangeRecord> recordList = response.getUserPointsHistory();
        if (recordList == null || recordList.isEmpty()) {
            return null;
        }
        // A single Calendar instance is passed to every PointsListItem built from this response.
        Calendar calendar = TimeUtils.getCalendar();
        List<PointsListItem> items = new ArrayList<>();
        for (PointsChangeRecord record : recordList) {
            items.add(new PointsListItem(this, record, calendar));
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdapter(new PointsHistoryAdapter(this));
        refresh();
    }
}
