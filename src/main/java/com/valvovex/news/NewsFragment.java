/*
 * Shows one news category as a paged list. Each page asks NewsRepository for 50 items starting at
 * the running offset and keeps only those with an image. Page 0 replaces the list, with a header
 * placeholder in front; later pages are appended. The offset counts every item the server
 * returned, and hasMore tells the adapter whether to ask for another page. A loading frame covers
 * the list until the first page arrives, and weather arriving later rebinds the header row.
 */
package com.valvovex.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.base.BaseFragment;
import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.location.LocationProvider;
import com.valvovex.server.NewsRepository;
import com.valvovex.server.entity.NewsItem;
import com.valvovex.view.LoadMoreListener;
import com.valvovex.view.LoadingFrame;
import com.valvovex.weather.WeatherManager;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新闻Fragment
 *
 */
public class NewsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.list)
    RecyclerView mRecyclerView;

    @BindView(R.id.loading_frame)
    LoadingFrame mLoadingFrame;

    /**
     * Read from the arguments in onCreate and passed to every fetch.
     */
    private String categoryId;

    private NewsAdapter adapter;

    /**
     * Set when the spinner is turned on; setRefreshing keeps the spinner visible for at least 500
     * ms after that moment.
     */
    private long lastRefreshTime = 0;

    /**
     * Cleared by the first loadData call on this fragment instance. It outlives re-creation of the
     * view, so only that very first call asks with the first-load flag.
     */
    private boolean firstLoad = true;
    /**
     * Returned by isLoadMoreEnabled. It stays false until a page arrives that moved the offset.
     */
    private boolean hasMore = false;
    /**
     * Number of items received from the server so far, filtered-out ones included; the next page
     * starts here.
     */
    private int offset = 0;

    public static NewsFragment newInstance(final String categoryId) {
        NewsFragment fragment = new NewsFragment();
        // The category goes into the arguments Bundle, which Android restores when it re-creates
        // the fragment, so onCreate finds it again after a re-creation.
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        categoryId = args.getString("categoryId");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_news, container, false);

        ButterKnife.bind(this, view);

        setupViews(view);

        // A view made again (the pager let it go) starts over from the first page.
        offset = 0;
        // The first page and the weather are requested every time the view is built.
        loadData(0);
        loadWeather();

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setupViews(View rootView) {
        // The loading frame covers the list until showData hides it and shows the refresh layout.
        mLoadingFrame.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.INVISIBLE);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setColorSchemeResources(R.color.main_color);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no items; showData fills it.
        adapter = new NewsAdapter(getActivity(), mRecyclerView, mRefreshLayout, null, this);
        mRecyclerView.setAdapter(adapter);
    }

    private void loadData(int offset) {
        // True only when this is page 0 and no earlier call was made on this instance. A refresh
        // or a rebuilt view passes false.
        boolean firstLoad = offset == 0 && this.firstLoad;
        this.firstLoad = false;

        addSubscription(NewsRepository.getInstance().fetchNews(categoryId, 50, offset,
                firstLoad)
                .map(list -> {
                    // A null page is passed on and ends up in showError.
                    if (list == null) {
                        return null;
                    }

                    ArrayList<NewsItem> items = new ArrayList<>();

                    // Runs on the io scheduler. The offset moves by the raw page size before
                    // filtering: if 50 items come back and 12 lack an image, offset grows by 50
                    // and 38 items are shown.
                    this.offset += list.size();

                    // only items with an image are shown
                    for (NewsItem item : list) {
                        if (!TextUtils.isEmpty(item.image.url)) {
                            items.add(item);
                        }
                    }

                    return items;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> null)
                .doOnTerminate(() -> setRefreshing(false))
                .subscribe(list -> {
                    // null stands for a null page or a failed fetch, since onErrorReturn turns
                    // upstream errors into null. Either way paging stops and the error message may
                    // show.
                    if (list == null) {
                        hasMore = false;
                        showError();
                    } else {
                        // this.offset moved by the whole page, so one whose items all lack an
                        // image still asks for the next.
                        hasMore = this.offset > offset;
                        // offset here is where the request started, so page 0 replaces the list
                        // and any other page is appended.
                        showData(offset, list);
                    }
                }, e -> {
                    // Reached only for failures that onErrorReturn doesn't turn into null, such as
                    // one thrown while handling the page here.
                    hasMore = false;
                    showError();
                    LogUtil.debug("NewsFragment", "loadData failed", e);
                }));
    }

    /**
     * Asks for the weather at the device's location; the header shows it once it is there. A
     * reading under two hours old and within 10 km comes from WeatherManager's cache.
     */
    private void loadWeather() {
        // The fix arrives on the main thread; the weather is asked for off it.
        addSubscription(LocationProvider.getInstance().requestLocation()
                .observeOn(Schedulers.io())
                .flatMap(location -> WeatherManager.getInstance().fetchWeather(location))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weather -> {
                    // Rebinding row 0 makes the header read the weather again. It is skipped while
                    // the list is still empty.
                    if (adapter.getItemCount() > 0) {
                        adapter.notifyItemChanged(0);
                    }
                }, e -> LogUtil.debug("NewsFragment", "loadWeather failed", e)));
    }

    private void showError() {
        // The message shows only while the loading frame still covers the list, that is, before
        // any page arrived; later failures leave the shown list as it is. The null check covers
        // view fields that have already been cleared.
        if (mLoadingFrame != null && mLoadingFrame.getVisibility() == View.VISIBLE) {
            mLoadingFrame.setMessage(R.string.system_error);
        }
    }

    private void showData(int offset, List<NewsItem> list) {
        if (mLoadingFrame.getVisibility() != View.INVISIBLE) {
            mLoadingFrame.setVisibility(View.INVISIBLE);
        }
        if (mRefreshLayout.getVisibility() != View.VISIBLE) {
            mRefreshLayout.setVisibility(View.VISIBLE);
        }

        if (offset == 0) {
            // NewsAdapter shows the date and weather header at position 0, in place of that item.
            list.add(0, new NewsItem());
            adapter.setItems(list);
        } else {
            // Pages after the first go after what is already shown.
            adapter.appendItems(list);
        }
    }

    private void setRefreshing(boolean refreshing) {

        if (refreshing) {
            lastRefreshTime = System.currentTimeMillis();
            mRefreshLayout.setEnabled(true);
            mRefreshLayout.setRefreshing(true);
        } else {
            // Keeps the spinner up for at least 500 ms after it was turned on. Stopping 200 ms in
            // delays the stop by 300 ms; with lastRefreshTime still 0, the gap is large and it
            // stops at once.
            final long duration = System.currentTimeMillis() - lastRefreshTime;
            if (duration >= 500) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mRefreshLayout.postDelayed(() -> mRefreshLayout.setRefreshing(false),
                        500 - duration);
            }
        }
    }

    @Override
    public void onRefresh() {
        LogUtil.debug("NewsFragment", "onRefresh");
        // Reset before loading so the new first page is counted from 0.
        offset = 0;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        // Continues from the count of items received so far.
        loadData(offset);
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // The adapter asks for another page only while this is true.
        return hasMore;
    }
}
