/*
 * Category record where nearly every value, including parent, order and the counts, is a string.
 * Only id and unsaleable are ints, and pathNames maps string keys to names.
 */
package com.valvovex.server.entity;

import java.util.HashMap;

public class ProductCategory {
    public String type;
    public int id;
    public String parent;
    public String name;
    public String alias;
    public String grade;
    public String keywords;
    public String order;
    public String desc;
    public String link;
    public String path;
    public String postedDate;
    public String postedBy;
    public String moderators;
    public String abbr;
    public String posts;
    public String threads;
    public String replyID;
    public String postID;
    public String readonly;
    public HashMap<String, String> pathNames;
    public String lang;
    public int unsaleable;
}
