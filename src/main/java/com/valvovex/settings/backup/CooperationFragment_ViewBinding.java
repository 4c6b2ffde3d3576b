/*
 * Connects a CooperationFragment to its inflated layout. The constructor looks up each required
 * view by id, casts it to the field's type and stores it on the fragment. It also wires the
 * clickable views to the fragment's handlers through debouncing listeners. unbind reverses all of
 * this, clearing the fragment's fields and detaching every listener. It may run only once per
 * binding.
 */
package com.valvovex.settings.backup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

/**
 * Binds the plan form's fields and its click handlers.
 */
public class CooperationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private CooperationFragment target;

  /**
   * These five views are kept only so unbind can remove their click listeners.
   */
  private View deviceSnTabView;

  private View promotionCodeTabView;

  /**
   * The date-pick button and the review button are bound only for their clicks. The fragment holds
   * no field for either of them.
   */
  private View pickDateView;

  private View reviewView;

  private View submitView;

  public CooperationFragment_ViewBinding(final CooperationFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method that needed the view, for the error raised
    // when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.by_device_sn, "field 'mDeviceSnTab' and method 'onSelectTab'");
    target.mDeviceSnTab = Utils.castView(view, R.id.by_device_sn, "field 'mDeviceSnTab'", TextView.class);
    deviceSnTabView = view;
    // The debouncing listener keeps a quick double tap from calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectTab(clickedView);
      }
    });
    // Both tabs call the same onSelectTab with the clicked view, so the handler has to tell them
    // apart by that view.
    view = Utils.findRequiredView(source, R.id.by_promotion_code, "field 'mPromotionCodeTab' and method 'onSelectTab'");
    target.mPromotionCodeTab = Utils.castView(view, R.id.by_promotion_code, "field 'mPromotionCodeTab'", TextView.class);
    promotionCodeTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectTab(clickedView);
      }
    });
    // Views without click handlers are found and cast in one step by findRequiredViewAsType.
    target.mIntroductionView = Utils.findRequiredViewAsType(source, R.id.introduction, "field 'mIntroductionView'", TextView.class);
    target.mConfigNameView = Utils.findRequiredViewAsType(source, R.id.config_name, "field 'mConfigNameView'", EditText.class);
    target.mConfigTitleView = Utils.findRequiredViewAsType(source, R.id.config_title, "field 'mConfigTitleView'", EditText.class);
    target.mConfigCountryView = Utils.findRequiredViewAsType(source, R.id.config_country, "field 'mConfigCountryView'", EditText.class);
    target.mConfigMeidStartView = Utils.findRequiredViewAsType(source, R.id.config_meid_start, "field 'mConfigMeidStartView'", EditText.class);
    target.mConfigMeidEndView = Utils.findRequiredViewAsType(source, R.id.config_meid_end, "field 'mConfigMeidEndView'", EditText.class);
    target.mConfigMccView = Utils.findRequiredViewAsType(source, R.id.config_mcc, "field 'mConfigMccView'", EditText.class);
    target.mConfigMncView = Utils.findRequiredViewAsType(source, R.id.config_mnc, "field 'mConfigMncView'", EditText.class);
    target.mConfigTotalNumberView = Utils.findRequiredViewAsType(source, R.id.config_total_number, "field 'mConfigTotalNumberView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    target.mConfigValidDateView = Utils.findRequiredViewAsType(source, R.id.config_valid_date, "field 'mConfigValidDateView'", TextView.class);
    target.mSettingsLockerView = Utils.findRequiredViewAsType(source, R.id.settings_locker, "field 'mSettingsLockerView'", CheckBox.class);
    target.mRemoveAdsView = Utils.findRequiredViewAsType(source, R.id.remove_ads, "field 'mRemoveAdsView'", CheckBox.class);
    target.mTtsView = Utils.findRequiredViewAsType(source, R.id.tts, "field 'mTtsView'", CheckBox.class);
    target.mRenameAppView = Utils.findRequiredViewAsType(source, R.id.rename_app, "field 'mRenameAppView'", CheckBox.class);
    // The submit button is stored as a plain View, without a cast.
    view = Utils.findRequiredView(source, R.id.commit_btn, "field 'mSubmitBtn' and method 'onSubmit'");
    target.mSubmitBtn = view;
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmit(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.pick_valid_date, "method 'onPickDate'");
    pickDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPickDate(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.review, "method 'onReview'");
    reviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // onReview takes no argument, so the clicked view is dropped.
        target.onReview();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is already null.
    CooperationFragment target = this.target;
    // A second unbind throws instead of clearing nothing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment's view fields are null, so the fragment must not touch them after
    // unbind.
    target.mDeviceSnTab = null;
    target.mPromotionCodeTab = null;
    target.mIntroductionView = null;
    target.mConfigNameView = null;
    target.mConfigTitleView = null;
    target.mConfigCountryView = null;
    target.mConfigMeidStartView = null;
    target.mConfigMeidEndView = null;
    target.mConfigMccView = null;
    target.mConfigMncView = null;
    target.mConfigTotalNumberView = null;
    target.mEmailView = null;
    target.mConfigValidDateView = null;
    target.mSettingsLockerView = null;
    target.mRemoveAdsView = null;
    target.mTtsView = null;
    target.mRenameAppView = null;
    target.mSubmitBtn = null;

    // Each listener captures the fragment, so detaching it stops a late click from reaching an
    // unbound fragment.
    deviceSnTabView.setOnClickListener(null);
    deviceSnTabView = null;
    promotionCodeTabView.setOnClickListener(null);
    promotionCodeTabView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    pickDateView.setOnClickListener(null);
    pickDateView = null;
    reviewView.setOnClickListener(null);
    reviewView = null;
  }
}
