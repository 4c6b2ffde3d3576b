/*
 * Score entry naming a product with its description and gSKU, marked Keep against shrinking.
 */
package com.valvovex.server.entity;

import android.support.annotation.Keep;

@Keep
public class ProductScore {
    public int id;
    public String name;
    public String desc;
    public int score;
    public String gSKU;
}
