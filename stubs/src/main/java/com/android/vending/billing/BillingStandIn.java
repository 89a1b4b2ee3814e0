// Stand-in for the Google Play billing service: every product is unpaid; only test code (in this package) can mark one paid.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BillingStandIn {
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    private BillingStandIn() {
    }

    /** The products bought and not consumed yet. */
    public static List<String> paidSkus() {
        return new ArrayList<>(PAID);
    }

    public static void consume(String sku) {
        PAID.remove(sku);
    }

    /** Package-private: reachable only from test code placed in this package. */
    static void setPaid(String sku, boolean paid) {
        if (paid) PAID.add(sku); else PAID.remove(sku);
    }
}
