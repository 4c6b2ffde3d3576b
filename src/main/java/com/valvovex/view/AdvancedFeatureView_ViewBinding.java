/*
 * Butter Knife binding for AdvancedFeatureView. The constructor looks up each of the ten views by
 * id under the source view and stores it in the matching field on the target. unbind() sets those
 * fields back to null and can run only once.
 */
package com.valvovex.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class AdvancedFeatureView_ViewBinding implements Unbinder {
    private AdvancedFeatureView target;

    public AdvancedFeatureView_ViewBinding(AdvancedFeatureView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception that carries the quoted field name when
        // the id is missing or the view has another type.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        target.descView = Utils.findRequiredViewAsType(source, R.id.desc, "field 'descView'", TextView.class);
        target.priceView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceView'", TextView.class);
        target.buyBtn = Utils.findRequiredViewAsType(source, R.id.buy, "field 'buyBtn'", Button.class);
        target.scoreView = Utils.findRequiredViewAsType(source, R.id.score, "field 'scoreView'", TextView.class);
        target.exchangeBtn = Utils.findRequiredViewAsType(source, R.id.exchange, "field 'exchangeBtn'", Button.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
        // The container and divider are stored as plain View, so no type check is done.
        target.buyBtnContainer = Utils.findRequiredView(source, R.id.buy_btn_container, "field 'buyBtnContainer'");
        target.buyBtnDivider = Utils.findRequiredView(source, R.id.buy_btn_divider, "field 'buyBtnDivider'");
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AdvancedFeatureView target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields are nulled, so this binding no longer holds
        // the view.
        this.target = null;

        target.titleView = null;
        target.descView = null;
        target.priceView = null;
        target.buyBtn = null;
        target.scoreView = null;
        target.exchangeBtn = null;
        target.preview = null;
        target.buyBtnContainer = null;
        target.buyBtnDivider = null;
        target.bannerView = null;
    }
}
