/*
 * Feeds a news list with two kinds of rows. Position 0 is a header showing the current date, time
 * and weather, and every later position is an article with an image and a title that opens in a
 * web view when tapped. The layout resource id doubles as the view type: getRealItemViewType picks
 * the layout, and createItemViewHolder inflates it and chooses the holder from it. Loading more,
 * refreshing and whether more items exist are all passed straight to the LoadMoreListener given at
 * construction.
 */
package com.valvovex.news;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.valvovex.largelauncher.R;
import com.valvovex.server.entity.NewsItem;
import com.valvovex.settings.SettingsManager;
import com.valvovex.share.ShareActivity;
import com.valvovex.view.InfiniteScrollAdapter;
import com.valvovex.view.LoadMoreListener;
import com.valvovex.weather.WeatherInfo;
import com.valvovex.weather.WeatherManager;
import com.valvovex.web.WebViewActivity;

import java.util.List;
import java.util.Locale;

public class NewsAdapter extends InfiniteScrollAdapter<NewsItem, RecyclerView.ViewHolder> {

    private LoadMoreListener listener;
    private Activity activity;

    public NewsAdapter(final Activity activity,
                       final RecyclerView recyclerView,
                       final SwipeRefreshLayout refreshLayout,
                       final List<NewsItem> items,
                       LoadMoreListener listener) {
        super(recyclerView, refreshLayout, items);

        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent,
                                                                int viewType) {
        final LayoutInflater inflater = activity.getLayoutInflater();

        // viewType is the layout id returned by getRealItemViewType and is inflated as it is. Any
        // id other than the article layout gets the date-and-weather holder.
        final View view = inflater.inflate(viewType, parent, false);

        if (viewType == R.layout.item_news_article) {
            return new ArticleViewHolder(view);
        }
        return new DateWeatherViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Article rows read the item at this position. The header ignores its item and reads the
        // clock and WeatherManager instead.
        if (holder instanceof ArticleViewHolder) {
            ((ArticleViewHolder)holder).bind(items.get(position));
        } else if (holder instanceof DateWeatherViewHolder) {
            ((DateWeatherViewHolder)holder).bind();
        }
    }

    @Override
    public void onLoadMore() {
        // Paging and refresh decisions belong to the listener's owner, for example NewsFragment;
        // the adapter only forwards them.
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

    @Override
    protected int getRealItemViewType(final int position) {
        // Position 0 is always the header, so the first item in the list is never shown as an
        // article.
        if (position == 0) {
            return R.layout.item_news_date_weather;
        }
        return R.layout.item_news_article;
    }

    /**
     * Header row. Each bind refills it from the current time, the 24-hour setting and the weather
     * WeatherManager holds.
     */
    public static class DateWeatherViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView amPmView;
        public TextView weekView;
        public TextView dateView;
        ImageView weatherIconView;
        public TextView temperatureView;

        public DateWeatherViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.time);
            amPmView = (TextView) itemView.findViewById(R.id.am_pm);
            weekView = (TextView) itemView.findViewById(R.id.week);
            dateView = (TextView) itemView.findViewById(R.id.date);
            weatherIconView = (ImageView) itemView.findViewById(R.id.weather_icon);
            temperatureView = (TextView) itemView.findViewById(R.id.temperature);
        }

        public void bind() {
            final Context context = itemView.getContext();

            // A single timestamp feeds every field, so the date, weekday and time agree with each
            // other.
            final long now = System.currentTimeMillis();
            dateView.setText(DateUtils.formatDateTime(context, now,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            weekView.setText(DateUtils.formatDateTime(context, now,
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY));

            // In 24-hour mode only the time is shown and the AM/PM view is hidden. In 12-hour
            // mode, 14:05 shows as 2:05 with the day-half marker in amPmView.
            if (SettingsManager.getInstance().isUse24HourFormat()) {
                timeView.setText(DateFormat.format("kk:mm", now));
                amPmView.setVisibility(View.GONE);
            } else {
                timeView.setText(DateFormat.format("h:mm", now));
                amPmView.setText(DateFormat.format("a", now));
                amPmView.setVisibility(View.VISIBLE);
            }

            final WeatherInfo weatherInfo = WeatherManager.getInstance().getWeather();
            // Without weather, the temperature and icon views keep whatever they showed before.
            if (weatherInfo != null) {
                // The temperature is rounded and the unit text is appended with no space; for
                // example, 21.6 becomes "22" followed by the unit.
                final String temp = String.format(Locale.getDefault(),
                        "%d%s",
                        Math.round(weatherInfo.temp),
                        SettingsManager.getInstance().getTempUnit());
                temperatureView.setText(temp);

                final Integer icon = WeatherManager.getInstance().getIcon(weatherInfo.code);
                // A code with no mapped icon clears the image rather than leaving the previous
                // one.
                if (icon == null) {
                    weatherIconView.setImageDrawable(null);
                } else {
                    weatherIconView.setImageResource(icon);
                }
            }
        }
    }

    /** Opens item's article in WebViewActivity, to be shared from there. */
    public static void openArticle(Context context, NewsItem item) {
        // The shared text carries the article's link after its title.
        context.startActivity(WebViewActivity.createIntent(context,
                item.url,
                item.title,
                new ShareActivity.ShareData(0, item.url, item.title, 0,
                        item.url)));
    }

    /**
     * Article row, with its views found through ButterKnife in the constructor.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image) ImageView image;
        @BindView(R.id.title) TextView title;

        NewsItem newsItem;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // The listener reads newsItem at tap time, so it opens the item bound most recently,
            // not the one present when the holder was created.
            itemView.setOnClickListener(v -> openArticle(itemView.getContext(), newsItem));
        }

        void bind(final NewsItem item) {
            newsItem = item;
            // Cleared first so a recycled row never shows the previous article's picture while the
            // new one loads, or when there is no new one.
            image.setImageDrawable(null);

            // Glide starts only for a non-empty url; an empty url leaves the image blank.
            if (!TextUtils.isEmpty(item.image.url)) {
                Glide.with(itemView.getContext())
                        .load(item.image.url)
                        .into(image);
            }

            title.setText(item.title);
        }
    }
}
