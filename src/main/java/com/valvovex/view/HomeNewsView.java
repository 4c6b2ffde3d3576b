/*
 * A home-screen tile for the first item of a news list, showing its image, title and a fixed
 * "news" label. setNews stores the list and records which item is shown. A tap opens that item's
 * article through NewsAdapter.
 */
package com.valvovex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.news.NewsAdapter;
import com.valvovex.server.entity.NewsItem;

import java.util.List;

public class HomeNewsView extends RelativeLayout {

  /**
   * Index of the item shown in news. -1 means nothing is shown and taps do nothing.
   */
  private int position = -1;
  private ImageView imageView;
  private TextView titleView;
  private TextView typeView;
  private List<NewsItem> news;

  public HomeNewsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    imageView = (ImageView) findViewById(R.id.image);
    titleView = (TextView) findViewById(R.id.title);
    typeView = (TextView) findViewById(R.id.type);
    // A tap opens the item shown, as the news list's articles do.
    setOnClickListener(v -> {
      if (position >= 0) NewsAdapter.openArticle(getContext(), news.get(position));
    });
  }

  /**
   * Shows the first item: its image, its title, and the word "News" as its type. An empty or null
   * list clears the view.
   */
  public void setNews(List<NewsItem> news) {
    this.news = news;
    // Only index 0 is ever shown. A null or empty list sets -1 and clears all three views.
    position = CommonUtil.isEmptyCollection(news) ? -1 : 0;
    if (position < 0) {
      imageView.setImageDrawable(null);
      titleView.setText(null);
      typeView.setText(null);
      return;
    }
    NewsItem item = news.get(position);
    // The old image is cleared before the load starts, so an item without an image URL shows blank
    // instead of the previous picture.
    imageView.setImageDrawable(null);
    if (!TextUtils.isEmpty(item.image.url)) {
      Glide.with(getContext()).load(item.image.url).into(imageView);
    }
    titleView.setText(item.title);
    typeView.setText(R.string.news);
  }

  public void setTextColor(int color) {
    titleView.setTextColor(color);
    typeView.setTextColor(color);
  }
}
