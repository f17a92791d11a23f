/*
 * Ties an app-open ad to the process lifecycle. The ProcessLifecycleOwner observer calls
 * showAdIfAvailable when the app as a whole enters the foreground. The activity callbacks keep
 * currentActivity on the latest started or resumed screen, which the ad is shown over. At most one
 * ad is held; it is shown once, dropped, and a new one is fetched after dismissal. The purchase
 * value is read fresh on every attempt, so a purchase takes effect at the next foreground.
 */
package the.bluetick.AdsHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import hexcoders.hidebluetick.R;

/**
 * Shows an app-open ad over the current activity each time the app comes to the foreground. App
 * makes it only for users without a stored purchase; AppOpenManager_LifecycleAdapter calls onStart.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, so the flag is shared by every instance, and a second manager will not show over an
     * ad that is already on screen.
     */
    private static boolean isShowingAd = false;
    private final Application myApplication;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        // Each instance registers its own activity callbacks and foreground observer, so every
        // extra instance adds another set.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The process owner's ON_START fires when the app comes back from the background, not on
        // every change between activities.
        showAdIfAvailable();
        Log.d(LOG_TAG, "onStart");
    }

    /* Get the value of the Purchased key */
    private String getPurchaseValue() {
        // A missing key gives the empty default, which counts as not purchased.
        return myApplication.getSharedPreferences("check_Purchased", Context.MODE_PRIVATE)
                .getString("Value", "");
    }

    /** Requests an ad; a loaded one waits in appOpenAd for the next foreground. */
    public void fetchAd() {
        // A loaded ad is kept until it is shown, so repeated calls do not request more while one
        // is ready.
        if (appOpenAd != null) {
            return;
        }
        // The ad unit id comes from a string resource, and loading uses the application rather
        // than an activity.
        AppOpenAd.load(myApplication, myApplication.getString(R.string.app_open_ad_key),
                new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(LOG_TAG, "failed to load: " + loadAdError.getMessage());
                    }
                });
    }

    /** Shows a loaded ad over the current activity, otherwise requests one. */
    public void showAdIfAvailable() {
        // Checked first so that a purchased user neither sees ads nor fetches them.
        if (getPurchaseValue().equals("Purchased")) {
            return;
        }
        // When no ad can be shown now, for example because none has loaded yet, a fetch starts
        // instead. The first foreground therefore usually only loads, and a later one shows.
        if (!isShowingAd && appOpenAd != null && currentActivity != null) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // appOpenAd must be cleared before fetchAd, since fetchAd returns early while
                    // an ad is held.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // The ad that failed is dropped, so the next foreground fetches a new one.
                    appOpenAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            });
            appOpenAd.show(currentActivity);
        } else {
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracks the most recently started or resumed activity as the one an ad will cover.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when it is the tracked activity, so destroying an older screen keeps the
        // current one. The destroyed activity is also no longer referenced.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
