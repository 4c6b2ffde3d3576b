/*
 * Pairs an integer progress value with a text message; the create factory looks the message up
 * from a string resource id through the given context.
 */
package com.valvovex.model;

import android.content.Context;

public class ProgressMessage {

    public int progress;
    public String message;

    public ProgressMessage(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }

    /**
     * Resolves messageId to text right away, so the message is fixed in the locale active at that
     * time.
     */
    public static ProgressMessage create(Context context, int progress, int messageId) {
        return new ProgressMessage(progress, context.getString(messageId));
    }

    @Override
    public String toString() {
        return "[progress=" + progress + ", message='" + message + "]";
    }
}
