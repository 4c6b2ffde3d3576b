package com.valvovex.server;

import com.valvovex.network.ServiceFactory;
import com.valvovex.server.entity.ApiResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Orders on the app server: a product bought with the signed-in account's points.
 */
public class OrderApi {

    public interface OrderService {
        @FormUrlEncoded
        @POST("order-exchange.json")
        rx.Observable<ApiResult<Object>> exchangeProduct(@Field("remark") String remark, @Field("score") int score,
                                                         @Field("productId") int productId);
    }

    /**
     * Spends score points on productId; the server takes them from the session's account. A
     * failure (too few points) comes back as a result that is not a success, with the server's
     * message; without a session, as HTTP 401.
     */
    public static rx.Observable<ApiResult<Object>> exchangeProduct(String remark, int score, int productId) {
        return ServiceFactory.createService(OrderService.class)
                .exchangeProduct(remark, score, productId)
                .subscribeOn(rx.schedulers.Schedulers.io());
    }
}
