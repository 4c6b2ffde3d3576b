/*
 * Binds BackupDetailFragment's five stage icons to the views with matching ids in an inflated
 * layout, and clears them again on unbind. The constructor fills the fields when ButterKnife.bind
 * is called, and unbind may run only once.
 */
package com.valvovex.settings.backup;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class BackupDetailFragment_ViewBinding implements Unbinder {
  private BackupDetailFragment target;

  public BackupDetailFragment_ViewBinding(BackupDetailFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent or the view is not an ImageView. The
    // quoted text names the field in that failure.
    target.mDatabasesIcon = Utils.findRequiredViewAsType(source, R.id.databases, "field 'mDatabasesIcon'", ImageView.class);
    target.mLauncherSettingsIcon = Utils.findRequiredViewAsType(source, R.id.launcher_settings, "field 'mLauncherSettingsIcon'", ImageView.class);
    target.mQuickContactIcon = Utils.findRequiredViewAsType(source, R.id.quick_contact, "field 'mQuickContactIcon'", ImageView.class);
    target.mUploadingIcon = Utils.findRequiredViewAsType(source, R.id.uploading, "field 'mUploadingIcon'", ImageView.class);
    target.mDoneIcon = Utils.findRequiredViewAsType(source, R.id.done, "field 'mDoneIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    BackupDetailFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of writing nulls twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatabasesIcon = null;
    target.mLauncherSettingsIcon = null;
    target.mQuickContactIcon = null;
    target.mUploadingIcon = null;
    target.mDoneIcon = null;
  }
}
