/*
 * Purchase dialog for one sku that offers two paths: buying through the billing helper, or
 * exchanging the user's score. onCreate binds the views, applies the theme, starts an inventory
 * query when a helper exists, and subscribes to the score lookup on the main thread. Results come
 * back through the small listener classes to onInventoryLoaded and onScoreLoaded, which replace
 * the loading frame with the content frame. The requested flag keeps the inventory query to at
 * most one start across show and onCreate, and dismissal unsubscribes the score lookup.
 */
package com.valvovex.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.analytics.Analytics;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.view.RefreshableView;
import com.valvovex.largelauncher.R;
import com.valvovex.server.InAppProducts;
import com.valvovex.server.entity.ProductScore;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyItemDialog extends Dialog implements RefreshableView {
    private String sku;
    /**
     * Stays null until the inventory query returns a detail for sku, so a buy click before then
     * reports null to the listener.
     */
    private String purchaseId;
    private Listener listener;
    private IabHelper iabHelper;
    /**
     * Set only once a query has actually been issued, so a helper that was not ready leaves it
     * false and a later show() retries.
     */
    private boolean requested = false;
    private Context context;
    private ThemeRefresher themeHelper;

    public interface Listener {
        void onResult(BuyItemDialog dialog, String purchaseId);

        void onResult(BuyItemDialog dialog, int score);
    }

    private rx.Subscription subscription;

    @BindView(R.id.price)
    TextView mPriceView;

    @BindView(R.id.buy)
    Button mBuyBtn;

    @BindView(R.id.score)
    TextView mScoreView;

    @BindView(R.id.exchange)
    Button mExchangeBtn;

    @BindView(R.id.loading_frame)
    View mLoadingView;

    @BindView(R.id.loading_progress)
    ProgressBar mProgressBar;

    @BindView(R.id.message)
    TextView mMessageView;

    @BindView(R.id.divider)
    View mDivider;

    @BindView(R.id.option_buy)
    View mBuyRow;

    @BindView(R.id.content_frame)
    View mContentFrame;

    /**
     * Zero until onScoreLoaded receives a non-null ProductScore, which is also when the exchange
     * button gets enabled.
     */
    private int score;

    /**
     * iabHelper may be null. Then no query runs and the buy row and divider are hidden, leaving
     * only the score exchange.
     */
    public BuyItemDialog(Context context, IabHelper iabHelper, String sku, BuyItemDialog.Listener listener) {
        super(context, R.style.ValvovexDialog);
        this.context = context;
        this.iabHelper = iabHelper;
        this.sku = sku;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_item);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        // Binding must come before refreshTheme() and the click listeners, because both use the bound
        // views.
        ButterKnife.bind(this);
        refreshTheme();
        themeHelper = new ThemeRefresher(this);
        themeHelper.subscribeToThemeChanges();
        mBuyBtn.setOnClickListener(new BuyClickListener(this));
        mExchangeBtn.setOnClickListener(new ExchangeClickListener(this));
        // Without a helper no query can run, so the buy option and its divider are hidden.
        if (iabHelper != null) requestInventory();
        else {
            mBuyRow.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
        //load user score info
        subscription = InAppProducts.findProductScore(sku).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ScoreAction(this), ErrorLogAction.INSTANCE);
        setOnDismissListener(new DismissListener(this));
    }

    /**
     * Reports whatever purchase id the inventory query stored, then logs a click_buy event tagged
     * with the sku.
     */
    final void onBuyClick(View v) {
        listener.onResult(this, purchaseId);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sku", sku);
        Analytics.logEvent(this.getContext(), "click_buy", extra);
    }

    /**
     * Reports the loaded score (zero if none arrived yet), then logs a click_exchange event tagged
     * with the sku.
     */
    final void onExchangeClick(View v) {
        listener.onResult(this, score);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sku", sku);
        Analytics.logEvent(this.getContext(), "click_exchange", extra);
    }

    /**
     * A null score counts as a system error: the spinner is hidden and the message shows the error
     * text, but the loading frame stays. Otherwise, for a score of 120, the score text is
     * R.string.score formatted with 120, exchange is enabled and the content frame replaces the
     * loading frame.
     */
    final void onScoreLoaded(ProductScore userScore) {
        if (userScore == null) {
            mProgressBar.setVisibility(View.GONE);
            mMessageView.setTextColor(this.getContext().getResources().getColor(R.color.main_font_color));
            mMessageView.setText(R.string.system_error);
        } else {
            this.score = userScore.score;
            mScoreView.setText(context.getString(R.string.score, userScore.score));
            mExchangeBtn.setEnabled(true);
            mLoadingView.setVisibility(View.GONE);
            mContentFrame.setVisibility(View.VISIBLE);
        }
    }

    static final void logError(Throwable error) {
        LogUtil.error("BuyItemDialog", error);
    }

    /**
     * Stops delivery of a pending score result to this dialog before dismissing the given dialog
     * interface.
     */
    final void onDismissed(DialogInterface dialog) {
        subscription.unsubscribe();
        dialog.dismiss();
    }

    @OnClick(R.id.cancel)
    public void onCancel() {
        this.dismiss();
    }

    @Override
    public void refreshTheme() {
        mBuyBtn.setBackground(ThemeManager.getInstance().getConfirmButton());
    }

    @Override
    public void show() {
        // Runs before super.show(), which may itself trigger onCreate; the requested check in
        // requestInventory keeps the two calls from querying twice.
        if (!requested) requestInventory();
        super.show();
    }

    /**
     * Queries inventory for this single sku; both the requested flag and canQuery must allow it,
     * and requested is set only after the call is made.
     */
    private void requestInventory() {
        if (!requested && canQuery()) {
            List<String> skus = new ArrayList<>();
            skus.add(sku);
            iabHelper.queryInventoryAsync(true,
                    skus,
                    new InventoryListener(this));
            requested = true;
        }
    }

    @SuppressWarnings("ConstantConditions")
    final void onInventoryLoaded(IabResult result, Inventory inv) {
        if (!result.isFailure()) {
            PurchaseDetail d = inv.getPurchaseDetail(sku);
            if (d != null) {
                purchaseId = d.getPurchaseId();
                mLoadingView.setVisibility(View.GONE);
                mContentFrame.setVisibility(View.VISIBLE);
                mBuyBtn.setVisibility(View.VISIBLE);
                mPriceView.setText(context.getString(R.string.price, d.getPrice()));
            }
        }
    }

    private boolean canQuery() {
        // True only when a helper exists, has finished setup, and is not busy with another
        // operation.
        return iabHelper != null && iabHelper.setupDone && !iabHelper.busy;
    }
}
