/*
 * Base for all screens: fixes the font scale at 1, hides the keyboard when the background is
 * tapped, and keeps speakTextEnabled in step with ToggleEvents posted on RxBus. When sessionActive
 * is true, the text-to-speech engine is paused, resumed and stopped with the activity lifecycle.
 * Subscriptions added through addSubscription are cleared in onDestroy.
 */
package com.valvovex.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.valvovex.analytics.Analytics;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.model.RxBus;
import com.valvovex.model.ToggleEvent;
import com.valvovex.settings.SettingsManager;
import com.valvovex.tts.TtsManager;

import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses set this to tie TTS pause, resume and stop to the activity lifecycle.
     */
    protected boolean sessionActive = false;
    /**
     * Seeded from settings in onCreate, then overwritten by each ToggleEvent received.
     */
    protected boolean speakTextEnabled;
    protected CompositeSubscription subscriptions;
    protected Subscription subscription;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets Calligraphy inject custom fonts into inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // ensure the font scale is always 1.
        config.fontScale = 1.0f;
        // Applying the changed configuration makes the font-scale override take effect for this
        // activity's resources.
        resources.updateConfiguration(config, dm);

        // hide soft-keyboard when click on the screen.
        final View root = findViewById(android.R.id.content);
        // Tapping empty space hides the keyboard, and requestFocus pulls focus away from any text
        // field.
        root.setOnClickListener((View v) -> {
            CommonUtil.hideKeyboard(BaseActivity.this);
            v.requestFocus();
        });
        root.requestFocus();
        this.subscriptions = new CompositeSubscription();
        // The subscription is made on the computation scheduler, and events arrive on the thread
        // that posts them; only ToggleEvent changes state.
        subscription = RxBus.getInstance().asObservable(Schedulers.computation()).subscribe((Object o) -> {
            if (o instanceof ToggleEvent) {
                speakTextEnabled = ((ToggleEvent) o).enabled;
            }
        });
        addSubscription(subscription);
        speakTextEnabled = SettingsManager.getInstance().isSpeakTextEnabled();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reset before super so a system font-size change still does not scale text.
        newConfig.fontScale = 1.0f;
        TtsManager.getInstance().switchEngineForLocale(newConfig.locale);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackStart(this);
        if (sessionActive) {
            TtsManager.getInstance().resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.trackStop(this);
        if (sessionActive) {
            TtsManager.getInstance().pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sessionActive) {
            TtsManager.getInstance().stop();
        }
    }

    @Override
    protected void onDestroy() {
        // clear unsubscribes everything that was added, including the bus subscription.
        subscriptions.clear();
        super.onDestroy();
    }

    public void showMessage(int message) {
        showToast(getString(message));
    }

    /**
     * Only speaks the message through TTS when speaking is enabled; nothing else is shown here.
     */
    public void showToast(String message) {
        // add toast announce support.
        if (speakTextEnabled) {
            TtsManager.getInstance().speak(message, null);
        }
    }

    protected void addSubscription(Subscription sub) {
        subscriptions.add(sub);
    }

}
