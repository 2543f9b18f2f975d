package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the user owns, as the store reported them.
 */
public class BillingInventory {
    private final List<String> purchases;

    BillingInventory(List<String> purchases) {
        this.purchases = purchases != null ? purchases : new ArrayList<String>();
    }

    public boolean hasPurchase(String sku) {
        return purchases.contains(sku);
    }
}
