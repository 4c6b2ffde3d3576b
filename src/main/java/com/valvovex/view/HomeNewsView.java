package com.valvovex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvovex.largelauncher.R;
import com.valvovex.server.entity.NewsItem;

import java.util.List;

public class HomeNewsView extends RelativeLayout {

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
    // These fields are set only after inflation finishes. Calling setTextColor before then hits
    // null views.
    imageView = (ImageView) findViewById(R.id.image);
    titleView = (TextView) findViewById(R.id.title);
    typeView = (TextView) findViewById(R.id.type);
  }

  public void setNews(List<NewsItem> news) {
    this.news = news;
  }

  public void setTextColor(int color) {
    titleView.setTextColor(color);
    typeView.setTextColor(color);
  }
}
