/*
 * Creates the Retrofit converter factory whose Gson instance holds one ApiResultDeserializer per
 * response payload type. Each registration pairs the full generic type ApiResult<X>, captured by
 * an anonymous TypeToken subclass, with a deserializer given X.class. Gson matches an adapter
 * registered with a parameterized type against that exact type, so ApiResult<A> and ApiResult<B>
 * need separate entries.
 */
package com.valvovex.server;

import com.valvovex.server.entity.ApiResult;
import com.valvovex.server.entity.ChameleonBackupData;
import com.valvovex.server.entity.ChameleonRestore;
import com.valvovex.server.entity.IconList;
import com.valvovex.server.entity.LoginData;
import com.valvovex.server.entity.OrderList;
import com.valvovex.server.entity.ProductDetail;
import com.valvovex.server.entity.ProductList;
import com.valvovex.server.entity.ProductScoreList;
import com.valvovex.server.entity.PromotionList;
import com.valvovex.server.entity.ShareLinkList;
import com.valvovex.server.entity.UserProfileData;

import retrofit2.converter.gson.GsonConverterFactory;

public class GsonConverters {

    /**
     * A service method that returns a new ApiResult<X> needs its own registration line here;
     * otherwise this deserializer is not used for that type.
     */
    public static GsonConverterFactory createConverterFactory() {
        // The ApiResult<Object> entry serves the calls that ignore the payload, such as register,
        // autoRegister and editUser in UserAccount; any data member they receive is parsed as
        // Object.
        return GsonConverterFactory.create(new com.google.gson.GsonBuilder()
                // ApiResult
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<Object>>() {}.getType(), new ApiResultDeserializer<>(Object.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<UserProfileData>>() {}.getType(), new ApiResultDeserializer<>(UserProfileData.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<LoginData>>() {}.getType(), new ApiResultDeserializer<>(LoginData.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<ProductList>>() {}.getType(), new ApiResultDeserializer<>(ProductList.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<ProductDetail>>() {}.getType(), new ApiResultDeserializer<>(ProductDetail.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<ProductScoreList>>() {}.getType(), new ApiResultDeserializer<>(ProductScoreList.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<OrderList>>() {}.getType(), new ApiResultDeserializer<>(OrderList.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<IconList>>() {}.getType(), new ApiResultDeserializer<>(IconList.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<ShareLinkList>>() {}.getType(), new ApiResultDeserializer<>(ShareLinkList.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<ChameleonBackupData>>() {}.getType(), new ApiResultDeserializer<>(ChameleonBackupData.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<ChameleonRestore>>() {}.getType(), new ApiResultDeserializer<>(ChameleonRestore.class))
                .registerTypeAdapter(new com.google.gson.reflect.TypeToken<ApiResult<PromotionList>>() {}.getType(), new ApiResultDeserializer<>(PromotionList.class))
                .create());
    }
}
