package com.valvovex.server.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@Keep
public class HubiiNewsItem {
    @SerializedName("ArticleId")
    public String articleId;
    @SerializedName("Published")
    public String published;
    @SerializedName("PublicationId")
    public String publicationId;
    @SerializedName("Publication")
    public String publication;
    @SerializedName("PublicationName")
    public String publicationName;
    @SerializedName("Header")
    public String header;
    @SerializedName("Topics")
    public List<String> topics;
    @SerializedName("CategoryClass")
    public String categoryClass;
    @SerializedName("Excerpt")
    public String excerpt;
    /**
     * Starts as an empty image, so toNewsItem passes on a non-null image when the Image key is
     * absent.
     */
    @SerializedName("Image")
    public RemoteImage image = new RemoteImage();

    /**
     * The setting that points server calls at this machine (the valvovex.server property, see
     * ServiceFactory) covers the article pages too; without it the page is on hubii.com.
     */
    public String getArticleUrl() {
        return String.format(Locale.US, "%sarticle/%s?client=largelauncher",
                System.getProperty("valvovex.server", "http://hubii.com/"), articleId);
    }

    /**
     * The first 24 characters are exactly yyyy-MM-ddTHH:mm:ss.SSSZ, so any longer fraction or zone
     * text is cut off; a shorter text is parsed whole. The 'Z' is matched as a literal and the
     * time read in UTC, and failed parsing returns 0.
     */
    public long getPublishedTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long mills = 0;
        try {
            mills = format.parse(published.substring(0, Math.min(24, published.length()))).getTime();
        } catch (ParseException e) {
            // ignored
        }
        return mills;
    }

    public NewsItem toNewsItem() {
        NewsItem newsItem = new NewsItem();
        newsItem.title = header;
        newsItem.desc = excerpt;
        newsItem.image = image;
        newsItem.url = getArticleUrl();
        newsItem.publishTime = getPublishedTime();
        return newsItem;
    }
}
