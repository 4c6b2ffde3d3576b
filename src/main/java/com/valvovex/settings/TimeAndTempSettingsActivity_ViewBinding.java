/*
 * Binds TimeAndTempSettingsActivity to its layout. It assigns the 24-hour toggle and the two unit
 * check-mark images to the activity's fields. Both unit rows get debounced click listeners that
 * call onSetTempUnit, which tells the two apart by view id. unbind clears the fields and removes
 * both listeners.
 */
package com.valvovex.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;

public class TimeAndTempSettingsActivity_ViewBinding implements Unbinder {
  private TimeAndTempSettingsActivity target;

  private View tempUnitCView;

  private View tempUnitFView;

  public TimeAndTempSettingsActivity_ViewBinding(final TimeAndTempSettingsActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the source view or has another type. The quoted
    // field name appears in that error.
    target.mUse24HourFormatSwitch = Utils.findRequiredViewAsType(source, R.id.format_24_hour, "field 'mUse24HourFormatSwitch'", MyToggleButton.class);
    target.mUseTempUnitC = Utils.findRequiredViewAsType(source, R.id.checkbox_temp_c, "field 'mUseTempUnitC'", ImageView.class);
    target.mUseTempUnitF = Utils.findRequiredViewAsType(source, R.id.checkbox_temp_f, "field 'mUseTempUnitF'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.use_temp_unitC, "method 'onSetTempUnit'");
    tempUnitCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetTempUnit(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.use_temp_unitF, "method 'onSetTempUnit'");
    tempUnitFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetTempUnit(v);
      }
    });
  }

  @Override
  public void unbind() {
    TimeAndTempSettingsActivity target = this.target;
    // Calling unbind a second time throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUse24HourFormatSwitch = null;
    target.mUseTempUnitC = null;
    target.mUseTempUnitF = null;

    tempUnitCView.setOnClickListener(null);
    tempUnitCView = null;
    tempUnitFView.setOnClickListener(null);
    tempUnitFView = null;
  }
}
