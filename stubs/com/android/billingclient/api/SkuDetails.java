// Stand-in for Play Billing 4.x's SkuDetails: a product that the stand-in Store offers, with its price.
package com.android.billingclient.api;

public class SkuDetails {
  private final String sku;
  final String type;
  private final long priceMicros;
  private final String currencyCode;
  private final String price;

  SkuDetails(String sku, String type, long priceMicros, String currencyCode, String price) {
    this.sku = sku;
    this.type = type;
    this.priceMicros = priceMicros;
    this.currencyCode = currencyCode;
    this.price = price;
  }

  public String getSku() {
    return sku;
  }

  public long getPriceAmountMicros() {
    return priceMicros;
  }

  public String getPriceCurrencyCode() {
    return currencyCode;
  }

  public String getPrice() {
    return price;
  }
}
