/*
 * Downloads the in-app product list and looks up one product by SKU, narrowing the result at each
 * step. fetchProductScores yields the raw ApiResult, findProductScore yields the matching
 * ProductScore or null, and getProductId yields its id or -1.
 */
package com.valvovex.server;

import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.ProductScore;
import com.valvovex.server.entity.ProductScoreList;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public class InAppProducts {

    public interface ProductScoreService {

        /**
         * The Cache-Control request header lets a configured HTTP cache answer this call with a
         * response up to 1209600 seconds old.
         */
        @GET("product-getinappproducts.json")
        @Headers("Cache-Control: max-age=1209600") // 14 days
        rx.Observable<ApiResult<ProductScoreList>> getInAppProducts();

    }

    public static rx.Observable<ApiResult<ProductScoreList>> fetchProductScores() {
        return ServiceFactory
                .createService(ProductScoreService.class)
                .getInAppProducts()
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * A fetch error becomes a null item. The map then also yields null when the call failed, data
     * is missing, or no gSKU equals productSku; the first match in list order wins.
     */
    public static rx.Observable<ProductScore> findProductScore(final String productSku) {
        return fetchProductScores()
                .onErrorReturn(e -> {
                    return null;
                })
                .map(result -> {
                    if (result != null && result.isSuccess && result.data != null && result.data.inAppProducts != null) {
                        for (ProductScore ps : result.data.inAppProducts) {
                            if (productSku.equals(ps.gSKU)) {
                                return ps;
                            }
                        }
                    }
                    return null;
                });
    }

    /**
     * Example: an SKU absent from the list, or any upstream error, gives -1. A null productSku
     * throws inside equals, which is caught here and also gives -1.
     */
    public static rx.Observable<Integer> getProductId(final String productSku) {
        return findProductScore(productSku)
                .onErrorReturn(e -> {
                    return null;
                })
                .map(productScore -> {
                    if (productScore != null) {
                        return productScore.id;
                    }
                    return -1;
                });
    }
}
