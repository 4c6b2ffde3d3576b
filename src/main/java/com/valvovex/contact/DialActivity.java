/*
 * A dial pad that builds a phone number in a text view and calls it. Each key press appends the
 * key's label, up to 20 characters. When enabled in settings, it also plays a DTMF tone from a
 * SoundPool that initSounds fills, keyed by view id. Delete removes one character, a long press
 * clears the field, and the dial button calls any number of three or more characters.
 */
package com.valvovex.contact;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.valvovex.base.BaseActivity;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.util.LookupKeyUtils;
import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;

import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitHelper;

public class DialActivity extends BaseActivity {
    @BindView(R.id.phone_view)
    TextView phoneNumberView;

    private SoundPool soundPool;
    private Map<Integer, Integer> toneIds = new HashMap<>();
    private AudioManager mAudioManager = null;
    private boolean soundEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        ButterKnife.bind(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Makes the number 15% of the screen width, turned into scaled units by dividing by
        // density. Example: 1080 px wide at density 3 gives 1080 * 0.15 / 3 = 54, which
        // AutofitHelper then shrinks to fit.
        float textSize = (dm.widthPixels * 0.15f) / dm.density;
        // onDestroy releases the pool built here.
        initSounds();
        phoneNumberView.setTextSize(textSize);
        AutofitHelper.create(phoneNumberView);
        LookupKeyUtils.setup(phoneNumberView);
        // The setting is read once per activity creation, so changes apply only to a newly created
        // dialer.
        this.soundEnabled = SettingsManager.getInstance().isUseDialSound();
    }

    @Override
    protected void onDestroy() {
        // The pool made in initSounds holds native audio resources.
        soundPool.release();
        super.onDestroy();
    }

    @OnClick({R.id.dialNum0, R.id.dialNum1, R.id.dialNum2, R.id.dialNum3, R.id.dialNum4, R.id.dialNum5,
            R.id.dialNum6, R.id.dialNum7, R.id.dialNum8, R.id.dialNum9, R.id.dialStar, R.id.dialSharp})
    public void onDialBtnClicked(TextView textView) {
        // Once 20 characters are reached, further key presses add nothing and play no tone.
        if (phoneNumberView.getText().length() < 20) {
            playTone(textView.getId());
            String dialNumberText = phoneNumberView.getText().toString();
            phoneNumberView.setText(dialNumberText + textView.getText().toString());
        }
    }

    @OnClick(R.id.delete)
    public void delete() {
        String dialNumberText = phoneNumberView.getText().toString();
        if (dialNumberText.length() > 0) {
            // After the last character is dropped, trim also removes whitespace that is now at
            // either end.
            phoneNumberView.setText(dialNumberText.substring(0, dialNumberText.length() - 1).trim());
        }
    }

    @OnLongClick(R.id.delete)
    public boolean onLongClickDelete(View v) {
        phoneNumberView.setText("");
        return true;
    }

    @OnClick(R.id.dial_btn)
    public void dial(View v) {
        // Shorter input is ignored. Uri.encode percent-encodes * and #, so a # cannot start a URI
        // fragment; ACTION_CALL places the call directly, not through the dialer UI.
        if (phoneNumberView.getText().length() >= 3) {
            Uri telUri = Uri.parse("tel:" + Uri.encode(phoneNumberView.getText().toString()));
            startActivity(new Intent(Intent.ACTION_CALL, telUri));
        }
    }

    /**
     * Plays the DTMF tone loaded for the given dial key, if dial sounds are enabled.
     */
    private void playTone(int viewId) {
        // if local tone playback is disabled, just return.
        if (!soundEnabled) {
            return;
        }

        if (mAudioManager == null) {
            return;
        }

        if(toneIds.containsKey(viewId)){
            int id = toneIds.get(viewId);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
            // 70% of the current ring volume as a fraction of its maximum. Example: current 5 of
            // max 7 gives 0.7 * 5 / 7 = 0.5; multiplying by 0.7 first keeps the division in
            // floating point.
            float volume = (float) (0.7 * current / max);
            // Priority 1, no loop, normal playback rate.
            soundPool.play(id, volume, volume, 1, 0, 1);
        } else {
            LogUtil.debug("DialActivity", "viewId not exist");
        }
    }

    private void initSounds() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Up to 11 tones can play at once on the ring stream; the map ties each key's view id to
        // the id of its loaded sound.
        soundPool = new SoundPool(11, AudioManager.STREAM_RING, 5);
        toneIds.put(R.id.dialNum0, soundPool.load(this, R.raw.dtmf0, 0));
        toneIds.put(R.id.dialNum1, soundPool.load(this, R.raw.dtmf1, 0));
        toneIds.put(R.id.dialNum2, soundPool.load(this, R.raw.dtmf2, 0));
        toneIds.put(R.id.dialNum3, soundPool.load(this, R.raw.dtmf3, 0));
        toneIds.put(R.id.dialNum4, soundPool.load(this, R.raw.dtmf4, 0));
        toneIds.put(R.id.dialNum5, soundPool.load(this, R.raw.dtmf5, 0));
        toneIds.put(R.id.dialNum6, soundPool.load(this, R.raw.dtmf6, 0));
        toneIds.put(R.id.dialNum7, soundPool.load(this, R.raw.dtmf7, 0));
        toneIds.put(R.id.dialNum8, soundPool.load(this, R.raw.dtmf8, 0));
        toneIds.put(R.id.dialNum9, soundPool.load(this, R.raw.dtmf9, 0));
        toneIds.put(R.id.dialStar, soundPool.load(this, R.raw.dtmf11, 0));
        toneIds.put(R.id.dialSharp, soundPool.load(this, R.raw.dtmf12, 0));
        // Hardware volume keys adjust the ring stream, the same stream whose level scales the
        // tones.
        setVolumeControlStream(AudioManager.STREAM_RING);
    }

}
