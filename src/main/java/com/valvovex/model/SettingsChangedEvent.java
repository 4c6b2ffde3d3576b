/*
 * An event with no fields, so only its type carries meaning.
 */
package com.valvovex.model;

public class SettingsChangedEvent {

}
