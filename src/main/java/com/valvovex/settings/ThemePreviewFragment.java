package com.valvovex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.launcher3.Launcher;
import com.valvovex.LauncherApplication;
import com.valvovex.analytics.Analytics;
import com.valvovex.base.BasePayFragment;
import com.valvovex.largelauncher.R;
import com.valvovex.model.ThemeHolder;
import com.valvovex.model.RxBus;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.BuyItemDialog;
import com.valvovex.theme.ThemeInfo;
import com.valvovex.theme.ThemeManager;
import com.valvovex.user.LoginActivity;
import com.valvovex.view.CommonDialog;

import java.util.HashMap;

/**
 * Shows one theme's preview image and title from its arguments and applies the theme on request. A
 * locked sku opens a buy dialog that either starts a purchase or exchanges points. An unlocked
 * theme is applied only for a signed-in user, and anyone else is asked to log in. A completed
 * purchase applies the theme through onItemPurchased.
 */
public class ThemePreviewFragment extends BasePayFragment {

    @BindView(R.id.preview)
    ImageView mThemePreview;
    @BindView(R.id.title)
    TextView mTitleView;

    /**
     * These fields are filled from the arguments in initViews and read later by applyTheme and
     * onApply.
     */
    private int previewResId;
    private String themeResName;
    private String sku;

    @Override
    protected void initViews() {
        // The arguments come from ThemePreviewActivity, which sets every key read here.
        Bundle args = getArguments();
        themeResName = args.getString("themeResName");
        previewResId = args.getInt("previewResId", R.drawable.dark_gray_wallpaper_preview);
        sku = args.getString("sku");
        mTitleView.setText(args.getString("title"));
        mThemePreview.setImageResource(previewResId);
    }

    @Override
    protected void onItemPurchased(String sku) {
        applyTheme();
    }

    private void applyTheme() {
        ThemeInfo info = new ThemeInfo();
        info.packageName = getActivity().getPackageName();
        info.themePath = "";
        info.themeResName = themeResName;
        // Stores the preview's resource entry name rather than its numeric id, for example
        // "dark_gray_wallpaper_preview" for the default drawable. An id with no resource makes
        // getResourceEntryName throw.
        info.previewResName = getResources().getResourceEntryName(previewResId);
        RxBus.getInstance().post(new ThemeHolder(info));
        getActivity().sendBroadcast(new Intent("com.valvovex.newlargelauncher.ACTION_THEME_CHANGED"));
        ThemeManager.getInstance().applyTheme(getActivity(), info);

        Intent intent = new Intent(getActivity(), Launcher.class);
        // CLEAR_TOP returns to an existing launcher instance in the task and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_preview;
    }

    @OnClick(R.id.apply)
    public void onApply(View view) {
        // Locked themes must be bought or exchanged for points first
        if (!AdvancedFeatures.getInstance().isFeatureUnlocked(sku)) {
            showBuyDialog(sku, new BuyItemDialog.Listener() {
                @Override
                public void onResult(BuyItemDialog dialog, String purchaseId) {
                    // A purchase starts only when the billing helper from BasePayFragment exists,
                    // and the dialog closes either way.
                    if(iabHelper != null) {
                        launchPurchase(ThemePreviewFragment.this.sku, 10001, "");
                    }
                    dialog.dismiss();
                }

                @Override
                public void onResult(BuyItemDialog dialog, int points) {
                    dialog.dismiss();
                    // The points value chosen in the dialog is passed on with the fragment's sku.
                    exchangeItem(ThemePreviewFragment.this.sku, points);
                }
            });
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The purchase check above runs before this sign-in check, so a locked theme offers
        // payment even to a signed-out user.
        if(LauncherApplication.getInstance().hasToken()) {
            params.put("register", "true");
            params.put("unlocked", "true");
            params.put("name", themeResName);
            Analytics.logEvent(getActivity(), "settings_theme", params);
            applyTheme();
        }
        else {
            new CommonDialog.Builder(getActivity())
                    .setMessage(R.string.login_required)
                    .setNegativeButton(R.string.cancel_action, null)
                    .setPositiveButton(R.string.ok, dialog -> {
                        dialog.dismiss();
                        // Login is launched from this fragment, so its result returns here and not
                        // to the host activity.
                        LoginActivity.launchFromSupportFragment(this);
                    })
                    .show();
        }
    }
}
