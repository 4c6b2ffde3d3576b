/*
 * Binds the five row views of a contact list item into a ContactViewHolder and releases them
 * again. The constructor fills the holder's fields from the row view, and unbind nulls them, so
 * the holder cannot be drawn into after unbind.
 */
package com.valvovex.contact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class ContactListActivity$ContactViewHolder_ViewBinding implements Unbinder {
  private ContactListActivity.ContactViewHolder target;

  /**
   * Each lookup throws an exception naming the field if the row layout lacks that id, so a layout
   * missing any of the five views cannot be bound.
   */
  public ContactListActivity$ContactViewHolder_ViewBinding(ContactListActivity.ContactViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.firstChar = Utils.findRequiredViewAsType(source, R.id.first_char, "field 'firstChar'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    ContactListActivity.ContactViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.firstChar = null;
    target.name = null;
    target.checkbox = null;
    target.divider = null;
  }
}
