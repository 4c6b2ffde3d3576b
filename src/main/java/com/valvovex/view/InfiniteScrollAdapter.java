/*
 * Adapts a list to a RecyclerView with infinite scrolling, using a null entry at the end of the
 * list as the loading row. A scroll listener calls onLoadMore once the last item becomes visible
 * and sets loadingMore so the call happens only once. setItems and appendItems clear that flag
 * when results arrive. When load more is disabled, scrolling drops a trailing placeholder, and
 * subclasses supply the real item views through the three abstract methods.
 */
package com.valvovex.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvovex.common.util.CommonUtil;
import com.valvovex.largelauncher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用RecyclerView实现无限滚动
 */
public abstract class InfiniteScrollAdapter<VM, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter implements LoadMoreListener {

    /**
     * May end with one null placeholder when load more is enabled, and getItemCount counts it.
     */
    protected List<VM> items;
    protected boolean loadingMore = false;

    public InfiniteScrollAdapter(RecyclerView view, SwipeRefreshLayout swipeRefreshLayout, List<VM> items) {
        setup(view, swipeRefreshLayout, items);
    }

    protected void setup(RecyclerView view, SwipeRefreshLayout swipeRefreshLayout, List<VM> items) {
        // The RecyclerView must already have a LinearLayoutManager, or this cast throws; the same
        // manager is read on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With load more off, a leftover null placeholder at the end is removed and
                // reported, so the loading row goes away.
                if (!isLoadMoreEnabled()) {
                    if (!CommonUtil.isEmptyCollection(InfiniteScrollAdapter.this.items)) {
                        int lastIndex = InfiniteScrollAdapter.this.items.size() - 1;
                        if (InfiniteScrollAdapter.this.items.get(lastIndex) == null) {
                            InfiniteScrollAdapter.this.items.remove(lastIndex);
                            InfiniteScrollAdapter.this.notifyItemRemoved(lastIndex);
                        }
                    }
                    return;
                }

                int itemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: 21 rows including the placeholder, with last visible position 20,
                // trigger one load; loadingMore then blocks further calls until items are set or
                // appended.
                if (!loadingMore && lastVisibleItem == (itemCount - 1)) {
                    InfiniteScrollAdapter.this.onLoadMore();
                    loadingMore = true;
                }
            }
        });

        // Pull to refresh goes straight to the subclass's onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        setItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Type 0 marks the null placeholder, so getRealItemViewType should not return 0 for real
        // items.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.item_timeline_loading, parent, false);
            vh = new LoadingViewHolder(view);
        } else {
            vh = createItemViewHolder(parent, viewType);
        }
        return vh;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (holder instanceof LoadingViewHolder) {
            return;
        } else {
            bindItemViewHolder((VH) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return -1;
        } else {
            return items.get(position) == null ? 0 : getRealItemViewType(position);
        }
    }

    /**
     * 设置为新数据
     */
    public void setItems(List<VM> items) {
        loadingMore = false;
        // A null list leaves the current contents in place, while a non-null list replaces them.
        if (this.items == null) this.items = new ArrayList<>();
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // The placeholder is added only to a non-empty list, so an empty result shows no loading
        // row.
        if (this.items.size() > 0 && isLoadMoreEnabled()) {
            this.items.add(null);
        }

        notifyDataSetChanged();
    }

    /**
     * 增加数据
     */
    public void appendItems(List<VM> items) {
        loadingMore = false;
        // Empty or null input only clears loadingMore and leaves any existing placeholder in
        // place.
        if(CommonUtil.isEmptyCollection(items)) return;
        int startIndex = 0;
        int count;
        int lastIndex = this.items.size() - 1;
        if (lastIndex >= 0) {
            // Example: 5 items plus placeholder (size 6), appending 3 with load more on. The
            // placeholder at 5 is removed (and reported), items fill 5..7, a new placeholder goes
            // to 8, giving startIndex 5 and count 4.
            startIndex = lastIndex;
            if (this.items.get(lastIndex) == null) {
                this.items.remove(lastIndex);
                notifyItemRemoved(lastIndex);
            } else {
                startIndex = lastIndex + 1;
            }
        }
        this.items.addAll(items);
        count = items.size();
        if (isLoadMoreEnabled()) {
            this.items.add(null);
            count += 1;
        }
        notifyItemRangeInserted(startIndex, count);
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(VH holder, int position);

    protected abstract int getRealItemViewType(int position);

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
