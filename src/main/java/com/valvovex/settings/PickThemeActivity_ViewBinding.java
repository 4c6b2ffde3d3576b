/*
 * Assigns the activity's mRecyclerView from the view with id theme_list under source, failing if
 * it is absent or not a RecyclerView; unbind clears it and throws if called a second time.
 */
package com.valvovex.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class PickThemeActivity_ViewBinding implements Unbinder {
  private PickThemeActivity target;

  public PickThemeActivity_ViewBinding(PickThemeActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.theme_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PickThemeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
