/*
 * Passes the open event of a clicked ad on to the loader's ad listener, when one is set. The
 * listener is reached through the click listener that created this callback.
 */
package com.dorlelor.adsdk;

final class AdOpenedCallback implements AdCallbacks.AdOpenListener {
    private AdClickListener clickListener;

    AdOpenedCallback(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onOpened() {
        if (clickListener.loader.adListener != null) {
            clickListener.loader.adListener.onAdOpened();
        }
    }
}
