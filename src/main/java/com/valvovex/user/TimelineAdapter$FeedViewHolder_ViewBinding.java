/*
 * Looks up the seven views of a timeline feed row by id and stores them in a FeedViewHolder;
 * unbind sets them back to null.
 */
package com.valvovex.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class TimelineAdapter$FeedViewHolder_ViewBinding implements Unbinder {
  private TimelineAdapter.FeedViewHolder target;

  public TimelineAdapter$FeedViewHolder_ViewBinding(TimelineAdapter.FeedViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, if an id is missing from the row or
    // its view has a different type, so these id-to-field pairs must match the @BindView
    // annotations in FeedViewHolder.
    target.friendAvatar = Utils.findRequiredViewAsType(source, R.id.friend_avatar, "field 'friendAvatar'", ImageView.class);
    target.friendName = Utils.findRequiredViewAsType(source, R.id.friend_name, "field 'friendName'", TextView.class);
    target.feedContent = Utils.findRequiredViewAsType(source, R.id.feed_content, "field 'feedContent'", TextView.class);
    target.shareLinkImage = Utils.findRequiredViewAsType(source, R.id.share_link_image, "field 'shareLinkImage'", ImageView.class);
    target.shareLinkTitle = Utils.findRequiredViewAsType(source, R.id.share_link_title, "field 'shareLinkTitle'", TextView.class);
    target.feedShareLink = Utils.findRequiredViewAsType(source, R.id.feed_share_link, "field 'feedShareLink'", LinearLayout.class);
    target.feedPublishTime = Utils.findRequiredViewAsType(source, R.id.feed_publish_time, "field 'feedPublishTime'", TextView.class);
  }

  @Override
  public void unbind() {
    TimelineAdapter.FeedViewHolder target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null the holder no longer references the row views, and it cannot be
    // used until it is bound again.
    target.friendAvatar = null;
    target.friendName = null;
    target.feedContent = null;
    target.shareLinkImage = null;
    target.shareLinkTitle = null;
    target.feedShareLink = null;
    target.feedPublishTime = null;
  }
}
