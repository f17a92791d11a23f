/*
 * Checks that each screen in the list asks MobileAds for the "banner" unit and UnityAds for the
 * "Banner_ad" placement while the app is unpaid, and asks for nothing once "check_Purchased" holds
 * "Purchased". Both classes expose lists of the ids they were asked for. open clears those lists
 * before building each screen, so each assertion sees only that one screen's requests.
 */
package the.bluetick.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import the.bluetick.AllChatActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * All seven screens get the same intent shape; the title and pkgName extras give the chat
     * screens something to load.
     */
    private final List<Class<? extends Activity>> screens = Arrays.asList(InstalledAppActivity.class,
            SettingActivity.class, WhatsAppTitleActivity.class, SingleAppActivity.class,
            ChatActivity.class, ChatActivityOther.class, AllChatActivity.class);

    /** Opens the screen as a chat notification would and lets the ad stand-ins answer. */
    private void open(Class<? extends Activity> screen) {
        MobileAds.requestedAdUnitIds.clear();
        UnityAds.requestedPlacementIds.clear();
        Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("title", "Ann")
                .putExtra("pkgName", "org.telegram.messenger")).setup();
        // Runs callbacks posted to the main looper, so the Unity request that follows a failed
        // banner load is recorded before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidScreensRequestAdsWithUnityFallback_paidRequestNone() {
        for (Class<? extends Activity> screen : screens) {
            open(screen);
            // The class name as the assertion message shows which screen failed.
            assertTrue(screen.getName(), MobileAds.requestedAdUnitIds.contains("banner"));
            assertTrue(screen.getName(), UnityAds.requestedPlacementIds.contains("Banner_ad"));
        }
        // commit writes at once, so every screen in the second loop reads the purchased flag; the
        // unpaid loop has to run first because nothing clears this value.
        app.getSharedPreferences("check_Purchased", 0).edit().putString("Value", "Purchased").commit();
        for (Class<? extends Activity> screen : screens) {
            open(screen);
            assertEquals(screen.getName(), 0, MobileAds.requestedAdUnitIds.size() + UnityAds.requestedPlacementIds.size());
        }
    }
}
