package callbacks;

import altitude.alarm.erol.apps.bill.BillManager;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/** The answer to acknowledging an in-app purchase, which BillManager ignores. */
public class LocationOverlay implements AcknowledgePurchaseResponseListener {
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The result goes to BillManager, which ignores it, so nothing retries a failed
        // acknowledge.
        BillManager.forwardIgnoreResult(billingResult);
    }
}
