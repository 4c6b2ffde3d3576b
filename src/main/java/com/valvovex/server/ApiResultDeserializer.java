package com.valvovex.server;

import com.google.gson.JsonParseException;
import com.google.gson.i;
import com.google.gson.k;
import com.google.gson.n;
import com.valvovex.common.util.JsonUtil;
import com.valvovex.server.entity.ApiResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ApiResult deserializer
 */
public class ApiResultDeserializer<D> implements com.google.gson.j {

    private Class<D> dataClass;

    @Override
    public Object a(k json, Type type, i context) throws JsonParseException {
        return parseApiResult(json, type, context);
    }

    public ApiResultDeserializer(Class<D> dataClass) {
        this.dataClass = dataClass;
    }

    public ApiResult<D> parseApiResult(k jsonElement, Type type, i context) throws JsonParseException {
        ApiResult<D> apiResult = new ApiResult<D>();
        com.google.gson.m jsonObject = jsonElement.k();

        apiResult.isSuccess = "success".equals(jsonObject.a("result").b());

        k locateElem = jsonObject.a("locate");
        if (locateElem != null) {
            apiResult.locate = locateElem.b();
        }

        k messageObj = jsonObject.a("message");
        if (messageObj != null) {
            if (messageObj instanceof n) {
                apiResult.message = messageObj.b();
            } else if (messageObj instanceof com.google.gson.m) {
                Type t = new com.google.gson.b.a_2<HashMap<String, ArrayList<String>>>() {}.b();
                apiResult.errMessages = context.a(messageObj, t);
            }
        }

        if (apiResult.isSuccess) {
            k dataElem = jsonObject.a("data");
            if (dataElem != null) {
                apiResult.data = JsonUtil.fromJsonElement(dataElem, dataClass);
            }
        } else {
            k errorCodeElem = jsonObject.a("errorCode");
            if (errorCodeElem != null) {
                apiResult.errorCode = errorCodeElem.e();
            }
        }

        return apiResult;
    }
}
