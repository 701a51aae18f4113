/*
 * Help screen that lists question and answer pairs taken from two string arrays. A SimpleAdapter
 * binds the "question" and "answer" map keys to the two text views of each row.
 */
package cn.valnetia.gamemaster.ui;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import cn.valnetia.gamemaster.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityHelp extends BaseLayoutActivity {
    private HashMap createItem(String question, String answer) {
        HashMap item = new HashMap();
        item.put("question", question);
        item.put("answer", answer);
        return item;
    }

    /**
     * Pairs entries by index while looping over the questions array, so the answers array needs at
     * least as many entries; extra answers are ignored.
     */
    private List loadItems() {
        String[] questions = getResources().getStringArray(R.array.help_questions);
        String[] answers = getResources().getStringArray(R.array.help_answers);
        List items = new ArrayList();
        for (int i = 0; i < questions.length; i++) {
            items.add(createItem(questions[i], answers[i]));
        }
        return items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    public SimpleAdapter createAdapter() {
        return new SimpleAdapter(getApplicationContext(), loadItems(), R.layout.help_list_item, new String[]{"question", "answer"}, new int[]{R.id.help_question, R.id.help_answer});
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleText(R.string.more_item_help);
        // listView is inherited from BaseLayoutActivity and is used only after super.onCreate has
        // run.
        this.listView.setAdapter(createAdapter());
    }
}
