/*
 * Orders keyed by integer in a HashMap, with a page title, URLs and a currency symbol.
 */
package com.valvovex.server.entity;

import java.util.HashMap;

public class OrderList {
    public String title;
    public String mobileURL;
    public String desktopURL;
    public HashMap<Integer, Order> orders;
    public String currencySymbol;
}
