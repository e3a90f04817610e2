/*
 * Reacts to a tap on an ad view. It first tells the loader's ad listener of the click, if one is
 * set. It then marks the presenter as clicked and asks the presenter to open the ad with the
 * loader's context and open options, passing a callback that reports the open back to that same ad
 * listener.
 */
package com.dorlelor.adsdk;

import android.view.View;

import com.dorlelor.adsdk.presenter.AdViewPresenter;

/**
 * Listener when ps ads is clicked
 */
final class AdClickListener implements View.OnClickListener {

    AdLoader loader;
    private final AdViewPresenter presenter;

    AdClickListener(AdLoader loader, AdViewPresenter presenter) {
        this.loader = loader;
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        if (loader.adListener != null) {
            loader.adListener.onAdClicked();
        }
        presenter.setClicked(true);
        presenter.openAd(loader.context, new AdOpenedCallback(this), loader.openOptions);
    }
}
