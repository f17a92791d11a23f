/*
 * Robolectric tests for InstalledAppActivity, the screen that lists launcher apps, each with its
 * own switch stored in the "active_Apps" preferences, plus one switch for all apps and next/back
 * buttons. setUp installs three launcher apps and makes paused AsyncTasks run inline, so the list
 * is filled by the time open returns. open builds the screen with the From_Main_Activity extra and
 * drains the main looper. rowSwitch reads one row's switch from the list by adapter position. The
 * tests rely on the row order Alpha, Beta, then the app's own entry.
 */
package the.bluetick.Activities;

import static app.chat.ChatTitlesFragmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static the.bluetick.Activities.TitleListsTest.installLauncherApp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import hexcoders.hidebluetick.R;
import the.bluetick.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppActivityTest {

    @Before
    public void setUp() {
        // com.whatsapp is installed only so the first test can check that the list leaves it out.
        installLauncherApp("com.whatsapp", "WhatsApp");
        installLauncherApp("com.beta", "Beta");
        installLauncherApp("com.alpha", "Alpha");
        // Running each AsyncTask body on the calling thread makes loading synchronous; the first
        // test replaces this executor again so it can hold the task back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Activity open(boolean fromMain) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstalledAppActivity.class)
                .putExtra("From_Main_Activity", fromMain);
        Activity screen = Robolectric.buildActivity(InstalledAppActivity.class, intent).setup().get();
        // Delivers the results the load posted back to the main thread, so rows exist before any
        // lookup.
        idle();
        return screen;
    }

    private static SwitchCompat rowSwitch(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_list_apps);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out; the
        // positions used here (0 and 1) are among the three visible rows.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sw_row_active);
    }

    @Test
    public void showsProgressThenLauncherAppsWithoutWhatsApp() {
        List<Runnable> pending = new ArrayList<>();
        // Queuing the load instead of running it keeps the screen in its loading state, so the
        // progress bar can be checked before any rows arrive.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Activity screen = open(false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_progressbar).getVisibility());
        // Runs the held load; the idle that follows delivers its result, which hides the progress
        // bar and fills the list.
        pending.get(0).run();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_progressbar).getVisibility());
        RecyclerView list = screen.findViewById(R.id.rv_list_apps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_row_name)).getText().toString());
        }
        // Rows are sorted by label, com.whatsapp is absent, and a third entry "Hide Blue Tick"
        // appears although setUp never installed it.
        assertEquals("[Alpha, Beta, Hide Blue Tick]", names.toString());
    }

    @Test
    public void switchesAreSavedPerAppAndAllAppsSwitchIsRestored() {
        Activity screen = open(true);
        SharedPreferences apps = screen.getSharedPreferences("active_Apps", 0);
        // Position 1 is Beta in the sorted order, so this click stores com.beta as true and leaves
        // com.alpha unset.
        rowSwitch(screen, 1).performClick();
        assertTrue(apps.getBoolean("com.beta", false));
        assertFalse(apps.getBoolean("com.alpha", false));

        ((SwitchCompat) screen.findViewById(R.id.sw_active_all)).performClick();
        idle();
        assertTrue(apps.getBoolean("com.alpha", false) && rowSwitch(screen, 0).isChecked());

        // The second screen reads the same preferences file, so it starts with the all-apps switch
        // checked because every app is now on.
        Activity again = open(true);
        SwitchCompat all = again.findViewById(R.id.sw_active_all);
        assertTrue(all.isChecked());
        all.performClick();
        idle();
        // With a default of true, a false result proves that each key is stored as false, not just
        // missing.
        assertFalse(apps.getBoolean("com.alpha", true) || apps.getBoolean("com.beta", true));
        assertFalse(rowSwitch(again, 1).isChecked());
    }

    @Test
    public void nextOpensMainOnFirstRunAndBackReturnsFromMain() {
        // On first run the back button is hidden, and Next starts MainActivity and finishes this
        // screen.
        Activity first = open(false);
        assertEquals(View.GONE, first.findViewById(R.id.rl_back).getVisibility());
        first.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // When opened from the main screen, Next is hidden, and back only finishes without
        // starting anything.
        Activity fromMain = open(true);
        assertEquals(View.GONE, fromMain.findViewById(R.id.btn_next).getVisibility());
        fromMain.findViewById(R.id.rl_back).performClick();
        assertNull(shadowOf(fromMain).getNextStartedActivity());
        assertTrue(fromMain.isFinishing());
    }
}
