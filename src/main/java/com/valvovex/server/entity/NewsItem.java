package com.valvovex.server.entity;

import android.support.annotation.Keep;

/**
 * One news article as the news list, the timeline and the home screen show it, whichever feed it
 * came from (HubiiNewsItem.toNewsItem, KaiJiaNewsResult.toNewsItemList).
 */
@Keep
public class NewsItem {
    public String title;
    public String desc;
    public String url;
    /**
     * Milliseconds since the epoch; 0 when the feed's date did not parse.
     */
    public long publishTime;
    public RemoteImage image;
}
