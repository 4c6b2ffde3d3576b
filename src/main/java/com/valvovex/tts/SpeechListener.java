package com.valvovex.tts;

/**
 * Told on the main thread when an utterance given to {@link TtsManager#speak} starts and when it
 * has been spoken to the end. A stopped or failed utterance gets no onDone.
 */
public interface SpeechListener {

    void onStart();

    void onDone();
}
