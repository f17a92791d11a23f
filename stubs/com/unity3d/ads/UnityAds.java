// Stand-in for com.unity3d.ads.UnityAds (Unity Ads SDK, not served): no network, callbacks posted
// on the main looper; initialize and load fail as without network, show fails as nothing is
// loaded. Each load is noted in requestedPlacementIds so tests can see it.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    /** Stand-in only: the placement ids of every load asked for, in order (banners included). */
    public static final List<String> requestedPlacementIds = new ArrayList<>();

    public enum UnityAdsInitializationError { INTERNAL_ERROR }

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR,
                "No network"));
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        requestedPlacementIds.add(placementId);
        post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL,
                "No network"));
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
                            IUnityAdsShowListener listener) {
        post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY,
                "Placement " + placementId + " is not ready"));
    }
}
