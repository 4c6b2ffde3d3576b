/*
 * Order record with payment, delivery and finishing details kept as strings, a double amount, and
 * product lines that start as an empty list.
 */
package com.valvovex.server.entity;

import java.util.ArrayList;
import java.util.List;

public class Order {
    public int id;
    public String sn;
    public String status;
    public double amount;
    public String createdDate;
    public String payStatus;
    public String paidDate;
    public String deliveryStatus;
    public String finishedDate;
    public String finishedBy;
    public String confirmedDate;
    public String deliveriedDate;
    public String deliveriedBy;
    public String payment;
    public String express;
    public String waybill;
    public String account;
    public String address;
    public String lang;
    public String note;
    public String type;
    public List<Product> products = new ArrayList<>();

    /**
     * Only the exact lowercase "paid" counts. Calling equals on the literal makes a null payStatus
     * return false instead of throwing.
     */
    public boolean isPaid() {
        return "paid".equals(payStatus);
    }

    /**
     * One line of an order, linked back by orderID and to the product by productID, with its price
     * and count.
     */
    public static class Product {
        public int id;
        public int orderID;
        public int productID;
        public String productName;
        public String gSKU;
        public double price;
        public int count;
        public String lang;
    }
}
