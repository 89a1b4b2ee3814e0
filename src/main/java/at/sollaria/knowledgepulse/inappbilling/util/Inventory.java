package at.sollaria.knowledgepulse.inappbilling.util;

import java.util.HashMap;
import java.util.Map;

/** Purchases and product details returned by an inventory query. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    public SkuDetails getSkuDetails(String sku) { return skuDetails.get(sku); }

    void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }
}
