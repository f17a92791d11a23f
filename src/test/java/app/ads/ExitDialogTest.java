/*
 * Drives ExitDialog's three buttons on a Robolectric activity. The click helper shows a new
 * dialog, presses the view with the given id and advances the main looper by 250 ms, so delayed
 * work posted by the click runs before the assertions. The exit case comes last because it
 * finishes the shared activity.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

import hexcoders.hidebluetick.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ExitDialog click(int id) {
        ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return dialog;
    }

    @Test
    public void rateOpensStorePage_exitFinishes_cancelDismisses() {
        MobileAds.requestedAdUnitIds.clear();
        ExitDialog rated = click(R.id.tv_rate);
        // Showing the dialog records a request for the native ad unit.
        assertTrue(MobileAds.requestedAdUnitIds.contains("native"));
        // The rate button must start a view intent for the app's store page and close the dialog.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=hexcoders.hidebluetick",
                store.getDataString());
        assertFalse(rated.isShowing());

        // Cancel only dismisses the dialog, and the activity must not be finishing.
        assertFalse(click(R.id.btn_cancel).isShowing());
        assertFalse(activity.isFinishing());

        click(R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }
}
