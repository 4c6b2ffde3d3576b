/*
 * Fills a timeline list from locally stored feeds, four rows per page, and places one hot news
 * item from the news repository at the head of the first page. The first page zips the database
 * query with the news fetch on the io scheduler and hands the result to TimelineAdapter on the
 * main thread; later pages are appended through AdapterAppendAction. queryLocalFeeds and the
 * paging calls share hasMore, lastId and lastTime as a cursor. After a successful first load,
 * refreshTask is posted to reload two hours later.
 */
package com.valvovex.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.common.util.JsonUtil;
import com.valvovex.common.util.LogUtil;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.TimelineFeed;
import com.valvovex.server.NewsRepository;
import com.valvovex.server.entity.NewsItem;
import com.valvovex.view.DividerItemDecoration;
import com.valvovex.view.LoadMoreListener;
import com.valvovex.view.LoadingFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.valvovex.largelauncher.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelineFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
  @BindView(R.id.list)
  RecyclerView mRecyclerView;
  @BindView(R.id.loading_frame)
  LoadingFrame mLoadingFrame;
  @BindView(R.id.refresh_layout)
  SwipeRefreshLayout mRefreshLayout;

  private String defaultAvatar;
  private String newsName;
  private TimelineAdapter adapter;
  /**
   * Paging cursor written by queryLocalFeeds: hasMore is true only after a full page, and lastId
   * and lastTime come from the last stored row read.
   */
  private boolean hasMore;
  private long lastId;
  private long lastTime;
  /**
   * Kept in a field so removeCallbacks can cancel the exact Runnable that postDelayed queued; a
   * new method reference would be a different object.
   */
  private Runnable refreshTask = this::reload;
  private Subscription loadSubscription;
  private Subscription refreshSubscription;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle bundle) {
    View rootView = inflater.inflate(R.layout.fragment_timeline, container, false);
    ButterKnife.bind(this, rootView);

    mRefreshLayout.setEnabled(true);
    // Add decoration for this RecyclerView
    Drawable navDrawable = getResources().getDrawable(R.drawable.item_divider);
    mRecyclerView.addItemDecoration(new DividerItemDecoration(navDrawable, 1));
    mRecyclerView.setHasFixedSize(true);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(mLayoutManager);
    // The fragment is passed as the adapter's LoadMoreListener, which routes paging and refresh
    // requests back here.
    adapter = new TimelineAdapter(getActivity(), mRecyclerView, mRefreshLayout, new ArrayList<>(), this);
    mRecyclerView.setAdapter(adapter);
    defaultAvatar = getString(R.string.default_news_image);
    newsName = getString(R.string.news);

    loadFirstPage();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    if (loadSubscription != null) {
      loadSubscription.unsubscribe();
    }
    if (refreshSubscription != null) {
      refreshSubscription.unsubscribe();
    }
    super.onDestroyView();
  }

  /**
   * Resets the list to its originating state.
   */
  public void reload() {
    if (mRecyclerView != null) {
      // Drops any pending two-hour refresh, then queues a fresh first-page load on the main
      // thread; a successful load schedules the next refresh.
      mRecyclerView.removeCallbacks(refreshTask);
      mRecyclerView.post(this::loadFirstPage);
    }
  }

  private void loadFirstPage() {
    hasMore = false;
    lastId = -1;
    lastTime = 0;
    // zipWith waits for both sources, and fetchHotNews turns errors and its two-minute timeout
    // into null, so a news failure still emits the feeds, just without the news item.
    loadSubscription = queryLocalFeeds(lastId, lastTime, 4)
        .subscribeOn(Schedulers.io())
        .zipWith(fetchHotNews().subscribeOn(Schedulers.io()), (list, item) -> {
          if (item != null) {
            // Index 0 is where TimelineAdapter.setItems looks for a news item to pin.
            list.add(0, hotNewsToItem(item));
          }
          return list;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(list -> {
          mLoadingFrame.setVisibility(View.INVISIBLE);
          mRefreshLayout.setVisibility(View.VISIBLE);
          mRefreshLayout.setRefreshing(false);
          adapter.setItems(list);
          scheduleAutoRefresh();
        }, e -> {
          // Only a failed database query reaches this handler: the list is hidden, the error
          // message is shown, and no auto refresh is scheduled.
          LogUtil.debug("TimelineFragment", e);
          mLoadingFrame.setVisibility(View.VISIBLE);
          mLoadingFrame.setMessage(R.string.load_content_failed);
          mRefreshLayout.setVisibility(View.INVISIBLE);
        });
  }

  private void scheduleAutoRefresh() {
    if (mRecyclerView != null) {
      // 1000 * 60 * 120 ms = 7,200,000 ms, which is two hours.
      mRecyclerView.postDelayed(refreshTask, 1000 * 60 * 120);
    }
  }

  private Observable<NewsItem> fetchHotNews() {
    return NewsRepository.getInstance().fetchNews(null, 1,
        0, true)
        .subscribeOn(Schedulers.io())
        .timeout(2L, TimeUnit.MINUTES)
        .map(items -> {
          // Only the first fetched item is used; an empty or null result maps to null.
          if (items != null && items.size() > 0) {
            return items.get(0);
          }
          return null;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturn(throwable -> null);
  }

  private Observable<List<TimelineItem>> queryLocalFeeds(long afterId, long afterTime, int limit) {
    return Observable.create(subscriber -> {
      List<TimelineFeed> feeds = AppDatabase.getInstance().getTimelineFeeds(afterId, afterTime, limit);
      List<TimelineItem> items = new ArrayList<>(feeds.size());
      TimelineItem item;
      for (TimelineFeed feed : feeds) {
        item = recordToItem(feed);
        if (item == null) {
          continue;
        }
        items.add(item);
      }
      // With limit 4, reading four rows sets hasMore to true and reading three sets it to false.
      // The cursor follows the last raw row even if its JSON failed to parse and it was skipped,
      // so items can be shorter than feeds.
      hasMore = feeds.size() == limit;
      if (feeds.size() > 0) {
        TimelineFeed lastFeed = feeds.get(feeds.size() - 1);
        lastId = lastFeed.getId();
        lastTime = lastFeed.getPublishTime();
      }
      subscriber.onNext(items);
      subscriber.onCompleted();
    });
  }

  private TimelineItem hotNewsToItem(NewsItem newsItem) {
    TimelineItem item = new TimelineItem();
    item.type = TimelineItem.TYPE_NEWS;
    item.avatarUrl = defaultAvatar;
    item.friendName = newsName;
    item.shareImageUrl = newsItem.image.url;
    item.shareTitle = newsItem.title;
    // Any non-empty shareLink makes the adapter show the link row; for news items, a click opens
    // NewsActivity and does not use this text.
    item.shareLink = "Hot news";
    item.publishTime = System.currentTimeMillis();
    return item;
  }

  private TimelineItem recordToItem(TimelineFeed feed) {
    FeedRecord record = JsonUtil.fromJson(feed.getContent(), FeedRecord.class);
    // Content that cannot be parsed yields null, and queryLocalFeeds skips it.
    if (record == null) {
      return null;
    }
    TimelineItem item = new TimelineItem();
    item.type = TimelineItem.TYPE_FEED;
    item.avatarUrl = record.avatarUrl;
    item.friendName = record.friendName;
    item.content = record.content;
    item.publishTime = feed.getPublishTime();
    return item;
  }

  @Override
  public void onLoadMore() {
    // Without subscribeOn, the query runs on the thread that calls onLoadMore, and it reads from
    // the stored cursor.
    queryLocalFeeds(lastId, lastTime, 4)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(AdapterAppendAction.create(adapter), e -> {
          // On failure paging stops, and appendItems receives null, which the adapter passes to
          // its base class without sorting.
          hasMore = false;
          e.printStackTrace();
          adapter.appendItems(null);
        });
  }

  @Override
  public boolean isLoadMoreEnabled() {
    return hasMore;
  }

  @Override
  public void onRefresh() {
    reload();
  }
}
