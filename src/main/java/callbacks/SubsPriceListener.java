package callbacks;

import altitude.alarm.erol.apps.bill.BillManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** The subscriptions' details: BillManager stores their prices. */
public class SubsPriceListener implements SkuDetailsResponseListener {
    private final BillManager billManager;

    public SubsPriceListener(BillManager billManager) {
        this.billManager = billManager;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // The result and list pass on unchecked. BillManager decides what a failed response or a
        // missing price means.
        BillManager.forwardSkuPrices(billManager, billingResult, skuDetailsList);
    }
}
