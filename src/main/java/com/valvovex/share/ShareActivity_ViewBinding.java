/*
 * Wires the line, twitter and wechat buttons of a ShareActivity to its share handlers through
 * ButterKnife, and removes those listeners on unbind. The view references are kept so unbind can
 * clear their listeners. A second unbind throws because target is already null.
 */
package com.valvovex.share;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  private View lineView;
  private View twitterView;
  private View wechatView;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.line, "method 'share'");
    lineView = view;
    // DebouncingOnClickListener ignores taps that arrive before it re-enables itself on the next
    // main-thread pass, so a quick double tap starts one share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter, "method 'share'");
    twitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat, "method 'shareToWechatTimeLine'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareToWechatTimeLine();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    lineView.setOnClickListener(null);
    lineView = null;
    twitterView.setOnClickListener(null);
    twitterView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
  }
}
