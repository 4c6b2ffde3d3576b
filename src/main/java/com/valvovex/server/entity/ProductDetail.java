/*
 * Bundles one product with its category, its seller contact, and page title, description, keywords
 * and URLs.
 */
package com.valvovex.server.entity;

public class ProductDetail {
    public String title;
    public String desc;
    public String keywords;
    public String mobileURL;
    public String desktopURL;
    public Product product;
    public ProductCategory category;
    public SellerContact contact;
}
