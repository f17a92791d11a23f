/*
 * Covers Splash and StartupScreens, which count launches, show the onboarding pager, and open
 * MainActivity only when storage permission and notification-listener access are both present.
 * giveStorage grants the permission through the shadow application. giveListenerAccess writes this
 * app's listener component into the secure setting that lists enabled listeners. started drains
 * the shadow's queue of started activities, so each call returns only what was started since the
 * last one; tests call it once on purpose to throw away earlier starts.
 */
package the.bluetick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hexcoders.hidebluetick.R;
import the.bluetick.NotificationService.NotificationService;

/** The older the.bluetick.Splash and the.bluetick.StartupScreens. */
@RunWith(RobolectricTestRunner.class)
public class StartupScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void giveStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void giveListenerAccess() {
        // flattenToString gives the "package/class" form that the setting stores.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
    }

    /** Actions or class names of the activities started so far, in order. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Implicit intents, such as the battery-exemption request, have no component, so their
            // action is recorded instead.
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    private StartupScreens startupScreens() {
        return Robolectric.buildActivity(StartupScreens.class).setup().get();
    }

    @Test
    public void splashCountsLaunchesAndOpensMainOnlyWithBothGiven() {
        // Across four launches the stored count runs 1, 2, 3, 3, because it stops at 3. Without
        // permissions, each launch opens StartupScreens.
        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.buildActivity(Splash.class).setup();
            assertEquals(Math.min(launch, 3),
                    app.getSharedPreferences("AdCounter", 0).getInt("adCount", 0));
            assertEquals(List.of(StartupScreens.class.getName()), started());
        }
        giveStorage();
        // Storage alone still routes to StartupScreens; MainActivity needs listener access as
        // well.
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(List.of(StartupScreens.class.getName()), started());
        giveListenerAccess();
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(List.of(MainActivity.class.getName()), started());
    }

    @Test
    public void fivePagesWithIndicatorAndButtonsFollowThePage() {
        StartupScreens screen = startupScreens();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // The indicator holds one child per page.
        assertEquals(5, screen.pageIndicator.getChildCount());
        assertEquals(View.GONE, screen.backButton.getVisibility());
        // Four clicks move from page 0 to page 4, the last one, where Next hides and Done shows.
        for (int i = 0; i < 4; i++) {
            screen.nextButton.performClick();
        }
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.GONE, screen.nextButton.getVisibility());
        assertEquals(View.VISIBLE, screen.doneButton.getVisibility());
        assertEquals(View.VISIBLE, screen.backButton.getVisibility());
        // Stepping back from the last page restores Next and hides Done.
        screen.backButton.performClick();
        assertEquals(View.VISIBLE, screen.nextButton.getVisibility());
        assertEquals(View.GONE, screen.doneButton.getVisibility());
    }

    @Test
    public void doneAsksForStorageThenAccessThenOpensMain() {
        StartupScreens screen = startupScreens();
        // Throws away what the screen started on its own during setup, so later checks see only
        // what Done starts.
        started();
        screen.doneButton.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        started();
        giveStorage();
        screen.doneButton.performClick();
        // With storage but no listener access, Done shows a dialog and starts nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(List.of(), started());
        giveListenerAccess();
        screen.doneButton.performClick();
        assertEquals(List.of(MainActivity.class.getName()), started());
    }

    @Test
    public void resumeOpensMainWithBothGivenAndAsksForBatteryExemption() {
        // The paused executor holds AsyncTasks until runAll; idling afterwards delivers their
        // main-thread results.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        giveStorage();
        giveListenerAccess();
        startupScreens();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Compared as a set because the order of the two starts is not fixed.
        assertEquals(Set.of(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                MainActivity.class.getName()), new HashSet<>(started()));

        shadowOf(app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Once the app is exempt and without another runAll, a new screen starts neither the
        // prompt nor MainActivity.
        Robolectric.buildActivity(StartupScreens.class).setup();
        assertEquals(List.of(), started());
    }

    @Test
    public void declinedBatteryPromptIsNotLaunchedAgainOnResume() {
        ActivityController<StartupScreens> screen = Robolectric.buildActivity(StartupScreens.class).setup();
        // Without the exemption, a fresh screen launches the battery prompt exactly once.
        assertEquals(List.of(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS), started());
        // After pause and resume, the prompt is not started again.
        screen.pause().resume();
        assertEquals(List.of(), started());
    }
}
