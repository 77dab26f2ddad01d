// Stand-in for Play Billing 4.x's BillingResult: the response code of a call to the stand-in store.
package com.android.billingclient.api;

public class BillingResult {
  private final int responseCode;

  public BillingResult(int responseCode) {
    this.responseCode = responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }
}
