/*
 * Fills PhoneCallService's eight view fields from the inflated incoming-call layout, then clears
 * them again, following the Butter Knife binding pattern. No click listeners are attached here,
 * because PhoneCallService sets its own. Each lookup throws if its id is missing from source, and
 * unbind works only once, throwing on a second call.
 */
package com.valvovex.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class PhoneCallService_ViewBinding implements Unbinder {
  private PhoneCallService target;

  public PhoneCallService_ViewBinding(PhoneCallService target, View source) {
    this.target = target;

    // The answer and end buttons stay plain View, since only their visibility and click listeners
    // are used.
    target.mAnswerCallBtn = Utils.findRequiredView(source, R.id.answer_call_btn, "field 'mAnswerCallBtn'");
    target.mEndCallBtn = Utils.findRequiredView(source, R.id.end_call_btn, "field 'mEndCallBtn'");
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatarView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", TextView.class);
    target.mCallLastTimeView = Utils.findRequiredViewAsType(source, R.id.call_last_time, "field 'mCallLastTimeView'", TextView.class);
    target.mSpeakerBtn = Utils.findRequiredViewAsType(source, R.id.speaker, "field 'mSpeakerBtn'", ImageView.class);
    target.mMuteBtn = Utils.findRequiredViewAsType(source, R.id.mute, "field 'mMuteBtn'", ImageView.class);
    target.mCallOptionView = Utils.findRequiredViewAsType(source, R.id.call_option, "field 'mCallOptionView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PhoneCallService target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAnswerCallBtn = null;
    target.mEndCallBtn = null;
    target.mAvatarView = null;
    target.mNameView = null;
    target.mCallLastTimeView = null;
    target.mSpeakerBtn = null;
    target.mMuteBtn = null;
    target.mCallOptionView = null;
  }
}
