package altitude.alarm.erol.apps.bill;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.ResourceHelper;
import altitude.alarm.erol.apps.activity_main;
import altitude.alarm.erol.apps.BarometerService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import callbacks.AddProductListener;
import callbacks.LocationOverlay;
import callbacks.SubsPriceListener;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Google Play Billing for the screen that creates it (new BillManager(context)): prices, purchases and the purchase
 * state it stores in the default preferences, one boolean per SKU.
 */
public class BillManager implements PurchasesUpdatedListener {
    private final Context context;
    /**
     * Null until startConnection runs.
     */
    private BillingClient billingClient;
    /**
     * Null until startConnection runs; sendBmBroadcast depends on it.
     */
    LocalBroadcastManager localBroadcastManager;

    public BillManager(Context context) {
        this.context = context;
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The flags are committed before the broadcast goes out, so receivers never read stale state.
     */
    private void handlePurchasedSkus(ArrayList<String> skus) {
        savePurchaseStatus(skus);
        sendBmBroadcast(BarometerService.MessageType.HANDLE_BILL_PREFS);
    }

    /**
     * True if any stored plan flag is set, counting every SecondarySkus name. Keys never written
     * read as false.
     */
    private boolean hasOtherPlan() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean premium1 = sharedPreferences.getBoolean("premium_access_altimeter_alarm_81090", false);
        boolean basic = sharedPreferences.getBoolean("basic_access_altlas_new", false);
        boolean sub1 = sharedPreferences.getBoolean("subs_access_altlas_1_month", false);
        boolean sub12 = sharedPreferences.getBoolean("subs_access_altlas_12_month", false);
        boolean sub3 = sharedPreferences.getBoolean("subs_access_altlas_3_month", false);
        boolean subs1Basic = sharedPreferences.getBoolean("subs_access_altlas_1_month_basic", false);
        boolean subs1All = sharedPreferences.getBoolean("subs_access_altlas_1_month_all", false);
        boolean subs12All = sharedPreferences.getBoolean("subs_access_altlas_12_month_all", false);
        boolean subs1Online = sharedPreferences.getBoolean("subs_access_altlas_1_month_online", false);
        boolean subs12Online = sharedPreferences.getBoolean("subs_access_altlas_12_month_online", false);
        boolean secondary = false;
        for (ResourceHelper.SecondarySkus sku : ResourceHelper.SecondarySkus.values()) {
            secondary |= sharedPreferences.getBoolean(sku.name(), false);
        }

        boolean result = premium1 | basic | sub1 | sub12 | sub3 | subs1Basic | subs1All | subs12All | subs1Online | subs12Online | secondary;
        Log.e("My Activity", "[ALT@@][BIL][hasOtherPlan] " + result);
        return result;
    }

    private static void ignoreResult(BillingResult billingResult) {

    }

    /**
     * Opens one purchase flow for each returned detail, and only when the response is OK.
     */
    private void launchFlowsForDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                launchBillingFlow(skuDetails);
            }
        }
    }

    /**
     * The response code is not checked; entries with zero micros are skipped. Two keys are written
     * per SKU: "_full" holds the store's formatted price, "_price" the display price. A yearly
     * plan at 23_990_000 micros gives 23.99 / 12 = 1.999..., stored as the currency symbol plus
     * "2.00". Locale.US keeps the decimal point a dot on every device. A SKU outside the switch
     * gets an empty "_price".
     */
    private void storeSkuPrices(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails.getPriceAmountMicros() != 0) {
                    double price = (double) skuDetails.getPriceAmountMicros() / 1_000_000L;
                    // Currency.getInstance throws IllegalArgumentException for a code it does not
                    // know, and the symbol follows the device's default locale.
                    Currency instance = Currency.getInstance(skuDetails.getPriceCurrencyCode());
                    String currencySymbol = instance.getSymbol();

                    String sku = skuDetails.getSku();
                    saveSkuFullPrice(sku, skuDetails.getPrice());

                    // Yearly plans are shown with their price per month
                    String adjustedPrice = "";
                    switch (sku) {
                        case "subs_access_altlas_12_month_all":
                        case "subs_access_altlas_12_month_online":
                        case "subs_access_altlas_12_month_online_b":
                        case "subs_access_altlas_12_month_pro_b":
                            double discountedPrice = price / 12;
                            adjustedPrice = currencySymbol + String.format(Locale.US, "%.2f", discountedPrice);
                            break;
                        case "subs_access_altlas_1_month_all":
                        case "subs_access_altlas_1_month_online":
                        case "subs_access_altlas_1_month_online_b":
                        case "subs_access_altlas_1_month_pro_b":
                            adjustedPrice = skuDetails.getPrice();
                            break;
                    }

                    saveSkuPrice(sku, adjustedPrice);
                }
            }
        }
    }

    /**
     * The flow opens on the main screen's instance, not on this object's context, so that screen
     * must exist.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams fParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity_main.getInstance(), fParams);
    }

    /**
     * Local to this process: action "bm", with the message type in the "bm_type" extra.
     */
    private void sendBmBroadcast(BarometerService.MessageType action) {
        Intent localIntent = new Intent("bm");
        localIntent.putExtra("bm_type", action);
        localBroadcastManager.sendBroadcast(localIntent);
        Log.e("My Activity", "[ALT@@][BIL][setAdsBm]");
    }

    /**
     * Clears every subscription flag, including all SecondarySkus names; the in-app flags are left
     * alone.
     */
    private void resetSubscriptionPrefs() {
        clearPurchaseStatus("subs_access_altlas_1_month");
        clearPurchaseStatus("subs_access_altlas_12_month");
        clearPurchaseStatus("subs_access_altlas_3_month");
        clearPurchaseStatus("subs_access_altlas_1_month_basic");
        clearPurchaseStatus("subs_access_altlas_1_month_all");
        clearPurchaseStatus("subs_access_altlas_12_month_all");
        clearPurchaseStatus("subs_access_altlas_1_month_online");
        clearPurchaseStatus("subs_access_altlas_12_month_online");
        for (ResourceHelper.SecondarySkus sku : ResourceHelper.SecondarySkus.values()) {
            clearPurchaseStatus(sku.name());
        }
    }

    private void notifyPrefsHandled() {
        sendBmBroadcast(BarometerService.MessageType.HANDLE_BILL_PREFS);
    }

    /**
     * Only the basic in-app SKU is queried. Its store-formatted price goes to
     * "basic_access_altlas_new_price", whatever the response code.
     */
    private void querySkuDetailsInApp() {
        List<String> skuList = new ArrayList<>();
        skuList.add("basic_access_altlas_new");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        saveSkuPrice(skuDetails.getSku(), skuDetails.getPrice());
                    }
                }
            }
        });
    }

    /**
     * Stored under the SKU name plus "_price".
     */
    private void saveSkuPrice(String sku, String price) {
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
        if (prf != null) {
            prf.edit().putString(sku + "_price", price).apply();
        }
    }

    /**
     * Stored under the SKU name plus "_full".
     */
    private void saveSkuFullPrice(String sku, String fullPrice) {
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
        if (prf != null) {
            prf.edit().putString(sku + "_full", fullPrice).apply();
        }
    }

    /**
     * commit() writes synchronously, so hasOtherPlan and broadcast receivers see the flags as soon
     * as this returns. Null SKUs are skipped.
     */
    private void savePurchaseStatus(ArrayList<String> skus) {
        for (String sku : skus) {
            if (sku != null) {
                Log.e("My Activity", "[ALT@@][BIL][update_pref_status] " + sku + " true");
                SharedPreferences prf_pre = PreferenceManager.getDefaultSharedPreferences(context);
                if (prf_pre != null) prf_pre.edit().putBoolean(sku, true).commit();
            }
        }
    }

    private void clearPurchaseStatus(String sku) {
        Log.e("My Activity", "[ALT@@][BIL][update_single_pref_status_false] " + sku + " false");
        SharedPreferences prf_pre = PreferenceManager.getDefaultSharedPreferences(context);
        if (prf_pre != null) prf_pre.edit().putBoolean(sku, false).commit();
    }

    /**
     * The four main plans plus every SecondarySkus name, all queried as subscriptions.
     */
    private void querySubscriptionDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("subs_access_altlas_1_month_online");
        skuList.add("subs_access_altlas_12_month_online");
        skuList.add("subs_access_altlas_1_month_all");
        skuList.add("subs_access_altlas_12_month_all");
        for (ResourceHelper.SecondarySkus sku : ResourceHelper.SecondarySkus.values()) {
            skuList.add(sku.name());
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), new SubsPriceListener(BillManager.this));
    }

    /**
     * Static entry points for listener classes outside this class; they only delegate.
     */
    public static void forwardSkuPrices(BillManager self, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        self.storeSkuPrices(billingResult, skuDetailsList);
    }

    public static void forwardIgnoreResult(BillingResult billingResult) {
        ignoreResult(billingResult);
    }

    public static void forwardPurchaseFlows(BillManager self, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        self.launchFlowsForDetails(billingResult, skuDetailsList);
    }

    /**
     * queryPurchases answers synchronously. Only the premium and basic SKUs count here, and only
     * in PURCHASED state. The subscription check always follows, and it ends with the
     * HANDLE_BILL_PREFS broadcast.
     */
    public void checkInAppPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getPurchasesList() != null) {
            boolean activated = false;
            for (Purchase purchase : result.getPurchasesList()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (containsSku("premium_access_altimeter_alarm_81090", purchase.getSkus()) || containsSku("basic_access_altlas_new", purchase.getSkus())) {
                        savePurchaseStatus(purchase.getSkus());

                        // Play refunds purchases that stay unacknowledged for three days, so each
                        // owned one is acknowledged here.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            AcknowledgePurchaseResponseListener acknowledgeListener = new LocationOverlay();
                            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                        }
                        activated = true;
                    }
                }
            }
            // Without an owned in-app plan, both stored flags go false, so a refunded or revoked
            // plan loses access.
            if (!activated) {
                clearPurchaseStatus("basic_access_altlas_new");
                clearPurchaseStatus("premium_access_altimeter_alarm_81090");
            }
        } else {
            clearPurchaseStatus("basic_access_altlas_new");
            clearPurchaseStatus("premium_access_altimeter_alarm_81090");
        }
        checkSubscriptionPurchases();
    }

    /**
     * Any purchased subscription counts. While at least one is active, flags are only added, never
     * cleared. With none, every subscription flag is reset.
     */
    public void checkSubscriptionPurchases() {
        Log.e("My Activity", "[ALT@@][BIL][PurchasesSubsStatus] ENTER");
        Purchase.PurchasesResult queryPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (queryPurchasesResult.getPurchasesList() != null) {
            boolean activated = false;
            for (Purchase purchase : queryPurchasesResult.getPurchasesList()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    savePurchaseStatus(purchase.getSkus());

                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            }
                        };
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                    }
                    activated = true;
                }
            }
            if (!activated) {
                resetSubscriptionPrefs();
            }
            // Sent on both paths, after the flags are committed, so receivers read the new state.
            notifyPrefsHandled();
        } else {
            resetSubscriptionPrefs();
            notifyPrefsHandled();
        }
    }

    /** Buys the SKU: its details are looked up, then the store's purchase flow opens. */
    public void purchase(String sku) {
        Log.e("My Activity", "[ALT@@][BIL][addProduct] product: " + sku);
        String skuType = BillingClient.SkuType.INAPP;
        if (sku.equals("subs_access_altlas_1_month_all") || sku.equals("subs_access_altlas_12_month_all")
                || sku.equals("subs_access_altlas_1_month_online") || sku.equals("subs_access_altlas_12_month_online")
                || sku.endsWith("_b")) {
            Log.e("My Activity", "[ALT@@][BIL][addProduct] SUBS");
            skuType = BillingClient.SkuType.SUBS;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        if (billingClient.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(skuType);

            AddProductListener addProductListener = new AddProductListener(BillManager.this);
            billingClient.querySkuDetailsAsync(params.build(), addProductListener);
        }
    }

    /**
     * The order of the branches matters. OK with an empty list falls to the second branch, since
     * the first needs at least one purchase. A cancel with no list reaches the third.
     * ITEM_ALREADY_OWNED does nothing. Any other failure sends HANDLE_BILL_PREFS rather than
     * SET_ADS, and only when no plan is stored.
     */
    public void handlePurchaseUpdate(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        // The toast shows only for a purchase not yet acknowledged, so it appears
                        // once per purchase.
                        showToast(context.getString(R.string.verified_purchsed));

                        AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            }
                        };
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                    }
                    // Flags are stored for every purchased item, acknowledged or not; pending
                    // purchases are left for a later update.
                    handlePurchasedSkus(purchase.getSkus());
                }
            }
        } else if (purchases != null && purchases.size() == 0) {
            boolean activated = hasOtherPlan();
            if (!activated) {
                sendBmBroadcast(BarometerService.MessageType.SET_ADS);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            boolean activated = hasOtherPlan();
            if (!activated) {
                sendBmBroadcast(BarometerService.MessageType.SET_ADS);
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            boolean activated = hasOtherPlan();
            if (!activated) {
                sendBmBroadcast(BarometerService.MessageType.HANDLE_BILL_PREFS);
            }
        }
    }

    /** Whether the purchase state stored by this class holds a plan (ctx's preferences; the flag is not read). */
    public boolean checkPremium(boolean refresh, Context ctx) {
        // A fresh instance is enough here: it only reads preferences and needs no billing
        // connection.
        return new BillManager(ctx).hasOtherPlan();
    }

    /**
     * Must run before any other call: it sets localBroadcastManager and billingClient, which the
     * other methods use. On a successful setup, prices are queried first, then owned purchases are
     * checked.
     */
    public void startConnection() {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        billingClient = BillingClient.newBuilder(context)
                .setListener(BillManager.this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetailsInApp();
                    querySubscriptionDetails();
                    checkInAppPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * An exact, case-sensitive match against each entry.
     */
    public boolean containsSku(String product, ArrayList<String> skuList) {
        boolean result = false;
        for (String s : skuList) {
            if (s.equals(product)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        handlePurchaseUpdate(billingResult, purchases);
    }
}
