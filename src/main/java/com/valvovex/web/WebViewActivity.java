/*
 * Shows one web page in a WebView, using the address, title and optional share data that
 * createIntent puts into the intent extras. onCreate reads the extras, inflates and binds the
 * layout, then sets up the view. Links to http and https pages stay in the same view, tel: links
 * open the dialer, the back key walks the page history, and a progress bar tracks loading. The
 * share button shows only when share data was supplied, and the close button ends the activity.
 */
package com.valvovex.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.share.ShareActivity;
import com.valvovex.utils.WebViewConfig;

public class WebViewActivity extends BaseActivity {
    private String url;
    private String title;
    /**
     * Null when the intent has no shareData extra, which hides the share button.
     */
    private ShareActivity.ShareData shareData;

    @BindView(R.id.progressbar)
    ProgressBar mProgressBar;
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.share)
    View mShareBtn;

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // These extra keys must match the ones parseIntent reads.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    public static Intent createIntent(Context context, String url, String title, ShareActivity.ShareData shareData) {
        Intent intent = createIntent(context, url, title);
        intent.putExtra("shareData", shareData);
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so shareData is known when the share button is configured
        // below.
        parseIntent();

        setContentView(R.layout.activity_webview);
        // Fills the @BindView fields; none of the views may be used before this line.
        ButterKnife.bind(this);
        mProgressBar.setMax(100);
        if (shareData == null) {
            mShareBtn.setVisibility(View.GONE);
        }
        else {
            mShareBtn.setOnClickListener(v -> ShareActivity.launch(this, shareData));
        }

        setupWebView(url);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // finish() does not leave onCreate, so the layout and web view setup still run with
            // the empty address before the activity closes.
            finish();
            return;
        }
        shareData = intent.getParcelableExtra("shareData");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url) {
        WebViewConfig.configure(mWebView);

        mWebView.setFitsSystemWindows(true);
        mWebView.setKeepScreenOn(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);// 使用当前WebView处理跳转
                }
                else if (url.startsWith("tel:")) {
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
                // Returning true for every address means schemes other than http, https and tel
                // are neither loaded nor passed on.
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });

        mWebView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {// 表示按返回键时的操作
                    mWebView.goBack();// 后退
                    return true;// 已处理
                }
            }
            // Other keys, and back when there is no page history, fall through to the activity's
            // own handling.
            return false;
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar's maximum was set to 100 to match this 0 to 100 scale; a finished load
                // hides the bar.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
                else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Page inspection is enabled only for debuggable builds on KitKat or later, and this
        // static setting covers every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.loadUrl(url);
    }

    @OnClick(R.id.close)
    public void onClose(View view) {
        finish();
    }
}
