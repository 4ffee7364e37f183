/*
 * Callbacks SubscriptionManager delivers on the main thread about billing status and products.
 */
package app.subscription;

public interface SubscriptionListener {
    void onProductsLoaded();
    void onSubscribed();
    void onUnavailable();
    void onStatusChanged(boolean isSubscribed);
}
