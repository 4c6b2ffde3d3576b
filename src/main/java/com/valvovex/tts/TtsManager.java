package com.valvovex.tts;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.valvovex.LauncherApplication;

import java.util.Locale;

/**
 * Process-wide speech over the platform TextToSpeech engine, bound to the application context.
 * The engine speaks in the language of the current locale; listeners are told on the main thread.
 */
public class TtsManager {

    /**
     * Called once voice data for the locale is ready.
     */
    public interface PrepareCallback {
        void onPrepared(Locale locale);
    }

    private static TtsManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private Locale locale = Locale.getDefault();
    // The engine is bound and answered SUCCESS.
    private boolean initialized;
    // The engine speaks the locale's language.
    private boolean ready;
    private PrepareCallback prepareCallback;
    private SpeechListener listener;
    private int utteranceCount;
    // Only callbacks for this utterance reach the listener; null once it ended or was stopped.
    private String utteranceId;
    private String speakingText;
    private String pausedText;

    public static TtsManager getInstance() {
        if (instance == null) {
            instance = new TtsManager();
        }
        return instance;
    }

    private TtsManager() {
        // onInit arrives on the main thread once the engine is bound.
        tts = new TextToSpeech(LauncherApplication.getInstance(), status -> {
            initialized = status == TextToSpeech.SUCCESS;
            applyLanguage();
        });
        // The engine reports progress from its own thread; it is handed over to the main thread.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                handler.post(() -> {
                    if (id.equals(utteranceId) && listener != null) {
                        listener.onStart();
                    }
                });
            }

            @Override
            public void onDone(String id) {
                handler.post(() -> {
                    if (id.equals(utteranceId)) {
                        // Cleared first: the listener may speak again from onDone.
                        utteranceId = null;
                        speakingText = null;
                        if (listener != null) {
                            listener.onDone();
                        }
                    }
                });
            }

            @Override
            public void onError(String id) {
                handler.post(() -> {
                    if (id.equals(utteranceId)) {
                        utteranceId = null;
                        speakingText = null;
                    }
                });
            }
        });
    }

    /**
     * Speaks the text at once, cutting off whatever is being spoken. The listener, which may be
     * null, replaces the previous one.
     */
    public void speak(String text, SpeechListener listener) {
        this.listener = listener;
        utteranceId = String.valueOf(++utteranceCount);
        speakingText = text;
        pausedText = null;
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public void clearListener() {
        listener = null;
    }

    public void stop() {
        utteranceId = null;
        speakingText = null;
        pausedText = null;
        tts.stop();
    }

    /**
     * The engine cannot pause: the utterance being spoken is stopped and kept for resume().
     */
    public void pause() {
        pausedText = speakingText;
        utteranceId = null;
        speakingText = null;
        tts.stop();
    }

    /**
     * Speaks the utterance cut off by pause() again from its start.
     */
    public void resume() {
        if (pausedText != null) {
            speak(pausedText, listener);
        }
    }

    public void switchEngineForLocale(Locale locale) {
        this.locale = locale;
        applyLanguage();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * True when the engine has voice data on the device for the locale's language.
     */
    public boolean hasOfflineData() {
        return tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE;
    }

    public boolean isChineseLocale() {
        return Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }

    /**
     * The callback is called at once if the engine is ready, otherwise when it becomes ready for
     * the locale (engine bound, or the locale switched to a language it has). A later call
     * replaces a callback still waiting.
     */
    public void prepare(PrepareCallback callback) {
        prepareCallback = callback;
        applyLanguage();
    }

    private void applyLanguage() {
        ready = initialized && tts.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE;
        if (ready && prepareCallback != null) {
            PrepareCallback callback = prepareCallback;
            prepareCallback = null;
            callback.onPrepared(locale);
        }
    }
}
