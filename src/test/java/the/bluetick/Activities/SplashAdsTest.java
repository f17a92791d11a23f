/*
 * Robolectric tests for how Splash handles its interstitial ad before moving on. leftAfter builds
 * Splash, advances the main looper's clock by the given milliseconds, and checks that a started
 * activity and the screen finishing always go together. LoadedAd is a loaded ad that records the
 * callback Splash gives it and counts its shows. The last two tests put it in
 * InterstitialAd.nextLoaded, and the show count shows that Splash's load received it.
 */
package the.bluetick.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Splash, waits the given time and tells whether it has left (and finished) by then. */
    private boolean leftAfter(long millis) {
        MobileAds.requestedAdUnitIds.clear();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last one.
        boolean left = shadowOf(app).getNextStartedActivity() != null;
        assertEquals(left, splash.isFinishing());
        return left;
    }

    @Test
    public void unpaidRequestsInterstitialAndLeaves_paidRequestsNothingAndLeavesAfterOneSecond() {
        // The stand-in's failed load sends Splash on at once.
        assertTrue(leftAfter(200));
        // An unpaid start asks for exactly one ad unit, "interstitial".
        assertEquals(Collections.singletonList("interstitial"), MobileAds.requestedAdUnitIds);

        app.getSharedPreferences("check_Purchased", 0).edit().putString("Value", "Purchased").commit();
        // A purchased start is still on screen after 1000 ms and has left 100 ms later, so its
        // delay falls between 1000 and 1100 ms.
        assertFalse(leftAfter(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // No ad unit is requested once the app is purchased.
        assertTrue(MobileAds.requestedAdUnitIds.isEmpty());
    }

    /** An ad that loads: counts its shows and keeps the callback Splash sets. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * Kept so the test can fire dismissal or failure itself.
         */
        FullScreenContentCallback callback;
        /**
         * Counts calls to show, so a second display would be noticed.
         */
        int shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
        }
    }

    @Test
    public void adLoadedWhilePausedShowsOnResumeAndItsDismissLeaves() {
        LoadedAd ad = new LoadedAd();
        InterstitialAd.nextLoaded = ad;
        // visible() would run the load at once; the splash goes to the background before it does.
        ActivityController<Splash> splash =
                Robolectric.buildActivity(Splash.class).create().start().resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds in the background must not show the ad.
        assertEquals(0, ad.shown);
        splash.resume();
        // Resuming shows the ad that was held back, exactly once.
        assertEquals(1, ad.shown);
        ad.callback.onAdDismissedFullScreenContent();
        // A later pause and resume after dismissal must not show the same ad again.
        splash.pause().resume();
        assertEquals(1, ad.shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Dismissal sends Splash on within 100 ms.
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adThatFailsToShowLeaves() {
        LoadedAd ad = new LoadedAd();
        InterstitialAd.nextLoaded = ad;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ad.shown);
        // A failed show also lets Splash leave; it has finished within five seconds.
        ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "Ad not ready.", "test"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
    }
}
