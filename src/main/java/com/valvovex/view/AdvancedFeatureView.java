/*
 * A themed card for one feature. It shows a title, then either a description with a preview image
 * or a full-width banner, then a price with a buy button, and a score with an exchange button. The
 * child views are bound once inflation finishes, and the buy button's background is taken from the
 * current theme at that point. A ThemeRefresher is subscribed while the view is attached, so theme
 * changes call refreshTheme again. Callers fill the card through the setters and wire up the click
 * listeners. The buy row is hidden when no price is given or when the device has no billing
 * service.
 */
package com.valvovex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.common.util.SystemUtil;
import com.valvovex.common.view.RefreshableView;
import com.valvovex.largelauncher.R;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;

/**
 * Advance feature with theme & billing related here.
 */
public class AdvancedFeatureView extends LinearLayout implements RefreshableView {

    /**
     * Created in onFinishInflate. onAttachedToWindow and onDetachedFromWindow both use it, so the
     * view must be inflated from a layout before it is attached.
     */
    private ThemeRefresher themeHelper;
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.desc)
    TextView descView;
    @BindView(R.id.price)
    TextView priceView;
    @BindView(R.id.buy)
    Button buyBtn;
    @BindView(R.id.score)
    TextView scoreView;
    @BindView(R.id.exchange)
    Button exchangeBtn;
    @BindView(R.id.preview)
    ImageView preview;
    /**
     * The container and the divider are always shown or hidden together, by showBuyButton and
     * hideBuyButton.
     */
    @BindView(R.id.buy_btn_container)
    View buyBtnContainer;
    @BindView(R.id.buy_btn_divider)
    View buyBtnDivider;
    @BindView(R.id.banner)
    ImageView bannerView;

    public AdvancedFeatureView(Context context) {
        this(context, null, 0);
    }

    public AdvancedFeatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedFeatureView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before refreshTheme, which reads buyBtn.
        ButterKnife.bind(this);
        themeHelper = new ThemeRefresher(this);
        refreshTheme();

        // The billing check is skipped in the layout editor, where there is no real device to ask.
        // A later setPrice with a non-empty price shows the buy row again, even without billing.
        if (!isInEditMode() && !SystemUtil.hasBillingService(getContext())) {
            hideBuyButton();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        themeHelper.subscribeToThemeChanges();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes before the base class detaches, so no theme refresh reaches a view that is
        // leaving the window.
        themeHelper.unsubscribe();
        super.onDetachedFromWindow();
    }

    private void hideBuyButton() {
        buyBtnContainer.setVisibility(View.GONE);
        buyBtnDivider.setVisibility(View.GONE);
    }

    private void showBuyButton() {
        buyBtnContainer.setVisibility(View.VISIBLE);
        buyBtnDivider.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResid) {
        titleView.setText(titleResid);
    }

    /**
     * Description mode: the preview and the description are shown and the banner is hidden.
     * setBanner does the reverse, so whichever call comes last wins.
     */
    public void setDescription(String desc) {
        descView.setText(desc);
        preview.setVisibility(VISIBLE);
        descView.setVisibility(VISIBLE);
        bannerView.setVisibility(GONE);
    }

    /**
     * The resource is resolved to a string and sent through the String overload, so the visibility
     * switch is the same.
     */
    public void setDescription(int descResId) {
        setDescription(getResources().getString(descResId));
    }

    /**
     * Showing a preview also turns the description back on and hides the banner.
     */
    public void setPreview(int previewResId) {
        preview.setImageResource(previewResId);
        preview.setVisibility(VISIBLE);
        descView.setVisibility(VISIBLE);
        bannerView.setVisibility(GONE);
    }

    public void setBanner(int bannerResId) {
        bannerView.setImageResource(bannerResId);
        preview.setVisibility(GONE);
        descView.setVisibility(GONE);
        bannerView.setVisibility(VISIBLE);
    }

    /**
     * Both null and "" hide the buy row. Otherwise the price is placed into the R.string.price
     * format, for example "4.99" becomes that template with 4.99 filled in.
     */
    public void setPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            hideBuyButton();
        } else {
            priceView.setText(getResources().getString(R.string.price, price));
            showBuyButton();
        }
    }

    public void setScore(int score) {
        scoreView.setText(getResources().getString(R.string.score, score));
    }

    /**
     * Setting a listener re-enables the button, which undoes an earlier disableBuyButton or
     * disableActions.
     */
    public void setOnBuyClickListener(OnClickListener listener) {
        buyBtn.setEnabled(true);
        buyBtn.setOnClickListener(listener);
    }

    public void disableBuyButton() {
        buyBtn.setEnabled(false);
    }

    public void disableExchangeButton() {
        exchangeBtn.setEnabled(false);
    }


    /**
     * This is the only way to turn the exchange button back on. Setting its listener does not
     * enable it.
     */
    public void enableExchangeButton() {
        exchangeBtn.setEnabled(true);
    }
    public void disableActions() {
        disableBuyButton();
        disableExchangeButton();
    }

    public void setOnExchangeClickListener(OnClickListener listener) {
        exchangeBtn.setOnClickListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void refreshTheme() {
        // Only the buy button follows the theme; the other views keep their layout styling.
        buyBtn.setBackground(ThemeManager.getInstance().getConfirmButton());
    }
}
