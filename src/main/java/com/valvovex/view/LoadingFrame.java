/*
 * A message area with a progress spinner. The views are bound after inflation. Showing a message
 * hides the spinner for good, and the spinner tint and text colour can be set from colour
 * resources.
 */
package com.valvovex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.largelauncher.R;

public class LoadingFrame extends LinearLayout {

  @BindView(R.id.message)
  TextView mMessageView;

  @BindView(R.id.loading_progress)
  ProgressBar mProgressBar;

  public LoadingFrame(Context context) {
    this(context, null, 0);
  }

  public LoadingFrame(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoadingFrame(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout's children are looked up under this view and assigned to this view's fields.
    ButterKnife.bind(this, this);
  }

  public void setMessage(CharSequence message) {
    mMessageView.setText(message);
    // The message replaces the spinner. Nothing here shows the spinner again.
    mProgressBar.setVisibility(View.GONE);
  }

  public void setMessage(int messageId) {
    mMessageView.setText(messageId);
    mProgressBar.setVisibility(View.GONE);
  }

  /**
   * colorId is a colour resource id, not a colour value. MULTIPLY tints the spinner drawable by
   * that colour.
   */
  public void setProgressBarColor(int colorId) {
    mProgressBar.getIndeterminateDrawable().setColorFilter(
            getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
  }

  /**
   * Also takes a resource id and resolves it to a colour before applying it.
   */
  public void setTextColor(int colorId) {
    mMessageView.setTextColor(getResources().getColor(colorId));
  }

}
