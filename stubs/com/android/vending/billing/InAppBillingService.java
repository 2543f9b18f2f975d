// Stand-in for Google Play's in-app billing service: it owns no purchase (unpaid) until a test's own call to grantPurchase.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** One store per installed app (its application context). */
    private static final Map<Context, InAppBillingService> services = new WeakHashMap<Context, InAppBillingService>();
    private final ArrayList<String> ownedSkus = new ArrayList<String>();

    public static synchronized InAppBillingService bind(Context context) {
        InAppBillingService service = services.get(context.getApplicationContext());
        if (service == null) {
            service = new InAppBillingService();
            services.put(context.getApplicationContext(), service);
        }
        return service;
    }

    /** Only tests call this: the user bought the product. */
    public synchronized void grantPurchase(String sku) {
        ownedSkus.add(sku);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST, the product ids the app owns. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
        // This stub returns only the owned product ids and ignores packageName and
        // continuationToken, whereas Google Play's service also returns purchase data, signatures
        // and a continuation token.
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        return result;
    }
}
