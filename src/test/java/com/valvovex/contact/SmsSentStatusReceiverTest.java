/*
 * Sends the message-sent broadcast as an ordered broadcast with a chosen result code, which the
 * manifest receiver reads as the send's outcome. The toast text comes from the intent's own
 * extras: the success text for RESULT_OK and the failure text for any other code. The SHOW_MESSAGE
 * flag decides whether any toast appears at all.
 */
package com.valvovex.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsSentStatusReceiverTest {

    @Test
    public void theSentReportShowsSuccessOrFailureWhenAsked() {
        Application app = RuntimeEnvironment.getApplication();

        report(app, sent(true), Activity.RESULT_OK);
        assertEquals("SOS sent", ShadowToast.getTextOfLatestToast());

        report(app, sent(true), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("SOS failed", ShadowToast.getTextOfLatestToast());
        // Two toasts so far: one for each report that asked to show one.
        assertEquals(2, ShadowToast.shownToastCount());

        // No toast unless the sender asks for one.
        report(app, sent(false), Activity.RESULT_OK);
        // The count stays at 2, so a report with SHOW_MESSAGE false shows nothing.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static Intent sent(boolean show) {
        return new Intent("com.valvovex.sos.MESSAGE_SENT")
                .putExtra("SUCCESS_MESSAGE", "SOS sent")
                .putExtra("FAIL_MESSAGE", "SOS failed")
                .putExtra("SHOW_MESSAGE", show);
    }

    /**
     * The telephony stack reports a sent message as the broadcast with the send's result code,
     * reaching the receiver through the manifest.
     */
    private static void report(Application app, Intent intent, int resultCode) {
        // An ordered broadcast carries an initial result code, which the receiver reads through
        // getResultCode. There is no permission and no final receiver.
        app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        // Idling the main looper delivers the broadcast, so the toast exists before the asserts
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
