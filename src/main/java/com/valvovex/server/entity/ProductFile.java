/*
 * Describes one stored file of an object, with large, middle, small and full URLs, pixel width and
 * height, and isVideo and isImage flags. public is a Java keyword, so the field is named _public.
 */
package com.valvovex.server.entity;

public class ProductFile {
    public int id;
    public String primary;
    public String objectType;
    public int objectID;
    public String title;
    public String extension;
    public String size;
    public String pathname;
    public String largeURL;
    public String middleURL;
    public String smallURL;
    public String addedBy;
    public String editor;
    public String extra;
    public int downloads;
    public String addedDate;
    public String _public;
    public String lang;
    public int score;
    public boolean isVideo;
    public boolean isImage;
    public String fullURL;
    public int width;
    public int height;
}
