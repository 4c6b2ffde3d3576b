/*
 * Drives the shop screen and its buy and exchange dialogs under Robolectric. Play billing is
 * served by PlayBillingServiceStub, bound to the device's billing intent, and the app server is
 * run through StandIn over a temporary folder. Each test starts with locked features, because
 * setUp clears AdvancedFeatures' statics and deletes the .ua.prop file. Asynchronous results are
 * awaited with StandIn.waitFor on view or feature state. Purchases pass through runBuyScreen,
 * which plays the proxy-activity round trip by hand. StartScreen reuses installPlayBilling.
 */
package com.valvovex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valvovex.largelauncher.R;
import com.valvovex.news.StandIn;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.BuyItemDialog;
import com.valvovex.pay.IabHelper;
import com.valvovex.pay.IabProxyActivity;
import com.valvovex.server.UserAccount;
import com.valvovex.settings.IabShopActivity;
import com.valvovex.stubs.billing.PlayBillingServiceStub;
import com.valvovex.stubs.server.AppServer;
import com.valvovex.user.LoginActivity;
import com.valvovex.user.ScoreActivity;
import com.valvovex.user.ShoppingMallFragment;
import com.valvovex.utils.StoragePaths;
import com.valvovex.view.CommonDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Paid features through the shop (IabShopActivity, ShoppingMallFragment) and BasePayFragment's buy
 * dialog, against the Play billing stand-in and the app server stand-in, registered and started
 * here as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidFeaturesTest {

    /**
     * A per-test folder handed to StandIn.start; the rule deletes it after tearDown has run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The billing service from setUp; the reinstall step wraps its binder so that getPurchases
     * answers differently.
     */
    private PlayBillingServiceStub play;

    @Before
    public void setUp() throws Exception {
        StandIn.start(tmp);
        // Only AdvancedFeatures is cleared here; clearStatics tries its instance, client and
        // retrofit fields and skips any it lacks.
        clearStatics(AdvancedFeatures.class);
        // This file is under StoragePaths.rootDir rather than the temporary folder, so it has to
        // be deleted here by hand.
        new File(StoragePaths.rootDir, ".ua.prop").delete();
        play = installPlayBilling(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server from setUp; the TemporaryFolder rule then removes its files.
        StandIn.stop();
    }

    @Test
    public void buyingStaysLockedUnpaidAndUnlocksWhenPaid() throws Exception {
        IabShopActivity shop = Robolectric.buildActivity(IabShopActivity.class).setup().get();
        ShoppingMallFragment fragment = shopFragment(shop);
        // Buying needs the fragment's billing helper to finish its setup, so the test waits for
        // iabReady before it opens a dialog.
        StandIn.waitFor(() -> fragment.iabReady);

        // the stand-in as it is: the buy screen does not complete
        BuyItemDialog dialog = openBuyDialog(fragment, "launcher_lock");
        // The price text is the one PlayBillingServiceStub returns for this SKU.
        assertEquals("Price: US$1.99", text(dialog, R.id.price));
        dialog.findViewById(R.id.buy).performClick();
        // The buy click closes the dialog before the purchase flow runs, whatever the outcome.
        assertFalse(dialog.isShowing());
        // Passing null makes runBuyScreen run the stub's purchase screen, whose result counts as
        // unpaid, so the feature must stay locked.
        runBuyScreen(shop, null);
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("launcher_lock"));

        // the fragment's view made again, as when the user comes back to it from the back stack
        IabHelper before = fragment.iabHelper;
        // Detaching and then attaching with commitNow tears down and recreates the fragment's view
        // at once, and that replaces iabHelper.
        shop.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        shop.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        StandIn.waitFor(() -> fragment.iabHelper != before && fragment.iabReady);

        // paid, by Play's answer given here: another feature's dialog sells that feature, and the
        // purchase unlocks it
        dialog = openBuyDialog(fragment, "enable_tts");
        assertEquals("Price: US$1.99", text(dialog, R.id.price));
        dialog.findViewById(R.id.buy).performClick();
        // A purchaseState of 0 marks the purchase as completed in Play's purchase data.
        String purchase = new JSONObject().put("productId", "enable_tts").put("purchaseState", 0)
                .put("purchaseToken", "token.enable_tts").toString();
        // RESPONSE_CODE 0 is the billing API's success code; this intent reaches the proxy
        // directly, in place of the purchase screen's result.
        runBuyScreen(shop, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));
        assertTrue(AdvancedFeatures.getInstance().isFeatureUnlocked("enable_tts"));
        // Only the SKU that was bought unlocks; launcher_lock, from the unpaid attempt, stays
        // locked.
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("launcher_lock"));

        // a reinstall: the app's record of unlocks is gone, Play keeps the purchase (its owned
        // list, given here over the stand-in), and opening the shop unlocks it again
        IInAppBillingService standIn = IInAppBillingService.Stub.asInterface(play.onBind(null));
        // Registers the BIND intent again, now for the wrapper, so billing helpers that bind after
        // this point reach it.
        bindPlayBilling(RuntimeEnvironment.getApplication(), new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return standIn.isBillingSupported(apiVersion, packageName, type);
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
                return standIn.getSkuDetails(apiVersion, packageName, type, skus);
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException {
                return standIn.getBuyIntent(apiVersion, packageName, sku, type, payload);
            }

            // Reports the enable_tts purchase as owned, with one signature entry per purchase so
            // that the two lists line up.
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = new Bundle();
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(purchase)));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
                return owned;
            }
        });
        // Together with clearStatics below, this removes both the stored record of unlocks and the
        // in-memory one.
        RuntimeEnvironment.getApplication().getSharedPreferences("advanced_features", 0).edit().clear().commit();
        clearStatics(AdvancedFeatures.class);
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("enable_tts"));
        Robolectric.buildActivity(IabShopActivity.class).setup();
        // The restore happens after the shop's setup returns, so it is awaited rather than
        // asserted directly.
        StandIn.waitFor(() -> AdvancedFeatures.getInstance().isFeatureUnlocked("enable_tts"));
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("launcher_lock"));
    }

    @Test
    public void exchangeAsksForLoginThenForPointsAndUnlocksWithThem() throws Exception {
        IabShopActivity shop = Robolectric.buildActivity(IabShopActivity.class).setup().get();
        ShoppingMallFragment fragment = shopFragment(shop);

        // logged out: the exchange asks for a login first
        BuyItemDialog dialog = openExchangeDialog(fragment, "ad_free");
        // The points price for ad_free is 500, the same figure shown on the shop list's first
        // card.
        assertEquals("500 points", text(dialog, R.id.score));
        dialog.findViewById(R.id.exchange).performClick();
        // With no logged-in account, the exchange click shows a CommonDialog instead of calling
        // the server.
        CommonDialog login = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(shop.getString(R.string.login_required), text(login, R.id.content_text));
        login.findViewById(R.id.confirm_button).performClick();
        // Robolectric only records the LoginActivity intent, so the login screen itself never
        // runs.
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        // logged in with no points: the server refuses, and the dialog offers to earn points
        assertTrue(UserAccount.registerAccount(account("grandma")).toBlocking().single().isSuccess);
        dialog = openExchangeDialog(fragment, "ad_free");
        dialog.findViewById(R.id.exchange).performClick();
        // The refusal comes back asynchronously, so the wait needs the latest dialog to be a
        // CommonDialog that is showing, not the buy dialog.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        CommonDialog refused = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(shop.getString(R.string.action_earn_points), text(refused, R.id.confirm_button));
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("ad_free"));
        refused.findViewById(R.id.confirm_button).performClick();
        Intent earn = shadowOf(shop).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), earn.getComponent().getClassName());
        // ScoreActivity is built from the recorded intent, so the test sees exactly what the
        // earn-points button opens.
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, earn).setup().get();
        StandIn.waitFor(() -> "0 points".equals(((TextView) score.findViewById(R.id.score)).getText().toString()));

        // with points given on the server, the shop card's exchange unlocks the feature and spends them
        AppServer.givePoints("grandma", 600);
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.feature_list);
        // Child 0 is the No ads card, first in the order that the shop-listing test checks.
        View card = list.getChildAt(0);
        assertEquals("No ads", text(card, R.id.title));
        card.findViewById(R.id.exchange).performClick();
        StandIn.waitFor(() -> AdvancedFeatures.getInstance().isFeatureUnlocked("ad_free"));
        assertEquals(100, UserAccount.fetchUserProfile().toBlocking().single().data.user.score);
        // The title gains "(unlocked)" once the list rebinds; for an unlocked feature, exchange is
        // disabled and the buy container is hidden.
        StandIn.waitFor(() -> "No ads (unlocked)".equals(text(list.getChildAt(0), R.id.title)));
        assertFalse(list.getChildAt(0).findViewById(R.id.exchange).isEnabled());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.buy_btn_container).getVisibility());
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("launcher_lock"));
    }

    /**
     * A tall screen, so the RecyclerView lays out all four cards; getChildCount counts only the
     * cards that are laid out.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theShopListsTheFeaturesWithTheirPrices() throws Exception {
        IabShopActivity shop = Robolectric.buildActivity(IabShopActivity.class).setup().get();
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.feature_list);
        String[][] expected = {
                {"No ads", "Price: US$2.99", "500 points"},
                {"Settings lock", "Price: US$1.99", "300 points"},
                {"Read text aloud", "Price: US$1.99", "300 points"},
                {"Redesigned icons", "Price: US$0.99", "200 points"},
        };
        // Waits until four cards exist and the last one has its exchange button enabled and its
        // buy container visible, the sign that both prices have arrived.
        StandIn.waitFor(() -> list.getChildCount() == expected.length
                && list.getChildAt(expected.length - 1).findViewById(R.id.exchange).isEnabled()
                && list.getChildAt(expected.length - 1).findViewById(R.id.buy_btn_container).getVisibility() == View.VISIBLE);
        for (int i = 0; i < expected.length; i++) {
            View card = list.getChildAt(i);
            assertEquals(expected[i][0], text(card, R.id.title));
            assertEquals(expected[i][1], text(card, R.id.price));
            assertEquals(expected[i][2], text(card, R.id.score));
            // Every buy button is enabled because no feature is unlocked when this test starts.
            assertTrue(card.findViewById(R.id.buy).isEnabled());
        }
    }

    /** BasePayFragment.purchaseItem's dialog, once the points price is in. */
    private static BuyItemDialog openExchangeDialog(ShoppingMallFragment fragment, String sku) throws Exception {
        // Uses the same request code, 10001, as openBuyDialog.
        fragment.purchaseItem(sku, 10001);
        // The cast relies on purchaseItem having shown this dialog before it returns; the wait
        // then covers the arrival of the points price.
        BuyItemDialog dialog = (BuyItemDialog) ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> dialog.findViewById(R.id.exchange).isEnabled());
        return dialog;
    }

    /**
     * Registration data for a test account; only the name varies, and the email and real name are
     * derived from it.
     */
    private static UserAccount.AccountInfo account(String name) {
        UserAccount.AccountInfo ai = new UserAccount.AccountInfo();
        ai.account = name;
        ai.password = "secret1";
        ai.email = name + "@example.org";
        ai.realname = name;
        ai.phoneNumber = "5550100";
        return ai;
    }

    /** BasePayFragment.purchaseItem's dialog, once Play's price is in. */
    private static BuyItemDialog openBuyDialog(ShoppingMallFragment fragment, String sku) throws Exception {
        fragment.purchaseItem(sku, 10001);
        BuyItemDialog dialog = (BuyItemDialog) ShadowDialog.getLatestDialog();
        // The buy button turns visible once Play's price has arrived, and that is the only signal
        // this helper waits for.
        StandIn.waitFor(() -> dialog.findViewById(R.id.buy).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /**
     * What the device does after the buy click: IabProxyActivity starts the buy intent's screen,
     * and its result goes back through the proxy to the fragment. The screen is the stand-in's,
     * which answers unpaid, unless paid gives Play's answer to a paid purchase.
     */
    private static void runBuyScreen(Activity host, Intent paid) throws Exception {
        // The buy click started IabProxyActivity for a result from the host; Robolectric recorded
        // the start but did not run it.
        ShadowActivity.IntentForResult proxyStart = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(IabProxyActivity.class.getName(), proxyStart.intent.getComponent().getClassName());
        // Only create() is run; the intent-sender request that getLastIntentSenderRequest returns
        // is the one the proxy made during creation.
        IabProxyActivity proxy = Robolectric.buildActivity(IabProxyActivity.class, proxyStart.intent).create().get();
        ShadowActivity.IntentSenderRequest buy = shadowOf(proxy).getLastIntentSenderRequest();
        // send() fires the buy intent sender, which starts PlayBillingServiceStub.PurchaseScreen
        // as the application's next started activity.
        buy.send();
        if (paid == null) {
            Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(PlayBillingServiceStub.PurchaseScreen.class, screenIntent).create().get();
            // The purchase screen's own result code and data go back to the proxy under the
            // request code the proxy used.
            shadowOf(proxy).callOnActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        } else {
            // On the paid path the given intent goes back as RESULT_OK, and the screen that send()
            // started is never read.
            shadowOf(proxy).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, paid);
        }
        // The proxy finishes itself after relaying the result; its own result then goes to the
        // host under the original intent.
        assertTrue(proxy.isFinishing());
        shadowOf(host).receiveResult(proxyStart.intent, shadowOf(proxy).getResultCode(), shadowOf(proxy).getResultIntent());
        // Runs the work posted to the main thread, so the fragment finishes handling the result
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShoppingMallFragment shopFragment(IabShopActivity shop) {
        // The shop hosts ShoppingMallFragment in R.id.fragment_frame; the cast fails if a
        // different fragment is there.
        return (ShoppingMallFragment) shop.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * Dialog and View each have their own findViewById, hence two overloads; both throw if the id
     * is missing or is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The host's part: Play's billing service on this device is the stand-in. */
    public static PlayBillingServiceStub installPlayBilling(Application app) {
        // setupService creates and starts the service; its binder is then registered for the
        // billing BIND intent.
        PlayBillingServiceStub service = Robolectric.setupService(PlayBillingServiceStub.class);
        bindPlayBilling(app, service.onBind(null));
        return service;
    }

    /** Play's billing service on this device answers through binder. */
    private static void bindPlayBilling(Application app, IBinder binder) {
        // The ResolveInfo lets the package manager resolve this intent to a service in the Play
        // package, and the bind registration hands the given binder to any bindService call for
        // it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = PlayBillingServiceStub.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingServiceStub.class.getName()), binder);
    }

    /** Singletons that would outlive this test's application, as after a restart of the app. */
    private static void clearStatics(Class<?>... types) throws Exception {
        // Each of the three names is tried on each class and a missing field is skipped, so a
        // class with none of them is left untouched.
        for (Class<?> type : types) {
            for (String name : new String[]{"instance", "client", "retrofit"}) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not this class's singleton
                }
            }
        }
    }
}
