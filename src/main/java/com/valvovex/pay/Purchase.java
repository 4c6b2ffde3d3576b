/*
 * Parses one purchase's JSON once, keeping the product id and developer payload and the raw text
 * for toString; a malformed string throws JSONException from the constructor.
 */
package com.valvovex.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the Play billing service reports it (its INAPP_PURCHASE_DATA JSON).
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String originalJson;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string rather than null for a missing key, so getSku and
        // getDeveloperPayload never return null.
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
    }

    String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: " + originalJson;
    }
}
