/*
 * Tests TtsManager against Robolectric's shadow TextToSpeech: speak hands text to the engine and
 * reports start and done to a SpeechListener only once the main looper runs, stop keeps those
 * reports from arriving, and prepare calls back once the engine has initialised and has voice data
 * for the requested locale. setUp clears the singleton by reflection so each test gets a new
 * manager, then takes the shadow of the engine created most recently.
 */
package com.valvovex.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {

    private TtsManager manager;
    private ShadowTextToSpeech engine;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test; each test starts with a fresh engine.
        Field field = TtsManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        manager = TtsManager.getInstance();
        // Read right after getInstance, so the last engine created is the one this test's manager
        // holds.
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speaksAndTellsTheListenerOnTheMainLooper() {
        List<String> events = new ArrayList<>();
        manager.speak("hello", new SpeechListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onDone() {
                events.add("done");
            }
        });
        assertEquals("hello", engine.getLastSpokenText());
        // No event yet: the listener calls are posted to the main looper, not made inside speak.
        assertTrue(events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one start and one done, in that order, after a single idle.
        assertEquals(2, events.size());
        assertEquals("start", events.get(0));
        assertEquals("done", events.get(1));

        // A stopped utterance reports nothing, as PhoneCallService relies on to end its loop.
        events.clear();
        manager.speak("again", new SpeechListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onDone() {
                events.add("done");
            }
        });
        // stop is called before the looper runs, and the test expects no event for the second
        // utterance afterward.
        manager.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isStopped());
        assertTrue(events.isEmpty());
    }

    @Test
    public void prepareCallsBackOnceTheEngineSpeaksTheLocale() {
        Locale french = Locale.FRANCE;
        // French is requested before the engine has initialised; the callback registered next has
        // to wait for both the init and the voice data.
        manager.switchEngineForLocale(french);
        List<Locale> prepared = new ArrayList<>();
        manager.prepare(prepared::add);

        // Engine bound, but no voice data for French yet.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(manager.isReady());
        assertFalse(manager.hasOfflineData());
        assertTrue(prepared.isEmpty());

        // Voice data arrives; the next language check finds it.
        ShadowTextToSpeech.addLanguageAvailability(french);
        // hasOfflineData turns true as soon as the shadow lists French; readiness waits for the
        // next switchEngineForLocale, which checks the language again.
        assertTrue(manager.hasOfflineData());
        manager.switchEngineForLocale(french);
        assertTrue(manager.isReady());
        // The callback ran once, with the locale asked for, and the engine's language was set to
        // it.
        assertEquals(1, prepared.size());
        assertEquals(french, prepared.get(0));
        assertEquals(french, engine.getCurrentLanguage());
    }
}
