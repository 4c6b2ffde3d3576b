/*
 * Product record holding text fields, counters, categories keyed by integer and attributes.
 * Pictures come from two places: the Image holder and the images list.
 */
package com.valvovex.server.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Product {
    public int id;
    public String name;
    public ArrayList<String> path;
    public String desc;
    public String content;
    public String keywords;
    public String promotion;
    public String unit;
    public String price;
    public String origin;
    public String model;
    public String addedDate;
    public String editedDate;
    public String mall;
    public String brand;
    public String color;
    public String editor;
    public String author;
    public int amount;
    public String alias;
    public String css;
    public String js;
    public String status;
    public int order;
    public int views;
    public int comments;
    public int unsaleable;
    public HashMap<Integer, ProductCategory> categories;
    public ArrayList<ProductAttribute> attributes;
    public Image image;
    public ArrayList<ProductFile> images;
    public ArrayList<ProductFile> files;
    public String lang;
    public int sticky;

    /**
     * Groups a primary file with further files. list starts empty, while primary stays null until
     * it is set.
     */
    public static class Image {
        public ProductFile primary;
        public List<ProductFile> list = new ArrayList<>();
    }
}
