/*
 * Robolectric tests for the first-launch path: Splash, then StartupScreens, then
 * InstalledAppActivity, then MainActivity. Notification access is granted by writing this app's
 * NotificationService into the enabled_notification_listeners secure setting. splashOpens waits
 * five seconds and returns the class Splash started. clickNext builds StartupScreens with an
 * optional intent and taps Next. nextStarted removes the intent it returns, so each check sees
 * only the latest start.
 */
package the.bluetick.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.update.AppConfig;
import hexcoders.hidebluetick.R;
import the.bluetick.MainActivity;
import the.bluetick.NotificationService.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class StartupFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The flattened component has the same form as the entries in the
     * enabled_notification_listeners setting, so it is used both to grant access and to check the
     * settings extra.
     */
    private final String listener = new ComponentName(app, NotificationService.class).flattenToString();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String splashOpens() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Five seconds covers Splash's delay before it moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return nextStarted().getComponent().getClassName();
    }

    private StartupScreens clickNext(Intent intent) {
        StartupScreens screen = Robolectric.buildActivity(StartupScreens.class, intent).setup().get();
        screen.findViewById(R.id.btn_next).performClick();
        return screen;
    }

    @Test
    public void freshInstallOnboardsThenNextLaunchOpensMain() {
        // On a fresh install, Splash opens the onboarding screens.
        assertEquals(StartupScreens.class.getName(), splashOpens());
        // Granting access before Next lets onboarding continue instead of showing the access
        // dialog.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener);
        // A null intent means there is no From_Main_Activity extra, so this is the first-run path.
        clickNext(null);
        Intent installed = nextStarted();
        assertEquals(InstalledAppActivity.class.getName(), installed.getComponent().getClassName());
        Robolectric.buildActivity(InstalledAppActivity.class, installed).setup().get()
                .findViewById(R.id.btn_next).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The update check posts to this machine (nothing listens there), not to the code's host
        AppConfig.serverUrl = "http://127.0.0.1:9/";
        // After MainActivity has been set up once, the next Splash goes straight to MainActivity.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void withoutAccessNextShowsDialogWhoseButtonOpensListenerSettings() {
        // Without notification access, Next shows a dialog instead of starting anything.
        clickNext(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // The settings intent carries this app's flattened listener component under
        // ":settings:fragment_args_key".
        assertEquals(listener, settings.getStringExtra(":settings:fragment_args_key"));
    }

    @Test
    public void nextWithStorageGivenAsksForAccessAndFromDrawerGoesBack() {
        // Storage permission alone is not enough: the access dialog still shows and nothing
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickNext(null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener);
        // With access granted and From_Main_Activity set, Next only finishes and starts no
        // activity.
        StartupScreens fromDrawer = clickNext(new Intent(app, StartupScreens.class)
                .putExtra("From_Main_Activity", true));
        assertTrue(fromDrawer.isFinishing());
        assertNull(nextStarted());
    }
}
