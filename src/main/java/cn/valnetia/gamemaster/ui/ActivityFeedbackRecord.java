/*
 * Lists the feedback records from FeedbackManager and refreshes them on every onResume. The first
 * refresh creates the adapter, and later refreshes pass the new list to it through setData. Each
 * refresh moves the list to its end and marks all records read.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.widget.ListView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.FeedbackManager;
import cn.valnetia.gamemaster.ui.adapter.FeedbackAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedbackRecord extends BaseTitleActivity {
    private ListView listView;
    private FeedbackAdapter adapter;

    private void refreshRecords() {
        FeedbackManager manager = FeedbackManager.INSTANCE;
        List records = manager.getRecords();
        // A null result becomes an empty list, so the adapter and the size call below always
        // receive a list.
        if (records == null) {
            records = new ArrayList();
        }
        if (this.adapter == null) {
            this.adapter = new FeedbackAdapter(this, records);
            this.listView.setAdapter(this.adapter);
        } else {
            this.adapter.setData(records);
        }
        // Selecting position records.size() moves the list to its end.
        this.listView.setSelection(records.size());
        manager.markAllRead();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feedback_record);
        this.listView = findViewById(R.id.feedback_record_list);
        setTitleText("\u53cd\u9988\u8bb0\u5f55");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRecords();
    }
}
