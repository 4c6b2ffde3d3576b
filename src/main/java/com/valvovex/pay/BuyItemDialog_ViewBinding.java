/*
 * Fills BuyItemDialog's view fields from a source view and wires the cancel button, then clears
 * them again on unbind. The constructor looks up each id with Utils.findRequiredView or
 * findRequiredViewAsType; the quoted string names the field or method in the error raised when a
 * view is missing or has the wrong type. Cancel clicks go through a debouncing listener to
 * onCancel. unbind nulls target first, so a second call throws, and it detaches the cancel
 * listener.
 */
package com.valvovex.pay;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class BuyItemDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it as the already-cleared marker.
   */
  private BuyItemDialog target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View cancelView;

  public BuyItemDialog_ViewBinding(final BuyItemDialog target, View source) {
    this.target = target;

    View view;
    target.mPriceView = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceView'", TextView.class);
    target.mBuyBtn = Utils.findRequiredViewAsType(source, R.id.buy, "field 'mBuyBtn'", Button.class);
    target.mScoreView = Utils.findRequiredViewAsType(source, R.id.score, "field 'mScoreView'", TextView.class);
    target.mExchangeBtn = Utils.findRequiredViewAsType(source, R.id.exchange, "field 'mExchangeBtn'", Button.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.loading_frame, "field 'mLoadingView'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mBuyRow = Utils.findRequiredView(source, R.id.option_buy, "field 'mBuyRow'");
    target.mContentFrame = Utils.findRequiredView(source, R.id.content_frame, "field 'mContentFrame'");
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    BuyItemDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPriceView = null;
    target.mBuyBtn = null;
    target.mScoreView = null;
    target.mExchangeBtn = null;
    target.mLoadingView = null;
    target.mProgressBar = null;
    target.mMessageView = null;
    target.mDivider = null;
    target.mBuyRow = null;
    target.mContentFrame = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
