/*
 * Shows a row of account links whose child views and click handlers are bound by ButterKnife once
 * inflation ends. A handled click builds a view intent for a fixed web address and passes it to
 * one helper, which starts it as a new task and ignores the case where no app can open it. The
 * language reported by the network layer picks the page address, and an installed-package check
 * decides whether the link is pinned to one app.
 */
package com.valvovex.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.common.util.SystemUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.network.ServiceFactory;

public class OfficialAccountView extends LinearLayout {
    @BindView(R.id.wechat)
    View wechatView;

    @BindView(R.id.line)
    View lineView;

    @BindView(R.id.facebook)
    View facebookView;

    @BindView(R.id.twitter)
    View twitter;

    public OfficialAccountView(Context context) {
        this(context, null);
    }

    public OfficialAccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfficialAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until inflation finishes, because the child views with these ids
        // only exist then; binding in a constructor would find no children.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.wechat)
    public void onClickWeChat(View view) {
    }

    @OnClick(R.id.line)
    public void onClickLine(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.me/ti/p/%40exampleid"));
        // When the named package is installed, the intent is limited to that app so it opens
        // directly; otherwise any handler for the web address, such as a browser, can take it.
        if (SystemUtil.isPackageAvailable(getContext(), "jp.naver.line.android")) {
            intent.setPackage("jp.naver.line.android");
        }
        startActivitySafely(intent);
    }

    @OnClick(R.id.facebook)
    public void onClickFacebook(View view) {
        String url = null;
        String languageCode = ServiceFactory.getLanguage();
        // Only the codes "tw" and "en" map to a page; any other code, or null, leaves url null, so
        // the click does nothing. Putting the literal first keeps a null language from throwing.
        if ("tw".equals(languageCode)) {
            url = "https://www.facebook.com/examplepagetw/";
        } else if ("en".equals(languageCode)) {
            url = "https://www.facebook.com/examplepage/";
        }
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivitySafely(intent);
        }
    }

    private void startActivitySafely(Intent intent) {
        // A view's context need not be an Activity, and starting an activity from a non-Activity
        // context needs this flag. The flag is added to the caller's intent object itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No activity can handle the intent; ignore the click.
        }
    }
}
