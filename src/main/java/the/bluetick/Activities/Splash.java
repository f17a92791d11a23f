package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import hexcoders.hidebluetick.R;

import the.bluetick.MainActivity;

import app.update.AppUtils;

/**
 * Splash screen that may show an interstitial ad, then opens MainActivity or StartupScreens. Ads
 * are skipped only when the stored purchase value equals "Purchased".
 */
public class Splash extends Activity {

    private static final String TAG = "ContentValues";

    private InterstitialAd interstitialAd; //ADS
    boolean adLoaded = false;
    boolean paused = false;
    int startCount;
    private int splashDelay = 4000; // 4 seconds (max wait time)
    private boolean navigated = false;
    boolean openMainAfterAd;

    private static final String PREF_CHECK_PURCHASED = "check_Purchased";
    private static final String KEY_STARTUP_VALUE = "Value";

    private String getPurchaseValue() {
    return getSharedPreferences(PREF_CHECK_PURCHASED, MODE_PRIVATE)
                .getString(KEY_STARTUP_VALUE, "");
    }

    /**
     * The fallback timer is posted whether or not an ad was requested, so a purchased user still
     * navigates after splashDelay.
     */
    private void scheduleNavigation(boolean openMain) {
        if (!getPurchaseValue().equals("Purchased")) {
            loadInterstitialAd(openMain);
            if (isNetworkAvailable(Splash.this)) {
                if (!paused) {
                    showInterstitialAd();
                }
            }
        }

        // After splashDelay (4000 ms, or 1000 ms when purchased) this navigates only if no ad has
        // loaded. Once an ad loads, its dismiss or failed-to-show callback does the navigating
        // instead.
        new Handler(Looper.getMainLooper()).postDelayed(() -> onSplashTimeout(openMain), splashDelay);
    }

    /**
     * Every navigation path comes through here with a 100 ms delay on the main looper. Timeout,
     * load failure and dismiss may all fire, but openNextScreen's navigated flag lets only the
     * first one start an activity.
     */
    private void navigateSoon(boolean openMain) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> openNextScreen(openMain), 100);
    }

    private void onSplashTimeout(boolean openMain) {
        if (!adLoaded) {
            navigateSoon(openMain);
        }
    }

    /**
     * The first caller wins and later calls return early. Splash finishes once the next screen is
     * started, so Back and Exit do not land on it.
     */
    private void openNextScreen(boolean openMain) {
        if (navigated) {
            return;
        }

        navigated = true;
        if (openMain) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), StartupScreens.class));
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    public boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(Splash.this.getContentResolver(),
                "enabled_notification_listeners");
        // The setting holds a list of enabled listener component names. A substring match on the
        // package name counts any entry from this package as enabled. A null setting means none
        // are enabled.
        return flat != null && flat.contains(pkgName);
    }

    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        // With no active network, or one that is neither connected nor connecting, this returns
        // false without looking at the Wi-Fi or mobile entries.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            final NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (mobile != null && mobile.isConnectedOrConnecting())
                    || (wifi != null && wifi.isConnectedOrConnecting());
        }
        return false;
    }

    //ads method
    public void loadInterstitialAd(final boolean open) {
        // Kept in a field so the asynchronous load and dismiss callbacks use the target chosen
        // when the load began.
        openMainAfterAd = open;
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.interstial_adds_keys), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;
                        // A failed load navigates at once (after 100 ms) rather than waiting for
                        // the splash timeout.
                        navigateSoon(openMainAfterAd);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Setting adLoaded makes the pending timeout skip navigation, so the ad's
                        // dismiss or failed-to-show callback becomes the way forward.
                        adLoaded = true;
                        // No ad is shown while the activity is paused; onResume shows it then.
                        if (!paused) {
                            showInterstitialAd();
                        }

                        Log.i(TAG, "onAdLoaded");
                        ad.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        interstitialAd = null;
                                        // Leaves the splash once the user closes the ad.
                                        navigateSoon(openMainAfterAd);
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        Log.d("TAG", "The ad was shown.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        interstitialAd = null;
                                        // The timeout skips navigation once an ad has loaded.
                                        navigateSoon(openMainAfterAd);
                                        Log.d("TAG", "The ad failed to show.");
                                    }
                                });
                    }
                });

    }

    //ads method
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            // do show interstitial ad
            interstitialAd.show(Splash.this);
            // Shown once: onResume after the ad closes must not show it again.
            interstitialAd = null;
        }
    }
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppUtils.setTransparentStatusBar(this);
        AppUtils.saveScreenWidth(Splash.this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // if ads free
        splashDelay = getPurchaseValue().equals("Purchased") ? 1000 : splashDelay;

        // MainActivity opens only when Count is exactly 1 and notification listener access is
        // granted. Any other count, including the default 0, goes to StartupScreens.
        startCount = getSharedPreferences("Check_Info_Startup", MODE_PRIVATE).getInt("Count", 0);
        if (startCount == 1 && isNotificationListenerEnabled()) {
            scheduleNavigation(true);
        } else {
            scheduleNavigation(false);
        }
    }

    @Override
    protected void onPause() {
        // Set before super so that callbacks arriving after this point see the activity as
        // backgrounded.
        paused = true;
        super.onPause();
    }
    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        // An ad that loaded while the splash was paused is shown now.
        showInterstitialAd();
    }
}
