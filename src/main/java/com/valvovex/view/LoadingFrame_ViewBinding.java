/*
 * Butter Knife binding for LoadingFrame. It looks up the message text and the progress bar by id
 * and clears them on unbind, which can run only once.
 */
package com.valvovex.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class LoadingFrame_ViewBinding implements Unbinder {
  private LoadingFrame target;

  public LoadingFrame_ViewBinding(LoadingFrame target, View source) {
    this.target = target;

    // Fails with the quoted field name when the id is missing from the layout or the view has a
    // different type.
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LoadingFrame target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageView = null;
    target.mProgressBar = null;
  }
}
