package com.valvovex.server.entity;

import java.util.ArrayList;

/**
 * Payload of product-getinappproducts.json: the in-app products with their points prices.
 */
public class ProductScoreList {
    public ArrayList<ProductScore> inAppProducts;
}
