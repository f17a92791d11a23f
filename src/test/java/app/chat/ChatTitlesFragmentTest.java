/*
 * Drives the main screen's chat-title list against a fresh MessageDatabase, and holds helpers that
 * other tests share: database reset, date rewriting, receiver-leak checks, simulated taps and
 * long-presses, and select-all deletion. Each test inserts app packages or titles, opens
 * MainActivity, idles the looper, then checks the list adapter, the started intents, the action
 * mode or the database. The database helper and the click counter are static, so setUp and the tap
 * test reset them by reflection before use.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import app.chatdb.MessageDatabase;
import app.ui.OtherAppsAdapter;
import com.unity3d.ads.UnityAds;

import hexcoders.hidebluetick.R;
import the.bluetick.Activities.SingleAppActivity;
import the.bluetick.Activities.WhatsAppTitleActivity;
import the.bluetick.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTitlesFragmentTest {
    MessageDatabase db;

    /** A fresh database helper for this test's application; background tasks run at once. */
    public static MessageDatabase freshDatabase() throws Exception {
        // Clears the singleton by reflection so getInstance builds a new helper bound to this
        // test's application instead of returning one left by an earlier test.
        Field f = MessageDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Running AsyncTask work inline makes database loads finish before the next assertion
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Gives the rows matching column = value of table a date long past. */
    public static void makeOlder(MessageDatabase db, String table, String column, String value) {
        // Date(0) is the epoch, so the row sorts before anything inserted now; the pattern is the
        // one the other date checks parse with.
        String old = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa").format(new Date(0));
        // The date and the match value are bound as parameters, but table and column are
        // concatenated into the SQL, so only literal names belong there.
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET Date=? WHERE " + column + "=?", new Object[]{old, value});
    }

    /** Gives the rows matching column = value of table today's date as a Chinese-language device stores it. */
    public static void makeForeign(MessageDatabase db, String table, String column, String value) {
        // Same pattern, but month names and the AM/PM marker are written under the Chinese locale,
        // so the stored text differs from what the default locale writes.
        String date = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa", Locale.CHINA).format(new Date());
        db.getWritableDatabase().execSQL("UPDATE " + table + " SET Date=? WHERE " + column + "=?", new Object[]{date, value});
    }

    /** Opens screen with intent (asserting it listens for each action), closes it; true if any listener is left. */
    public static boolean leavesReceivers(Class<? extends Activity> screen, Intent intent, String... actions) {
        // setup() runs create, start and resume, so the screen's receivers are registered before
        // the first check.
        org.robolectric.android.controller.ActivityController<?> opened = Robolectric.buildActivity(screen, intent).setup();
        idle();
        // Fails if the screen never listened for an action, which would make a later false result
        // meaningless.
        for (String action : actions) assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
        opened.destroy();
        boolean left = false;
        // OR-ing over every action gives true if any one of them still has a receiver after
        // destroy.
        for (String action : actions) left |= shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
        return left;
    }

    public static void idle() {
        // Advancing the clock by one second also runs delayed posts, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps, or long-presses, the row at position as a finger would. */
    public static void touch(RecyclerView list, int position, boolean longPress) {
        // Throws a NullPointerException if the row at position is not laid out.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Centre of the row in the list's coordinates; a row with left 0, width 400, top 100 and
        // height 80 gives (200, 140).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Letting a second pass between down and up outlasts the long-press timeout, so the list
        // sees a long press instead of a tap.
        if (longPress) idle();
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Select all, then Delete and Yes in the confirmation, in the given action mode. */
    public static void selectAllAndDelete(ActionMode mode, int expectedCount) {
        mode.getMenu().performIdentifierAction(R.id.select_all, 0);
        // The mode title shows the selected count as text, so selecting two rows gives "2".
        assertEquals("" + expectedCount, mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        // Presses Yes on the most recent alert dialog, which must be the delete confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Before
    public void setUp() throws Exception {
        db = freshDatabase();
        // The update check posts to this machine (nothing listens there), not to the code's host
        app.update.AppConfig.serverUrl = "http://127.0.0.1:9/";
    }

    private Activity openMain() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static RecyclerView list(Activity main) {
        return main.findViewById(R.id.rw_chat_titles);
    }

    @Test
    public void listsAppsNewestFirstOrShowsTheEmptyView() {
        // With an empty database the placeholder layout is visible.
        assertEquals(View.VISIBLE, openMain().findViewById(R.id.hide_layout).getVisibility());

        db.insertAppPackage("com.whatsapp");
        db.insertAppPackage("com.old");
        db.insertAppPackage("com.new");
        // com.old gets the epoch date, so although inserted second it is expected at position 2,
        // after the two rows dated now.
        makeOlder(db, "AppsPkgs", "PkgName", "com.old");
        Activity main = openMain();
        OtherAppsAdapter adapter = (OtherAppsAdapter) list(main).getAdapter();
        assertEquals(View.GONE, main.findViewById(R.id.hide_layout).getVisibility());
        assertEquals(3, adapter.getItemCount());
        assertEquals("com.old", adapter.getPackageName(2));
    }

    @Test
    public void appWithADateStoredUnderAnotherLocaleGoesLast() {
        db.insertAppPackage("com.foreign");
        db.insertAppPackage("com.new");
        db.insertAppPackage("com.old");
        makeOlder(db, "AppsPkgs", "PkgName", "com.old");
        makeForeign(db, "AppsPkgs", "PkgName", "com.foreign");
        OtherAppsAdapter adapter = (OtherAppsAdapter) list(openMain()).getAdapter();
        // Though dated today, the row written under the Chinese locale lands after even the
        // epoch-dated one.
        assertEquals("com.new com.old com.foreign", adapter.getPackageName(0) + " " + adapter.getPackageName(1) + " " + adapter.getPackageName(2));
    }

    @Test
    public void closingMainUnregistersTheListsReceivers() {
        // Both list actions must be registered while MainActivity is open and neither may keep a
        // receiver after destroy.
        assertFalse(leavesReceivers(MainActivity.class, null, "hexcoders.hidebluetick.USER_ACTION", "hexcoders.hidebluetick.USER_ACTION_OTHER"));
    }

    @Test
    public void tapOpensWhatsAppOrTheAppsOwnScreen() throws Exception {
        db.insertAppPackage("com.whatsapp");
        db.insertAppPackage("com.other");
        // Dating com.whatsapp in the past puts it at position 1 and com.other at position 0.
        makeOlder(db, "AppsPkgs", "PkgName", "com.whatsapp");
        Activity main = openMain();
        Field taps = ChatTitlesFragment.class.getDeclaredField("clickCount");
        taps.setAccessible(true);
        // clickCount is static and survives other tests; zeroing it makes this the first tap,
        // which requests no ad.
        taps.set(null, 0);
        // Baseline of placement requests, so the checks look only at the increase.
        int requested = UnityAds.requestedPlacementIds.size();
        touch(list(main), 0, false);
        assertEquals(requested, UnityAds.requestedPlacementIds.size());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleAppActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped row's package reaches the started screen as the pkgName extra.
        assertEquals("com.other", opened.getStringExtra("pkgName"));
        touch(list(main), 1, false);
        assertEquals(WhatsAppTitleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the second tap shows the interstitial, here through its Unity fallback
        assertEquals(requested + 1, UnityAds.requestedPlacementIds.size());
    }

    @Test
    public void longPressSelectsAndDeleteErasesTheAppsChats() {
        db.insertAppPackage("com.a");
        db.insertOtherTitle("Ann", "com.a");
        db.insertOtherMessage("Ann", "hi", "com.a", "0");
        db.insertAppPackage("com.b");
        Activity main = openMain();
        // Long-pressing row 1 starts the selection mode with one row picked, so the title reads
        // "1".
        touch(list(main), 1, true);
        // actionMode is a static field of the fragment; it goes back to null once the deletion
        // ends the mode, as checked at the end.
        ActionMode mode = ChatTitlesFragment.actionMode;
        assertEquals("1", mode.getTitle());
        selectAllAndDelete(mode, 2);
        // Sum of apps, com.a titles and com.a messages; zero shows that deleting the app also
        // erased its titles and messages.
        assertEquals(0, db.getAppPackages().size() + db.getOtherTitles("com.a").size()
                + db.getOtherMessages("com.a", "Ann").size());
        assertEquals(0, list(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.hide_layout).getVisibility());
        assertNull(ChatTitlesFragment.actionMode);
    }
}
