/*
 * Drives the dial pad through taps on its keys and checks the number shown, the call intent
 * started by the call button, and the key tones. Each tap is followed by a main looper run, since
 * the keys drop a tap that comes too soon. The tone test reads the activity's private sound pool
 * by reflection to see what was played.
 */
package com.valvovex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import com.valvovex.common.util.LookupKeyUtils;
import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {

    private DialActivity activity;

    @Test
    public void keysBuildTheNumberAndCallStartsAtThreeCharacters() {
        // Set before the activity is built; the tone test builds a fresh activity after changing
        // the setting.
        SettingsManager.getInstance().setUseDialSound(false);
        activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        TextView number = activity.findViewById(R.id.phone_view);

        // Too short a number: the call button does nothing.
        tap(R.id.dialNum1, R.id.dialNum2, R.id.dial_btn);
        assertEquals("12", number.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delete drops the last digit; the number shows grouped but keeps its digits.
        tap(R.id.dialNum3, R.id.delete, R.id.dialNum5, R.id.dialNum5, R.id.dialNum5, R.id.dialNum1,
                R.id.dialNum2, R.id.dialNum3, R.id.dialNum4);
        assertEquals("125551234", LookupKeyUtils.normalize(number.getText().toString()));
        tap(R.id.dial_btn);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("125551234", LookupKeyUtils.normalize(call.getData().getSchemeSpecificPart()));

        // A long press clears; '*' and '#' reach the call whole, '#' not taken as the uri's fragment.
        assertTrue(activity.findViewById(R.id.delete).performLongClick());
        assertEquals("", number.getText().toString());
        // Star, sharp, 0, 6, sharp: five characters.
        tap(R.id.dialStar, R.id.dialSharp, R.id.dialNum0, R.id.dialNum6, R.id.dialSharp, R.id.dial_btn);
        call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel", call.getData().getScheme());
        assertEquals("*#06#", call.getData().getSchemeSpecificPart());
        assertNull(call.getData().getFragment());

        // At 20 characters further keys are ignored.
        for (int i = 0; i < 20; i++) {
            tap(R.id.dialStar);
        }
        assertEquals(20, number.getText().length());
    }

    @Test
    public void keysPlayTheirToneOnlyWhenTheDialSoundIsOn() throws Exception {
        SettingsManager.getInstance().setUseDialSound(true);
        activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Ring volume set to half the maximum, rounded down by integer division.
        audio.setStreamVolume(AudioManager.STREAM_RING, max / 2, 0);
        // The sharp key plays the dtmf12 tone; key 0 is never tapped, so its tone must stay
        // unplayed.
        tap(R.id.dialNum5, R.id.dialSharp);
        ShadowSoundPool pool = shadowOf(soundPool());
        List<ShadowSoundPool.Playback> fives = pool.getResourcePlaybacks(R.raw.dtmf5);
        assertEquals(1, fives.size());
        // The ring volume at 70%.
        assertEquals(0.7f * (max / 2) / max, fives.get(0).leftVolume, 0.001f);
        assertTrue(pool.wasResourcePlayed(R.raw.dtmf12));
        assertFalse(pool.wasResourcePlayed(R.raw.dtmf0));

        SettingsManager.getInstance().setUseDialSound(false);
        activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        tap(R.id.dialNum5);
        assertEquals("5", ((TextView) activity.findViewById(R.id.phone_view)).getText().toString());
        // The digit is still typed, but the new activity's pool plays nothing.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.dtmf5));
    }

    /**
     * Taps the views in turn. The keys' listeners drop a tap that comes before the main looper
     * has run, as a quick double tap would be, so it runs after each.
     */
    private void tap(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private SoundPool soundPool() throws Exception {
        // Depends on the private field being named soundPool; a rename fails here with
        // NoSuchFieldException.
        Field field = DialActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(activity);
    }
}
