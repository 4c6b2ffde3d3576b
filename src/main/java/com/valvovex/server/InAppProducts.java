package com.valvovex.server;

import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.ProductScore;
import com.valvovex.server.entity.ProductScoreList;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public class InAppProducts {

    public interface ProductScoreService {

        @GET("product-getinappproducts.json")
        @Headers("Cache-Control: max-age=1209600") // 14 days
        rx.b_2<ApiResult<ProductScoreList>> getInAppProducts();

    }

    public static rx.b_2<ApiResult<ProductScoreList>> fetchProductScores() {
        return ServiceFactory
                .createService(ProductScoreService.class)
                .getInAppProducts()
                .b(rx.e.a_2.b());
    }

    public static rx.b_2<ProductScore> findProductScore(final String productSku) {
        return fetchProductScores()
                .f(e -> {
                    return null;
                })
                .d(result -> {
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

    public static rx.b_2<Integer> getProductId(final String productSku) {
        return findProductScore(productSku)
                .f(e -> {
                    return null;
                })
                .d(productScore -> {
                    if (productScore != null) {
                        return productScore.id;
                    }
                    return -1;
                });
    }
}
