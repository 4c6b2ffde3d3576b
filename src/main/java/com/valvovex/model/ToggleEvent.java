/*
 * Carries one enabled flag; BaseActivity copies it into speakTextEnabled.
 */
package com.valvovex.model;

public class ToggleEvent {

    public boolean enabled = false;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
