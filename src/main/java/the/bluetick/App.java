/*
 * Sets up the app process before any screen opens. The base context gets vector-drawable support
 * and MultiDex. At creation it applies the saved night mode. It reads the same "check_Purchased"
 * flag that MainActivity reads, and the ad SDK and AppOpenManager are started only when that flag
 * is not "Purchased".
 */
package the.bluetick;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.update.AppUtils;
import the.bluetick.AdsHelper.AppOpenManager;

public class App extends Application {

    /**
     * Returns "" when nothing was ever saved, so a fresh install counts as not purchased.
     */
    private String getPurchaseStatus() {
        SharedPreferences appPrefs = getSharedPreferences("check_Purchased",
                Context.MODE_PRIVATE);
        return  appPrefs.getString("Value", "");

    }

    // Nothing to do once the ads are initialized
    private static void onAdsInitialized(InitializationStatus status) {}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // MultiDex.install has to run here, before classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the theme saved in Settings: 0 system default, 1 light, 2 dark.
        int theme = AppUtils.getThemeType(this);
        // Any stored value other than 1 or 2 also falls through to following the system setting.
        AppCompatDelegate.setDefaultNightMode(theme == 2 ? AppCompatDelegate.MODE_NIGHT_YES
                : theme == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (!(getPurchaseStatus().equals("Purchased"))) {
            MobileAds.initialize(this, status -> onAdsInitialized(status));
            AppOpenManager appOpenManager = new AppOpenManager(this);
        }
    }

}
