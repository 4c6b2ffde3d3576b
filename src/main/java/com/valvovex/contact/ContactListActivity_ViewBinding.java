/*
 * Wires ContactListActivity's views and click handlers. The constructor finds each required view
 * in the content view and stores it in the activity's fields. It routes clicks on the menu, done
 * and delete views to onClickMenu, onSelectDone and onClickDelete. unbind reverses this and can be
 * called only once, since a second call throws.
 */
package com.valvovex.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class ContactListActivity_ViewBinding implements Unbinder {
  private ContactListActivity target;

  /**
   * The clickable views are also kept here because unbind nulls the activity's fields but still
   * has to remove these three listeners.
   */
  private View menuViewRef;
  private View doneViewRef;
  private View deleteViewRef;

  public ContactListActivity_ViewBinding(final ContactListActivity target, View source) {
    this.target = target;

    View view;
    target.contactListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'contactListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.menu, "field 'menuView' and method 'onClickMenu'");
    target.menuView = view;
    menuViewRef = view;
    // The debouncing listener ignores further clicks until shortly after the first one has been
    // handled, so a quick double tap does not run onClickMenu twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMenu(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_menu_done, "field 'menuDone' and method 'onSelectDone'");
    // The done view is looked up once and serves both as a click source and, cast to TextView, as
    // the activity's field.
    target.menuDone = Utils.castView(view, R.id.action_menu_done, "field 'menuDone'", TextView.class);
    doneViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectDone();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onClickDelete'");
    target.deleteBtn = view;
    deleteViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickDelete(clickedView);
      }
    });
    target.initialNameView = Utils.findRequiredViewAsType(source, R.id.initial_name, "field 'initialNameView'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactListView = null;
    target.menuView = null;
    target.menuDone = null;
    target.deleteBtn = null;
    target.initialNameView = null;
    target.searchView = null;

    // The listeners are removed only after the fields are cleared, using the references kept
    // above.
    menuViewRef.setOnClickListener(null);
    menuViewRef = null;
    doneViewRef.setOnClickListener(null);
    doneViewRef = null;
    deleteViewRef.setOnClickListener(null);
    deleteViewRef = null;
  }
}
