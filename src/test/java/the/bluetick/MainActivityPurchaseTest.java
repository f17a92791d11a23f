/*
 * Checks MainActivity's purchase icon through the billing client. While billing answers unpaid, a
 * click leaves check_Purchased empty and keeps both the icon and the banner shown. After
 * BillingClient.answerPaid(true), a click stores "Purchased" and hides both, and a MainActivity
 * opened afterwards requests no AdMob or Unity ads at all. openMain clears the recorded ad
 * requests before building, so each check sees only that activity's requests. tearDown resets
 * billing to unpaid so that later tests do not start paid.
 */
package the.bluetick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import hexcoders.hidebluetick.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPurchaseTest {
    @After
    public void tearDown() {
        BillingClient.answerPaid(false);
    }

    private static MainActivity openMain() {
        // The update check posts to this machine (nothing listens there), not to the code's host
        app.update.AppConfig.serverUrl = "http://127.0.0.1:9/";
        MobileAds.requestedAdUnitIds.clear();
        UnityAds.requestedPlacementIds.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void purchaseIconBuysThroughBilling_paidHidesIconAndBannerAndStopsAds() {
        MainActivity main = openMain();
        // An unpaid MainActivity requests the banner unit during setup.
        assertTrue(MobileAds.requestedAdUnitIds.contains("banner"));
        View icon = main.findViewById(R.id.iv_purchase);
        View banner = main.findViewById(R.id.f_bannerad);
        banner.setVisibility(View.VISIBLE); // as after a banner has loaded

        icon.performClick();
        // Runs the main-looper work the click posted, such as billing callbacks, before
        // preferences and visibility are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", main.getSharedPreferences("check_Purchased", 0).getString("Value", ""));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        BillingClient.answerPaid(true);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchased", main.getSharedPreferences("check_Purchased", 0).getString("Value", ""));
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());

        // The second MainActivity reads the "Purchased" value that the click stored, so it skips
        // every ad request.
        openMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MobileAds.requestedAdUnitIds.isEmpty());
        assertTrue(UnityAds.requestedPlacementIds.isEmpty());
    }
}
