/*
 * Fills the view fields of a RestoreBackupFragment from its layout through ButterKnife, and clears
 * them again on unbind. The constructor needs an inflated view that holds every listed id, because
 * each lookup is required. unbind works once; a second call finds the target already null and
 * throws.
 */
package com.valvovex.settings.backup;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class RestoreBackupFragment_ViewBinding implements Unbinder {
  private RestoreBackupFragment target;

  public RestoreBackupFragment_ViewBinding(RestoreBackupFragment target, View source) {
    this.target = target;

    // A required lookup throws an exception that names the field when the id is missing or the
    // view has another type, so no field is left null.
    target.mQueryIcon = Utils.findRequiredViewAsType(source, R.id.query, "field 'mQueryIcon'", ImageView.class);
    target.mDownloadingIcon = Utils.findRequiredViewAsType(source, R.id.downloading, "field 'mDownloadingIcon'", ImageView.class);
    target.mApplyIcon = Utils.findRequiredViewAsType(source, R.id.apply, "field 'mApplyIcon'", ImageView.class);
    target.mDoneIcon = Utils.findRequiredViewAsType(source, R.id.done, "field 'mDoneIcon'", ImageView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    // Bound as a plain View, so no type is checked for this one.
    target.mContentView = Utils.findRequiredView(source, R.id.content, "field 'mContentView'");
  }

  @Override
  public void unbind() {
    RestoreBackupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQueryIcon = null;
    target.mDownloadingIcon = null;
    target.mApplyIcon = null;
    target.mDoneIcon = null;
    target.mMessageView = null;
    target.mContentView = null;
  }
}
