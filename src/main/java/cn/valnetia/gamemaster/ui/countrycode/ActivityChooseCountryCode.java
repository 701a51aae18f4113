/*
 * Shows a country-code list grouped by initial letter and passes the chosen code back to the
 * caller. launch takes a new request id, starts this screen with it, and keeps the caller's
 * listener weakly in a static table under that id. onCreate reads the id back from the intent. It
 * then loads the records and builds initialLetters, which maps each section's start position to
 * its letter, and shares that map with the title decoration, the adapter and the index bar.
 * Clicking a row stores its code and finishes the screen, and onDestroy removes the listener for
 * the id and delivers the code to it.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ActivityChooseCountryCode extends ActivityBase {

    /** 国家码选择结果的回调 */
    public interface OnCountryCodeSelectedListener {
        void onCountryCodeSelected(@Nullable String countryCode);
    }

    private ArrayList<CountryCodeRecord> countryRecords;

    /** key-首字母对应的position；value-首字母 */
    private LinkedHashMap<Integer, String> initialLetters;
    private LinearLayoutManager layoutManager;
    private CountryCodeAdapter adapter;

    /** 标识发出国家码选择请求的id */
    private int requestId = -1;

    /** {@link #letterHintPopup}的内容视图 */
    private View letterHintView;

    private PopupWindow letterHintPopup;

    /**
     * Listeners keyed by request id and shared by all instances. They are held weakly, so a
     * listener the caller keeps no other reference to can be collected and then receives nothing.
     */
    private static SparseArray<WeakReference<OnCountryCodeSelectedListener>> callbacks
            = new SparseArray<>(3);

    /**
     * This counter only increases, so ids start at 1 and each launch gets a fresh key; the -1
     * default of requestId never matches an entry.
     */
    private static int requestCounter;

    /** 点击国家选项后，需要回传给调用者的国家码 */
    private String selectedCode;

    /**
     * The listener is stored right after the start call, and the new screen reads it only in
     * onDestroy. Keys arrive in ascending order, which suits SparseArray.append.
     */
    public static void launch(@NonNull Context context, OnCountryCodeSelectedListener callback) {
        final int id = ++requestCounter;
        UiUtils.startActivityWithRequestId(context, ActivityChooseCountryCode.class, id);
        callbacks.append(requestCounter, new WeakReference<>(callback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country_code);

        final Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, requestId stays -1, no listener exists for it, and this
            // screen reports nothing.
            requestId = intent.getIntExtra("cn.valnetia.gamemaster.intent.from.which", -1);
        }

        // Must run before setupViews, because the decoration, adapter and index bar all read
        // initialLetters and countryRecords.
        initData();
        setupViews();
    }

    private void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.country_code_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new CountryTitleDecoration(this, initialLetters));

        setupAdapter();
        recyclerView.setAdapter(adapter);

        IndexBar mIndexBar = (IndexBar) findViewById(R.id.country_code_index_bar);
        // LinkedHashMap keeps insertion order, which here is ascending position, so the bar lists
        // letters in the order the sections appear.
        mIndexBar.setNavigators(new ArrayList<>(initialLetters.values()));
        mIndexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangedListener() {

            @Override
            public void onLetterSelected(String s) {
                showLetterHint(s);

                // Searches linearly for the first section whose letter equals s exactly, and
                // offset 0 puts that section's first row at the top. A letter with no matching
                // section only shows the hint.
                for (int position : initialLetters.keySet()) {
                    if (initialLetters.get(position).equals(s)) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        break;
                    }
                }
            }

            @Override
            public void onLetterMoved(String s) {
                showLetterHint((s));
            }

            @Override
            public void onTouchFinished(String s) {
                hideLetterHint();
            }
        });
    }

    private void showLetterHint(String s) {
        if (letterHintPopup == null) {
            letterHintView = getLayoutInflater().inflate(R.layout.dialog_letter_hint, null);
            letterHintPopup = new PopupWindow(letterHintView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);

            letterHintPopup.setOutsideTouchable(true);
        }

        TextView mHintTv = (TextView) letterHintView.findViewById(R.id.dialog_letter_hint_textview);
        mHintTv.setText(s);

        // Showing is queued on the decor view's message queue, so it runs after the current work
        // on the UI thread.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                letterHintPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.CENTER, 0, 0);
            }
        });
    }

    private void hideLetterHint() {
        // Dismiss after a short delay.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                letterHintPopup.dismiss();
            }
        }, 100);
    }

    private void setupAdapter() {
        adapter = new CountryCodeAdapter(LayoutInflater.from(this),
                countryRecords, initialLetters.keySet());
        adapter.setOnCountryClickListener(new CountryCodeAdapter.OnCountryClickListener() {

            @Override
            public void onCountryClicked(CountryCodeRecord record) {
                if (record != null) {
                    selectedCode = record.getCode();
                }
                finish();
            }
        });
    }

    private void initData() {
        if (initialLetters == null) {
            initialLetters = new LinkedHashMap<>();
        }

        loadCountryCodes();
    }

    /**
     * Replaces countryRecords and rebuilds initialLetters in place. Grouping is only correct when
     * records with the same initial are next to each other.
     */
    protected void loadCountryCodes() {
        countryRecords = CountryCodeLoader.loadCountryCodes(this, UiUtils.isZhLanguage(this));
        buildInitialIndex();
    }

    private void buildInitialIndex() {
        // 获取特殊的索引,创建一个索引map
        initialLetters.clear();
        if (countryRecords.size() == 0) {
            return;
        }

        putInitialLetter(0, countryRecords.get(0).getInitial());

        // Adds an entry wherever the initial differs from the row above, ignoring case, and row 0
        // always starts a section. Example: initials A, A, B, C, C give {0:A, 2:B, 3:C}.
        for (int i = 1; i < countryRecords.size(); i++) {
            if (!countryRecords.get(i - 1).getInitial()
                    .equalsIgnoreCase(countryRecords.get(i).getInitial())) {
                putInitialLetter(i, countryRecords.get(i).getInitial());
            }
        }
    }

    private void putInitialLetter(int position, String letter) {
        initialLetters.put(position, letter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Delivering from onDestroy means every exit, including back, reports once. selectedCode
        // stays null unless a country was clicked. A turn of the phone is no exit: the new screen
        // reports.
        WeakReference<OnCountryCodeSelectedListener> weakReference = callbacks.get(requestId);
        // The entry is removed before the callback runs, so a later destroy with the same id finds
        // nothing.
        if (weakReference != null && !isChangingConfigurations()) {
            // 只回传一次
            callbacks.remove(requestId);
            OnCountryCodeSelectedListener callback = weakReference.get();
            if (callback != null) {
                callback.onCountryCodeSelected(selectedCode);
            }
        }
    }
}
