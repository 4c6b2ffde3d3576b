package com.valvovex.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.valvovex.common.util.LogUtil;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's link to the Play billing service (in-app billing API 3). It binds the service, checks
 * that in-app items are supported, queries what the Google account owns and what the skus cost,
 * and runs a purchase through Play's buy screen. The buy screen is started for the fragment
 * through IabProxyActivity, so its result reaches the fragment's onActivityResult, which must hand
 * it to handleActivityResult. One asynchronous operation runs at a time (busy); every listener is
 * called on the main thread.
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_NOT_READY = -1008;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * True once the service is bound and supports in-app items; false again after dispose.
     */
    boolean setupDone = false;
    /**
     * True while an inventory query or a purchase runs.
     */
    boolean busy = false;

    private Context context;
    private final String signatureBase64;
    private boolean debugLog = false;
    private boolean disposed = false;
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    private boolean bound = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnInventoryLoadedListener {
        void onInventoryLoaded(IabResult result, Inventory inventory);
    }

    /**
     * info is null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * base64PublicKey is the app's Play licence key. With a key every purchase's signature is
     * checked against it; this build ships none, so purchases are taken as the service reports
     * them.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the billing service. The listener gets a success once the service supports in-app
     * items, or the failure: no service on the device, no support, or a remote error.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    setupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bound = context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service. No listener is called afterwards, and the helper cannot be set up again.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        if (bound) {
            context.unbindService(serviceConn);
            bound = false;
        }
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Asks Play for a buy intent for sku and shows its buy screen through IabProxyActivity, for
     * fragment's result. The outcome reaches listener from handleActivityResult; when Play refuses
     * at once (response 7: the account owns the sku already) it reaches listener here.
     */
    public void launchPurchaseFlow(Fragment fragment, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone || busy) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_READY,
                    "Billing is not set up, or another operation is running."), null);
            return;
        }
        busy = true;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                busy = false;
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            this.requestCode = requestCode;
            purchaseListener = listener;
            IabProxyActivity.launchForResult(fragment, requestCode, pendingIntent.getIntentSender());
        } catch (RemoteException e) {
            busy = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the buy screen's result. False when requestCode is not that of the purchase under
     * way, so the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (requestCode != this.requestCode || listener == null) return false;
        purchaseListener = null;
        busy = false;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int response = getResponseCode(data.getExtras());
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
                if (purchaseData == null || !verify(purchaseData, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed.");
                } else {
                    try {
                        purchase = new Purchase(purchaseData);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response: " + resultCode);
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(OnInventoryLoadedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    /**
     * Queries, on a thread of its own, the skus the account owns and, with querySkuDetails, the
     * listings of those skus and of moreSkus.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final OnInventoryLoadedListener listener) {
        if (!setupDone || busy) {
            listener.onInventoryLoaded(new IabResult(IABHELPER_NOT_READY,
                    "Billing is not set up, or another operation is running."), null);
            return;
        }
        busy = true;
        final IInAppBillingService s = service;
        final String packageName = context.getPackageName();
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = null;
            try {
                inventory = queryInventory(s, packageName, querySkuDetails, moreSkus);
            } catch (IabException e) {
                result = e.getResult();
            }
            busy = false;
            final IabResult r = result;
            final Inventory inv = inventory;
            mainHandler.post(() -> {
                if (!disposed) listener.onInventoryLoaded(r, inv);
            });
        }, "IabHelper inventory").start();
    }

    private Inventory queryInventory(IInAppBillingService s, String packageName, boolean querySkuDetails,
                                     List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            Bundle owned = s.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "getPurchases() answered without its lists.");
            }
            ArrayList<String> skus = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                if (verify(dataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(dataList.get(i));
                    inventory.addPurchase(purchase);
                    skus.add(purchase.getSku());
                } else {
                    logDebug("Purchase signature verification failed: " + dataList.get(i));
                }
            }

            if (querySkuDetails) {
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) skus.add(sku);
                    }
                }
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skus);
                    Bundle details = s.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                    response = getResponseCode(details);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                    }
                    ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                    if (list == null) {
                        throw new IabException(IABHELPER_BAD_RESPONSE, "getSkuDetails() answered without its list.");
                    }
                    for (String json : list) {
                        inventory.addPurchaseDetail(new PurchaseDetail(json));
                    }
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Play writes the response code as an Integer, sometimes as a Long, and leaves it out for 0.
     */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Number) return ((Number) o).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Checks Play's SHA1withRSA signature of signedData with the licence key. Without a key there
     * is nothing to check against.
     */
    private boolean verify(String signedData, String signature) {
        if (signatureBase64 == null) return true;
        if (signature == null) return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void logDebug(String msg) {
        if (debugLog) LogUtil.debug("IabHelper", msg);
    }
}
