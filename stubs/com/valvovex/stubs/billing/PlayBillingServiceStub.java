/*
 * Stand-in for the Play Store's in-app billing service (API 3, the service that
 * com.android.vending.billing.InAppBillingService.BIND binds in com.android.vending), which a
 * device without Play, and Robolectric, lack. It answers through IInAppBillingService as Play
 * does, from its own data: this app's in-app items with their prices. It answers unpaid, always:
 * a buy intent opens its PurchaseScreen, which answers "user canceled", as when nobody pays, and
 * the account owns nothing. The host registers the service, as a device with Play has it; the app
 * never does. On Robolectric:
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

public class PlayBillingServiceStub extends Service {
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_DEVELOPER_ERROR = 5;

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
            } else {
                Intent screen = new Intent(PlayBillingServiceStub.this, PurchaseScreen.class);
                answer.putInt("RESPONSE_CODE", RESPONSE_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingServiceStub.this,
                        sku.hashCode(), screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESPONSE_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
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
     * Play's buy screen: it answers RESULT_CANCELED with response "user canceled".
     */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
            finish();
        }
    }
}
