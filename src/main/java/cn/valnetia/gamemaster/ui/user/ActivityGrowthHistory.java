/*
 * Shows a paged list of growth-value records grouped by month. The first loader requests offset 0
 * with a page size of 20, and the page loader requests from an offset equal to the number of
 * records already listed. Both decrypt successful response bodies and parse them with
 * parseGrowthRecords. Both then group the records with groupRecordsByMonth into a map ordered by
 * descending key and flatten it with buildListWithMonthHeaders into header items (type 1) and
 * record items (type 2). The first page adds a type 0 spacer on top. Later pages drop their
 * leading header when it repeats the last month already shown.
 */
package cn.valnetia.gamemaster.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.ActivityListRefreshBase;
import cn.valnetia.gamemaster.ui.adapter.LoadMoreAdapter;
import cn.valnetia.gamemaster.ui.pullrefresh.SmartDalvolinRefreshLayout;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;
import cn.valnetia.gamemaster.usergrowth.GrowthHistoryRecord;
import cn.valnetia.gamemaster.usergrowth.GrowthHistoryResponse;
import cn.valnetia.gamemaster.usergrowth.GrowthMessage;

import com.google.gson.JsonParseException;
import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 成长值记录页面
 */
public class ActivityGrowthHistory extends ActivityListRefreshBase<GrowthMessage> {

    /** 开始偏移 */
    private static final int START_OFFSET = 0;

    /** 每页大小 */
    private static final int PAGE_SIZE = 20;

    /** 空显示视图 */
    private View emptyContainer;

    /**
     * 加载第一页的数据
     */
    private final class GrowthHistoryFirstLoader extends ActivityListRefreshBase.ErrorRequest<GrowthMessage> {

        public GrowthHistoryFirstLoader(ActivityListRefreshBase<GrowthMessage> base) {
            super(base);
        }

        @Override
        protected boolean sendRequest() {
            // The first page always starts at offset 0 with PAGE_SIZE (20) records.
            return AccountApi.queryGrowthHistory(START_OFFSET, PAGE_SIZE, this);
        }

        @Override
        protected void onResponse(@NonNull Response2 response) {

            // A response without a body is left unchanged.
            if (response.body == null) {
                return;
            }
            //页面200-300有效，进行解密
            boolean successStatus = response.code >= 200 && response.code < 300;
            // Only codes 200 through 299 have their body replaced by its decryption with
            // CipherUtils.getToken(). Other codes keep the raw bytes.
            if (successStatus) {
                response.body = CipherUtils.decryptWithKey(CipherUtils.getToken(), response.body);
            }
        }

        @Override
        protected void parseResponse(@NonNull byte[] body) throws JsonParseException {
            handleFirstPage(body);
        }

        @Override
        protected void onFailure() {
        }

        private void handleFirstPage(@NonNull byte[] body) {
            //成功响应有效，则对数据进行解析
            List<GrowthHistoryRecord> records = ActivityGrowthHistory.parseGrowthRecords(body);
            // A null result (an unparsable body, a non-zero result code, or no history) is handled
            // the same way as an empty list.
            if (records == null || records.isEmpty()) {
                onEmptyResponse();
                return;
            }

            //按月分组成长值记录,显示日期，倒序排列
            Map<String, List<GrowthHistoryRecord>> groupedRecords = ActivityGrowthHistory.this.groupRecordsByMonth(records);
            // The type 0 spacer is added only on the first page, at index 0 ahead of the first
            // month header.
            List<GrowthMessage> messages = ActivityGrowthHistory.this.buildListWithMonthHeaders(groupedRecords);
            // 类型0：顶部空白头
            messages.add(0, new GrowthMessage(0, null, ""));

            // Display is skipped when owner yields no activity.
            ActivityListRefreshBase<GrowthMessage> base = owner.get();
            if (base != null) {
                base.showData(messages);
            }
        }
    }

    /**
     * 加载下一页的数据
     */
    private final class GrowthHistoryPageLoader extends ActivityListRefreshBase.AdapterRequest<GrowthMessage> {

        public GrowthHistoryPageLoader(ActivityListRefreshBase<GrowthMessage> base) {
            super(base);
        }

        @Override
        protected boolean sendRequest() {
            ActivityListRefreshBase<GrowthMessage> base = owner.get();
            if (base == null) {
                return false;
            }
            LoadMoreAdapter<GrowthMessage> adapter = base.getAdapter();
            //成长列表原始数据个数
            int offset = 0;

            //获取总个数，包含头布局和日期分组，需要过滤，只有type为2，才是原始数据
            for (GrowthMessage growthMessage : adapter.getItems()) {
                // Only type 2 items are records, so spacers and headers are not counted. For
                // example, a list with 1 spacer, 2 headers and 20 records gives offset 20 for the
                // next request.
                if (growthMessage.getType() == 2) {
                    offset++;
                }
            }

            return AccountApi.queryGrowthHistory(offset, PAGE_SIZE, this);
        }

        @Override
        protected void onResponse(@NonNull Response2 response) {
            if (response.body == null) {
                return;
            }
            //页面200-300有效，进行解密
            boolean successStatus = response.code >= 200 && response.code < 300;
            if (successStatus) {
                response.body = CipherUtils.decryptWithKey(CipherUtils.getToken(), response.body);
            }
        }

        @Override
        protected void parseResponse(@NonNull byte[] body) throws JsonParseException {
            //成功响应有效，则对数据进行解析
            List<GrowthHistoryRecord> records = ActivityGrowthHistory.parseGrowthRecords(body);
            // An empty or unparsable next page triggers onEmptyResponse, and nothing is appended.
            if (records == null || records.isEmpty()) {
                onEmptyResponse();
                return;
            }

            //按月分组成长值记录,显示日期，倒序排列
            Map<String, List<GrowthHistoryRecord>> groupedRecords = ActivityGrowthHistory.this.groupRecordsByMonth(records);
            List<GrowthMessage> messages = ActivityGrowthHistory.this.buildListWithMonthHeaders(groupedRecords);

            //去除重复
            ActivityListRefreshBase<GrowthMessage> base = owner.get();
            if (base != null) {
                // The duplicate check has to run before appendItems, because it reads the
                // adapter's current items to find the last month header.
                ActivityGrowthHistory.this.removeLeadingDuplicate(messages, base);
                base.getAdapter().appendItems(messages);
            }

        }
    }

    /**
     * 如果已有列表最后一个月份与下一页第一条记录相同，则删除下一页首条记录
     *
     * @param pageItems 下一页列表
     */
    private void removeLeadingDuplicate(@NonNull List<GrowthMessage> pageItems,
                                        @NonNull ActivityListRefreshBase<GrowthMessage> base) {
        // preTime stays "" when the adapter holds no header item.
        String preTime = "";
        //获取上一页数据
        List<GrowthMessage> growthList = base.getAdapter().getItems();
        //取最后一个月份内容
        for (GrowthMessage growthMessage : growthList) {
            // The loop keeps overwriting preTime, so it ends with the content of the last header
            // in the list. Since each new page starts with a header, a first item equal to that
            // month is removed and its records continue under the existing header.
            if (growthMessage.getType() == 1) {
                preTime = growthMessage.getContent();
            }
        }
        //pageItems数据存在
        if (pageItems.size() > 0 && preTime.equals(pageItems.get(0).getContent())) {
            //删除第一条数据
            pageItems.remove(0);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_growth_history;
    }

    /**
     * 初始化刷新布局
     */
    @Override
    protected void initRefreshLayout() {
        SmartDalvolinRefreshLayout refreshLayout = findViewById(R.id.swipeRefresher);
        // This stores the layout in the base class's refreshLayout field, which the base refresh
        // logic uses.
        this.refreshLayout = refreshLayout;
        refreshLayout.setHeaderMaxDragRate(4);
    }

    /**
     * 显示空视图
     *
     * @param show   true 显示空页面,隐藏ListView, false 显示ListView
     * @param string 空页面显示文本
     */
    @Override
    public void toggleEmptyView(boolean show, int string) {
        //列表页空数据视图控件
        TextView textView = findViewById(R.id.growth_history_empty_view);
        //空页面刷新控件
        TextView emptyRefreshView = findViewById(R.id.growth_history_empty_refresh);

        if (show) {
            emptyContainer.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            textView.setText(string);
            // The refresh listener is attached each time the empty view is shown, and tapping it
            // reloads from the first page.
            emptyRefreshView.setOnClickListener(this::onEmptyRefreshClick);
        } else {
            emptyContainer.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // emptyContainer has to be assigned before refresh() runs, because the refresh override
        // dereferences it. The adapter is also set first, so the loaders have one to fill.
        emptyContainer = findViewById(R.id.growth_history_empty_container);
        setAdapter(new GrowthHistoryAdapter(this));
        refresh();
    }

    /**
     * 创建请求
     *
     * @return 请求
     */
    @Override
    @NonNull
    protected List<ActivityListRefreshBase.ErrorRequest<GrowthMessage>> createRequests() {
        // A single request loads the first page.
        GrowthHistoryFirstLoader firstLoader = new GrowthHistoryFirstLoader(this);
        List<ErrorRequest<GrowthMessage>> requests = new ArrayList<>();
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
    protected List<AdapterRequest<GrowthMessage>> createAdapterRequests() {
        GrowthHistoryPageLoader nextPageLoader = new GrowthHistoryPageLoader(this);
        List<AdapterRequest<GrowthMessage>> requests = new ArrayList<>();
        requests.add(nextPageLoader);
        return requests;
    }

    /**
     * 获取空列表文本ID
     *
     * @return 文本ID
     */
    @Override
    protected int getEmptyTextId() {
        return R.string.point_center_empty_text;
    }

    /**
     * 解析成长历史响应
     *
     * @param body 响应数据
     * @return 成长历史记录列表
     */
    @Nullable
    public static List<GrowthHistoryRecord> parseGrowthRecords(@NonNull byte[] body) {
        // new String(body) decodes with the platform default charset.
        GrowthHistoryResponse response = GrowthHistoryResponse.fromJson(new String(body));
        // A null response or a non-zero result code yields null. getHistory may also yield null or
        // an empty list, and callers treat both as empty.
        if (response == null || response.getResultCode() != 0) {
            return null;
        }
        return response.getHistory();
    }

    /**
     * 点击空页面刷新按钮
     */
    private void onEmptyRefreshClick(View view) {
        refresh();
    }

    /**
     * 刷新数据
     */
    @Override
    public void refresh() {
        // The empty view is hidden after the base refresh starts. toggleEmptyView shows it again
        // if the new result is empty.
        super.refresh();
        emptyContainer.setVisibility(View.GONE);
    }

    /**
     * 格式化时间
     *
     * @param timestamp 时间戳
     * @return 格式化后的时间字符串
     */
    @NonNull
    private String formatMonthKey(long timestamp) {
        // Only the first 7 characters of this formatted string are used as the month key, in
        // groupRecordsByMonth.
        return TimeUtils.formatDate(TimeUtils.toCalendar(timestamp), 3);
    }

    /**
     * 按月分组成长值记录
     *
     * @param records 成长历史记录列表
     * @return 按月份分组的Map，key为时间字符串的前7位，value为该月的记录列表
     */
    @NonNull
    private Map<String, List<GrowthHistoryRecord>> groupRecordsByMonth(@NonNull List<GrowthHistoryRecord> records) {
        // Keys are compared as strings in reverse, so iteration runs from the greatest key to the
        // smallest.
        Map<String, List<GrowthHistoryRecord>> result = new TreeMap<>((str1, str2) -> {
            // 倒排序
            return str2.compareTo(str1);
        });
        for (GrowthHistoryRecord record : records) {
            // 计算日期
            String obtainTimeString = formatMonthKey(record.getObtainTime());
            // As a side effect, each record keeps its formatted time for the adapter to display.
            record.setObtainTimeString(obtainTimeString);
            String monthKey = "";
            // Formatted strings shorter than 7 characters all fall into the group keyed "".
            if (obtainTimeString.length() >= 7) {
                //取出成长时间年月
                monthKey = obtainTimeString.substring(0, 7);
            }
            // Records are appended in input order, so each month keeps the server's order.
            if (result.containsKey(monthKey)) {
                List<GrowthHistoryRecord> list = result.get(monthKey);
                if (list != null) {
                    list.add(record);
                }
            } else {
                List<GrowthHistoryRecord> list = new ArrayList<>();
                list.add(record);
                result.put(monthKey, list);
            }
        }
        return result;
    }

    /**
     * 构建带月份Header的成长消息列表
     *
     * @param groupedRecords 按月分组的成长历史记录
     * @return 包含月份Header的成长消息列表
     */
    private List<GrowthMessage> buildListWithMonthHeaders(@NonNull Map<String, List<GrowthHistoryRecord>> groupedRecords) {
        List<GrowthMessage> result = new ArrayList<>();
        // Iteration follows the descending map order. For example, keys A > B with 2 and 1 records
        // give [header A, record, record, header B, record].
        for (String monthKey : groupedRecords.keySet()) {
            List<GrowthHistoryRecord> monthRecords = groupedRecords.get(monthKey);
            if (monthRecords == null) {
                break;
            }
            // 添加月份Header（类型1）
            result.add(new GrowthMessage(1, null, monthKey));
            // 添加月份下的所有记录（类型2）
            for (GrowthHistoryRecord record : monthRecords) {
                result.add(new GrowthMessage(2, record, ""));
            }
        }
        return result;
    }



}
