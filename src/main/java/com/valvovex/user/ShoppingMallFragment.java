/*
 * Builds the shop's cards from a fixed feature list whose entries are filled in from three sources
 * as they answer. Points prices come from InAppProducts, owned features from AdvancedFeatures, and
 * Play prices from the billing inventory query started once billing is ready. Each source only
 * updates Feature fields or unlock state and then calls refreshList, which redraws every card from
 * the current state, so the answers may arrive in any order. Buying and exchanging go through
 * BasePayFragment's launchPurchase and exchangeItem, and onItemPurchased redraws the list.
 */
package com.valvovex.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.BindView;

import com.valvovex.base.BasePayFragment;
import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.IabResult;
import com.valvovex.pay.Inventory;
import com.valvovex.pay.PurchaseDetail;
import com.valvovex.server.InAppProducts;
import com.valvovex.server.entity.ProductScore;
import com.valvovex.view.AdvancedFeatureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The shop: one card per paid feature with its Play price and buy button, and its points price
 * and exchange button. Features already unlocked are marked and cannot be bought again. On
 * opening, the features this Google account owns on Play are unlocked here too.
 */
public class ShoppingMallFragment extends BasePayFragment {

    @BindView(R.id.feature_list)
    RecyclerView mListView;

    /**
     * The list order is the card order; each sku is the key matched against Play's inventory, the
     * server's gSKU and the unlock state.
     */
    private final List<Feature> features = new ArrayList<>(Arrays.asList(
            new Feature("ad_free", R.string.shop_feature_ad_free, R.string.shop_feature_ad_free_desc,
                    R.drawable.shop_preview_ad_free),
            new Feature("launcher_lock", R.string.shop_feature_launcher_lock, R.string.shop_feature_launcher_lock_desc,
                    R.drawable.shop_preview_launcher_lock),
            new Feature("enable_tts", R.string.shop_feature_enable_tts, R.string.shop_feature_enable_tts_desc,
                    R.drawable.shop_preview_enable_tts),
            new Feature("redesigned_icons", R.string.shop_feature_redesigned_icons,
                    R.string.shop_feature_redesigned_icons_desc, R.drawable.shop_preview_redesigned_icons)));

    private MyAdapter adapter;

    static class Feature {
        final String sku;
        final int title;
        final int desc;
        final int preview;
        /** Play's price, null until the inventory query gives it. */
        String price;
        /** The points price, -1 until the app server gives it. */
        int score = -1;

        Feature(String sku, int title, int desc, int preview) {
            this.sku = sku;
            this.title = title;
            this.desc = desc;
            this.preview = preview;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopping_mall;
    }

    @Override
    protected void initViews() {
        adapter = new MyAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setAdapter(adapter);

        addSubscription(InAppProducts.fetchProductScores()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A product the server leaves out keeps score -1 for its card, and a product
                    // whose gSKU matches no feature is ignored; the list is redrawn even when the
                    // result is unsuccessful.
                    if (result.isSuccess && result.data != null && result.data.inAppProducts != null) {
                        for (ProductScore ps : result.data.inAppProducts) {
                            for (Feature f : features) {
                                if (f.sku.equals(ps.gSKU)) f.score = ps.score;
                            }
                        }
                    }
                    refreshList();
                }, (Throwable e) -> LogUtil.debug("ShoppingMall", "points prices failed: ", e)));

        // The owned set itself is not used here, because each card asks AdvancedFeatures when it
        // is bound; a failure is ignored and leaves the cards as they were.
        addSubscription(AdvancedFeatures.getInstance().refresh(getActivity(), new HashSet<>(skus()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(owned -> refreshList(), (Throwable e) -> { }));
    }

    private List<String> skus() {
        // A new list each call, in feature order, so callers may keep or change it.
        List<String> skus = new ArrayList<>();
        for (Feature f : features) skus.add(f.sku);
        return skus;
    }

    /**
     * Once billing is set up, asks Play for the features' prices.
     */
    @Override
    protected void setIabReady(boolean ready) {
        super.setIabReady(ready);
        // Only a ready helper is queried, and its answer goes to onInventoryQueried below.
        if (ready) {
            iabHelper.queryInventoryAsync(true, skus(), this::onInventoryQueried);
        }
    }

    @Override
    protected void onInventoryQueried(IabResult result, Inventory inventory) {
        super.onInventoryQueried(result, inventory);
        // Without a helper, or after a failed query, the prices are left as they were.
        if (iabHelper == null || result.isFailure()) return;
        for (Feature f : features) {
            PurchaseDetail d = inventory.getPurchaseDetail(f.sku);
            // A sku that Play does not return keeps its previous price.
            if (d != null) f.price = d.getPrice();
        }
        refreshList();
    }

    @Override
    protected void onItemPurchased(String itemSku) {
        refreshList();
    }

    private void refreshList() {
        // View.post runs the refresh on the main thread, whichever callback asks for it.
        mListView.post(AdapterRefreshTask.create(adapter));
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final AdvancedFeatureView view;

            Holder(AdvancedFeatureView view) {
                super(view);
                this.view = view;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder((AdvancedFeatureView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_advanced_feature, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Feature f = features.get(position);
            AdvancedFeatureView v = holder.view;
            // Unlock state is read at bind time, so a redraw after a purchase or after the
            // owned-feature refresh is enough to update the card.
            boolean unlocked = AdvancedFeatures.getInstance().isFeatureUnlocked(f.sku);
            v.setTitle(unlocked ? getString(R.string.shop_feature_unlocked, getString(f.title)) : getString(f.title));
            v.setDescription(f.desc);
            v.setPreview(f.preview);
            // An unlocked feature is not sold again: no price, no buy row.
            v.setPrice(unlocked ? null : f.price);
            // Example: with score 50 from the server and the feature not unlocked, the points
            // price is shown and exchange is enabled. With the score still -1, no points price is
            // set and exchange is disabled. When unlocked, both actions are disabled whatever the
            // score.
            if (f.score >= 0) v.setScore(f.score);
            v.setOnBuyClickListener(view -> launchPurchase(f.sku, 10001, ""));
            // Both listeners are set on every bind because holders are reused; the exchange uses
            // the score held when the card was bound.
            v.setOnExchangeClickListener(view -> exchangeItem(f.sku, f.score));
            if (unlocked) {
                v.disableActions();
            } else if (f.score >= 0) {
                v.enableExchangeButton();
            } else {
                v.disableExchangeButton();
            }
        }

        @Override
        public int getItemCount() {
            // One card per entry of features.
            return features.size();
        }
    }
}
