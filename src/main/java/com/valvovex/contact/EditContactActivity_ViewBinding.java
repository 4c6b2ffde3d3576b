/*
 * Connects the edit-contact screen's views to the fields and click handlers of its
 * EditContactActivity target, following the Butter Knife binding pattern. The constructor looks up
 * each view by id in the given source view and stores it in the activity's fields. It also hooks
 * eight clickable views to the matching onClick methods of the activity. unbind reverses all of
 * this once: it clears the activity's fields, detaches every listener and drops the held views.
 * The activity's view fields are therefore usable only between construction and unbind.
 */
package com.valvovex.contact;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class EditContactActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; unbind sets it to null, and that is how a
   * second unbind call is detected.
   */
  private EditContactActivity target;

  /**
   * Each view field below keeps a clickable view only so that unbind can remove its listener.
   * set_avatar_btn and action_menu_cancel have no activity field, so these references are the only
   * handle on them.
   */
  private View viewMenuDone;

  private View viewRemoveNumber1;

  private View viewRemoveNumber2;

  private View viewRemoveNumber3;

  private View viewAddNumber;

  private View viewDelete;

  private View viewSetAvatar;

  private View viewMenuCancel;

  /**
   * Every lookup uses the required variants, which throw with the quoted description if the id is
   * missing from source or the view has the wrong type. The layout must therefore contain every
   * listed id before binding.
   */
  public EditContactActivity_ViewBinding(final EditContactActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    // For a view that is both a field and a click target, the raw View is found once. It is then
    // cast for the activity field and kept untyped here for the listener.
    view = Utils.findRequiredView(source, R.id.action_menu_done, "field 'mMenuDone' and method 'onClickMenuDone'");
    target.mMenuDone = Utils.castView(view, R.id.action_menu_done, "field 'mMenuDone'", ImageView.class);
    viewMenuDone = view;
    // DebouncingOnClickListener drops a click that arrives too soon after another, so a quick
    // double tap does not call onClickMenuDone twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenuDone(p0);
      }
    });
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", EditText.class);
    target.mPhoneNumber1View = Utils.findRequiredViewAsType(source, R.id.phone_number_1, "field 'mPhoneNumber1View'", EditText.class);
    view = Utils.findRequiredView(source, R.id.remove_number_1, "field 'mRemoveNumber1Btn' and method 'onClickRemoveNumber1'");
    target.mRemoveNumber1Btn = Utils.castView(view, R.id.remove_number_1, "field 'mRemoveNumber1Btn'", ImageView.class);
    viewRemoveNumber1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemoveNumber1(p0);
      }
    });
    target.mPhoneNumber2View = Utils.findRequiredViewAsType(source, R.id.phone_number_2, "field 'mPhoneNumber2View'", EditText.class);
    view = Utils.findRequiredView(source, R.id.remove_number_2, "field 'mRemoveNumber2Btn' and method 'onClickRemoveNumber2'");
    target.mRemoveNumber2Btn = Utils.castView(view, R.id.remove_number_2, "field 'mRemoveNumber2Btn'", ImageView.class);
    viewRemoveNumber2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemoveNumber2(p0);
      }
    });
    target.mPhoneNumber3View = Utils.findRequiredViewAsType(source, R.id.phone_number_3, "field 'mPhoneNumber3View'", EditText.class);
    view = Utils.findRequiredView(source, R.id.remove_number_3, "field 'mRemoveNumber3Btn' and method 'onClickRemoveNumber3'");
    target.mRemoveNumber3Btn = Utils.castView(view, R.id.remove_number_3, "field 'mRemoveNumber3Btn'", ImageView.class);
    viewRemoveNumber3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemoveNumber3(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_number_btn, "field 'mAddNumberBtn' and method 'onClickAddNumber'");
    target.mAddNumberBtn = Utils.castView(view, R.id.add_number_btn, "field 'mAddNumberBtn'", FrameLayout.class);
    viewAddNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddNumber(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'mDeleteBtn' and method 'onClickDeleteBtn'");
    target.mDeleteBtn = Utils.castView(view, R.id.delete_btn, "field 'mDeleteBtn'", FrameLayout.class);
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteBtn(p0);
      }
    });
    target.mPhoneNumber2Container = Utils.findRequiredViewAsType(source, R.id.phone_number_2_container, "field 'mPhoneNumber2Container'", RelativeLayout.class);
    target.mPhoneNumber3Container = Utils.findRequiredViewAsType(source, R.id.phone_number_3_container, "field 'mPhoneNumber3Container'", RelativeLayout.class);
    // This button only triggers onClickSetAvatar; no activity field receives it, and the same
    // holds for action_menu_cancel below.
    view = Utils.findRequiredView(source, R.id.set_avatar_btn, "method 'onClickSetAvatar'");
    viewSetAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetAvatar(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_menu_cancel, "method 'onClickMenuCancel'");
    viewMenuCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenuCancel(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditContactActivity target = this.target;
    // A second unbind throws here rather than failing later on view references that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so the binding counts as unbound from
    // this point on.
    this.target = null;

    target.mTitleView = null;
    target.mMenuDone = null;
    target.mAvatar = null;
    target.mNameView = null;
    target.mPhoneNumber1View = null;
    target.mRemoveNumber1Btn = null;
    target.mPhoneNumber2View = null;
    target.mRemoveNumber2Btn = null;
    target.mPhoneNumber3View = null;
    target.mRemoveNumber3Btn = null;
    target.mAddNumberBtn = null;
    target.mDeleteBtn = null;
    target.mPhoneNumber2Container = null;
    target.mPhoneNumber3Container = null;

    // Listeners are removed before the references are dropped. Each anonymous listener captures
    // the activity, so a listener left on a view that outlives the activity would keep the
    // activity reachable.
    viewMenuDone.setOnClickListener(null);
    viewMenuDone = null;
    viewRemoveNumber1.setOnClickListener(null);
    viewRemoveNumber1 = null;
    viewRemoveNumber2.setOnClickListener(null);
    viewRemoveNumber2 = null;
    viewRemoveNumber3.setOnClickListener(null);
    viewRemoveNumber3 = null;
    viewAddNumber.setOnClickListener(null);
    viewAddNumber = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewSetAvatar.setOnClickListener(null);
    viewSetAvatar = null;
    viewMenuCancel.setOnClickListener(null);
    viewMenuCancel = null;
  }
}
