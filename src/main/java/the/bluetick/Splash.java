/*
 * Routes each launch: it checks through StartupScreens whether storage permission and notification
 * listener access are both granted, and bumps a launch counter kept in "AdCounter" preferences
 * until it reaches 3. It then opens MainActivity if both are granted, or StartupScreens otherwise,
 * and finishes itself.
 */
package the.bluetick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import hexcoders.hidebluetick.R;

public class Splash extends Activity {

    StartupScreens startupScreens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        startupScreens = new StartupScreens();
        boolean allPermissionsGranted = startupScreens.hasStoragePermission(this)
                && startupScreens.isNotificationListenerEnabled(this);

        int count = getAdCount();
        if (count < 3) {
            // Launch counter, stops counting at 3
            setAdCount(count + 1);
        }
        openNextScreen(this, allPermissionsGranted);
    }

    /**
     * Finishing keeps the splash out of the back stack, so back never returns to it.
     */
    private void openNextScreen(Activity activity, boolean allPermissionsGranted) {
        Intent intent = allPermissionsGranted
                ? new Intent(activity, MainActivity.class)
                : new Intent(activity, StartupScreens.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reads 0 until a value has been stored.
     */
    private int getAdCount() {
        return getSharedPreferences("AdCounter", MODE_PRIVATE).getInt("adCount", 0);
    }
    private void setAdCount(int value) {
        getSharedPreferences("AdCounter", MODE_PRIVATE).edit().putInt("adCount", value).apply();
    }
}
