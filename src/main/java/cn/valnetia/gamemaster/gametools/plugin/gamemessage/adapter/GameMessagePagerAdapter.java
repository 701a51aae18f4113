/*
 * Feeds a ViewPager with pages that each wrap a prebuilt RecyclerView of messages. Every PageItem
 * creates its RecyclerView once, with a vertical LinearLayoutManager and a GameMessageListAdapter
 * over its entries. instantiateItem adds that same view to the container and returns it as the
 * page key, and isViewFromObject matches it by identity. destroyItem only detaches it, and the
 * PageItem keeps it for reuse.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import cn.valnetia.gamemaster.gametools.plugin.gamemessage.data.GameMessageConfig;

import java.util.ArrayList;
import java.util.List;

public class GameMessagePagerAdapter extends PagerAdapter {

    @NonNull
    private final ArrayList<PageItem> pages;

    /**
     * Keeps the caller's list rather than a copy; count and titles follow it, so later changes
     * need notifyDataSetChanged as ViewPager requires.
     */
    public GameMessagePagerAdapter(@NonNull ArrayList<PageItem> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; the RecyclerView and its adapter survive in the PageItem and are
        // added again on the next instantiateItem.
        container.removeView(pages.get(position).recyclerView);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final RecyclerView recyclerView = pages.get(position).recyclerView;
        // A view can have only one parent, so this relies on destroyItem having removed the same
        // RecyclerView before the page is instantiated again.
        container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the RecyclerView itself, so reference equality
        // identifies the page.
        return view == object;
    }

    public static class PageItem {
        final String title;
        final RecyclerView recyclerView;

        public PageItem(Context context, String title, List<GameMessageConfig.MsgDetail> dataList) {
            this.title = title;
            // Built at construction, before any page is shown; the page view lives as long as its
            // PageItem.
            this.recyclerView = new RecyclerView(context);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            this.recyclerView.setAdapter(new GameMessageListAdapter(dataList));
        }
    }
}
