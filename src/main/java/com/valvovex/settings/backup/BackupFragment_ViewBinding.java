/*
 * Connects BackupFragment's restore, backup and cooperate views to its click handlers, and
 * detaches them on unbind. Each listener is a ButterKnife DebouncingOnClickListener, which drops
 * clicks that arrive right after one has been handled. A quick double tap therefore triggers the
 * handler once.
 */
package com.valvovex.settings.backup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class BackupFragment_ViewBinding implements Unbinder {
  private BackupFragment target;

  /**
   * The views are kept only so that unbind can remove their listeners.
   */
  private View restoreView;

  private View backupView;

  private View cooperateView;

  public BackupFragment_ViewBinding(final BackupFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.restore, "method 'onRestore'");
    restoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Only onRestore takes the clicked view; the other two handlers take no argument.
        target.onRestore(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.backup, "method 'onBackup'");
    backupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackup();
      }
    });
    view = Utils.findRequiredView(source, R.id.cooperate, "method 'onCooperate'");
    cooperateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCooperate();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    restoreView.setOnClickListener(null);
    restoreView = null;
    backupView.setOnClickListener(null);
    backupView = null;
    cooperateView.setOnClickListener(null);
    cooperateView = null;
  }
}
