// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served): no network,
// callbacks posted on the main looper. Every ad request made through the stand-ins is noted in
// requestedAdUnitIds so tests can see it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    /** Stand-in only: how many times initialize ran, and the ad unit ids requested, in order. */
    public static int initializeCount;
    public static final List<String> requestedAdUnitIds = new ArrayList<>();

    public static void initialize(Context context) {
        initializeCount++;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initializeCount++;
        // Completion is posted at once with an empty status object; the SDK calls back only after
        // its mediation adapters finish initialising.
        post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Stand-in only: a request is noted, then fails as it would without network. */
    public static void request(String adUnitId, AdLoadFailure failure) {
        requestedAdUnitIds.add(adUnitId);
        post(() -> failure.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR,
                "Network error.", "com.google.android.gms.ads")));
    }

    public interface AdLoadFailure {
        void onAdFailedToLoad(LoadAdError error);
    }

}
