// Stand-in for the in-app billing service: no product is ever paid.
package com.android.vending.billing;

import java.util.Collections;
import java.util.List;

public final class BillingStandIn {
    private BillingStandIn() {
    }

    /** The products bought and not consumed yet: none, since nothing is ever paid here. */
    public static List<String> paidSkus() {
        return Collections.emptyList();
    }

    public static void consume(String sku) {
    }
}
