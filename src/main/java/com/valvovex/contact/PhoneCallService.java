/*
 * Shows a full-screen overlay window for an incoming call, driven by phone-state broadcasts that
 * reach the service through onStartCommand. A RINGING broadcast inflates and binds the overlay,
 * starts a one-second call timer, switches audio to ringtone mode, takes a wake lock and may speak
 * the caller in a loop. An OFFHOOK broadcast or a confirmed answer switches the overlay to its
 * in-call controls, and an IDLE broadcast tears everything down through resetCallState. The answer
 * and end buttons act on the call by means that depend on the platform level, then re-check the
 * call state after a delay on the same Handler. All of this state lives in fields shared by these
 * steps.
 */
package com.valvovex.contact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;
import com.valvovex.tts.SpeechListener;
import com.valvovex.tts.TtsManager;

import java.lang.reflect.Method;

/**
 * Shows a full screen UI for incoming calls.
 */
public class PhoneCallService extends Service {
  /**
   * Set when the overlay is inflated and cleared when resetCallState removes it; showIncomingCall
   * does nothing while it is set.
   */
  private View callView;
  /**
   * These fields are filled by ButterKnife.bind in showIncomingCall and stay null until the first
   * incoming call.
   */
  @BindView(R.id.answer_call_btn)
  View mAnswerCallBtn;
  @BindView(R.id.end_call_btn)
  View mEndCallBtn;
  @BindView(R.id.avatar)
  ImageView mAvatarView;
  @BindView(R.id.name)
  TextView mNameView;
  @BindView(R.id.call_last_time)
  TextView mCallLastTimeView;
  @BindView(R.id.speaker)
  ImageView mSpeakerBtn;
  @BindView(R.id.mute)
  ImageView mMuteBtn;
  @BindView(R.id.call_option)
  LinearLayout mCallOptionView;

  private TelephonyManager telephonyManager;
  private AudioManager audioManager;
  private WindowManager windowManager;
  private Handler handler;

  private boolean speakerOn = false;
  private boolean muted = false;
  /**
   * Call state of the last handled broadcast, so that RINGING and IDLE are acted on only when the
   * state changes. It starts at 0, which equals CALL_STATE_IDLE, so an initial IDLE broadcast
   * causes no reset.
   */
  private int lastCallState;
  private PowerManager.WakeLock wakeLock;
  /**
   * Audio mode in effect before showIncomingCall switched to ringtone mode; resetCallState
   * restores it.
   */
  private int savedAudioMode;
  /**
   * Base of the displayed timer. It is set again when the call is answered, so the shown time
   * counts talk time rather than ringing time.
   */
  private long callStartTime = 0;
  private Runnable timerRunnable = new Runnable() {
    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
      // Whole seconds elapsed. For example, 125000 ms gives 125 and shows "02:05". Minutes are not
      // capped, so 3700 s shows "61:40".
      long counter = (System.currentTimeMillis() - callStartTime) / 1000;
      mCallLastTimeView
          .setText(String.format("%02d:%02d", (int) (counter / 60), counter % 60));
      // The runnable reposts itself every second until resetCallState removes it.
      handler.postDelayed(this, 1000);
    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
    // The Handler is created in onCreate, so timer ticks and delayed state checks run on the
    // service's main thread, the same thread that touches the views.
    handler = new Handler();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && intent.getAction() != null) {
      // Fetched again on every command because resetCallState sets it to null.
      telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      String action = intent.getAction();
      if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        int callState = telephonyManager.getCallState();
        // Only handle broadcasts whose state agrees with the current call state.
        if (!matchesCallState(state, callState)) {
          LogUtil.debug("PhoneCallService", "action=" + action + ", state=" + state);
          // Teardown runs only on a change into IDLE, so repeated IDLE broadcasts do not repeat
          // it.
          if (callState == TelephonyManager.CALL_STATE_IDLE) {
            if (callState != lastCallState) {
              resetCallState();
            }
          } else if (TelephonyManager.CALL_STATE_OFFHOOK == callState) {
            // Stop speak when call ongoing.
            TtsManager.getInstance().clearListener();
            TtsManager.getInstance().stop();
            showOngoingCall();
          } else if (TelephonyManager.CALL_STATE_RINGING == callState) {
            if (callState != lastCallState) {
              // The overlay is shown only on the transition into RINGING, and showIncomingCall
              // also refuses to build a second overlay.
              String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
              showIncomingCall(number);
            }
          }
          // Updated only for handled broadcasts; ignored broadcasts leave it unchanged.
          lastCallState = callState;
        }
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is used only through start commands.
    return null;
  }

  @SuppressWarnings("deprecation")
  private void acquireWakeLock() {
    // Created with reference counting off, so the single release in releaseWakeLock frees it
    // however many times acquire ran.
    if (wakeLock == null) {
      final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK,
          "PhoneCallService");
      wakeLock.setReferenceCounted(false);
    }
    if (!wakeLock.isHeld()) {
      wakeLock.acquire();
    }
  }

  private void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    // Nulled so the next acquireWakeLock builds a fresh lock.
    wakeLock = null;
  }

  @SuppressLint({"SetTextI18n", "InflateParams"})
  private void showIncomingCall(String number) {
    // Prevent re-entry
    if (callView != null) {
      return;
    }
    acquireWakeLock();
    LayoutInflater inflater = LayoutInflater.from(this);
    // Inflated without a parent because it is attached to the window manager below rather than to
    // an existing view hierarchy.
    callView = inflater.inflate(R.layout.screen_incoming_call, null);
    ButterKnife.bind(this, callView);
    Bitmap photo = null;
    // When the number matches a contact, the display name replaces the number for both the name
    // view and the spoken notice; otherwise the raw number is shown.
    Contact contact = ContactUtils.findContactByPhone(number);
    if (contact != null) {
      number = contact.getDisplayName();
      photo = ContactUtils.loadContactPhoto(contact);
    }
    mNameView.setText(number);
    if (photo != null) {
      mAvatarView.setImageBitmap(photo);
    } else {
      mAvatarView.setImageResource(R.drawable.default_contact);
    }
    callStartTime = System.currentTimeMillis();
    // The first tick comes one second later; until then the text reads 00:00.
    handler.postDelayed(timerRunnable, 1000);
    mCallLastTimeView.setText("00:00");
    mAnswerCallBtn.setVisibility(View.VISIBLE);
    mCallOptionView.setVisibility(View.GONE);
    // Answering stops the speech loop, restarts the timer base at answer time and swaps the answer
    // button for the mute and speaker options.
    mAnswerCallBtn.setOnClickListener(view -> {
      // Stop speak when call answered.
      TtsManager.getInstance().clearListener();
      TtsManager.getInstance().stop();
      answerCall(PhoneCallService.this);
      callStartTime = System.currentTimeMillis();
      mAnswerCallBtn.setVisibility(View.GONE);
      mCallOptionView.setVisibility(View.VISIBLE);
    });
    mEndCallBtn.setOnClickListener(view -> endCall());
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Saved before switching modes so resetCallState can put it back.
    savedAudioMode = audioManager.getMode();
    audioManager.setMode(AudioManager.MODE_RINGTONE);
    mMuteBtn.setSelected(false);
    // Each toggle flips the shared flag, applies it to the audio manager and mirrors it in the
    // button's selected state; resetCallState clears both flags.
    mMuteBtn.setOnClickListener(view -> {
      muted = !muted;
      audioManager.setMicrophoneMute(muted);
      mMuteBtn.setSelected(muted);
    });
    mSpeakerBtn.setSelected(false);
    mSpeakerBtn.setOnClickListener(view -> {
      speakerOn = !speakerOn;
      audioManager.setSpeakerphoneOn(speakerOn);
      mSpeakerBtn.setSelected(speakerOn);
    });

    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // The system overlay type and flags show the window over the keyguard and turn the screen on
    // and keep it on. NOT_FOCUSABLE and NOT_TOUCH_MODAL let key events, and touches outside the
    // window, go to the windows behind it.
    int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_FULLSCREEN |
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    int format = PixelFormat.TRANSLUCENT;
    int gravity = Gravity.TOP;
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT, type, flags, PixelFormat.OPAQUE);
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    // This overrides the OPAQUE format given to the constructor, so the window ends up
    // translucent.
    layoutParams.format = format;
    layoutParams.gravity = gravity;
    callView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    windowManager.addView(callView, layoutParams);
    // The notice is spoken only when the setting is on. The loop ends because the answer, OFFHOOK
    // and reset paths call clearListener before stop.
    if (SettingsManager.getInstance(this).isSpeakIncomingNumber()) {
      String noticeText = getString(R.string.incoming_call_notice, number);
      // Speak until answered or end call.
      TtsManager.getInstance().speak(noticeText, new SpeechListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onDone() {
          // Repeat the notice while the call is still ringing.
          TtsManager.getInstance().speak(noticeText, this);
        }
      });
    }
  }

  /**
   * Returns false when the broadcast's state string names the same state as currentState, which is
   * the case onStartCommand handles. For example, RINGING with EXTRA_STATE_RINGING gives false,
   * and RINGING with EXTRA_STATE_IDLE gives true. Any other currentState gives true, so that
   * broadcast is ignored.
   */
  private boolean matchesCallState(String state, int currentState) {
    // CALL_STATE_IDLE
    if (currentState == TelephonyManager.CALL_STATE_IDLE) {
      return !TelephonyManager.EXTRA_STATE_IDLE.equals(state);
    }
    // CALL_STATE_OFFHOOK
    if (currentState == TelephonyManager.CALL_STATE_OFFHOOK) {
      return !TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
    }
    // CALL_STATE_RINGING
    if (currentState == TelephonyManager.CALL_STATE_RINGING) {
      return !TelephonyManager.EXTRA_STATE_RINGING.equals(state);
    }
    return true;
  }

  private void resetCallState() {
    // Stop speaking.
    TtsManager.getInstance().clearListener();
    TtsManager.getInstance().stop();
    // The timer is stopped together with the overlay, since the timer only updates the overlay's
    // text.
    if (windowManager != null && callView != null) {
      handler.removeCallbacks(timerRunnable);
      windowManager.removeView(callView);
      windowManager = null;
      callView = null;
    }
    // audioManager is set only by showIncomingCall, so audio is restored only after an overlay has
    // been shown.
    if (audioManager != null) {
      audioManager.setSpeakerphoneOn(false);
      audioManager.setMicrophoneMute(false);
      speakerOn = muted = false;
      audioManager.setMode(savedAudioMode);
      audioManager = null;
    }
    // Nulling this makes pending delayed checks in answerCall and endCall return early.
    telephonyManager = null;
    releaseWakeLock();
  }

  @SuppressWarnings("all")
  private void endCall() {
    if (TelephonyManager.EXTRA_STATE_IDLE.equals(lastCallState)) {
      return;
    }
    try {
      // Any failure is logged and the overlay is reset at once.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // From Pie the platform ends the call through TelecomManager; later platforms have no
        // hidden ITelephony.endCall any more.
        ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
      } else {
        // getITelephony is a hidden method reached by reflection.
        Method m = TelephonyManager.class.getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        Object telephonyService = m.invoke(telephonyManager);
        // Called through the public interface: the binder proxy class itself is private.
        Class.forName("com.android.internal.telephony.ITelephony").getMethod("endCall")
            .invoke(telephonyService);
      }
      LogUtil.debug("PhoneCallService", "endCall invoked");
    } catch (Exception e) {
      LogUtil.debug("PhoneCallService", "Fail to end ring call.", e);
      e.printStackTrace();
      resetCallState();
    }
    // The wake lock is released at once, without waiting for the state check below.
    releaseWakeLock();
    // Check the call state once telephony has responded.
    handler.postDelayed(() -> {
      if (telephonyManager == null) {
        return;
      }
      int currentState = telephonyManager.getCallState();
      LogUtil.debug("PhoneCallService", "state=" + currentState);
      // Only IDLE tears down here; otherwise the overlay stays until an IDLE broadcast arrives
      // through onStartCommand.
      if (currentState == TelephonyManager.CALL_STATE_IDLE) {
        resetCallState();
      }
    }, 1000);
  }

  private void answerCall(Context context) {
    long delay;
    // On Lollipop and later, answering is delegated to AcceptCallActivity and the state is checked
    // 1500 ms later. Older versions inject a headset-hook key through the shell, send media-button
    // broadcasts whether or not the shell command threw, and check after 300 ms.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      launchAcceptCallActivity();
      delay = 1500;
    } else {
      try {
        Runtime.getRuntime().exec("input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
        LogUtil.debug("PhoneCallService", "answerRingingCall by cmd");
        sendMediaButtonAnswer(context);
      } catch (Exception e) {
        LogUtil.debug("PhoneCallService", e);
        sendMediaButtonAnswer(context);
      }
      delay = 300;
    }
    releaseWakeLock();
    // Check the call state once telephony has responded.
    handler.postDelayed(() -> {
      if (telephonyManager == null) {
        return;
      }
      int currentState = telephonyManager.getCallState();
      LogUtil.debug("PhoneCallService", "state=" + currentState);
      // Any state other than OFFHOOK after the delay counts as a failed answer and removes the
      // overlay.
      if (TelephonyManager.CALL_STATE_OFFHOOK != currentState) {
        resetCallState();
      } else {
        showOngoingCall();
      }
    }, delay);
  }

  private void showOngoingCall() {
    // mAnswerCallBtn stays null until the first binding, so an OFFHOOK broadcast with no overlay
    // ever shown, such as an outgoing call, does nothing here.
    if (mAnswerCallBtn != null) {
      callStartTime = System.currentTimeMillis();
      mAnswerCallBtn.setVisibility(View.GONE);
      mCallOptionView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sends a headset-hook press as two ordered broadcasts, down then up, delivered only to
   * receivers that hold CALL_PRIVILEGED.
   */
  public static void sendMediaButtonAnswer(Context context) {
    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
    context.sendOrderedBroadcast(downIntent, "android.permission.CALL_PRIVILEGED");
    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
    KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
    context.sendOrderedBroadcast(upIntent, "android.permission.CALL_PRIVILEGED");
    LogUtil.debug("PhoneCallService", "answerRingingCall by broadcast");
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void launchAcceptCallActivity() {
    Intent intent = new Intent(this, AcceptCallActivity.class);
    // NEW_TASK is required to start an activity from a service context. CLEAR_TASK replaces any
    // existing task of that activity, and the activity is kept out of recents.
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
  }
}
