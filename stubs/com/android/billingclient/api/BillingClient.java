// Stand-in for Google Play Billing 4.x's BillingClient: the Play Store is not here. It connects at once and answers
// from Store: no purchase and no product unless a test's own call puts one there.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int ITEM_ALREADY_OWNED = 7;
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    /**
     * This builds without a listener or enablePendingPurchases, unlike Play Billing, which throws.
     */
    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  private static final Handler main = new Handler(Looper.getMainLooper());
  final PurchasesUpdatedListener listener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  /** Answers on the main thread, as the store does. */
  static void post(Runnable answer) {
    main.post(answer);
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * This always connects with OK and never calls onBillingServiceDisconnected.
   */
  public void startConnection(BillingClientStateListener stateListener) {
    post(() -> {
      ready = true;
      stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    });
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
    List<SkuDetails> found = new ArrayList<>();
    for (SkuDetails offered : Store.offered()) {
      if (offered.type.equals(params.type) && params.skus.contains(offered.getSku())) {
        found.add(offered);
      }
    }
    post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
  }

  /** Opens the store's purchase sheet for the product; Store.confirmPurchase stands for the user's confirmation. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!Store.offered().contains(params.skuDetails)) {
      return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }
    Store.openSheet(this, params.skuDetails);
    return new BillingResult(BillingResponseCode.OK);
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    return new Purchase.PurchasesResult(Store.purchases(skuType));
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
    Store.acknowledge(params.purchaseToken);
    post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
  }
}
