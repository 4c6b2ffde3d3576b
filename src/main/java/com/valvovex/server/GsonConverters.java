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

    public static GsonConverterFactory createConverterFactory() {
        return GsonConverterFactory.create(new com.google.gson.f()
                // ApiResult
                .a(new com.google.gson.b.a_2<ApiResult<Object>>() {}.b(), new ApiResultDeserializer<>(Object.class))
                .a(new com.google.gson.b.a_2<ApiResult<UserProfileData>>() {}.b(), new ApiResultDeserializer<>(UserProfileData.class))
                .a(new com.google.gson.b.a_2<ApiResult<LoginData>>() {}.b(), new ApiResultDeserializer<>(LoginData.class))
                .a(new com.google.gson.b.a_2<ApiResult<ProductList>>() {}.b(), new ApiResultDeserializer<>(ProductList.class))
                .a(new com.google.gson.b.a_2<ApiResult<ProductDetail>>() {}.b(), new ApiResultDeserializer<>(ProductDetail.class))
                .a(new com.google.gson.b.a_2<ApiResult<ProductScoreList>>() {}.b(), new ApiResultDeserializer<>(ProductScoreList.class))
                .a(new com.google.gson.b.a_2<ApiResult<OrderList>>() {}.b(), new ApiResultDeserializer<>(OrderList.class))
                .a(new com.google.gson.b.a_2<ApiResult<IconList>>() {}.b(), new ApiResultDeserializer<>(IconList.class))
                .a(new com.google.gson.b.a_2<ApiResult<ShareLinkList>>() {}.b(), new ApiResultDeserializer<>(ShareLinkList.class))
                .a(new com.google.gson.b.a_2<ApiResult<ChameleonBackupData>>() {}.b(), new ApiResultDeserializer<>(ChameleonBackupData.class))
                .a(new com.google.gson.b.a_2<ApiResult<ChameleonRestore>>() {}.b(), new ApiResultDeserializer<>(ChameleonRestore.class))
                .a(new com.google.gson.b.a_2<ApiResult<PromotionList>>() {}.b(), new ApiResultDeserializer<>(PromotionList.class))
                .a());
    }
}
