package com.valvovex.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Play listing of one sku (one entry of getSkuDetails' DETAILS_LIST): its id and its price,
 * formatted by Play in the user's currency.
 */
public class PurchaseDetail {
    private final String purchaseId;
    private final String price;

    PurchaseDetail(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        purchaseId = o.optString("productId");
        price = o.optString("price");
    }

    /**
     * The sku this listing is for.
     */
    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPrice() {
        return price;
    }
}
