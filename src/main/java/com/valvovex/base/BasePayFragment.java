/*
 * Base for screens that sell features, either through in-app billing or for points on the app
 * server. When the view is made, it checks for a billing service and sets up an IabHelper off the
 * main thread. On success it registers a receiver for purchase updates and marks billing ready.
 * purchaseItem shows a buy dialog whose two outcomes lead to launchPurchase or exchangeItem; each
 * success unlocks the sku in AdvancedFeatures, then calls onItemPurchased. The helper and receiver
 * live until onDestroy releases both; subclasses supply the layout, the view setup and what a
 * purchase changes.
 */
package com.valvovex.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.valvovex.LauncherApplication;
import com.valvovex.analytics.Analytics;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.util.SystemUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.ActionReceiver;
import com.valvovex.pay.BuyItemDialog;
import com.valvovex.pay.IabHelper;
import com.valvovex.pay.IabResult;
import com.valvovex.pay.Inventory;
import com.valvovex.pay.Purchase;
import com.valvovex.server.OrderApi;
import com.valvovex.server.InAppProducts;
import com.valvovex.server.entity.ApiResult;
import com.valvovex.user.LoginActivity;
import com.valvovex.user.ScoreActivity;
import com.valvovex.view.CommonDialog;
import com.valvovex.view.DialogUtils;

import java.util.HashMap;

import retrofit2.adapter.rxjava.HttpException;

public abstract class BasePayFragment extends BaseFragment implements ActionReceiver.Callback {

    protected IabHelper iabHelper;
    private ActionReceiver purchaseReceiver;
    /**
     * True only after a setup that succeeded while a helper was present; launchPurchase does
     * nothing while it is false.
     */
    protected boolean iabReady = false;
    protected boolean iabSupported = false;
    private BuyItemDialog buyItemDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initViews();

        // Without a billing service no helper is set up for this view, so only the points path can
        // complete a sale.
        iabSupported = SystemUtil.hasBillingService(getActivity());
        if (iabSupported) {
            // Setup runs on an io thread and its single result is handled on the main thread,
            // where the receiver is registered and the ready flag set.
            setupIabObservable().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe((IabResult result) -> {
                if (result.isSuccess() && iabHelper != null) {
                    // When the view is made again, the previous view's receiver is unregistered
                    // before a new one replaces it, so the fragment holds one at a time.
                    if (purchaseReceiver != null) {
                        getActivity().unregisterReceiver(purchaseReceiver);
                    }
                    purchaseReceiver = new ActionReceiver(this);
                    // Register receiver
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    getActivity().registerReceiver(purchaseReceiver, filter);
                    setIabReady(true);
                } else {
                    setIabReady(false);
                }
            }, (Throwable e) -> LogUtil.debug("BasePayFragment", "initIab failed", e));
        } else {
            setIabReady(false);
        }
        return view;
    }

    /**
     * Emits one IabResult when the helper's asynchronous setup calls back, then completes; nothing
     * runs until it is subscribed, and iabHelper is assigned on the subscribing thread.
     */
    protected rx.Observable<IabResult> setupIabObservable() {
        return rx.Observable.create((rx.Observable.OnSubscribe<IabResult>) subscriber -> {
            // The view is made again (back from the back stack): a new helper replaces the old one.
            if(iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
            String base64EncodedPublicKey = AdvancedFeatures.getIabKey();

            iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
            iabHelper.enableDebugLogging(false);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            LogUtil.debug("BasePayFragment", "Starting setup.");
            iabHelper.startSetup((IabResult result) -> {
                LogUtil.debug("BasePayFragment", "Setup finished.");
                subscriber.onNext(result);
                subscriber.onCompleted();
            });
        });
    }

    /**
     * ActionReceiver calls this on a purchases-updated broadcast; the receiver is registered only
     * after the helper was set up, and onDestroy unregisters it before clearing the helper.
     */
    @Override
    public void onAction() {
        LogUtil.debug("BasePayFragment", "Received broadcast notification. Querying inventory.");
        iabHelper.queryInventoryAsync(inventoryListener);
    }

    /**
     * Kept in a field so every inventory query reports to onInventoryQueried through the same
     * listener.
     */
    IabHelper.OnInventoryLoadedListener inventoryListener = this::onInventoryQueried;



    /**
     * The purchase flow returns through this fragment's activity result; the helper keeps the
     * results it recognises and passes the rest to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("BasePayFragment", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LogUtil.debug("BasePayFragment", "onActivityResult handled by IABUtil.");
        }
    }

    protected boolean verifyPurchase(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    /**
     * Does nothing when billing is not ready or the helper is gone; extra is handed to
     * launchPurchaseFlow.
     */
    protected void launchPurchase(String skuId, int requestCode, String extra) {
        if (iabHelper != null && iabReady) iabHelper.launchPurchaseFlow(this, skuId, requestCode,
                createPurchaseListener(skuId), extra);
    }

    /**
     * Built per sku: it stops if the helper was disposed meanwhile, and on success unlocks the
     * sku, tells the subclass and logs a buy_successfully event carrying the sku.
     */
    protected IabHelper.OnIabPurchaseFinishedListener createPurchaseListener(String skuId) {
        return (IabResult result, Purchase info) -> {
            LogUtil.debug("BasePayFragment", "Purchase finished: " + result + ", purchase: " + info);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                LogUtil.debug("BasePayFragment","Error purchasing: " + result);
                // A failure with response code 7 is still treated as a purchase: the sku is
                // unlocked and reported, with no analytics event. Every other failure ends here.
                if(result.getResponse() == 7) {
                    AdvancedFeatures.getInstance().unlockFeature(skuId);
                    onItemPurchased(skuId);
                }
                return;
            }
            if (!verifyPurchase(info)) {
                LogUtil.debug("BasePayFragment", "Error purchasing. Authenticity verification failed.");
                return;
            }
            LogUtil.debug("BasePayFragment", "Purchase successful.");

            AdvancedFeatures.getInstance().unlockFeature(skuId);
            onItemPurchased(skuId);

            HashMap<String, String> args = new HashMap<>();
            args.put("sku", skuId);
            Analytics.logEvent(getContext(), "buy_successfully", args);
        };
    }

    /**
     * @param ready is ready for pay
     */
    protected void setIabReady(boolean ready) {
        this.iabReady = ready;
    }

    /**
     * Stops when the helper was disposed or the query failed; a successful query is only logged,
     * and subclasses can override this method to use the inventory.
     */
    protected void onInventoryQueried(IabResult result, Inventory inventory) {
        LogUtil.debug("BasePayFragment", "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (iabHelper == null) return;
        // Is it a failure?
        if (result.isFailure()) {
            LogUtil.debug("BasePayFragment", "Failed to query inventory: " + result);
            return;
        }

        LogUtil.debug("BasePayFragment", "Query inventory was successful.");
    }

    /**
     * The receiver is unregistered before the helper is disposed and cleared; the purchase and
     * inventory callbacks check for a null helper, so any that arrive later stop early.
     */
    @Override
    public void onDestroy() {
        if(purchaseReceiver != null) {
            getActivity().unregisterReceiver(purchaseReceiver);
        }
        LogUtil.debug("BasePayFragment", "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Both dialog outcomes dismiss the dialog. A billing choice launches the purchase when a
     * helper exists; a points choice exchanges the product for the price the dialog reports.
     */
    protected void purchaseItem(String productId, int requestCode) {
        showBuyDialog(productId, new BuyItemDialog.Listener() {
            @Override
            public void onResult(BuyItemDialog dialog, String developerPayload) {
                if (iabHelper != null) {
                    launchPurchase(productId, requestCode, "");
                }
                dialog.dismiss();
            }

            @Override
            public void onResult(BuyItemDialog dialog, int price) {
                dialog.dismiss();
                exchangeItem(productId, price);
            }
        });

    }

    protected void showBuyDialog(String skuId, BuyItemDialog.Listener listener) {
        buyItemDialog = new BuyItemDialog(getActivity(), iabHelper, skuId, listener);
        buyItemDialog.show();
    }

    /**
     * Needs a server session: without a token it asks for a login and stops. The product id is
     * looked up on an io thread, and a lookup result of -1 skips the order and gives a null
     * result, shown as a system error.
     */
    protected void exchangeItem(String productId, int price) {
        if (!LauncherApplication.getInstance().hasToken()) {
            showLoginRequired(false);
            return;
        }
        rx.Subscription sub = InAppProducts.getProductId(productId)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .flatMap((Integer id) -> {
                            if (id == -1) {
                                return rx.Observable.just((ApiResult) null);
                            } else {
                                return OrderApi.exchangeProduct("", price, id);
                            }
                        })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnTerminate((rx.functions.Action0) DialogUtils::hideProgress)
                        .subscribe((ApiResult result) -> {
                            // A result that is not a success is shown as a points shortage, with
                            // the server's message when it has one.
                            if (result == null) {
                                DialogUtils.showNotice(getActivity(), R.string.system_error);
                            } else if (result.isSuccess) {
                                AdvancedFeatures.getInstance().unlockFeature(productId);
                                onItemPurchased(productId);
                                HashMap<String, String> args = new HashMap<>();
                                args.put("sku", productId);
                                Analytics.logEvent(getContext(), "exchange_successfully", args);
                                DialogUtils.showMessage(getActivity(), R.string.exchange_successfully);
                            } else {
                                showInsufficientPoints(result.message);
                            }
                        }, (Throwable e) -> {
                            // Only an HTTP 401, the server refusing the session, leads to the
                            // login prompt.
                            if (e instanceof HttpException) {
                                HttpException ex = (HttpException) e;
                                if (ex.code() == 401) {
                                    showLoginRequired(false);
                                }
                            }
                        });
        // Shown after subscribing. Cancelling it unsubscribes, so no result arrives, and it
        // dismisses itself, since doOnTerminate does not run on unsubscribe.
        DialogUtils.showProgressDialog(getActivity(), null, true, (DialogInterface dialog) -> {
            sub.unsubscribe();
            dialog.dismiss();
        });
    }

    /**
     * An empty or null message falls back to the default shortage text; the positive button opens
     * ScoreActivity to earn points.
     */
    protected void showInsufficientPoints(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.insufficient_points);
        }
        new CommonDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.action_earn_points, (CommonDialog dialog) -> {
                    dialog.dismiss();
                    ScoreActivity.start(getActivity());
                })
                .show();
    }

    /**
     * With finishActivity, the host activity is finished right after the login screen is started
     * from this fragment.
     */
    protected void showLoginRequired(boolean finishActivity) {
        new CommonDialog.Builder(getActivity())
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.action_login, (CommonDialog dialog) -> {
                    dialog.dismiss();
                    LoginActivity.launchFromSupportFragment(BasePayFragment.this);
                    if (finishActivity) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.action_not_now, null)
                .show();
    }

    /**
     * Called once the sku has been unlocked in AdvancedFeatures, from both the billing path and
     * the points path.
     */
    abstract protected void onItemPurchased(String itemSku);

    abstract protected int getLayoutId();

    abstract protected void initViews();
}
