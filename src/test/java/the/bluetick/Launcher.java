/*
 * The fresh-install path is found by following each started intent rather than by naming screens,
 * so a change in Splash's routing shows up as a different final class. No permissions or stored
 * preferences are given beforehand, which is why the run is expected to end on StartupScreens. The
 * screenshot is taken before the assertion, so the image is saved even when the assertion fails.
 */
package the.bluetick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would on a fresh install: Robolectric makes the manifest's App, this
 * starts the manifest's launcher activity, runs the main looper past the splash delay, follows each
 * activity started, then prints the class of the activity showing and saves its window to
 * target/start.png. Run alone with: mvn -B -o -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void freshInstallGoesFromSplashToOnboarding() throws Exception {
        // A run never posts to the update host the code names: the stand-in on this machine.
        app.update.AppConfig.serverUrl = System.getProperty("updateServer", "http://127.0.0.1:8099/");
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving the MAIN/LAUNCHER intent within the package picks whichever activity the
        // manifest declares as launcher.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity showing = null;
        // The loop stops when an activity starts nothing, or starts an intent with no component,
        // such as a settings action, which cannot be built as an activity class.
        while (intent != null && intent.getComponent() != null) {
            showing = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            // Five seconds of main-looper time lets delayed starts, such as the splash's, be
            // posted before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(showing).getNextStartedActivity();
        }
        System.out.println("Showing: " + showing.getClass().getName());
        View window = showing.getWindow().getDecorView();
        // Nothing has laid out the window for drawing, so it is measured and laid out at exactly
        // 1080×1920 to match the bitmap.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // mkdirs makes the file open on a fresh checkout and does nothing when target already
        // exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(the.bluetick.Activities.StartupScreens.class, showing.getClass());
    }
}
