/*
 * One label and value pair tied to a product id, with an order number.
 */
package com.valvovex.server.entity;

public class ProductAttribute {
    public int id;
    public int product;
    public String label;
    public String value;
    public int order;
    public String lang;
}
