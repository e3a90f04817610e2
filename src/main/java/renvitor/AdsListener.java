package renvitor;

/**
 * Told what happens to the ad behind an ad key.
 */
public interface AdsListener {
    void onLoaded(String adKey);

    void onDismissed(String adKey);

    void onError(String adKey, String error);
}
