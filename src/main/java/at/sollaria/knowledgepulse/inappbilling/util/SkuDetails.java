package at.sollaria.knowledgepulse.inappbilling.util;

/** Store listing of a product (its formatted price). */
public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() { return price; }
}
