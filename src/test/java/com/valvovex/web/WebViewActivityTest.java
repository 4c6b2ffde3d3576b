package com.valvovex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvovex.largelauncher.R;
import com.valvovex.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void linksStayInThePageTelOpensTheDialerAndShareOpensTheTargets() {
        ShareActivity.ShareData shareData = new ShareActivity.ShareData(0,
                "http://news.example/a1.html", "Rain tomorrow", 0, "http://news.example/a1.html");
        WebViewActivity activity = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(),
                "http://news.example/a1.html", "Rain tomorrow", shareData));
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://news.example/a1.html", page.getLastLoadedUrl());

        WebViewClient client = page.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.example/a2.html"));
        assertEquals("https://news.example/a2.html", page.getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // tel: only dials (no call); other schemes are swallowed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://news.example/a2.html", page.getLastLoadedUrl());

        ProgressBar progress = activity.findViewById(R.id.progressbar);
        page.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        View share = activity.findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent shareIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ShareActivity.ShareData passed = shareIntent.getParcelableExtra("shareData");
        assertEquals("Rain tomorrow", passed.title);
        assertEquals("http://news.example/a1.html", passed.text);

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        // ButterKnife's click guard is let go only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backWalksTheHistoryAndAPageWithoutShareDataHasNoShareButton() {
        WebViewActivity activity = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(),
                "http://news.example/a1.html", "Rain tomorrow"));
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());

        WebView webView = activity.findViewById(R.id.webview);
        shadowOf(webView).pushEntryToHistory("http://news.example/a1.html");
        shadowOf(webView).pushEntryToHistory("http://news.example/a2.html");
        // WebView hands key events to its engine, which Robolectric lacks: call the page's key
        // listener as the engine would.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertFalse(webView.canGoBack());
        // No history left: back goes to the activity.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));

        // No url: nothing to show.
        assertTrue(open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "", "x"))
                .isFinishing());
    }
}
