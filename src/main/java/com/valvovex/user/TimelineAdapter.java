/*
 * Shows timeline items in an infinitely scrolling RecyclerView, with every item using one feed row
 * layout. Incoming pages are sorted newest first. On a full replace, a news item at the head of
 * the list is taken out, the rest are sorted, and the news item is put back at index 0, so it
 * stays pinned across later replaces. Binding fills in the avatar, the name, optional text, an
 * optional link row and the formatted time. Load-more, the enabled check and pull-to-refresh are
 * forwarded to the LoadMoreListener.
 */
package com.valvovex.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.news.NewsActivity;
import com.valvovex.view.InfiniteScrollAdapter;
import com.valvovex.view.LoadMoreListener;
import com.valvovex.web.WebViewActivity;

import java.util.Collections;
import java.util.List;

public class TimelineAdapter extends InfiniteScrollAdapter<TimelineItem, TimelineAdapter.FeedViewHolder> {
  private Activity activity;
  private LoadMoreListener listener;
  /**
   * Holds the last news item seen at the head of a list; it is kept across setItems calls and
   * reinserted at the top even when a later list does not start with news.
   */
  private TimelineItem pinnedItem;

  public TimelineAdapter(Activity activity, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, List<TimelineItem> items,
      LoadMoreListener listener) {
    super(recyclerView, refreshLayout, items);
    this.activity = activity;
    this.listener = listener;
    // The constructor only records the pin; unlike setItems, it neither sorts nor reorders the
    // list it is given.
    if (! CommonUtil.isEmptyCollection(items)) {
      TimelineItem item = items.get(0);
      if (item.type == TimelineItem.TYPE_NEWS) {
        this.pinnedItem = item;
      }
    }
  }

  @Override
  public void setItems(List<TimelineItem> items) {
    // An empty or null list skips pinning and goes straight to the base adapter.
    if (! CommonUtil.isEmptyCollection(items)) {
      // Keep the news item pinned at the top of the list
      TimelineItem firstItem = items.get(0);
      if (firstItem.type == TimelineItem.TYPE_NEWS) {
        pinnedItem = firstItem;
        // The caller's list is changed in place, and removing the news item first stops the sort
        // from moving it below newer feeds.
        items.remove(0);
      }
      sortByTime(items);
      // Example: incoming [news t=50, feed t=10, feed t=30] becomes [news, t=30, t=10]; if a later
      // list starts with a feed, the earlier pinned news item is still added at index 0.
      if (pinnedItem != null) {
        items.add(0, pinnedItem);
      }
    }
    super.setItems(items);
  }

  @Override
  public void appendItems(List<TimelineItem> items) {
    // Only the new batch is sorted, not merged with the items already shown; a null batch skips
    // sorting and is still passed to the base adapter.
    if (items != null) {
      sortByTime(items);
    }
    super.appendItems(items);
  }

  private void sortByTime(List<TimelineItem> items) {
    // Sorts descending by publishTime: returning 1 when l is older places it after r, so times
    // 100, 300, 200 become 300, 200, 100, and equal times keep their order because
    // Collections.sort is stable.
    Collections.sort(items, (l, r) -> {
      if (l.publishTime == r.publishTime) {
        return 0;
      }

      // 较大的时间排在前面
      if (l.publishTime < r.publishTime) {
        return 1;
      } else {
        return -1;
      }
    });
  }

  /**
   * Each optional view has its visibility set in both branches because RecyclerView reuses
   * holders; otherwise a row bound earlier with text or a link would keep showing it.
   */
  private void fillFeedItem(FeedViewHolder holder, int position) {
    TimelineItem item = items.get(position);
    Glide.with(activity).load(item.avatarUrl).dontAnimate().placeholder(R.drawable.timeline_default_head).into(holder.friendAvatar);
    holder.friendName.setText(item.friendName);

    // Content
    if (!TextUtils.isEmpty(item.content)) {
      holder.feedContent.setText(item.content);
      holder.feedContent.setVisibility(View.VISIBLE);
    } else {
      holder.feedContent.setVisibility(View.GONE);
    }

    // Link
    if (!TextUtils.isEmpty(item.shareLink)) {
      if (!TextUtils.isEmpty(item.shareImageUrl)) {
        Glide.with(activity).load(item.shareImageUrl).placeholder(R.drawable.default_head).into(holder.shareLinkImage);
        holder.shareLinkImage.setVisibility(View.VISIBLE);
      } else {
        holder.shareLinkImage.setVisibility(View.GONE);
      }
      holder.shareLinkTitle.setText(item.shareTitle);
      // The listener captures this position's item: news items open NewsActivity and ignore the
      // link, and other items open the link in WebViewActivity using the share title.
      holder.feedShareLink.setOnClickListener(v -> {
        Intent intent;
        if (item.type == TimelineItem.TYPE_NEWS) {
          intent = new Intent(activity, NewsActivity.class);
        } else {
          intent = WebViewActivity.createIntent(activity, item.shareLink, item.shareTitle);
        }
        activity.startActivity(intent);
      });
      holder.feedShareLink.setVisibility(View.VISIBLE);
    } else {
      holder.feedShareLink.setVisibility(View.GONE);
    }

    // Time
    holder.feedPublishTime.setText(CommonUtil.formatDateTime(item.publishTime));
  }

  @Override
  protected int getRealItemViewType(int position) {
    // The layout id also serves as the view type, which createFeedViewHolder checks before
    // inflating a row.
    return R.layout.item_timeline_feed;
  }

  @Override
  protected FeedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return createFeedViewHolder(parent, viewType);
  }

  @Override
  protected void bindItemViewHolder(FeedViewHolder holder, int position) {
    bindFeedHolder(holder, position);
  }

  protected FeedViewHolder createFeedViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    if (viewType == R.layout.item_timeline_feed) {
      View view = inflater.inflate(R.layout.item_timeline_feed, parent, false);
      return new FeedViewHolder(view);
    }
    // Any other view type produces a null holder.
    return null;
  }

  protected void bindFeedHolder(FeedViewHolder holder, int position) {
    if (holder instanceof FeedViewHolder) {
      fillFeedItem(holder, position);
    }
  }

  /**
   * The three LoadMoreListener calls below pass straight through to the listener supplied in the
   * constructor.
   */
  @Override
  public void onLoadMore() {
    listener.onLoadMore();
  }

  @Override
  public boolean isLoadMoreEnabled() {
    return listener.isLoadMoreEnabled();
  }

  @Override
  public void onRefresh() {
    listener.onRefresh();
  }

  /**
   * for timeline feed
   */
  public static class FeedViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.friend_avatar)
    ImageView friendAvatar;
    @BindView(R.id.friend_name)
    TextView friendName;
    @BindView(R.id.feed_content)
    TextView feedContent;
    @BindView(R.id.share_link_image)
    ImageView shareLinkImage;
    @BindView(R.id.share_link_title)
    TextView shareLinkTitle;
    @BindView(R.id.feed_share_link)
    LinearLayout feedShareLink;
    @BindView(R.id.feed_publish_time)
    TextView feedPublishTime;

    public FeedViewHolder(View itemView) {
      super(itemView);
      // Binds the annotated fields from the inflated row, so they are set as soon as the
      // constructor returns.
      ButterKnife.bind(this, itemView);
    }
  }
}
