/*
 * Response body for a news feed, read by Gson and converted into the app's NewsItem list.
 * toNewsItemList walks data in order and uses each entry's topic as both title and description. It
 * parses the date text as a local-time timestamp and copies only the first mini image when one is
 * counted.
 */
package com.valvovex.server.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Keep
public class KaiJiaNewsResult {

    @SerializedName("data")
    public List<KaiJiaNewsItem> data;
    @SerializedName("stat")
    public String stat;

    /**
     * data must be non-null. The result has the same size and order as data.
     */
    public List<NewsItem> toNewsItemList() {
        List<NewsItem> newsItems = new ArrayList<>(data.size());
        for (KaiJiaNewsItem item : data) {
            NewsItem ni = new NewsItem();
            ni.title = item.topic;
            ni.desc = item.topic;
            ni.url = item.url;
            ni.publishTime = getPublishedTime(item.date);
            ni.image = new RemoteImage();
            // Each item gets a RemoteImage even with no mini image, so image is never null. Only
            // the count is checked, so miniImg must hold an entry whenever miniImgSize is above
            // zero.
            if (item.miniImgSize > 0) {
                KaiJiaNewsItem.MiniImgBean mi = item.miniImg.get(0);
                ni.image.url = mi.src;
                ni.image.width = mi.imgWidth;
                ni.image.height = mi.imgHeight;
            }
            newsItems.add(ni);
        }
        return newsItems;
    }

    /**
     * No time zone is set, so the same text gives different millis on devices in different zones.
     * Text that does not match yyyy-MM-dd HH:mm:ss gives 0.
     */
    private static long getPublishedTime(String publishedTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long mills = 0;
        try {
            mills = format.parse(publishedTime).getTime();
        } catch (ParseException e) {
            // ignored
        }
        return mills;
    }

    /**
     * One feed entry as sent by the server, with lowercase JSON keys such as miniimg_size mapped
     * to camelCase fields.
     */
    public static class KaiJiaNewsItem {
        @SerializedName("type")
        public String type;
        @SerializedName("date")
        public String date;
        @SerializedName("rowkey")
        public String rowKey;
        @SerializedName("topic")
        public String topic;
        @SerializedName("source")
        public String source;
        @SerializedName("sourceurl")
        public String sourceUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("miniimg_size")
        public int miniImgSize;
        @SerializedName("miniimg")
        public List<MiniImgBean> miniImg;

        @Keep
        public static class MiniImgBean {
            @SerializedName("src")
            public String src;
            @SerializedName("imgwidth")
            public int imgWidth;
            @SerializedName("imgheight")
            public int imgHeight;
        }
    }
}
