package com.valvovex.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * What one inventory query found: the listings of the skus asked for and the skus this Google
 * account owns.
 */
public class Inventory {
    private final Map<String, PurchaseDetail> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * null when the sku's listing was not asked for or Play does not sell it.
     */
    public PurchaseDetail getPurchaseDetail(String sku) {
        return details.get(sku);
    }

    boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    void addPurchaseDetail(PurchaseDetail d) {
        details.put(d.getPurchaseId(), d);
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
