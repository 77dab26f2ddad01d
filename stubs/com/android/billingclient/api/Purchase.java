// Stand-in for Play Billing 4.x's Purchase: one product held in the stand-in Store.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
  }

  public static class PurchasesResult {
    private final List<Purchase> purchases;

    public PurchasesResult(List<Purchase> purchases) {
      this.purchases = purchases;
    }

    public List<Purchase> getPurchasesList() {
      return purchases;
    }
  }

  private final String sku;
  final String type;
  private final String token;
  boolean acknowledged;

  Purchase(String sku, String type, String token) {
    this.sku = sku;
    this.type = type;
    this.token = token;
  }

  public int getPurchaseState() {
    // This is always PURCHASED. Play Billing can also report PENDING.
    return PurchaseState.PURCHASED;
  }

  public ArrayList<String> getSkus() {
    ArrayList<String> skus = new ArrayList<>();
    skus.add(sku);
    return skus;
  }

  public boolean isAcknowledged() {
    return acknowledged;
  }

  public String getPurchaseToken() {
    return token;
  }
}
