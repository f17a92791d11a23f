// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads SDK): an empty view whose
// loadAd is noted in MobileAds.requestedAdUnitIds and fails as without network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws IllegalStateException when the ad size or ad unit id is unset; this stub
     * loads anyway and may note a null id.
     */
    public void loadAd(AdRequest request) {
        MobileAds.request(adUnitId, error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
