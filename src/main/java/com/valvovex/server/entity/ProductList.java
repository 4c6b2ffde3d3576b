/*
 * Products of one category keyed by integer, together with that category, the seller contact and
 * page metadata.
 */
package com.valvovex.server.entity;

import java.util.HashMap;

public class ProductList {
    public String title;
    public String desc;
    public String keywords;
    public String mobileURL;
    public String desktopURL;
    public ProductCategory category;
    public HashMap<Integer, Product> products;
    public SellerContact contact;
}
