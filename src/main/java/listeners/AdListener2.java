package listeners;

/** Banner load result as the ad managers report it. */
public interface AdListener2 {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);
}
