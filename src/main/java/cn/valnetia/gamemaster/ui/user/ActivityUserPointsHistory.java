/*
 * Shows the user's points history as a paged list. A refresh handler loads the first page and
 * replaces the cached records; a load-more handler requests the page after the last shown record's
 * id and appends the rows to both the cache and the adapter. Both handlers turn the response bytes
 * into PointsRecord rows through parseRecords. A failed, unparsable or empty response is reported
 * to the base class as empty data.
 */
package cn.valnetia.gamemaster.ui.user;

import android.os.Bundle;

import cn.valnetia.gamemaster.DateUtils;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.PointsChangeRecord;
import cn.valnetia.gamemaster.bean.PointsChangeRecordsResponse;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.DataStore;
import cn.valnetia.gamemaster.data.PointsRecord;
import cn.valnetia.gamemaster.service.ExchangeService;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.AdapterListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.PointsAdapter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * 用户积分记录页面
 */
public class ActivityUserPointsHistory extends ActivityListRefreshBase<PointsRecord> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors are applied before startRefresh, so the first refresh animation already uses
        // them.
        setupRefreshColors();
        setRefreshAdapter(new PointsAdapter(this));
        startRefresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_points_history;
    }

    private void setupRefreshColors() {
        int[] refreshColors = getResources().getIntArray(R.array.refresh_colors);
        // Both colors come from resources and are passed to UiUtils with ptrFrameLayout, which
        // must already exist after super.onCreate.
        int circleColor = getResources().getColor(R.color.color_game_10);
        UiUtils.setRefreshColors(this, ptrFrameLayout, refreshColors, circleColor);
    }

    @Override
    protected ListRefreshHandler<PointsRecord> createRefreshHandler() {
        return new PointsRefreshHandler(this);
    }

    @Override
    protected ListLoadMoreHandler<PointsRecord> createLoadMoreHandler() {
        return new PointsLoadMoreHandler(this);
    }

    public static int getPageSize() {
        final int pageSize = ConfigManager.getInstance().getPointsHistoryPageSize();
        // A negative configured size falls back to 30, so -1 gives 30; zero and positive values
        // are used as configured.
        return pageSize < 0 ? 30 : pageSize;
    }

    private final class PointsRefreshHandler extends ListRefreshHandler<PointsRecord> {

        public PointsRefreshHandler(ActivityUserPointsHistory activity) {
            super(activity);
        }

        @Override
        protected boolean request() {
            // An id of 0 requests the first page; load-more sends the same value when the list is
            // empty.
            return ExchangeService.requestPointsHistory(0L, getPageSize(), this);
        }

        @Override
        protected void onResponse(byte[] data) throws JSONException, JsonParseException {
            List<PointsRecord> pointsRecordList = parseRecords(data);
            if (pointsRecordList == null || pointsRecordList.isEmpty()) {
                // 解析结果为空
                onEmptyData();
                return;
            }
            // 保存请求到的积分记录
            DataStore.getPointsCache().setRecords(pointsRecordList);
            // activityRef may give null once the page is gone; the cache has already been replaced
            // either way.
            ActivityListRefreshBase<PointsRecord> activity = activityRef.get();
            if (activity != null) {
                activity.setListData(pointsRecordList);
            }
        }

        @Override
        protected void clearData() {
            // 清除积分记录
            DataStore.getPointsCache().clear();
        }

    }

    /**
     * 上拉加载更多时的请求数据逻辑
     */
    private final class PointsLoadMoreHandler extends ListLoadMoreHandler<PointsRecord> {

        public PointsLoadMoreHandler(ActivityUserPointsHistory activity) {
            super(activity);
        }

        @Override
        protected boolean request() {
            // Returning false means no request was started, either because the page is gone or
            // because the last row has a negative id.
            ActivityListRefreshBase<PointsRecord> activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            // 请求数据列表中的最后一条数据的ID
            long lastId = 0;
            // 显示积分历史记录的列表适配器
            AdapterListRefreshBase<PointsRecord> adapter = activity.getRefreshAdapter();
            if (adapter.getDataCount() != 0) {
                // The last row's id is the cursor for the next page: with 20 rows, the id of row
                // 19 is sent.
                lastId = adapter.getItemId(adapter.getDataCount() - 1);
                // A negative id cannot serve as a cursor, so loading more stops at that row.
                if (lastId < 0) {
                    return false;
                }
            }
            return ExchangeService.requestPointsHistory(lastId, getPageSize(), this);
        }

        @Override
        protected void onResponse(byte[] data) throws JSONException, JsonParseException {
            List<PointsRecord> list = parseRecords(data);
            if (list == null || list.isEmpty()) {
                // 解析结果为空
                onEmptyData();
                return;
            }

            // 追加保存请求到的积分记录
            DataStore.getPointsCache().appendRecords(list);

            ActivityListRefreshBase<PointsRecord> activity = activityRef.get();
            if (activity != null) {
                // 列表为空时改用已保存的全部记录
                if (list.isEmpty()) {
                    list = DataStore.getPointsCache().getRecords();
                }
                // Rows are appended rather than replaced, so earlier pages stay in the list.
                activity.getRefreshAdapter().appendData(list);
            }
        }

    }

    public List<PointsRecord> parseRecords(byte[] data) {
        // The bytes are decoded with the default charset and deserialized. A null response or any
        // non-zero result code yields null, which both handlers treat as empty data.
        PointsChangeRecordsResponse response = PointsChangeRecordsResponse.deSerialize(new String(data));
        if (response == null || response.getResultCode() != 0) {
            // 服务器返回错误，或者数据错误
            return null;
        }
        List<PointsChangeRecord> responseList = response.getUserPointsHistory();
        if (responseList == null || responseList.isEmpty()) {
            return null;
        }
        // One calendar instance is shared by all records built in this call, and each record also
        // receives this activity.
        Calendar calendar = DateUtils.getCalendar();
        List<PointsRecord> retList = new ArrayList<PointsRecord>();
        for (PointsChangeRecord record : responseList) {
            PointsRecord pointsRecord = new PointsRecord(this, record, calendar);
            retList.add(pointsRecord);
        }
        return retList;
    }
}
