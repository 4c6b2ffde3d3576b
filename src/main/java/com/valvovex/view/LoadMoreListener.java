/*
 * Callbacks an infinite scroll list needs to load more, refresh, and turn load more on or off.
 */
package com.valvovex.view;

public interface LoadMoreListener {

    /**
     * 当RecyclerView滚动到底部时
     */
    void onLoadMore();

    /**
     * 当SwipeRefreshLayout执行了下拉刷新
     */
    void onRefresh();

    /**
     * 是否启用加载更多
     */
    boolean isLoadMoreEnabled();
}
