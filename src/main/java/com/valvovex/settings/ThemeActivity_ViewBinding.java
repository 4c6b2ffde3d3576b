/*
 * Connects ThemeActivity to its inflated layout. The constructor looks up four views by id and
 * assigns them to the activity's fields. It also gives four clickable views click listeners that
 * forward to onClick or onSelectLauncherGridType. unbind undoes all of this, and it must run at
 * most once per binding.
 */
package com.valvovex.settings;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;

public class ThemeActivity_ViewBinding implements Unbinder {
  private ThemeActivity target;

  /**
   * The clickable views are kept here only so unbind can remove their listeners.
   */
  private View pickThemeView;

  private View replaceIconView;

  private View gridType9View;

  private View gridType6View;

  public ThemeActivity_ViewBinding(final ThemeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the source view or the view has
    // another type. The quoted text names the field in that error.
    target.themePreview = Utils.findRequiredViewAsType(source, R.id.theme_preview, "field 'themePreview'", ImageView.class);
    target.mCheckboxGrid9 = Utils.findRequiredViewAsType(source, R.id.checkbox_grid_9, "field 'mCheckboxGrid9'", ImageView.class);
    target.mCheckboxGrid6 = Utils.findRequiredViewAsType(source, R.id.checkbox_grid_6, "field 'mCheckboxGrid6'", ImageView.class);
    target.mShowAppNameSwitch = Utils.findRequiredViewAsType(source, R.id.show_app_name, "field 'mShowAppNameSwitch'", MyToggleButton.class);
    view = Utils.findRequiredView(source, R.id.pick_theme, "method 'onClick'");
    pickThemeView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.replace_icon, "method 'onClick'");
    replaceIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.launcher_grid_type_9, "method 'onSelectLauncherGridType'");
    gridType9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectLauncherGridType(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.launcher_grid_type_6, "method 'onSelectLauncherGridType'");
    gridType6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectLauncherGridType(v);
      }
    });
  }

  @Override
  public void unbind() {
    ThemeActivity target = this.target;
    // A second unbind throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.themePreview = null;
    target.mCheckboxGrid9 = null;
    target.mCheckboxGrid6 = null;
    target.mShowAppNameSwitch = null;

    // Removing the listeners stops later clicks from calling into an activity whose fields are now
    // null.
    pickThemeView.setOnClickListener(null);
    pickThemeView = null;
    replaceIconView.setOnClickListener(null);
    replaceIconView = null;
    gridType9View.setOnClickListener(null);
    gridType9View = null;
    gridType6View.setOnClickListener(null);
    gridType6View = null;
  }
}
