/*
 * Expandable list that builds every group and child view from an ExpandableListAdapter at once and
 * stacks them in a vertical LinearLayout, so it takes its full height inside an enclosing
 * ScrollView. refreshGroups rebuilds all rows when setAdapter runs or the adapter reports a
 * change. Each group is wrapped in an ExpandableGroup that toggles its children between GONE and
 * VISIBLE on click. The ScrollView ancestor is looked up on attach and dropped on detach, and
 * expanding posts a task that scrolls the first child's bottom into view.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class AutoFitExpandableListView extends LinearLayout {

    private ScrollView scrollView;
    private ExpandableListAdapter adapter;
    private boolean scrollOnAttach = false;
    private ExpandableListView.OnGroupExpandListener groupExpandListener;

    // 数据变化时，要重新加载
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A rebuild on change passes false, so every group comes back collapsed and the
            // earlier expansion state is lost.
            refreshGroups(false);
        }

        @Override
        public void onInvalidated() {/* 不处理 */}
    };

    public AutoFitExpandableListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollView == null) {
            // Walks up to the nearest ScrollView ancestor; the result is cached until detach and
            // stays null if there is none.
            for (ViewParent p = this.getParent(); p != null; p = p.getParent()) {
                if (p instanceof ScrollView) {
                    scrollView = (ScrollView) p;
                    break;
                }
            }
        }
        // Scrolling to the bottom is posted so it runs after the newly attached content is laid
        // out; this needs a ScrollView ancestor to have been found.
        if (scrollOnAttach) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollView = null;
    }

    private void refreshGroups(boolean scrollOnAttach) {
        this.scrollOnAttach = scrollOnAttach;
        // Views are not reused: each refresh discards all rows and asks the adapter for new ones
        // with a null convertView.
        removeAllViews();
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            // Only the last group can start expanded, and only when scrollOnAttach is true; with
            // false every group is collapsed below.
            boolean isLastGroup = (i == count - 1) && scrollOnAttach;
            View view = adapter.getGroupView(i, isLastGroup, null, this);
            ExpandableGroup group = ExpandableGroup.create(this, view, i);
            // Each group view is added before its children, so the layout order is a group
            // followed by its own rows.
            addView(view);
            int childCount = adapter.getChildrenCount(i);
            for (int c = 0; c < childCount; c++) {
                group.addChildView(adapter.getChildView(i, c, c == childCount - 1, null, this));
            }
            if (! isLastGroup) {
                group.collapseChildren();
            } else {
                // The children were added visible, so marking the group expanded is all that is
                // needed.
                group.expanded = true;
            }
        }
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        // Unregistering from the previous adapter stops its changes from rebuilding this view; the
        // new adapter must be non-null.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        refreshGroups(false);
    }

    public void setOnGroupExpandListener(ExpandableListView.OnGroupExpandListener groupExpandListener) {
        this.groupExpandListener = groupExpandListener;
    }

    private static class ExpandableGroup implements View.OnClickListener {

        private final AutoFitExpandableListView parentList;
        private final List<View> childViews = new ArrayList<>(3);
        private final int groupPosition;
        private boolean expanded;

        ExpandableGroup(@NonNull AutoFitExpandableListView parentList, int groupPosition) {
            this.parentList = parentList;
            this.groupPosition = groupPosition;
        }

        static ExpandableGroup create(@NonNull AutoFitExpandableListView parentList, @NonNull View groupView, int groupPosition) {
            ExpandableGroup group = new ExpandableGroup(parentList, groupPosition);
            groupView.setOnClickListener(group);
            return group;
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped first so the branches and the adapter call below see the new
            // state; the listener hears only about expansions.
            expanded = ! expanded;
            if (expanded) {
                expandChildren();
                if (parentList.groupExpandListener != null) {
                    parentList.groupExpandListener.onGroupExpand(groupPosition);
                }
            } else {
                collapseChildren();
            }
            // The clicked view is passed as convertView so the adapter can update it in place; the
            // returned view is not added, so the adapter must reuse v.
            parentList.adapter.getGroupView(groupPosition, expanded, v, parentList);
        }

        private void collapseChildren() {
            for (View view : childViews) {
                view.setVisibility(View.GONE);
            }
        }

        private void expandChildren() {
            // A group with no children changes nothing and does not scroll.
            if (childViews.isEmpty()) return;
            for (View view : childViews) {
                view.setVisibility(View.VISIBLE);
            }
            // Posted so the scroll is computed after the now-visible children are laid out; it
            // needs the list attached under a ScrollView.
            parentList.scrollView.post(new ScrollToViewTask(parentList.scrollView, childViews.get(0)));
        }

        void addChildView(@NonNull View view) {
            childViews.add(view);
            parentList.addView(view);
        }

        private static class ScrollToViewTask implements Runnable {

            private final ScrollView scrollView;
            private final View targetView;

            ScrollToViewTask(@NonNull ScrollView scrollView, @NonNull View targetView) {
                this.scrollView = scrollView;
                this.targetView = targetView;
            }

            @Override
            public void run() {
                // Gets the child's bottom edge in the scroll view's content coordinates by adding
                // the top of every ancestor below the scroll view; the target must lie inside that
                // scroll view.
                int y = targetView.getTop() + targetView.getHeight();
                for (ViewParent p = targetView.getParent(); p != scrollView; p = p.getParent()) {
                    y += ((View)p).getTop();
                }
                // Subtracting the viewport height gives the scrollY that puts that edge at the
                // viewport's lower edge: top 500 and height 100 in a list at 200 give 800, and
                // minus a 600 high viewport that is 200.
                y -= scrollView.getHeight();
                // Never scrolls up: with scrollY already 300 the edge is visible and nothing
                // moves, while at 100 it smooth-scrolls to 200.
                if (y < scrollView.getScrollY()) return;
                scrollView.smoothScrollTo(0, y);
            }
        }
    }
}
