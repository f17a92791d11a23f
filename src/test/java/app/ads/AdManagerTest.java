/*
 * Robolectric checks of AdManager's fallback and purchase rules, based on the ad unit and
 * placement ids that the ad library classes record per request. setUp clears those shared lists
 * before each test, since they would otherwise keep ids from earlier tests, and builds a fresh
 * activity and manager.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    private AdManager adManager;

    @Before
    public void setUp() {
        MobileAds.requestedAdUnitIds.clear();
        UnityAds.requestedPlacementIds.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adManager = new AdManager(activity);
    }

    @Test
    public void bannerRequestFallsBackToUnityBanner() {
        FrameLayout container = new FrameLayout(activity);
        // Right after the call only the AdMob request exists, and the container stays hidden until
        // an ad arrives.
        adManager.loadAdMobBanner(container);
        assertEquals(Collections.singletonList("banner"), MobileAds.requestedAdUnitIds);
        assertEquals(View.GONE, container.getVisibility());

        // Running the pending main-looper tasks delivers the load failure that triggers the
        // fallback.
        shadowOf(Looper.getMainLooper()).idle();
        // The failed load put a Unity banner in its place; it fails too, so the slot stays hidden.
        assertEquals(Collections.singletonList("Banner_ad"), UnityAds.requestedPlacementIds);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof BannerView);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialRequestsBothSourcesUntilPurchased() {
        adManager.loadInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // After one load and one show, the test expects one AdMob request and two Unity
        // interstitial requests.
        adManager.showInterstitialAd();
        assertEquals(Collections.singletonList("interstitial"), MobileAds.requestedAdUnitIds);
        assertEquals(Arrays.asList("Interstitial_ad", "Interstitial_ad"), UnityAds.requestedPlacementIds);

        // commit rather than apply, so the value is stored before the next calls read it.
        activity.getSharedPreferences("check_Purchased", 0).edit().putString("Value", "Purchased").commit();
        UnityAds.requestedPlacementIds.clear();
        adManager.showInterstitialAd();
        adManager.loadUnityInterstitial();
        // Once the purchase value is stored, neither showing nor loading may request any Unity
        // placement.
        assertTrue(UnityAds.requestedPlacementIds.isEmpty());
    }
}
