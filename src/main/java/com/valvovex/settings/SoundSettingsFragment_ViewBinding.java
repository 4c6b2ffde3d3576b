/*
 * Binds the three switches of the sound settings layout to SoundSettingsFragment's fields on
 * construction and clears them in unbind, which throws if called a second time. No click listeners
 * are attached here; the switches' behaviour is wired in initViews.
 */
package com.valvovex.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;

public class SoundSettingsFragment_ViewBinding implements Unbinder {
  private SoundSettingsFragment target;

  public SoundSettingsFragment_ViewBinding(SoundSettingsFragment target, View source) {
    this.target = target;

    // Each lookup fails if the layout lacks the id or the view there is not a MyToggleButton.
    target.mEnableDialSoundSwitch = Utils.findRequiredViewAsType(source, R.id.enable_dial_sound, "field 'mEnableDialSoundSwitch'", MyToggleButton.class);
    target.mEnableSpeakTextSwitch = Utils.findRequiredViewAsType(source, R.id.speak_text, "field 'mEnableSpeakTextSwitch'", MyToggleButton.class);
    target.mSpeakIncomingNumberSwitch = Utils.findRequiredViewAsType(source, R.id.speak_incoming_number, "field 'mSpeakIncomingNumberSwitch'", MyToggleButton.class);
  }

  @Override
  public void unbind() {
    SoundSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEnableDialSoundSwitch = null;
    target.mEnableSpeakTextSwitch = null;
    target.mSpeakIncomingNumberSwitch = null;
  }
}
