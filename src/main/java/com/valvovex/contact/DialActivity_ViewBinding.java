/*
 * Connects DialActivity's layout to its field and handlers. The constructor finds the phone number
 * view and every key, delete and dial button in the source view, keeping a reference to each. It
 * attaches listeners that forward to onDialBtnClicked, delete, onLongClickDelete and dial. unbind
 * reverses this once by clearing the activity's field and detaching every listener; calling it a
 * second time throws.
 */
package com.valvovex.contact;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class DialActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that as its already-unbound marker.
   */
  private DialActivity target;

  /**
   * Each bound view is kept so unbind can remove its listener later.
   */
  private View viewDialNum0;

  private View viewDialNum1;

  private View viewDialNum2;

  private View viewDialNum3;

  private View viewDialNum4;

  private View viewDialNum5;

  private View viewDialNum6;

  private View viewDialNum7;

  private View viewDialNum8;

  private View viewDialNum9;

  private View viewDialStar;

  private View viewDialSharp;

  private View viewDelete;

  private View viewDialBtn;

  /**
   * findRequiredView throws if an id is missing from source; the quoted text names the field or
   * method in that error.
   */
  public DialActivity_ViewBinding(final DialActivity target, View source) {
    this.target = target;

    View view;
    // Looked up and cast to TextView; a view of another type makes the lookup fail.
    target.phoneNumberView = Utils.findRequiredViewAsType(source, R.id.phone_view, "field 'phoneNumberView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialNum0, "method 'onDialBtnClicked'");
    viewDialNum0 = view;
    // Clicks on debounced listeners are dropped until a re-enable posted after the previous click
    // has run, so a quick double tap sends one key.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is cast to TextView because onDialBtnClicked reads the key's id and
        // label; the index arguments only feed the error message.
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum1, "method 'onDialBtnClicked'");
    viewDialNum1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum2, "method 'onDialBtnClicked'");
    viewDialNum2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum3, "method 'onDialBtnClicked'");
    viewDialNum3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum4, "method 'onDialBtnClicked'");
    viewDialNum4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum5, "method 'onDialBtnClicked'");
    viewDialNum5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum6, "method 'onDialBtnClicked'");
    viewDialNum6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum7, "method 'onDialBtnClicked'");
    viewDialNum7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum8, "method 'onDialBtnClicked'");
    viewDialNum8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialNum9, "method 'onDialBtnClicked'");
    viewDialNum9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    // Star and sharp use the same handler as the digits, so their labels are appended the same
    // way.
    view = Utils.findRequiredView(source, R.id.dialStar, "method 'onDialBtnClicked'");
    viewDialStar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialSharp, "method 'onDialBtnClicked'");
    viewDialSharp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialBtnClicked(Utils.castParam(v, "doClick", 0, "onDialBtnClicked", 0, TextView.class));
      }
    });
    // Delete has both a click and a long-click handler, and both are removed in unbind.
    view = Utils.findRequiredView(source, R.id.delete, "method 'delete' and method 'onLongClickDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    // The long click is not debounced, and it returns the activity's result; onLongClickDelete
    // returns true, which consumes the press so no click follows.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickDelete(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dial_btn, "method 'dial'");
    viewDialBtn = view;
    // dial receives the clicked view unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dial(v);
      }
    });
  }

  @Override
  public void unbind() {
    DialActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view field is cleared so it no longer points at the layout.
    target.phoneNumberView = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    viewDialNum0.setOnClickListener(null);
    viewDialNum0 = null;
    viewDialNum1.setOnClickListener(null);
    viewDialNum1 = null;
    viewDialNum2.setOnClickListener(null);
    viewDialNum2 = null;
    viewDialNum3.setOnClickListener(null);
    viewDialNum3 = null;
    viewDialNum4.setOnClickListener(null);
    viewDialNum4 = null;
    viewDialNum5.setOnClickListener(null);
    viewDialNum5 = null;
    viewDialNum6.setOnClickListener(null);
    viewDialNum6 = null;
    viewDialNum7.setOnClickListener(null);
    viewDialNum7 = null;
    viewDialNum8.setOnClickListener(null);
    viewDialNum8 = null;
    viewDialNum9.setOnClickListener(null);
    viewDialNum9 = null;
    viewDialStar.setOnClickListener(null);
    viewDialStar = null;
    viewDialSharp.setOnClickListener(null);
    viewDialSharp = null;
    viewDelete.setOnClickListener(null);
    // Delete also carries a long-click listener, which is removed as well.
    viewDelete.setOnLongClickListener(null);
    viewDelete = null;
    viewDialBtn.setOnClickListener(null);
    viewDialBtn = null;
  }
}
