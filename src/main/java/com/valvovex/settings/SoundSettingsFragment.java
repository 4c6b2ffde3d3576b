/*
 * Manages three sound toggles: dialer key sounds and announcing incoming numbers are stored in
 * SettingsManager as soon as they change, while speaking text goes through the same availability,
 * purchase and voice-data checks as the main settings screen. initViews restores all three from
 * prefs, records the starting speak-text value and starts the TTS data check, whose answer arrives
 * in onActivityResult. onStop posts a ToggleEvent on RxBus only if the speak-text value changed
 * during the visit, and onItemPurchased turns that switch on after the feature is bought.
 */
package com.valvovex.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import butterknife.BindView;

import com.valvovex.analytics.Analytics;
import com.valvovex.base.BasePayFragment;
import com.valvovex.largelauncher.R;
import com.valvovex.model.RxBus;
import com.valvovex.model.ToggleEvent;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.BuyItemDialog;
import com.valvovex.tts.TtsManager;
import com.valvovex.view.DialogUtils;
import com.valvovex.view.MyToggleButton;

import java.util.HashMap;

public class SoundSettingsFragment extends BasePayFragment {
    @BindView(R.id.enable_dial_sound)
    MyToggleButton mEnableDialSoundSwitch;
    @BindView(R.id.speak_text)
    MyToggleButton mEnableSpeakTextSwitch;
    @BindView(R.id.speak_incoming_number)
    MyToggleButton mSpeakIncomingNumberSwitch;

    /**
     * Set only when attached to a SoundSettingsActivity; every toggle reads and writes through it.
     */
    private SettingsManager prefs;
    private String ttsFeatureKey;
    private boolean ttsEnabledAtStart;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SoundSettingsActivity) {
            prefs = ((SoundSettingsActivity) context).getSettings();
        }
    }

    @Override
    protected void initViews() {
        ttsFeatureKey = "enable_tts";

        mEnableDialSoundSwitch.setToggle(prefs.isUseDialSound());
        // Each change is stored and logged with its new state, with no availability or purchase
        // check.
        mEnableDialSoundSwitch.setOnToggleChanged(on -> {
            prefs.setUseDialSound(on);
            HashMap<String, String> params = new HashMap<>();
            params.put("on", Boolean.toString(on));
            Analytics.logEvent(getContext(), "dialer_sound", params);
        });

        mSpeakIncomingNumberSwitch.setToggle(prefs.isSpeakIncomingNumber());
        mSpeakIncomingNumberSwitch.setOnToggleChanged(on -> {
            prefs.setSpeakIncomingNumber(on);
            HashMap<String, String> params = new HashMap<>();
            params.put("on", Boolean.toString(on));
            Analytics.logEvent(getContext(), "settings_speak_incoming_number", params);
        });

        mEnableSpeakTextSwitch.setToggle(prefs.isSpeakTextEnabled());
        mEnableSpeakTextSwitch.setOnToggleChanged(this::setSpeakText);
        // Read right after the listener is installed but before any user tap, so it holds the
        // stored value.
        ttsEnabledAtStart = prefs.isSpeakTextEnabled();

        if (!TtsManager.getInstance().isChineseLocale()) {
            checkTtsEngine();
        } else {
            ttsAvailable = true;
        }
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
        return R.layout.fragment_sound_settings;
    }

    @Override
    protected void onItemPurchased(String itemName) {
        if (ttsFeatureKey.equals(itemName)) {
            mEnableSpeakTextSwitch.setToggleOn();
        }
    }


    /**
     * Same check order as the main settings screen's speak-text handler, but enabling here does
     * not change any volume.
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
                // The buy dialog always offers the speak-text key.
                showFeaturePurchase();
            } else if (!TtsManager.getInstance().isReady()) {
                ensureVoiceData();
            } else {
                prefs.setSpeakTextEnabled(true);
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

    /**
     * A store purchase uses request code 10001 and runs only when iabHelper exists; a points
     * exchange dismisses the dialog first and then passes the score to exchangeItem.
     */
    private void showFeaturePurchase() {
        showBuyDialog(ttsFeatureKey, new BuyItemDialog.Listener() {
            @Override
            public void onResult(BuyItemDialog buyDialog, String purchaseId) {
                if (iabHelper != null) {
                    launchPurchase(ttsFeatureKey, 10001, "");
                }
                buyDialog.dismiss();
            }

            @Override
            public void onResult(BuyItemDialog buyDialog, int score) {
                buyDialog.dismiss();
                exchangeItem(ttsFeatureKey, score);
            }
        });
    }

    /**
     * Stores true at once when offline voice data exists, otherwise after the download callback.
     */
    private void ensureVoiceData() {
        if (!TtsManager.getInstance().hasOfflineData()) {
            downloadVoiceData();
        } else {
            prefs.setSpeakTextEnabled(true);
        }
    }

    private void downloadVoiceData() {
        DialogUtils.showProgressDialog(getActivity(), getString(R.string.download_voice_data), true, null);
        TtsManager.getInstance()
                .prepare(locale -> {
                    DialogUtils.hideProgress();
                    prefs.setSpeakTextEnabled(true);
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5000 matches checkTtsEngine; a failing check opens the voice-data installer when one
        // exists, then turns the switch off and marks speech unavailable.
        if (requestCode == 5000) {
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
     * null means the check is pending; setSpeakText treats it like false.
     */
    private Boolean ttsAvailable = null;

    /**
     * If no activity handles the check intent, speech is marked unavailable immediately.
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
