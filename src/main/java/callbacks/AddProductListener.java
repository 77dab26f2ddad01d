package callbacks;

import altitude.alarm.erol.apps.bill.BillManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** The details of a product to buy: BillManager launches its purchase flow. */
public class AddProductListener implements SkuDetailsResponseListener {
    private final BillManager billManager;

    public AddProductListener(BillManager billManager) {
        this.billManager = billManager;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // The result and list pass on unchecked. BillManager decides what a failed response or an
        // empty list means.
        BillManager.forwardPurchaseFlows(billManager, billingResult, skuDetailsList);
    }
}
