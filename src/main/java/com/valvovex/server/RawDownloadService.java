package com.valvovex.server;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Plain GET of an absolute url, its body streamed rather than held in memory (DownloadApi saves it
 * to a file).
 */
public interface RawDownloadService {
    @Streaming
    @GET
    rx.Observable<ResponseBody> downloadRaw(@Url String url);
}
