package ads.banner;

/** A one-time product as the store reports it: its id, its price and, once bought, the order. */
public class Purchase {
    private final String sku;
    private final String price;
    private final String orderId;
    private final String token;

    public Purchase(String sku, String price, String orderId, String token) {
        this.sku = sku;
        this.price = price;
        this.orderId = orderId;
        this.token = token;
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    public String getOrderId() { return orderId; }
    public String getToken() { return token; }
}
