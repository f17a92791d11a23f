package app.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import hexcoders.hidebluetick.R;

import o3.AdListener;
import o3.AdRequest;
import o3.d_2;
import o3.e_2;
import o3.f_2;
import o3.i_2;
import o3.j_2;
import o3.l_2;

import u3.b_2;

import z3.a_2;

/**
 * Shows ads from two sources: the one requested through the ad-unit keys in resources, with Unity
 * Ads as the fallback. The context must be an Activity, because getAdSize, loadUnityBanner and
 * both show methods cast it and would throw ClassCastException otherwise.
 */
public class AdManager {
    private final Context context;
    private a_2 interstitialAd;
    private final String unityGameId = "YOUR_UNITY_GAME_ID";
    private final Boolean testMode = false;
    private final String interstitialPlacementId = "Interstitial_ad";
    private final String bannerPlacementId = "Banner_ad";
    private BannerView bannerView;

    // Constructor accepting a Context parameter
    public AdManager(Context context) {
        this.context = context;
        // The callback passed here does nothing, so nothing in this class waits for this call.
        // Unity initialization below starts independently.
        l_2.b(context, AdManager::onSdkInitialized);

        // Initialize Unity Ads
        UnityAds.initialize(context, unityGameId, testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.e("UnityAdsTest", "Unity Ads initialization complete");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                Log.e("UnityAdsTest", "Unity Ads initialization failed: [" + unityAdsInitializationError + "] " + message);
            }
        });
    }

    private static void onSdkInitialized(b_2 initializationStatus) {
    }
    /**
     * Returns a size built from the width in density-independent pixels. For example, a 1080 px
     * width at density 2.75 gives 392.7, which the int cast truncates to 392.
     */
    private e_2 getAdSize(FrameLayout adContainerView) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();
        // getWidth() is 0 until the container has been laid out, so the full screen width is used
        // instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return e_2.a(context, adWidth);
    }

    /*
	 	Load Google Adds.
	 */
    public void loadAdMobBanner(FrameLayout frameLayout) {
        o3.h_2 adView = new f_2(context);
        adView.setAdUnitId(context.getResources().getString(R.string.banner_adds_key));
        // Clearing first keeps repeated calls from stacking banner views in the container.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        e_2 adSize = getAdSize(frameLayout);
        adView.setAdSize(adSize);

        // Create an  request.
        AdRequest adRequest = new AdRequest.a_2().c();
        adView.setAdListener(new AdListener() {
            @Override
            public void g(j_2 loadAdError) {
                // Replaces this banner view in the container with a Unity banner of the same
                // computed size.
                loadUnityBanner(frameLayout);
                super.g(loadAdError);
            }

            @Override
            public void l() {
                super.l();
                frameLayout.setVisibility(View.VISIBLE); // Show AdView
            }
        });
        adView.b(adRequest);
        // The container is hidden only after the request is issued. The listener above, or the
        // Unity banner's onBannerLoaded, makes it visible again.
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Requests a Unity interstitial too, which the purchase flag can skip. The request below is
     * sent whatever the flag says.
     */
    public void loadInterstitialAd() {
        loadUnityInterstitial();
        AdRequest adRequest = new AdRequest.a_2().c();
        a_2.b(context, context.getResources().getString(R.string.interstial_adds_keys), adRequest,
                new z3.b_2() {
                    @Override
                    public void a(j_2 loadAdError) {
                        Log.i("ContentValues", loadAdError.c());
                        // With the field null, showInterstitialAd falls back to the Unity
                        // interstitial.
                        interstitialAd = null;
                        String error = String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.b(),
                                loadAdError.a(),
                                loadAdError.c());
                    }

                    @Override
                    public void b(a_2 ad) {
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                        // Both the dismissed and failed-to-show callbacks null the field, so a
                        // loaded ad is shown at most once. Later calls to showInterstitialAd use
                        // Unity until loadInterstitialAd runs again.
                        interstitialAd.c(
                                new i_2() {
                                    @Override
                                    public void b() {
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void c(o3.a_2 adError) {
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void e() {
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }
                });
    }

    @SuppressLint("VisibleForTests")
    public void loadNativeAd(TemplateView templateView) {
        l_2.a(context);
        d_2 adLoader =
                new d_2.a_2(context, context.getString(R.string.native_advanced_ad_keys))
                        .c(nativeAd -> populateNativeAd(templateView, nativeAd))
                        .a();
        adLoader.a(new AdRequest.a_2().c());
    }

    private void populateNativeAd(TemplateView templateView, NativeAd ad) {

        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
        z2.a_2 styles =
                new z2.a_2.a_3()
                        .b(colorDrawable)
                        .a();

        templateView.setVisibility(View.VISIBLE);
        templateView.setStyles(styles);

        templateView.setNativeAd(ad);
    }
    /* Get the value of the Purchased key */
    private String getPurchaseValue(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "check_Purchased", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Value","");
    }
    /**
     * Reuses getAdSize so the Unity banner matches the size computed for the other banner. The
     * context must be an Activity for the BannerView constructor cast.
     */
    public void loadUnityBanner(FrameLayout frameLayout) {
        // Initialize Unity Ads banner view
        e_2 adSize = getAdSize(frameLayout);
        int width = adSize.d();
        int height = adSize.b();
        bannerView = new BannerView((Activity)context, bannerPlacementId, new UnityBannerSize(width, height));
        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                // Called when the banner is loaded.
                frameLayout.setVisibility(View.VISIBLE); // Show AdView
                Log.e("UnityAdsTest", "onBannerLoaded: " + bannerAdView.getPlacementId());
            }
            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                // Called when the banner fails to load.
                Log.e("UnityAdsTest", "Unity Ads failed to load banner for " + bannerAdView.getPlacementId() + " with error: [" + errorInfo.errorCode + "] " + errorInfo.errorMessage);
            }
            @Override
            public void onBannerClick(BannerView bannerAdView) {
                // Called when a banner is clicked.
                Log.e("UnityAdsTest", "onBannerClick: " + bannerAdView.getPlacementId());
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
                // Called when the banner links out of the application.
                Log.e("UnityAdsTest", "onBannerLeftApplication: " + bannerAdView.getPlacementId());
            }
        });
        // The load starts before the view is attached. The container is then hidden and becomes
        // visible only in onBannerLoaded, so after a failed load it stays GONE.
        bannerView.load();
        frameLayout.removeAllViews();
        frameLayout.addView(bannerView);
        frameLayout.setVisibility(View.GONE);
    }
    public void loadUnityInterstitial() {
        if (!getPurchaseValue().equals("Purchased")) {
            UnityAds.load(interstitialPlacementId, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    Log.e("UnityAdsTest", "Ad Loaded");
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    Log.e("UnityAdsTest", "Ad for " + placementId + " failed to load: [" + error + "] " + message);
                }
            });
        }
    }
    /**
     * Requests a Unity interstitial first so one is pending for a later call. It then shows the
     * other interstitial if one is loaded, otherwise the Unity one.
     */
    public void showInterstitialAd() {
        if (!getPurchaseValue().equals("Purchased")) {
        loadUnityInterstitial();
        if (interstitialAd != null) {
            interstitialAd.e((Activity) context);
        }else
            showUnityInterstitial();
        }
    }

    /**
     * If no Unity ad has finished loading, the failure reaches only onUnityAdsShowFailure, which
     * just logs it.
     */
    public void showUnityInterstitial() {
        if (!getPurchaseValue().equals("Purchased")) {
            UnityAds.show((Activity) context, interstitialPlacementId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    Log.e("UnityAdsTest", "onUnityAdsShowFailure: " + error + " - " + message);
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    Log.e("UnityAdsTest", "onUnityAdsShowStart: " + placementId);
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.e("UnityAdsTest", "onUnityAdsShowClick: " + placementId);
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    Log.e("UnityAdsTest", "onUnityAdsShowComplete: " + placementId);
                }
            });
        }
    }
}
