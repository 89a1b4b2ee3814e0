package at.sollaria.knowledgepulse.inappbilling.util;

/** A bought product. */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() { return sku; }
}
