/*
 * Drives the incoming-call overlay end to end: a phone-state broadcast goes through the receiver,
 * which starts PhoneCallService, and the test hands that start intent to the one service instance
 * built in setUp. The overlay is read back from the window manager's shadow and its buttons are
 * clicked. The audio mode, speakerphone, microphone mute, wake lock and spoken text are then
 * checked in each call state. The shadow's call state is set before each broadcast, because the
 * code under test reads it too: the last test ends a call with no idle broadcast at all. Two
 * states are also drawn to PNG files for viewing.
 */
package com.valvovex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;
import com.valvovex.stubs.ContactsProviderStub;
import com.valvovex.tts.TtsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Native graphics make view.draw produce real pixels for save(). The qualifiers fix the screen at
 * 360x640 dp at xhdpi, which is 2x, so save() works at 720x1280 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IncomingCallTest {

    private Application app;
    private ShadowTelephonyManager telephony;
    private AudioManager audio;
    private ShadowTextToSpeech speech;
    /**
     * One service instance serves a whole test, so state it keeps carries from one call to the
     * next, as the second call in the hang-up test relies on.
     */
    private ServiceController<PhoneCallService> controller;
    /**
     * Raised before each command, so each onStartCommand gets a new id, as the system would give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow lets a test set the call state that both the broadcast path and the overlay
        // see.
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        audio = app.getSystemService(AudioManager.class);
        // The speech singleton outlives a test; each test starts with a fresh engine.
        Field field = TtsManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // This must come after the reset, so that the last TextToSpeech Robolectric created
        // belongs to the fresh engine and the speech shadow reads what this test speaks.
        TtsManager.getInstance();
        speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Call UI is on by default; the first test switches it off to check that the receiver is
        // gated.
        SettingsManager.getInstance().setShowCallUi(true);
        // Only create() is run; commands are delivered by hand in deliver().
        controller = Robolectric.buildService(PhoneCallService.class).create();
    }

    @Test
    public void phoneStateStartsTheCallScreenOnlyWhenTheSettingIsOn() {
        SettingsManager.getInstance().setShowCallUi(false);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        idle();
        // With the setting off the receiver starts nothing. startedCallService has drained the
        // queue, so the next check sees only the next broadcast's start.
        assertNull(startedCallService());

        SettingsManager.getInstance().setShowCallUi(true);
        app.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550100"));
        idle();
        Intent started = startedCallService();
        assertNotNull(started);
        // The receiver forwards the broadcast's action and the incoming number unchanged to the
        // service.
        assertEquals(TelephonyManager.ACTION_PHONE_STATE_CHANGED, started.getAction());
        assertEquals("5550100", started.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    @Test
    public void theScreenShowsTheCallerAnswersSwitchesAndGoesAwayWhenTheCallEnds() throws Exception {
        // The provider is registered under the real contacts authority, so createContact and the
        // overlay's caller lookup use the same store.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        Contact mum = new Contact();
        mum.setDisplayName("Mum");
        // The number is stored with a space but rings in as 5550100, so the lookup has to match
        // across that formatting.
        mum.addPhoneNumber("555 0100");
        assertTrue(ContactUtils.createContact(mum, photo()));
        SettingsManager.getInstance().setSpeakIncomingNumber(true);
        // Starting from normal mode makes the switch to ringtone mode, and the restore at the end,
        // both visible.
        audio.setMode(AudioManager.MODE_NORMAL);

        deliver(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        View screen = overlay();
        assertEquals("Mum", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        // A BitmapDrawable shows that the contact's stored photo, not a placeholder, reached the
        // avatar.
        assertTrue(((ImageView) screen.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.answer_call_btn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.call_option).getVisibility());
        assertEquals("Call from Mum", speech.getLastSpokenText());
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        // A wake lock is held while ringing; the end of the test checks that it is released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        save(screen, "IncomingCall_ringing");

        // Answer: AcceptCallActivity answers and finishes; once off-hook the call options show.
        screen.findViewById(R.id.answer_call_btn).performClick();
        // Tapping answer stops the spoken notice before anything else happens.
        assertTrue(speech.isStopped());
        Intent accept = shadowOf(app).getNextStartedActivity();
        assertEquals(AcceptCallActivity.class.getName(), accept.getComponent().getClassName());
        // AcceptCallActivity, built from the very intent the overlay sent, finishes during create.
        assertTrue(Robolectric.buildActivity(AcceptCallActivity.class, accept).create().get().isFinishing());
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Time has to pass with the phone off-hook before the overlay swaps the answer button for
        // the call options; 1500 ms is enough here.
        idleFor(1500);
        deliver(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, "5550100");
        assertEquals(View.GONE, screen.findViewById(R.id.answer_call_btn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_option).getVisibility());

        // Speaker and mute are independent toggles; each button's selected state follows the audio
        // setting it controls.
        screen.findViewById(R.id.speaker).performClick();
        screen.findViewById(R.id.mute).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(audio.isMicrophoneMute());
        assertTrue(screen.findViewById(R.id.speaker).isSelected());
        // A second tap on mute turns it back off, both in AudioManager and on the button.
        screen.findViewById(R.id.mute).performClick();
        assertFalse(audio.isMicrophoneMute());
        assertFalse(screen.findViewById(R.id.mute).isSelected());
        save(screen, "IncomingCall_ongoing");

        // The call ends: the screen goes away and the audio is as it was.
        deliver(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5550100");
        // The idle state removes the overlay and undoes both the speakerphone and the ringtone
        // mode.
        assertTrue(windowViews().isEmpty());
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void hangingUpTakesTheScreenAwayOnlyOnceThePhoneIsIdle() {
        // With the setting off, no spoken notice is made even for an unknown caller.
        SettingsManager.getInstance().setSpeakIncomingNumber(false);

        // An unknown caller shows the number; nothing is spoken with the setting off.
        deliver(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        View screen = overlay();
        // No contact matches, so the raw number is shown as the name.
        assertEquals("5550199", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertNull(speech.getLastSpokenText());
        answer(screen);
        screen.findViewById(R.id.speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        deliver(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5550199");
        assertTrue(windowViews().isEmpty());

        // The next call: the speaker left on last time is off, and one tap turns it on.
        deliver(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        screen = overlay();
        answer(screen);
        screen.findViewById(R.id.speaker).performClick();
        assertTrue(audio.isSpeakerphoneOn());

        // Hang up while the phone stays off-hook: the screen stays, to try again.
        screen.findViewById(R.id.end_call_btn).performClick();
        // The hang-up attempt is given a second to take effect before the overlay count is
        // checked.
        idleFor(1000);
        // One view is left, because the phone never went idle.
        assertEquals(1, windowViews().size());
        // The call has ended though no idle broadcast came: the screen goes.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        screen.findViewById(R.id.end_call_btn).performClick();
        idleFor(1000);
        assertTrue(windowViews().isEmpty());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /**
     * Answers the way the first test does, without checking the accept activity, then waits until
     * the call options show.
     */
    private void answer(View screen) {
        screen.findViewById(R.id.answer_call_btn).performClick();
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idleFor(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_option).getVisibility());
    }

    /**
     * Builds the broadcast the receiver listens for, with the state and number extras it reads.
     */
    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /**
     * The phone changes state: the broadcast goes through CallStateReceiver, and the service
     * gets the command it starts.
     */
    private void deliver(int callState, String state, String number) {
        telephony.setCallState(callState);
        app.sendBroadcast(phoneState(state, number));
        idle();
        Intent started = startedCallService();
        assertNotNull(started);
        // Straight to the service: its controller would run the main looper, where the spoken
        // notice repeats for as long as the phone rings.
        controller.get().onStartCommand(started, 0, ++startId);
    }

    /**
     * The next start of PhoneCallService; other services the app's libraries start are passed over.
     */
    private Intent startedCallService() {
        Intent started;
        // Each call to getNextStartedService removes one entry from the queue, so this loop
        // consumes every start up to and including the match. Starts with no component are
        // skipped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && PhoneCallService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private List<View> windowViews() {
        // The WindowManager comes from the service's context, because the overlay is added through
        // it. Its shadow lists every view that has been added and not yet removed.
        WindowManager windowManager = (WindowManager) controller.get().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private View overlay() {
        List<View> views = windowViews();
        // Exactly one overlay is expected; a duplicate add or a missing one both fail here.
        assertEquals(1, views.size());
        return views.get(0);
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward, running delayed tasks that fall due within the
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static byte[] photo() {
        // A 96x96 single-colour bitmap, PNG-encoded at full quality, gives the contact a photo for
        // the avatar check.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE57373);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Draws the overlay at the screen's size into target/screens/<name>.png, for a person to look at.
     */
    private void save(View view, String name) throws Exception {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The view is measured and laid out at exactly the full screen size before drawing, so the
        // image has screen dimensions whatever size the view last had.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens", name + ".png");
        // mkdirs creates target/screens when it is absent. Its result is ignored because it also
        // returns false when the folder already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
