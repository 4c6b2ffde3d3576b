/*
 * Shows the main settings screen: a launcher-lock switch that, when on, disables the other setting
 * entries, a speak-text switch gated by TTS engine availability and a paid feature, and buttons
 * that open sub-screens, the system settings or the store page. onAttach takes SettingsManager
 * from the host activity, and initViews restores both switches from it and starts a TTS data check
 * whose answer arrives in onActivityResult and fills ttsAvailable. Locked features go through the
 * BasePayFragment buy dialog, and onItemPurchased switches the matching toggle on after a
 * purchase. onStop posts a ToggleEvent on RxBus only when the speak-text setting ended up
 * different from its value at initViews.
 */
package com.valvovex.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.moez.qksms.ui.SmsMainActivity;
import com.valvovex.analytics.Analytics;
import com.valvovex.base.BasePayFragment;
import com.valvovex.largelauncher.R;
import com.valvovex.model.RxBus;
import com.valvovex.model.ToggleEvent;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.BuyItemDialog;
import com.valvovex.settings.backup.BackupFragment;
import com.valvovex.tts.TtsManager;
import com.valvovex.utils.FragmentHelper;
import com.valvovex.view.DialogUtils;
import com.valvovex.view.MyToggleButton;

import java.util.HashMap;

public class SettingsFragment extends BasePayFragment {
    @BindView(R.id.launcher_lock)
    MyToggleButton mLauncherLock;
    @BindView(R.id.advanced_setting)
    View mAdvancedSettingsBtn;
    @BindView(R.id.android_settings)
    View mAndroidSettingsBtn;
    @BindView(R.id.phone)
    View mPhoneSettingsBtn;
    @BindView(R.id.message)
    View mMessageSettingsBtn;
    @BindView(R.id.theme)
    View mThemeBtn;
    @BindView(R.id.settings_time)
    View mTimeBtn;
    @BindView(R.id.sound)
    View mSoundBtn;
    @BindView(R.id.speak_text)
    MyToggleButton mEnableSpeakTextSwitch;
    @BindView(R.id.settings_backup)
    View mBackupBtn;
    /**
     * Set in onAttach only when the activity is a SettingsBaseActivity and cleared in onDetach;
     * the click handlers call showMessage on it to announce the chosen entry.
     */
    private SettingsBaseActivity host = null;
    /**
     * Backing store for the lock and speak-text settings, taken from the host in onAttach; it
     * stays null if the activity is of another type.
     */
    private SettingsManager prefs;

    /**
     * Purchase keys compared against itemName in onItemPurchased and passed to the buy dialog;
     * they are assigned in initViews, so they are null before the views are set up.
     */
    private String lockFeatureKey;
    private String ttsFeatureKey;
    /**
     * Speak-text value read at the end of initViews; onStop compares against it, so turning speech
     * on and back off in one visit posts no event.
     */
    private boolean ttsEnabledAtStart;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsBaseActivity) {
            host = (SettingsBaseActivity) context;
            prefs = host.getSettings();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    protected void initViews() {
        lockFeatureKey = "launcher_lock";
        ttsFeatureKey = "enable_tts";

        // Applies the stored lock through the same path as a user toggle, so a stored true without
        // the feature unlocked turns the switch off and opens the buy dialog, leaving the stored
        // value as it was.
        setLauncherLock(prefs.isLauncherLockEnabled());
        mLauncherLock.setOnToggleChanged(this::setLauncherLock);

        // In a Chinese locale no engine check is started and speech counts as available at once;
        // elsewhere ttsAvailable stays null until onActivityResult or a failed launch sets it.
        if (!TtsManager.getInstance().isChineseLocale()) {
            checkTtsEngine();
        } else {
            ttsAvailable = true;
        }
        mEnableSpeakTextSwitch.setToggle(prefs.isSpeakTextEnabled());
        mEnableSpeakTextSwitch.setOnToggleChanged(this::setSpeakText);
        ttsEnabledAtStart = prefs.isSpeakTextEnabled();
    }

    @Override
    public void onStop() {
        if (ttsEnabledAtStart != prefs.isSpeakTextEnabled()) {
            RxBus.getInstance().post(new ToggleEvent(prefs.isSpeakTextEnabled()));
        }

        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }


    /**
     * Example: checked true with unlocked true stores true and disables all nine other controls;
     * checked true with unlocked false only reverts the switch and offers the purchase, leaving
     * the controls' states untouched. Either way the attempt is logged with both flags.
     */
    private void setLauncherLock(boolean checked) {
        boolean unlocked = AdvancedFeatures.getInstance().isFeatureUnlocked("launcher_lock");
        if (checked && !unlocked) {
            mLauncherLock.setToggleOff();
            showFeaturePurchase(lockFeatureKey);
        } else {
            prefs.setLauncherLockEnabled(checked);
            mLauncherLock.setToggle(checked);

            // The lock works by inversion: the other entries stay usable only while the lock is
            // off.
            boolean enabled = !checked;
            mAdvancedSettingsBtn.setEnabled(enabled);
            mAndroidSettingsBtn.setEnabled(enabled);
            mThemeBtn.setEnabled(enabled);
            mTimeBtn.setEnabled(enabled);
            mSoundBtn.setEnabled(enabled);
            mEnableSpeakTextSwitch.setEnabled(enabled);
            mPhoneSettingsBtn.setEnabled(enabled);
            mMessageSettingsBtn.setEnabled(enabled);
            mBackupBtn.setEnabled(enabled);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("on", Boolean.toString(checked));
        params.put("unlocked", Boolean.toString(unlocked));
        Analytics.logEvent(getContext(), "settings_locker", params);
    }

    /**
     * Turning speech on passes four checks in order: engine availability, feature unlocked, engine
     * ready, and only then stores true; turning it off always stores false. The analytics event
     * records the request, not the outcome, and logs ttsAvailable as null while the engine check
     * is pending.
     */
    private void setSpeakText(boolean checked) {
        boolean unlocked = AdvancedFeatures.getInstance().isFeatureUnlocked(ttsFeatureKey);
        if (checked) {
            // Until the engine check answers, ttsAvailable is null and speech stays off.
            if (!Boolean.TRUE.equals(ttsAvailable)) {
                mEnableSpeakTextSwitch.setToggleOff();
                DialogUtils.showNotice(getActivity(), R.string.tts_unavailable);
            } else if (!unlocked) {
                mEnableSpeakTextSwitch.setToggleOff();
                showFeaturePurchase(ttsFeatureKey);
            } else if (!TtsManager.getInstance().isReady()) {
                ensureVoiceData();
            } else {
                prefs.setSpeakTextEnabled(true);

                // When speech is enabled on this direct path, the music stream is raised to its
                // maximum volume; FLAG_REMOVE_SOUND_AND_VIBRATE clears any queued or playing sound
                // and vibration instead of giving feedback for the change.
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        } else {
            prefs.setSpeakTextEnabled(false);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("on", Boolean.toString(checked));
        params.put("tts_available", String.valueOf(ttsAvailable));
        params.put("unlocked", Boolean.toString(unlocked));
        Analytics.logEvent(getContext(), "settings_button_sound", params);
    }

    private void ensureVoiceData() {
        // With offline voice data already present the setting is stored at once; otherwise it is
        // stored only after downloadVoiceData completes.
        if (!TtsManager.getInstance().hasOfflineData()) {
            downloadVoiceData();
        } else {
            prefs.setSpeakTextEnabled(true);
        }
    }

    private void downloadVoiceData() {
        // A progress dialog covers the download; the prepare callback hides it and stores true,
        // ignoring the locale it receives.
        DialogUtils.showProgressDialog(getActivity(), getString(R.string.download_voice_data), true, null);
        TtsManager.getInstance()
                .prepare(locale -> {
                    DialogUtils.hideProgress();
                    prefs.setSpeakTextEnabled(true);
                });
    }

    /**
     * Buying on Play starts the billing flow with request code 10001, and only when iabHelper is
     * present. An exchange hands the points price to exchangeItem. The dialog is dismissed in both
     * cases.
     */
    private void showFeaturePurchase(String sku) {
        showBuyDialog(sku, new BuyItemDialog.Listener() {
            @Override
            public void onResult(BuyItemDialog buyDialog, String purchaseId) {
                if (iabHelper != null) {
                    launchPurchase(sku, 10001, "");
                }
                buyDialog.dismiss();
            }

            @Override
            public void onResult(BuyItemDialog buyDialog, int score) {
                buyDialog.dismiss();
                exchangeItem(sku, score);
            }
        });
    }

    @OnClick({R.id.advanced_setting, R.id.android_settings,
            R.id.theme, R.id.settings_time,
            R.id.feedback, R.id.about, R.id.remove_ad,
            R.id.phone, R.id.message, R.id.settings_backup})
    public void onClick(View view) {
        // Stays null for the backup entry, which replaces the current fragment with BackupFragment
        // through FragmentHelper instead of starting an activity; every other case sets it, and it
        // is started after the switch.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.advanced_setting: {
                intent = new Intent(getActivity(), AdvancedSettingActivity.class);
                host.showMessage(R.string.settings_advanced);
                break;
            }
            case R.id.android_settings: {
                intent = new Intent(Settings.ACTION_SETTINGS);
                host.showMessage(R.string.android_settings);
                break;
            }
            case R.id.phone: {
                intent = new Intent(getActivity(), PhoneSettingsActivity.class);
                host.showMessage(R.string.home_phone_light);
                break;
            }
            case R.id.message: {
                intent = new Intent(getActivity(), SmsMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                intent.putExtras(bundle);

                host.showMessage(R.string.home_message);
                break;
            }
            case R.id.theme: {
                intent = new Intent(getActivity(), ThemeActivity.class);
                host.showMessage(R.string.settings_theme);
                break;
            }
            case R.id.settings_time: {
                intent = new Intent(getActivity(), TimeAndTempSettingsActivity.class);
                host.showMessage(R.string.settings_time);
                break;
            }
            case R.id.settings_backup: {
                FragmentHelper.replaceFragment(getFragmentManager(), new BackupFragment(), true);
                host.showMessage(R.string.settings_backup);
                break;
            }
            case R.id.feedback: {
                intent = new Intent(getActivity(), FeedbackActivity.class);
                host.showMessage(R.string.feedback);
                break;
            }
            case R.id.about: {
                intent = new Intent(getActivity(), AboutActivity.class);
                host.showMessage(R.string.about);
                break;
            }
            case R.id.remove_ad: {
                // Log event
                Analytics.logEvent(getActivity(), "click_remove_ad");

                intent = new Intent(getActivity(), IabShopActivity.class);
                host.showMessage(R.string.settings_remove_ad);
                break;
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @OnClick({R.id.settings_update, R.id.settings_rate})
    public void go2Market(View view) {
        switch (view.getId()) {
            case R.id.settings_update:
                host.showMessage(R.string.settings_update);
                Analytics.logEvent(getContext(), "settings_check_new");
                break;

            case R.id.settings_rate:
                host.showMessage(R.string.settings_rate);
                Analytics.logEvent(getContext(), "settings_rate");
                break;
        }

        // Both buttons end at the same store page for this package; the switch above only picks
        // the spoken message and the analytics event.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException andfe) {// no market app installed
            // If no app handles the market scheme, the same package page is opened in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /**
     * Receives the bought item's key; only the lock and speak-text keys map to a toggle, and any
     * other name is ignored.
     */
    @Override
    protected void onItemPurchased(String itemName) {
        if (lockFeatureKey.equals(itemName)) {
            mLauncherLock.setToggleOn();
        } else if (ttsFeatureKey.equals(itemName)) {
            mEnableSpeakTextSwitch.setToggleOn();
        }
    }

    /**
     * Request code 5000 is the one checkTtsEngine uses; every other code is passed to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5000) {
            // A passing check marks speech available; any other result tries to open the
            // voice-data installer, then marks speech unavailable and turns the switch off, so the
            // user has to toggle again later.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                ttsAvailable = true;
            } else {
                // missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                try {
                    startActivity(installIntent);
                } catch (ActivityNotFoundException andfe) {
                    // skip
                }
                mEnableSpeakTextSwitch.setToggleOff();
                ttsAvailable = false;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Three states: null while the engine check is pending, true when available, false when the
     * check failed or could not be launched; setSpeakText treats null like false.
     */
    private Boolean ttsAvailable = null;

    /**
     * Launches the system voice-data check under request code 5000; if no activity handles it,
     * speech is marked unavailable without waiting for a result.
     */
    private void checkTtsEngine() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        try {
            startActivityForResult(checkIntent, 5000);
        } catch (ActivityNotFoundException andfe) {
            ttsAvailable = false;
        }
    }
}
