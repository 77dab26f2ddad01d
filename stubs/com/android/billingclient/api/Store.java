// Stand-in for the Play Store's side of billing: the products it offers and the purchases the user holds. It starts
// empty; only a test's own call offers a product (offer), holds a purchase (hold) or confirms the purchase sheet
// that the app opened (confirmPurchase).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Store {
  private static final List<SkuDetails> offered = new ArrayList<>();
  private static final List<Purchase> held = new ArrayList<>();
  private static BillingClient sheetClient;
  private static SkuDetails sheetProduct;

  private Store() {
  }

  /** A product for sale, e.g. offer("subs_x", BillingClient.SkuType.SUBS, 4_990_000, "EUR", "€4.99"). */
  public static synchronized void offer(String sku, String type, long priceMicros, String currencyCode, String price) {
    offered.add(new SkuDetails(sku, type, priceMicros, currencyCode, price));
  }

  /** A purchase the user already holds (bought earlier), acknowledged. */
  public static synchronized void hold(String sku, String type) {
    Purchase purchase = new Purchase(sku, type, UUID.randomUUID().toString());
    purchase.acknowledged = true;
    held.add(purchase);
  }

  /** The user confirms the open purchase sheet: the product is bought and the app is told. Returns its sku, or null. */
  public static synchronized String confirmPurchase() {
    if (sheetProduct == null) {
      return null;
    }
    Purchase purchase = new Purchase(sheetProduct.getSku(), sheetProduct.type, UUID.randomUUID().toString());
    held.add(purchase);
    List<Purchase> bought = new ArrayList<>();
    bought.add(purchase);
    PurchasesUpdatedListener listener = sheetClient.listener;
    BillingClient.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), bought));
    sheetProduct = null;
    return purchase.getSkus().get(0);
  }

  /** Ends every purchase and offer (as a lapsed subscription and a store with nothing to sell). */
  public static synchronized void clear() {
    offered.clear();
    held.clear();
    sheetClient = null;
    sheetProduct = null;
  }

  static synchronized List<SkuDetails> offered() {
    return new ArrayList<>(offered);
  }

  static synchronized void openSheet(BillingClient client, SkuDetails product) {
    sheetClient = client;
    sheetProduct = product;
  }

  static synchronized List<Purchase> purchases(String type) {
    List<Purchase> found = new ArrayList<>();
    for (Purchase purchase : held) {
      if (purchase.type.equals(type)) {
        found.add(purchase);
      }
    }
    return found;
  }

  static synchronized void acknowledge(String token) {
    for (Purchase purchase : held) {
      if (purchase.getPurchaseToken().equals(token)) {
        purchase.acknowledged = true;
      }
    }
  }
}
