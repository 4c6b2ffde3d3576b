/*
 * Stand-in for the Play Store's in-app billing service (API 3, the service that
 * com.android.vending.billing.InAppBillingService.BIND binds in com.android.vending), which a
 * device without Play, and Robolectric, lack. It answers through IInAppBillingService as Play
 * does, from its own data: this app's in-app items with their prices, and the items the account
 * owns, which are none at first. A buy intent opens its PurchaseScreen, and that purchase does not
 * complete: the screen answers "user canceled", as when nobody pays. Only test code may turn on
 * completePurchases; then the screen records the item as owned and answers with the purchase.
 * No signature is made (there is no key). The host registers the service, as a device with Play
 * has it; the app never does. On Robolectric:
 *
 *     PlayBillingServiceStub service = Robolectric.setupService(PlayBillingServiceStub.class);
 *     Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
 *     ResolveInfo info = new ResolveInfo();
 *     info.serviceInfo = new ServiceInfo();
 *     info.serviceInfo.packageName = "com.android.vending";
 *     info.serviceInfo.name = PlayBillingServiceStub.class.getName();
 *     shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
 *     shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
 *             new ComponentName("com.android.vending", PlayBillingServiceStub.class.getName()), service.onBind(bind));
 */
package com.valvovex.stubs.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingServiceStub extends Service {
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_DEVELOPER_ERROR = 5;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    /** The app's in-app items as listed on Play: sku, title, price. */
    private static final String[][] LISTING = {
            {"ad_free", "No ads", "US$2.99"},
            {"launcher_lock", "Launcher lock", "US$1.99"},
            {"enable_tts", "Spoken text", "US$1.99"},
            {"redesigned_icons", "Redesigned icons", "US$0.99"},
            {"colorful_theme", "Colorful theme", "US$0.99"},
            {"sprint_festival_theme", "Spring festival theme", "US$0.99"},
            {"dark_gray_theme", "Dark gray theme", "US$0.99"},
            {"dark_blue_theme", "Dark blue theme", "US$0.99"},
            {"dark_red_theme", "Dark red theme", "US$0.99"},
            {"dark_yellow_theme", "Dark yellow theme", "US$0.99"},
            {"light_blue_theme", "Light blue theme", "US$0.99"},
            {"light_pink_theme", "Light pink theme", "US$0.99"},
            {"rose_red_theme", "Rose red theme", "US$0.99"},
            {"xmas_theme", "Christmas theme", "US$0.99"},
            {"wb_theme", "White and black theme", "US$0.99"},
    };

    /** The running service, for its PurchaseScreen. */
    private static PlayBillingServiceStub running;

    /** sku -> the purchase's INAPP_PURCHASE_DATA, in the order bought. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean completePurchases = false;
    private int orders = 0;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESPONSE_OK : RESPONSE_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                answer.putInt("RESPONSE_CODE", RESPONSE_DEVELOPER_ERROR);
                return answer;
            }
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus) {
                String[] item = find(sku);
                if (item != null) {
                    details.add(json("productId", item[0], "type", "inapp", "title", item[1], "price", item[2]));
                }
            }
            answer.putInt("RESPONSE_CODE", RESPONSE_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (find(sku) == null) {
                answer.putInt("RESPONSE_CODE", RESPONSE_ITEM_UNAVAILABLE);
            } else if (isOwned(sku)) {
                answer.putInt("RESPONSE_CODE", RESPONSE_ITEM_ALREADY_OWNED);
            } else {
                Intent screen = new Intent(PlayBillingServiceStub.this, PurchaseScreen.class)
                        .putExtra("packageName", packageName)
                        .putExtra("sku", sku)
                        .putExtra("developerPayload", developerPayload);
                answer.putInt("RESPONSE_CODE", RESPONSE_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingServiceStub.this,
                        sku.hashCode(), screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            ArrayList<String> skus;
            ArrayList<String> purchases;
            synchronized (owned) {
                skus = new ArrayList<>(owned.keySet());
                purchases = new ArrayList<>(owned.values());
            }
            ArrayList<String> signatures = new ArrayList<>();
            for (int i = 0; i < skus.size(); i++) {
                signatures.add("");
            }
            answer.putInt("RESPONSE_CODE", RESPONSE_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * For tests only: whether a purchase on the PurchaseScreen goes through (paid) or not.
     */
    public void setCompletePurchases(boolean complete) {
        completePurchases = complete;
    }

    private boolean isOwned(String sku) {
        synchronized (owned) {
            return owned.containsKey(sku);
        }
    }

    private static String[] find(String sku) {
        for (String[] item : LISTING) {
            if (item[0].equals(sku)) {
                return item;
            }
        }
        return null;
    }

    private static String json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    /**
     * Play's buy screen. Without completePurchases it answers RESULT_CANCELED with response
     * "user canceled"; with it, the sku becomes owned and the answer carries the purchase.
     */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            PlayBillingServiceStub service = running;
            Intent answer = new Intent();
            if (service == null || !service.completePurchases) {
                answer.putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED);
                setResult(RESULT_CANCELED, answer);
            } else {
                String sku = request.getStringExtra("sku");
                service.orders++;
                String purchase = json("orderId", "STANDIN." + service.orders,
                        "packageName", request.getStringExtra("packageName"),
                        "productId", sku,
                        "purchaseTime", System.currentTimeMillis(),
                        "purchaseState", 0,
                        "developerPayload", request.getStringExtra("developerPayload"),
                        "purchaseToken", "token." + service.orders + "." + sku);
                synchronized (service.owned) {
                    service.owned.put(sku, purchase);
                }
                answer.putExtra("RESPONSE_CODE", RESPONSE_OK);
                answer.putExtra("INAPP_PURCHASE_DATA", purchase);
                answer.putExtra("INAPP_DATA_SIGNATURE", "");
                setResult(RESULT_OK, answer);
            }
            finish();
        }
    }
}
