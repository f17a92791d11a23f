package the.bluetick.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        boolean left = shadowOf(app).getNextStartedActivity() != null;
        assertEquals(left, splash.isFinishing());
        return left;
    }

    @Test
    public void unpaidRequestsInterstitialAndLeaves_paidRequestsNothingAndLeavesAfterOneSecond() {
        // The stand-in's failed load sends Splash on at once.
        assertTrue(leftAfter(200));
        assertEquals(Collections.singletonList("interstitial"), MobileAds.requestedAdUnitIds);

        app.getSharedPreferences("check_Purchased", 0).edit().putString("Value", "Purchased").commit();
        assertFalse(leftAfter(1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertTrue(MobileAds.requestedAdUnitIds.isEmpty());
    }
}
