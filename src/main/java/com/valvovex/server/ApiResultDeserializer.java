/*
 * Builds an ApiResult for Gson from the server's JSON envelope, reading the members result,
 * locate, message, data and errorCode by hand. The data payload is parsed into the class given at
 * construction, and only when result equals ApiResult.SUCCESS. errorCode is read only when it does
 * not.
 */
package com.valvovex.server;

import com.google.gson.JsonParseException;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.valvovex.common.util.JsonUtil;
import com.valvovex.server.entity.ApiResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ApiResult deserializer
 */
public class ApiResultDeserializer<D> implements com.google.gson.JsonDeserializer {

    /**
     * Target class for the data member, supplied explicitly because parseApiResult reads the
     * payload by class rather than from the Type argument.
     */
    private Class<D> dataClass;

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The Type argument is passed on but never read, so the payload class depends only on
        // dataClass.
        return parseApiResult(json, type, context);
    }

    public ApiResultDeserializer(Class<D> dataClass) {
        this.dataClass = dataClass;
    }

    public ApiResult<D> parseApiResult(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        ApiResult<D> apiResult = new ApiResult<D>();
        com.google.gson.JsonObject jsonObject = jsonElement.getAsJsonObject();

        // Requires a result member: when it is absent, get returns null and getAsString throws
        // NullPointerException.
        apiResult.isSuccess = ApiResult.SUCCESS.equals(jsonObject.get("result").getAsString());

        JsonElement locateElem = jsonObject.get("locate");
        if (locateElem != null) {
            apiResult.locate = locateElem.getAsString();
        }

        JsonElement messageObj = jsonObject.get("message");
        if (messageObj != null) {
            // A plain string becomes message, while an object such as {"email":["bad"]} becomes
            // errMessages keyed by field name; arrays and JSON null set neither.
            if (messageObj instanceof JsonPrimitive) {
                apiResult.message = messageObj.getAsString();
            } else if (messageObj instanceof com.google.gson.JsonObject) {
                Type t = new com.google.gson.reflect.TypeToken<HashMap<String, ArrayList<String>>>() {}.getType();
                apiResult.errMessages = context.deserialize(messageObj, t);
            }
        }

        if (apiResult.isSuccess) {
            JsonElement dataElem = jsonObject.get("data");
            if (dataElem != null) {
                // The payload is parsed through JsonUtil with dataClass, not through context.
                apiResult.data = JsonUtil.fromJson(dataElem, dataClass);
            }
        } else {
            JsonElement errorCodeElem = jsonObject.get("errorCode");
            if (errorCodeElem != null) {
                apiResult.errorCode = errorCodeElem.getAsInt();
            }
        }

        return apiResult;
    }
}
