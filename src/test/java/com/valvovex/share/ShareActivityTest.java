/*
 * Drives ShareActivity with one ShareData extra and checks both outcomes of a share button: a
 * target activity the package manager cannot resolve opens a notice dialog and starts nothing,
 * while a resolvable one receives an ACTION_SEND intent. The target is registered only between
 * clicks, so one activity instance sees both cases.
 */
package com.valvovex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvovex.largelauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void aMissingTargetShowsTheNoticeAndAPresentOneGetsTheArticle() {
        // Nobody is logged in: the screen opens all the same.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("shareData", new ShareActivity.ShareData(0, "http://news.example/a1.html",
                        "Rain tomorrow", 0, "http://news.example/a1.html"));
        // setup() runs create, start and resume, so the buttons exist and accept clicks.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        activity.findViewById(R.id.line).performClick();
        // The notice is shown through the main looper; idling runs that work before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("This app is not installed.",
                ((TextView) notice.findViewById(R.id.message)).getText().toString());
        // Nothing was queued as started, so the missing target led to no launch attempt.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With LINE installed, its chat picker gets the title and the link as text.
        ComponentName line = new ComponentName("jp.naver.line.android",
                "jp.naver.line.android.activity.selectchat.SelectChatActivity");
        // Registering the component in the shadow package manager makes the app's lookup for it
        // succeed on the next click.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(line);
        activity.findViewById(R.id.line).performClick();
        // ButterKnife takes the next click only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent removes it from the shadow's queue, so the later null check sees only
        // what the third click starts.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(line, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The text is the title, one space, then the link: "Rain tomorrow" + " " + the article
        // URL.
        assertEquals("Rain tomorrow http://news.example/a1.html", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Twitter is still missing: its button shows the notice and starts nothing.
        activity.findViewById(R.id.twitter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different dialog object proves the third click showed its own notice rather than the
        // first one still being the latest.
        assertNotSame(notice, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
