/*
 * Binds ThemePreviewFragment to its inflated view. It assigns the preview image and the title text
 * to the fragment's fields, and it sends debounced clicks on the apply view to onApply. unbind
 * clears those fields and the listener, and a second call throws IllegalStateException.
 */
package com.valvovex.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class ThemePreviewFragment_ViewBinding implements Unbinder {
  private ThemePreviewFragment target;

  private View applyView;

  public ThemePreviewFragment_ViewBinding(final ThemePreviewFragment target, View source) {
    this.target = target;

    View view;
    target.mThemePreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mThemePreview'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.apply, "method 'onApply'");
    applyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApply(v);
      }
    });
  }

  @Override
  public void unbind() {
    ThemePreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThemePreview = null;
    target.mTitleView = null;

    // Removing the listener means a click after unbind cannot reach onApply on a fragment whose
    // views are null.
    applyView.setOnClickListener(null);
    applyView = null;
  }
}
