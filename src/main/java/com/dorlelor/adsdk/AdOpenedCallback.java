package com.dorlelor.adsdk;

final class AdOpenedCallback implements AdCallbacks.AdOpenListener {
    private AdClickListener clickListener;

    AdOpenedCallback(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onOpened() {
        clickListener.loader.adListener.onAdOpened();
    }
}
