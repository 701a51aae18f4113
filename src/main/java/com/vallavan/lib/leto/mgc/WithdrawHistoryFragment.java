/*
 * Shows paged coin records in a RecyclerView followed by one footer row with loading or no-more
 * text. The first page is requested in onActivityCreated under a loading dialog, and later pages
 * are requested by the endless scroll listener after it advances page. Each success or failure
 * callback goes through appendRecords, which adds the batch to records and then, on the UI thread,
 * sets hasMore and isLoading, refreshes the adapter and dismisses the dialog. The two flags keep
 * the scroll listener from starting a request while one is pending or after the last batch came
 * back empty.
 */
package com.vallavan.lib.leto.mgc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.vallavan.lib.leto.mgc.bean.CoinRecordBean;
import com.vallavan.lib.leto.mgc.holder.CommonViewHolder;
import com.vallavan.lib.leto.mgc.holder.FooterViewHolder;
import com.vallavan.lib.leto.mgc.holder.ItemViewHolder;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.util.ColorUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.view.recycleview.EndlessRecyclerViewScrollListener;
import com.pelnefen.game.base.view.recycleview.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WithdrawHistoryFragment extends Fragment {

	private int page = 1;
	private RecyclerView recyclerView;
	private List<CoinRecordBean> records;
	/**
	 * Starts false, so scroll-triggered loads stay off until a first batch arrives non-empty.
	 */
	private boolean hasMore;
	private boolean isLoading;
	private TextView emptyView;
	private View rootView;
	private String loadingText;
	private String noMoreText;

	@Keep
	public static WithdrawHistoryFragment create() {
		return new WithdrawHistoryFragment();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A new list is made on every view creation, while page is not reset here.
		records = new ArrayList<>();

		Context mContext = getContext();
		rootView = inflater.inflate(MResource.getIdByName(mContext, "R.layout.leto_mgc_withdraw_history_fragment"), container, false);

		recyclerView = (RecyclerView) rootView.findViewById(MResource.getIdByName(mContext, "R.id.list"));
		emptyView = (TextView) rootView.findViewById(MResource.getIdByName(mContext, "R.id.empty_view"));
		loadingText = mContext.getString(MResource.getIdByName(mContext, "R.string.loading"));
		noMoreText = mContext.getString(MResource.getIdByName(mContext, "R.string.leto_mgc_no_more_content"));

		emptyView.setVisibility(View.GONE);
		LinearLayoutManager languageLayoutManager = new LinearLayoutManager(mContext);
		recyclerView.setLayoutManager(languageLayoutManager);
		recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext).color(
			ColorUtil.parseColor("#dddddd")).build());
		// The listener's own page argument is ignored in favor of the fragment's counter. Example:
		// page 1 returned 10 records, the user reaches the end, page becomes 2 and loadRecords
		// asks for page 2.
		recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(languageLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				if (!hasMore) {
					return;
				}
				if (isLoading) {
					return;
				}
				WithdrawHistoryFragment.this.page++;
				isLoading = true;
				loadRecords();
			}
		});
		recyclerView.setAdapter(new HistoryAdapter());

		return rootView;
	}

	private void loadRecords() {
        final Context mContext = getContext();
        MGCApiUtil.getWithdrawHistory(mContext, page, new HttpCallbackDecode<List<CoinRecordBean>>(mContext,
                null, new TypeToken<List<CoinRecordBean>>() {
        }.getType()) {
            @Override
            public void onDataSuccess(List<CoinRecordBean> coinRecordBeans) {
                deliverRecords(coinRecordBeans);
            }

            public void deliverRecords(List<CoinRecordBean> beans) {
                appendRecords(beans);
            }

            @Override
            public void onFailure(String statusCode, String error_msg) {
                super.onFailure(statusCode, error_msg);
                // A failed request adds nothing and leaves hasMore false, so scrolling stops
                // requesting; page keeps the value already advanced.
                appendRecords(null);
            }
        });
	}

	/**
	 * The parameter shadows the field: this.records is the running list and records is the batch
	 * just received. An empty or null batch sets hasMore false, and with isLoading cleared the
	 * footer shows noMoreText.
	 */
	private void appendRecords(List<CoinRecordBean> records) {
        if (records != null) {
            this.records.addAll(records);
        }
        postToUi(new Runnable() {
            @Override
            public void run() {
                hasMore = records != null && !records.isEmpty();
                isLoading = false;
                recyclerView.getAdapter().notifyDataSetChanged();

                DialogUtil.dismissDialog();
            }
        });
	}

	/**
	 * When getActivity() returns null the runnable is dropped, so the flags, list refresh and
	 * dialog stay as they were.
	 */
	private void postToUi(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Dismissed by the runnable posted from appendRecords after the first response is handled.
        DialogUtil.showDialog(getContext(), loadingText);

		// Set first so the footer reads loading text until the response is applied.
		isLoading = true;
		loadRecords();
	}

	/**
	 * The last position is always the footer. Example: 3 records give getItemCount 4, positions 0
	 * to 2 bind records and position 3 binds the footer text.
	 */
	private class HistoryAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((CommonViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public CommonViewHolder createHolder(@NonNull ViewGroup v, int type) {
            // Type 1 is the footer; 2 or any other type gets an item holder.
            switch (type) {
                case 1:
                    return FooterViewHolder.create(rootView.getContext());
                case 2:
                default:
                    return ItemViewHolder.create(rootView.getContext());
            }
        }

        public void bindHolder(@NonNull CommonViewHolder holder, int position) {
            if (position == getItemCount() - 1) {
                // Loading text shows while more may follow or a request is pending.
                if (hasMore || isLoading) {
                    holder.onBind(loadingText, position);
                } else {
                    holder.onBind(noMoreText, position);
                }
            } else {
                holder.onBind(records.get(position), position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            if (records != null) {
                return records.size() + 1;
            } else {
                return 1;
            }
        }
    }

}
