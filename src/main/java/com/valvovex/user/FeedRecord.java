/*
 * Holds a feed's avatar, name and text, parsed from stored JSON.
 */
package com.valvovex.user;

public class FeedRecord {
  public String avatarUrl;
  public String friendName;
  public String content;
}
