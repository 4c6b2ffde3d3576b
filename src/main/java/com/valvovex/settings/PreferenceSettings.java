/*
 * Holds user preference values as public fields and gives them value equality, hashing, Parcel
 * transport and copying. equals, hashCode, writeToParcel and the Parcel constructor each cover all
 * thirteen instance fields. The write and read sequences follow the same field order. clone copies
 * the one mutable member, the contact array, so a copy can be edited without touching the
 * original.
 */
package com.valvovex.settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.Arrays;

@Keep
public class PreferenceSettings implements Parcelable, Cloneable {

    public static final int GRID_TYPE_9 = 0;
    public static final int GRID_TYPE_6 = 1;
    public String tempUnit;
    public boolean use24HourFormat;
    public boolean useDialSound;
    public boolean speakIncomingNumber;
    public boolean speakTextEnabled;
    public boolean launcherLockEnabled;
    public boolean hideAppName;
    public boolean showCallUi;
    public boolean showHomeNews;
    public String lockScreenBackground;
    public int lockScreenTextColor;
    public int launcherGridType;
    public String[] sosContactLookupUris;

    /**
     * Leaves the defaults in place: null for the strings and the array, false for the booleans,
     * and 0 for the ints, so launcherGridType starts equal to GRID_TYPE_9.
     */
    public PreferenceSettings() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PreferenceSettings that = (PreferenceSettings) o;

        // Primitive fields are compared first. The strings then count as equal when both are null,
        // and Arrays.equals compares the array element by element, also treating two null arrays
        // as equal.
        if (use24HourFormat != that.use24HourFormat)
            return false;
        if (useDialSound != that.useDialSound)
            return false;
        if (speakIncomingNumber != that.speakIncomingNumber)
            return false;
        if (speakTextEnabled != that.speakTextEnabled)
            return false;
        if (launcherLockEnabled != that.launcherLockEnabled)
            return false;
        if (lockScreenTextColor != that.lockScreenTextColor)
            return false;
        if (launcherGridType != that.launcherGridType)
            return false;
        if (hideAppName != that.hideAppName)
            return false;
        if (showCallUi != that.showCallUi)
            return false;
        if (showHomeNews != that.showHomeNews)
            return false;
        if (tempUnit != null ? !tempUnit.equals(that.tempUnit) : that.tempUnit != null)
            return false;
        if (lockScreenBackground != null ?
                !lockScreenBackground.equals(that.lockScreenBackground) :
                that.lockScreenBackground != null)
            return false;
        return Arrays.equals(sosContactLookupUris, that.sosContactLookupUris);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain. Its field order differs from equals, which is harmless,
        // but any field added to equals must also be mixed in here, or equal objects could hash
        // differently.
        int result = tempUnit != null ? tempUnit.hashCode() : 0;
        result = 31 * result + (use24HourFormat ? 1 : 0);
        result = 31 * result + (useDialSound ? 1 : 0);
        result = 31 * result + (speakIncomingNumber ? 1 : 0);
        result = 31 * result + (speakTextEnabled ? 1 : 0);
        result = 31 * result + (launcherLockEnabled ? 1 : 0);
        result = 31 * result + (lockScreenBackground != null ? lockScreenBackground.hashCode() : 0);
        result = 31 * result + lockScreenTextColor;
        result = 31 * result + launcherGridType;
        result = 31 * result + (hideAppName ? 1 : 0);
        result = 31 * result + (showCallUi ? 1 : 0);
        result = 31 * result + Arrays.hashCode(sosContactLookupUris);
        result = 31 * result + (showHomeNews ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes is the Parcel format. The Parcel constructor must read the same
        // types in the same order; one field out of step shifts every later read.
        dest.writeString(this.tempUnit);
        dest.writeByte(this.use24HourFormat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useDialSound ? (byte) 1 : (byte) 0);
        dest.writeByte(this.speakIncomingNumber ? (byte) 1 : (byte) 0);
        dest.writeByte(this.speakTextEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.launcherLockEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.lockScreenBackground);
        dest.writeInt(this.lockScreenTextColor);
        dest.writeInt(this.launcherGridType);
        dest.writeByte(this.hideAppName ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showCallUi ? (byte) 1 : (byte) 0);
        // For a null array, writeStringArray records a negative length, and createStringArray on
        // the read side returns null again.
        dest.writeStringArray(this.sosContactLookupUris);
        dest.writeByte(this.showHomeNews ? (byte) 1 : (byte) 0);
    }

    /**
     * Only CREATOR calls this; it mirrors writeToParcel field by field.
     */
    protected PreferenceSettings(Parcel in) {
        this.tempUnit = in.readString();
        // Any non-zero byte reads back as true, matching the 1/0 encoding used when writing.
        this.use24HourFormat = in.readByte() != 0;
        this.useDialSound = in.readByte() != 0;
        this.speakIncomingNumber = in.readByte() != 0;
        this.speakTextEnabled = in.readByte() != 0;
        this.launcherLockEnabled = in.readByte() != 0;
        this.lockScreenBackground = in.readString();
        this.lockScreenTextColor = in.readInt();
        this.launcherGridType = in.readInt();
        this.hideAppName = in.readByte() != 0;
        this.showCallUi = in.readByte() != 0;
        this.sosContactLookupUris = in.createStringArray();
        this.showHomeNews = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PreferenceSettings> CREATOR = new Parcelable.Creator<PreferenceSettings>() {
        @Override
        public PreferenceSettings createFromParcel(Parcel source) {
            return new PreferenceSettings(source);
        }

        @Override
        public PreferenceSettings[] newArray(int size) {
            return new PreferenceSettings[size];
        }
    };

    @Override
    public PreferenceSettings clone() {
        // super.clone makes a shallow copy; the strings can be shared because they are immutable,
        // but the array is copied so element changes stay separate. The class implements
        // Cloneable, so the catch only satisfies the checked exception; if it did run, the method
        // would return null.
        PreferenceSettings preferenceSettings = null;
        try {
            preferenceSettings = (PreferenceSettings) super.clone();
            if (preferenceSettings.sosContactLookupUris != null) {
                preferenceSettings.sosContactLookupUris = preferenceSettings.sosContactLookupUris
                        .clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return preferenceSettings;
    }
}
