/*
 * A base BaseAdapter that keeps a list of items and adds one load-more footer row after the data.
 * The footer moves between three states: loading (animated spinner), noMore (a text message) and
 * nothing (hidden). Callers use setData to replace the contents, appendData to add the next page,
 * and startLoading and stopLoading around a fetch, and isIdle tells them whether a new fetch may
 * start. Subclasses supply getItemView and can turn off the footer by overriding hasFooter.
 */
package cn.valnetia.gamemaster.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.pullrefresh.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带加载更多表尾的列表适配器基类
 *
 * @param <T> 列表数据
 */
public abstract class AdapterListRefreshBase<T> extends BaseAdapter {

    /**
     * 表尾状态
     */
    private enum State {
        loading,
        noMore,
        nothing
    }

    private final LoadMoreFooter footer;
    private final ArrayList<T> items = new ArrayList<>();
    /**
     * Starts as null, so the constructor's setState(nothing) passes the equality check and hides
     * the footer.
     */
    private State state;

    public AdapterListRefreshBase(Context context) {
        footer = new LoadMoreFooter(View.inflate(context, R.layout.load_more_footer, null));
        setState(State.nothing);
    }

    @Override
    public final int getCount() {
        // With a footer, five items give a count of six. An empty list gives 0, so the footer
        // never appears alone.
        if (!hasFooter()) {
            return getDataSize();
        }
        if (getDataSize() == 0) {
            return 0;
        }
        return getDataSize() + 1;
    }

    /**
     * 获取条目数目
     *
     * @return 条目数目
     */
    public final int getDataSize() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions outside the data, including the footer row, return null.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 设置列表表尾
     */
    private void setState(State state) {
        // Repeated calls with the same state do nothing, so the animation is not restarted.
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (this.state) {
            case loading:
                showLoading();
                break;
            case nothing:
                footer.setFooterVisibility(View.GONE);
                break;
            // This branch handles noMore.
            default:
                showFooterTextRes(R.string.points_hirstory_nodata);
                break;
        }
    }

    public final void setData(List<T> data) {
        items.clear();
        // Replacing the data always resets the footer. An empty list still notifies, so the view
        // is cleared.
        setState(State.nothing);
        if (data == null || data.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        addItems(data);
        notifyDataSetChanged();
    }

    public final void appendData(List<T> data) {
        // An empty page switches to noMore without notifying, because the footer view is updated
        // directly. After that, isIdle is false and startLoading does nothing until setData resets
        // the state.
        if (data == null || data.isEmpty()) {
            setState(State.noMore);
            return;
        }
        setState(State.nothing);
        addItems(data);
        notifyDataSetChanged();
    }

    /**
     * A hook through which subclasses can change how the items of each page are stored.
     */
    protected void addItems(List<T> data) {
        items.addAll(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!hasFooter()) {
            return getItemView(position, convertView, parent);
        }
        // The last row is always the footer.
        if (position == getCount() - 1) {
            return getFooterView();
        }
        if (position < 0) {
            position = 0;
        }

        // A recycled footer view is dropped, so getItemView never receives the footer layout as
        // convertView.
        if (convertView != null && R.id.load_more_footer == convertView.getId()) {
            convertView = null;
        }

        return getItemView(position, convertView, parent);
    }

    public final View getFooterView() {
        return footer.view;
    }

    public final boolean isIdle() {
        return state == State.nothing;
    }

    private void showLoading() {
        footer.setFooterVisibility(View.VISIBLE);
        startRefreshAnimation();
        footer.textView.setVisibility(View.GONE);
        footer.progressHeader.setVisibility(View.VISIBLE);
    }

    private void showFooterText(String text) {
        footer.setFooterVisibility(View.VISIBLE);
        footer.textView.setText(text);
        footer.textView.setVisibility(View.VISIBLE);
        stopRefreshAnimation();
        footer.progressHeader.setVisibility(View.GONE);
    }

    private void startRefreshAnimation() {
        Context context = footer.view.getContext();
        // The spinner colors come from the refresh_colors array each time loading starts.
        int colors[] = context.getResources().getIntArray(R.array.refresh_colors);
        footer.progressHeader.setColorSchemeColors(colors);
        footer.progressHeader.setBackgroundColor(ContextCompat.getColor(context, R.color.color_game_9));
        footer.progressHeader.onUIRefreshBegin(null);
    }

    private void stopRefreshAnimation() {
        footer.progressHeader.onUIRefreshComplete(null);
    }

    private void showFooterTextRes(int strRes) {
        Resources resources = footer.textView.getResources();
        String str = resources.getString(strRes);
        showFooterText(str);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public boolean hasFooter() {
        return true;
    }

    public final void startLoading() {
        // Loading can start only from the idle state, not while loading is already in progress or
        // after noMore.
        if (State.nothing == state) {
            setState(State.loading);
        }
    }

    public final void stopLoading() {
        // Only a loading footer is cleared, and a noMore footer stays as it is.
        if (State.loading == state) {
            setState(State.nothing);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final class LoadMoreFooter {
        private final View view;
        private final TextView textView;
        private final MaterialHeader progressHeader;

        private LoadMoreFooter(View view) {
            this.view = view;
            this.textView = view.findViewById(R.id.text);
            this.progressHeader = view.findViewById(R.id.progressbar);
        }

        public void setFooterVisibility(int visibility) {
            view.setVisibility(visibility);
        }
    }
}
