package com.valvovex.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvovex.LauncherApplication;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide store of the paid features (skus) that are unlocked, kept in the application's
 * SharedPreferences so that unlocks survive a restart. Nothing is unlocked until a purchase, an
 * exchange or a restored backup unlocks it.
 */
public class AdvancedFeatures {

    private static final String PREFERENCES_NAME = "advanced_features";
    private static final String KEY_UNLOCKED = "unlocked_features";

    private static AdvancedFeatures instance;

    private final SharedPreferences preferences;
    private final Set<String> unlockedFeatures;

    /**
     * The shared instance reads the stored skus once here.
     */
    private AdvancedFeatures(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        unlockedFeatures = new HashSet<>(preferences.getStringSet(KEY_UNLOCKED,
                Collections.<String>emptySet()));
    }

    public static AdvancedFeatures getInstance() {
        if (instance == null) {
            synchronized (AdvancedFeatures.class) {
                if (instance == null) {
                    instance = new AdvancedFeatures(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The Play public key that verifies purchases. No key ships with this build, so there is none
     * to give.
     */
    public static String getIabKey() {
        return null;
    }

    public synchronized boolean isFeatureUnlocked(String key) {
        return unlockedFeatures.contains(key);
    }

    public void unlockFeature(String key) {
        unlockFeatures(Collections.singleton(key));
    }

    /**
     * Adds the skus to those already unlocked (none is ever locked again) and stores the whole
     * set. commit writes synchronously, so a restart right after keeps the unlock.
     */
    public synchronized void unlockFeatures(Set<String> keys) {
        unlockedFeatures.addAll(keys);
        preferences.edit()
                .putStringSet(KEY_UNLOCKED, new HashSet<>(unlockedFeatures))
                .commit();
    }

    /**
     * A copy, in no particular order.
     */
    public synchronized ArrayList<String> getAllUnlockedFeatures() {
        return new ArrayList<>(unlockedFeatures);
    }

    /**
     * Unlocks each of skus that Play says this Google account owns: bought before a reinstall or
     * on another device. Without the Play billing service there is nothing to ask and the refresh
     * ends at once. The helper made for the refresh is disposed when it ends or is unsubscribed.
     * Emits the skus found owned.
     */
    @SuppressWarnings("unchecked")
    public rx.Observable<Set<String>> refresh(Context context, Set<String> skus) {
        final boolean billing = SystemUtil.hasBillingService(context);
        final IabHelper helper = new IabHelper(context, getIabKey());
        rx.Observable<Inventory> inventory = billing ? loadFromPlayStore(helper) : rx.Observable.<Inventory>empty();
        return rx.Observable.zip(inventory, rx.Observable.just(skus), RefreshFunction.INSTANCE)
                .doOnNext(new UnlockFeaturesAction(this))
                .doOnError(RefreshErrorAction.INSTANCE)
                .doOnUnsubscribe(new RefreshAction(billing, helper));
    }

    static void onRefreshEnded(boolean billing, IabHelper helper) {
        if (billing) {
            helper.dispose();
        }
    }

    static Set<String> ownedSkus(Inventory inventory, Set<String> skus) {
        Set<String> owned = new HashSet<>();
        for (String sku : skus) {
            if (inventory.hasPurchase(sku)) {
                owned.add(sku);
            }
        }
        return owned;
    }

    static void logRefreshError(Throwable e) {
        LogUtil.debug("AdvancedFeatures", "refresh failed: ", e);
    }

    /**
     * Sets helper up and emits the inventory of what the account owns; a failure of either step is
     * an IabException.
     */
    @SuppressWarnings("unchecked")
    private static rx.Observable<Inventory> loadFromPlayStore(IabHelper helper) {
        return rx.Observable.create(new PlayStoreLoadAction(helper));
    }

    static void startPlayStoreLoad(IabHelper helper, rx.Subscriber<Inventory> subscriber) {
        helper.startSetup(new PlayStoreResultListener(subscriber, helper));
    }

    static void onPlayStoreSetup(rx.Subscriber<Inventory> subscriber, IabHelper helper, IabResult result) {
        if (result.isFailure()) {
            subscriber.onError(new IabException(result));
            return;
        }
        helper.queryInventoryAsync(false, null, new InventoryResultListener(subscriber));
    }

    static void onPlayStoreInventory(rx.Subscriber<Inventory> subscriber, IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            subscriber.onError(new IabException(result));
            return;
        }
        subscriber.onNext(inventory);
        subscriber.onCompleted();
    }
}
