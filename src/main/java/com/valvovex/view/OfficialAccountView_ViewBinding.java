/*
 * Connects an inflated OfficialAccountView to its child views and click callbacks, and later
 * undoes that wiring. The constructor fills the view's fields and installs listeners, and unbind
 * clears both. Each clickable view is also kept here, so unbind can still detach its listener
 * after the target's fields are nulled.
 */
package com.valvovex.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class OfficialAccountView_ViewBinding implements Unbinder {
  private OfficialAccountView target;

  private View wechatClickView;

  private View lineClickView;

  private View facebookClickView;

  public OfficialAccountView_ViewBinding(final OfficialAccountView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.wechat, "field 'wechatView' and method 'onClickWeChat'");
    target.wechatView = view;
    wechatClickView = view;
    // The debouncing listener ignores a click that comes before the previous one's posted
    // re-enable runs, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWeChat(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.line, "field 'lineView' and method 'onClickLine'");
    target.lineView = view;
    lineClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLine(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook, "field 'facebookView' and method 'onClickFacebook'");
    target.facebookView = view;
    facebookClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFacebook(v);
      }
    });
    // This view gets a field but no listener, so unbind has no click view to clear for it.
    target.twitter = Utils.findRequiredView(source, R.id.twitter, "field 'twitter'");
  }

  @Override
  public void unbind() {
    OfficialAccountView target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wechatView = null;
    target.lineView = null;
    target.facebookView = null;
    target.twitter = null;

    wechatClickView.setOnClickListener(null);
    wechatClickView = null;
    lineClickView.setOnClickListener(null);
    lineClickView = null;
    facebookClickView.setOnClickListener(null);
    facebookClickView = null;
  }
}
