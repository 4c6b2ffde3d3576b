/*
 * Connects the settings layout to SettingsFragment for ButterKnife: the constructor looks up each
 * required view by id, stores it in the fragment's field and, for clickable entries, installs a
 * debouncing listener that forwards to onClick or go2Market. unbind reverses this exactly once,
 * clearing the fragment's fields and removing every listener it set, and a second call throws. The
 * constructor needs the inflated layout, since each lookup requires its view to exist.
 */
package com.valvovex.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is how a repeated unbind is detected.
   */
  private SettingsFragment target;

  /**
   * Each clickable view is kept here, including those with no fragment field, so unbind can remove
   * its listener.
   */
  private View advancedSettingView;

  private View androidSettingsView;

  private View phoneView;

  private View messageView;

  private View themeView;

  private View timeView;

  private View backupView;

  private View feedbackView;

  private View aboutView;

  private View removeAdView;

  private View updateView;

  private View rateView;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted description names the field in that failure.
    target.mLauncherLock = Utils.findRequiredViewAsType(source, R.id.launcher_lock, "field 'mLauncherLock'", MyToggleButton.class);
    // Views that are both a field and a click target get three steps: assignment to the fragment,
    // a local reference, and the listener.
    view = Utils.findRequiredView(source, R.id.advanced_setting, "field 'mAdvancedSettingsBtn' and method 'onClick'");
    target.mAdvancedSettingsBtn = view;
    advancedSettingView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.android_settings, "field 'mAndroidSettingsBtn' and method 'onClick'");
    target.mAndroidSettingsBtn = view;
    androidSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneSettingsBtn' and method 'onClick'");
    target.mPhoneSettingsBtn = view;
    phoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message, "field 'mMessageSettingsBtn' and method 'onClick'");
    target.mMessageSettingsBtn = view;
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.theme, "field 'mThemeBtn' and method 'onClick'");
    target.mThemeBtn = view;
    themeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_time, "field 'mTimeBtn' and method 'onClick'");
    target.mTimeBtn = view;
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The sound entry and the speak-text switch get fields but no click listener here; the
    // switch's behaviour is set up in initViews.
    target.mSoundBtn = Utils.findRequiredView(source, R.id.sound, "field 'mSoundBtn'");
    target.mEnableSpeakTextSwitch = Utils.findRequiredViewAsType(source, R.id.speak_text, "field 'mEnableSpeakTextSwitch'", MyToggleButton.class);
    view = Utils.findRequiredView(source, R.id.settings_backup, "field 'mBackupBtn' and method 'onClick'");
    target.mBackupBtn = view;
    backupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Feedback, about and remove-ad have no fragment field, only a click route into onClick.
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_ad, "method 'onClick'");
    removeAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Update and rate both forward to go2Market, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.settings_update, "method 'go2Market'");
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.go2Market(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_rate, "method 'go2Market'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.go2Market(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding views after its layout is gone.
    target.mLauncherLock = null;
    target.mAdvancedSettingsBtn = null;
    target.mAndroidSettingsBtn = null;
    target.mPhoneSettingsBtn = null;
    target.mMessageSettingsBtn = null;
    target.mThemeBtn = null;
    target.mTimeBtn = null;
    target.mSoundBtn = null;
    target.mEnableSpeakTextSwitch = null;
    target.mBackupBtn = null;

    // Removing the listeners stops these views from calling into the fragment.
    advancedSettingView.setOnClickListener(null);
    advancedSettingView = null;
    androidSettingsView.setOnClickListener(null);
    androidSettingsView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    themeView.setOnClickListener(null);
    themeView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    backupView.setOnClickListener(null);
    backupView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    removeAdView.setOnClickListener(null);
    removeAdView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    rateView.setOnClickListener(null);
    rateView = null;
  }
}
