package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

/**
 * Talks to the store's in-app billing service: sets up the connection and asks which products the
 * user owns.
 */
public class BillingHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_HELPER_DISPOSED = -1;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnBillingSetupListener {
        void onBillingSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingInventory inventory);
    }

    private final Context context;
    private InAppBillingService service;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(OnBillingSetupListener listener) {
        service = InAppBillingService.bind(context);
        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        listener.onBillingSetupFinished(new BillingResult(response,
                response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not available."));
    }

    public void queryPurchases(OnPurchaseFinishedListener listener) {
        if (service == null) {
            listener.onPurchaseFinished(new BillingResult(BILLING_HELPER_DISPOSED, "Billing is not set up."), null);
            return;
        }
        Bundle purchases = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = purchases.getInt("RESPONSE_CODE");
        listener.onPurchaseFinished(new BillingResult(response, "Purchases queried."),
                new BillingInventory(purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")));
    }

    public void dispose() {
        service = null;
    }
}
