/*
 * Checks that PurchaseHelper stores a purchase and sends a broadcast only when the billing client
 * answers paid. Each purchase() call runs startPurchase, drains the main looper so posted work
 * finishes, then reads the stored value. The receiver counts the purchase-check broadcasts. The
 * paid answer is static, so tearDown switches it back off after each test.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    private int broadcasts;

    @After
    public void tearDown() {
        // Resets the static paid answer; without this, a later test in the same run would start
        // already paid.
        BillingClient.answerPaid(false);
    }

    private String purchase(Activity activity) {
        new PurchaseHelper(activity).startPurchase();
        // Drains the main looper so a purchase result posted there is handled before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty string here means nothing was stored.
        return activity.getSharedPreferences("check_Purchased", 0).getString("Value", "");
    }

    @Test
    public void unpaidAnswerChangesNothing_paidStoresPurchasedAndBroadcasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered on the application context, so it counts the broadcast whichever context of
        // the app sends it.
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter("hexcoders.hidebluetick.purchasing_check"), Context.RECEIVER_NOT_EXPORTED);

        assertEquals("", purchase(activity));
        assertEquals(0, broadcasts);

        BillingClient.answerPaid(true);
        // One broadcast after two purchases shows that the unpaid answer sent none.
        assertEquals("Purchased", purchase(activity));
        assertEquals(1, broadcasts);
    }
}
