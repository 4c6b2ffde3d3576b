/*
 * Asks the server for icons of a list of package names and removes from the answer every package
 * whose icon collection is empty, so subscribers only see packages that have icons.
 */
package com.valvovex.server;

import com.valvovex.common.util.CommonUtil;
import com.valvovex.common.util.JsonUtil;
import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.IconList;
import com.valvovex.server.entity.PackageIcon;

import java.util.Iterator;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Package icons
 */
public class PackageIcons {

    public interface IconService  {
        @FormUrlEncoded
        @POST("apk-geticons.json")
        @Headers("Cache-Control: max-age=1209600") // 14 days
        rx.Observable<ApiResult<IconList>> fetchIcons(@Field("packages") String packages);
    }

    /**
     * The names are sent as one form field holding their JSON array text, e.g. ["a.b","c.d"]. The
     * request is subscribed on the io scheduler, and the filtering runs on whichever thread
     * delivers the response.
     */
    public static rx.Observable<ApiResult<IconList>> fetchPackageIcons(List<String> packages) {
        final String pkgnames = JsonUtil.toJson(packages);
        return ServiceFactory
                .createService(IconService.class)
                .fetchIcons(pkgnames)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(apiResult -> {
                    if (null != apiResult
                            && apiResult.isSuccess
                            && apiResult.data != null
                            && apiResult.data.packages != null) {
                        // drop packages without icons
                        for (Iterator<PackageIcon> it = apiResult.data.packages.iterator(); it.hasNext(); ) {
                            PackageIcon pkg = it.next();
                            if (CommonUtil.isEmptyCollection(pkg.icons)) {
                                // Removing through the iterator avoids
                                // ConcurrentModificationException during the walk; it needs a list
                                // whose iterator supports remove.
                                it.remove();
                            }
                        }
                        return apiResult;
                    }
                    // Failed results and results without a package list pass through unchanged.
                    return apiResult;
                });
    }
}
