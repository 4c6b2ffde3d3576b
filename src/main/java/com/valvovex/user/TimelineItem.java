/*
 * One timeline row, either a friend feed (the default) or a news item.
 */
package com.valvovex.user;

class TimelineItem {
  static final byte TYPE_NEWS = 0;
  static final byte TYPE_FEED = 1;

  byte type = TYPE_FEED;
  String avatarUrl;
  String friendName;
  String content;
  String shareImageUrl;
  String shareTitle;
  String shareLink;
  long publishTime;
}
