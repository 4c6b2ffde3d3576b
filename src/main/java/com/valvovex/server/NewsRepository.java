package com.valvovex.server;

import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.HubiiNewsItem;
import com.valvovex.server.entity.KaiJiaNewsResult;
import com.valvovex.server.entity.NewsItem;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * News from the app server. Chinese regions ("cn", "tw") read the KaiJia feed, every other
 * language the Hubii feed; both are mapped to NewsItem with their own converters.
 */
public class NewsRepository {

    public interface NewsService {
        /**
         * A MojiCache header lets HttpClientFactory answer from its cache (up to 7 days stale);
         * Retrofit leaves the header out when the value is null.
         */
        @GET("news-hubii.json")
        rx.Observable<List<HubiiNewsItem>> fetchHubiiNews(@Query("category") String category,
                                                          @Query("offset") int offset,
                                                          @Query("limit") int limit,
                                                          @Header("MojiCache") String cache);

        @GET("news-kaijia.json")
        rx.Observable<KaiJiaNewsResult> fetchKaiJiaNews(@Query("type") String type,
                                                        @Query("offset") int offset,
                                                        @Query("limit") int limit,
                                                        @Header("MojiCache") String cache);
    }

    private static NewsRepository instance;

    public static NewsRepository getInstance() {
        if (instance == null) {
            synchronized (NewsRepository.class) {
                if (instance == null) {
                    instance = new NewsRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Emits one list of at most limit items, starting offset items into the category's feed
     * (categoryId null: the default feed, all categories), then completes. firstLoad lets the
     * list come from the HTTP cache, so a screen opened again shows at once what it showed last.
     */
    public rx.Observable<List<NewsItem>> fetchNews(String categoryId, int limit, int offset,
                                                   boolean firstLoad) {
        final NewsService service = ServiceFactory.createService(NewsService.class);
        final String cache = firstLoad ? "true" : null;
        final String language = ServiceFactory.getLanguage();
        if ("cn".equals(language) || "tw".equals(language)) {
            return service.fetchKaiJiaNews(categoryId, offset, limit, cache)
                    .map(KaiJiaNewsResult::toNewsItemList);
        }
        return service.fetchHubiiNews(categoryId, offset, limit, cache)
                .map(items -> {
                    List<NewsItem> newsItems = new ArrayList<>(items.size());
                    for (HubiiNewsItem item : items) {
                        newsItems.add(item.toNewsItem());
                    }
                    return newsItems;
                });
    }
}
