package app.config;

/** The in-app product ids (SKUs) of the one-time purchases. */
public class BillingConfig {
    private final String adblockSku;
    private final String premiumSku;
    private final String promoSku;

    public BillingConfig(String adblockSku, String premiumSku, String promoSku) {
        this.adblockSku = adblockSku;
        this.premiumSku = premiumSku;
        this.promoSku = promoSku;
    }

    public String getAdblockSku() {
        return adblockSku;
    }

    public String getPremiumSku() {
        return premiumSku;
    }

    public String getPromoSku() {
        return promoSku;
    }
}
