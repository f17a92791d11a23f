/*
 * Checks what App.onCreate sets up, based on the stored purchase value, and that bringing the
 * process to the foreground reaches the app-open ad manager. startApp writes the value first, then
 * attaches a second App to the test application's base context and runs onCreate on it. It returns
 * two differences: one in MobileAds.initializeCount and one in the process lifecycle's observer
 * count, where the observer stands for a new app-open manager.
 */
package the.bluetick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The cast lets tests fire lifecycle events directly and read the observer count.
     */
    private static LifecycleRegistry processLifecycle() {
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }

    /** Starts another App over the test's context with the stored purchase value; counts what it set up. */
    private static int[] startApp(String purchaseValue) {
        App context = (App) RuntimeEnvironment.getApplication();
        // commit writes the value synchronously, so it is stored before onCreate reads it.
        context.getSharedPreferences("check_Purchased", 0).edit().putString("Value", purchaseValue).commit();
        int inits = MobileAds.initializeCount;
        int observers = processLifecycle().getObserverCount();
        App app = new App();
        app.attachBaseContext(context.getBaseContext());
        app.onCreate();
        // These are differences, not totals, because the test application itself is an App that
        // already ran its own setup; unpaid gives {1, 1} and paid gives {0, 0}.
        return new int[] {MobileAds.initializeCount - inits, processLifecycle().getObserverCount() - observers};
    }

    @Test
    public void unpaidAppInitializesAdsAndMakesAppOpenManager_paidDoesNot() {
        int[] unpaid = startApp("");
        assertEquals(1, unpaid[0]);
        assertEquals(1, unpaid[1]);
        int[] paid = startApp("Purchased");
        assertEquals(0, paid[0]);
        assertEquals(0, paid[1]);
    }

    @Test
    public void comingToForegroundReachesAppOpenManagerOnStart() {
        MobileAds.requestedAdUnitIds.clear();
        // ON_STOP then ON_START moves the process to the background and back, which calls the
        // observers' onStart.
        processLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        processLifecycle().handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Runs whatever onStart posted to the main looper before the requested ids are read.
        shadowOf(Looper.getMainLooper()).idle();
        // onStart finds no ad loaded yet, so it requests the app-open ad.
        assertTrue(MobileAds.requestedAdUnitIds.contains("app_open"));
    }
}
