/*
 * Holds one subscription plan's price and billing period as filled from billing data. Every field
 * starts as an empty string or zero, so a plan that was never filled reads as blank rather than
 * null.
 */
package app.subscription;

public class PlanInfo {
    private String price = "";
    private long periodDays = 0;
    private String introPrice = "";
    /**
     * Length in days of a free first phase; stays 0 when the offer does not start with a
     * zero-priced phase.
     */
    private long trialDays = 0;
    private String introPeriod = "";
    /**
     * Price in millionths of the currency unit, the scale DurationUtils divides by 1,000,000.
     */
    private long priceMicros = 0;
    private long introPriceMicros = 0;
    private String billingPeriod = "";
    private String offerId = "";
    private String currencyCode = "";

    public String getBillingPeriod() { return billingPeriod; }
    public String getPrice() { return price; }
    public long getPriceMicros() { return priceMicros; }
    /**
     * SubscriptionManager stores the offer token here, which is what launchPurchase expects; it is
     * empty for a placeholder plan.
     */
    public String getOfferId() { return offerId; }
    public long getTrialDays() { return trialDays; }
    public String getCurrencyCode() { return currencyCode; }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setPeriodDays(long periodDays) {
        this.periodDays = periodDays;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public void setIntroPrice(String introPrice) {
        this.introPrice = introPrice;
    }

    public void setIntroPriceMicros(long introPriceMicros) {
        this.introPriceMicros = introPriceMicros;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setTrialDays(long trialDays) {
        this.trialDays = trialDays;
    }

    public void setIntroPeriod(String introPeriod) {
        this.introPeriod = introPeriod;
    }
}
