/*
 * Base ListView adapter that holds a growing list of items plus one shared footer row whose look
 * follows a three-value load state. Callers drive the state: startLoading moves only from nothing
 * to loading, cancelLoading moves only from loading back to nothing, and appendItems either adds a
 * page and returns to nothing or, for a null or empty page, switches to noMore. setState is the
 * single place that shows, hides and animates the footer, so the footer always matches the state.
 * Subclasses supply rows through getItemView, while getCount and getView reserve the last position
 * for the footer whenever hasMore is true and data exists.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.loading.MaterialFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持“上拉加载更多”的ListView适配器
 */
public abstract class LoadMoreAdapter<T> extends BaseAdapter {

    /**
     * nothing means idle with the footer hidden, loading shows the spinner, and noMore shows the
     * empty-message text.
     */
    public enum LoadState {
        loading,
        noMore,
        nothing
    }

    /**
     * Views of the single inflated footer; the adapter keeps one instance and returns the same
     * root view for every footer position.
     */
    private static final class FooterHolder {
        private final View rootView;
        private final TextView textView;
        private final MaterialFooter progressBar;

        private FooterHolder(View rootView) {
            this.rootView = rootView;
            this.textView = rootView.findViewById(R.id.text);
            this.progressBar = rootView.findViewById(R.id.progressbar);
        }

        public void setVisibility(int visibility) {
            this.rootView.setVisibility(visibility);
        }
    }

    /**
     * Replaced rather than cleared by replaceItems, so a list obtained earlier from getItems no
     * longer reflects the adapter after a replace.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Starts null so that the constructor's first setState call is not skipped by the equality
     * check.
     */
    private LoadState state;
    private final FooterHolder footer;

    public LoadMoreAdapter(Context context) {
        this.footer = new FooterHolder(View.inflate(context, R.layout.load_more_footer, null));
        setState(LoadState.nothing);
    }

    public final void appendItems(List<T> list) {
        // A null or empty page is taken as the end of data: the footer switches to the message and
        // the list is not notified, since no rows changed.
        if (list == null || list.isEmpty()) {
            setState(LoadState.noMore);
        } else {
            setState(LoadState.nothing);
            this.addItems(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * True only in the nothing state, so callers can use it to avoid starting a second load while
     * one runs or after noMore.
     */
    public final boolean isIdle() {
        return this.state == LoadState.nothing;
    }

    protected void addItems(List<T> list) {
        this.items.addAll(list);
    }

    public final int getDataCount() {
        return this.items.size();
    }

    public List<T> getItems() {
        return this.items;
    }

    public final View getFooterView() {
        return this.footer.rootView;
    }

    @StringRes
    protected int getEmptyMessageRes() {
        return R.string.points_hirstory_nodata;
    }

    @Override
    public final int getCount() {
        // Example: with hasMore true and 10 items the count is 11, position 10 being the footer;
        // with 0 items it is 0, so an empty list shows no footer row at all.
        if (!this.hasMore()) {
            return this.getDataCount();
        }
        return this.getDataCount() == 0 ? 0 : this.getDataCount() + 1;
    }

    @Override
    public T getItem(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!this.hasMore()) {
            return this.getItemView(position, convertView, parent);
        }
        if (position == this.getCount() - 1) {
            return this.getFooterView();
        }
        position = position < 0 ? 0 : position;
        // A recycled footer must not reach getItemView as a row to reuse, so it is dropped and the
        // subclass inflates a new row; this depends on the footer layout's root carrying the
        // load_more_footer id.
        if (convertView != null &&
            R.id.load_more_footer == convertView.getId()) {
            convertView = null;
        }
        return this.getItemView(position, convertView, parent);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public final void cancelLoading() {
        if (LoadState.loading == this.state) {
            setState(LoadState.nothing);
        }
    }

    public final void startLoading() {
        if (LoadState.nothing == this.state) {
            this.setState(LoadState.loading);
        }
    }

    public void replaceItems(List<T> list) {
        this.items = new ArrayList<>();
        // The state resets to nothing even when the new list is empty, unlike appendItems, which
        // would switch to noMore.
        this.setState(LoadState.nothing);
        if (list != null && !list.isEmpty()) {
            this.addItems(list);
            this.notifyDataSetChanged();
        } else {
            this.notifyDataSetChanged();
        }
    }

    protected void setState(LoadState state) {
        // Repeating the current state does nothing, so the progress animation is not restarted and
        // the footer is not redrawn.
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (state) {
            case nothing:
                this.stopProgressAnimation();
                this.footer.setVisibility(View.GONE);
                break;
            case loading:
                this.showLoading();
                break;
            // Only noMore reaches this branch.
            default:
                this.showMessage(this.getEmptyMessageRes());
                break;
        }
    }

    /**
     * 返回true时在列表末尾附加“加载更多”的底部视图
     */
    public boolean hasMore() {
        return true;
    }

    private void showLoading() {
        this.footer.setVisibility(View.VISIBLE);
        this.styleProgressBar();
        this.footer.textView.setVisibility(View.GONE);
        this.footer.progressBar.setVisibility(View.VISIBLE);
    }

    private void showMessage(int resId) {
        this.footer.setVisibility(View.VISIBLE);
        // The text is resolved through the application context, not the footer's own context.
        this.footer.textView.setText(UiUtils.getStringById(AppMain.getContext(), resId));
        this.footer.textView.setVisibility(View.VISIBLE);
        this.stopProgressAnimation();
        this.footer.progressBar.setVisibility(View.GONE);

    }

    /**
     * Colours and background are applied again before start on every switch to loading.
     */
    private void styleProgressBar() {
        Context context = this.footer.rootView.getContext();
        int[] colorSchemeColors = context.getResources().getIntArray(R.array.refresh_colors);
        this.footer.progressBar.setColorSchemeColors(colorSchemeColors);
        this.footer.progressBar.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        this.footer.progressBar.start();
    }

    private void stopProgressAnimation() {
        this.footer.progressBar.stop();
    }
}
