package listeners;

/** What a screen hears while a rewarded ad (or its interstitial fallback) runs. */
public interface RewardCallback {
    void showLoading();

    void hideLoading();

    void onRewarded();

    void onFailed();
}
