/*
 * Connects the activity's layout views to its fields, sends clicks on the close view to onClose,
 * and undoes both in unbind. Each lookup is required, so a layout missing any of these IDs makes
 * construction throw.
 */
package com.valvovex.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class WebViewActivity_ViewBinding implements Unbinder {
    private WebViewActivity target;

    private View closeView;

    public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
        this.target = target;

        View view;
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressBar'", ProgressBar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
        target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mShareBtn = Utils.findRequiredView(source, R.id.share, "field 'mShareBtn'");
        view = Utils.findRequiredView(source, R.id.close, "method 'onClose'");
        closeView = view;
        // The debouncing listener ignores a click that comes right after another, so a double tap
        // does not run onClose twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClose(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        WebViewActivity target = this.target;
        // unbind may run only once; a second call finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressBar = null;
        target.mWebView = null;
        target.mToolbar = null;
        target.mShareBtn = null;

        // Clearing the listener drops its captured reference to the activity.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
