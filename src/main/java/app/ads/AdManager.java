/*
 * Serves ads from two networks, AdMob and Unity Ads, with Unity as the fallback. The constructor
 * starts both SDKs. Banners load into a caller's FrameLayout, which stays hidden until a banner
 * arrives. An AdMob banner that fails to load is replaced by a Unity banner of the same adaptive
 * size. Interstitials are preloaded from both networks, and showing prefers the cached AdMob ad in
 * interstitialAd, using Unity when that field is null. A purchase flag in shared preferences
 * blocks Unity interstitial loading and all interstitial showing. The context must be an Activity
 * for sizing, banners and showing.
 */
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
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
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

public class AdManager {
    private final Context context;
    /**
     * Holds the last AdMob interstitial that loaded and has not yet been dismissed or failed to
     * show. While it is null, showInterstitialAd falls back to Unity.
     */
    private InterstitialAd interstitialAd;
    private final String unityGameId = "YOUR_UNITY_GAME_ID";
    private final Boolean testMode = false;
    private final String interstitialPlacementId = "Interstitial_ad";
    private final String bannerPlacementId = "Banner_ad";
    /**
     * Holds the most recent Unity banner; each loadUnityBanner call replaces it.
     */
    private BannerView bannerView;

    // Constructor accepting a Context parameter
    public AdManager(Context context) {
        this.context = context;
        // Both SDKs are initialized on every construction, so each new AdManager calls initialize
        // again. The AdMob completion callback does nothing.
        MobileAds.initialize(context, AdManager::onSdkInitialized);

        // Initialize Unity Ads
        UnityAds.initialize(context, unityGameId, testMode, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                // Unity initialization results are only logged; loads and shows in this class are
                // issued without waiting for this callback.
                Log.e("UnityAdsTest", "Unity Ads initialization complete");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                Log.e("UnityAdsTest", "Unity Ads initialization failed: [" + unityAdsInitializationError + "] " + message);
            }
        });
    }

    private static void onSdkInitialized(InitializationStatus initializationStatus) {
    }
    /**
     * Computes an anchored adaptive banner size from the container's width in dp. The container
     * may not be laid out yet; its width is then 0 and the full display width is used instead.
     * Example: a 1080 px container at density 2.75 gives 1080 / 2.75 = 392.7, which is truncated
     * to 392 dp.
     */
    private AdSize getAdSize(FrameLayout adContainerView) {
        // Casting the context requires it to be an Activity; any other Context throws
        // ClassCastException here.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /*
	 	Load Google Adds.
	 */
    public void loadAdMobBanner(FrameLayout frameLayout) {
        // A new AdView is created on every call, and the frame's existing views are removed before
        // it is added.
        BaseAdView adView = new AdView(context);
        adView.setAdUnitId(context.getResources().getString(R.string.banner_adds_key));
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
        AdSize adSize = getAdSize(frameLayout);
        adView.setAdSize(adSize);

        // Create an  request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The listener is set before loadAd so both outcomes reach it: success reveals the frame,
        // and failure swaps in a Unity banner sized the same way.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadUnityBanner(frameLayout);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frameLayout.setVisibility(View.VISIBLE); // Show AdView
            }
        });
        adView.loadAd(adRequest);
        // The frame is hidden right after the request is issued. It becomes visible again only
        // through onAdLoaded, or through the Unity banner's onBannerLoaded after a failure.
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Preloads from both networks: Unity first (skipped when purchased), then AdMob, whose result
     * arrives asynchronously in interstitialAd. The AdMob request itself does not read the
     * purchase flag.
     */
    public void loadInterstitialAd() {
        loadUnityInterstitial();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getResources().getString(R.string.interstial_adds_keys), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ContentValues", loadAdError.getMessage());
                        // Clearing the field makes the next showInterstitialAd use the Unity
                        // placement.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                        // The callback is attached before any show, so a dismissal or show failure
                        // clears interstitialAd. Each loaded AdMob interstitial is therefore shown
                        // once, and loadInterstitialAd must be called again to get another.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }
                });
    }

    @SuppressLint("VisibleForTests")
    public void loadNativeAd(TemplateView templateView) {
        // Initialization is repeated here on top of the constructor's call. The loader then hands
        // each native ad it receives to populateNativeAd.
        MobileAds.initialize(context);
        AdLoader adLoader =
                new AdLoader.Builder(context, context.getString(R.string.native_advanced_ad_keys))
                        .forNativeAd(nativeAd -> populateNativeAd(templateView, nativeAd))
                        .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The template is made visible only once an ad has arrived. A style with the app's primary
     * color as main background is then applied and the ad is bound.
     */
    private void populateNativeAd(TemplateView templateView, NativeAd ad) {

        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimary));
        NativeTemplateStyle styles =
                new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(colorDrawable)
                        .build();

        templateView.setVisibility(View.VISIBLE);
        templateView.setStyles(styles);

        templateView.setNativeAd(ad);
    }
    /* Get the value of the Purchased key */
    private String getPurchaseValue(){
        // Returns the stored purchase marker, or an empty string when none is saved. Callers
        // compare it to the exact text "Purchased", so any other value keeps ads enabled.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "check_Purchased", Context.MODE_PRIVATE);
        return sharedPreferences.getString("Value","");
    }
    /**
     * Replaces the frame's contents with a Unity banner. It does not read the purchase flag.
     */
    public void loadUnityBanner(FrameLayout frameLayout) {
        // Initialize Unity Ads banner view
        AdSize adSize = getAdSize(frameLayout);
        // Width and height come from the AdMob adaptive size, so a fallback banner fills the same
        // slot the AdMob one would have.
        int width = adSize.getWidth();
        int height = adSize.getHeight();
        // Casting the context requires it to be an Activity.
        bannerView = new BannerView((Activity)context, bannerPlacementId, new UnityBannerSize(width, height));
        bannerView.setListener(new BannerView.IListener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                // Called when the banner is loaded.
                frameLayout.setVisibility(View.VISIBLE); // Show AdView
                Log.e("UnityAdsTest", "onBannerLoaded: " + bannerAdView.getPlacementId());
            }
            // On failure the error is only logged, and the frame stays hidden by the GONE set at
            // the end of this method.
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
        // The load starts before the view is attached and the frame is hidden; visibility returns
        // only in onBannerLoaded.
        bannerView.load();
        frameLayout.removeAllViews();
        frameLayout.addView(bannerView);
        frameLayout.setVisibility(View.GONE);
    }
    public void loadUnityInterstitial() {
        // Only the exact stored value "Purchased" skips the Unity load.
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
     * Unless purchased, shows the cached AdMob ad, or the Unity placement when none is cached. A
     * Unity load is requested first, so a later call has a Unity ad to fall back on.
     */
    public void showInterstitialAd() {
        if (!getPurchaseValue().equals("Purchased")) {
        loadUnityInterstitial();
        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        }else
            showUnityInterstitial();
        }
    }

    /**
     * Checks the purchase flag again so this method can be called directly; every listener outcome
     * is only logged.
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
