// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK): load
// is noted in MobileAds.requestedAdUnitIds and fails as without network, so no ad is ever shown,
// unless a test has set nextLoaded, which the next load then hands over instead.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public abstract class InterstitialAd {
    /** Stand-in only: the ad the next load delivers (once) on the main looper. */
    public static InterstitialAd nextLoaded;

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        InterstitialAd ad = nextLoaded;
        nextLoaded = null;
        if (ad == null) {
            MobileAds.request(adUnitId, callback::onAdFailedToLoad);
            return;
        }
        MobileAds.requestedAdUnitIds.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
