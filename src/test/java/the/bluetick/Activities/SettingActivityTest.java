/*
 * Robolectric tests for SettingActivity: the theme dialog, erasing all chats, and the rows that
 * open other screens or external links. setUp clears AppCompat's static list of activity delegates
 * and gives each test an empty MessageDatabase before building the screen. click taps a view,
 * drains the main looper and returns the newest AlertDialog; press taps one of a dialog's buttons
 * the same way. rows totals the stored titles, messages and packages, so erasing can be checked
 * with one number.
 */
package the.bluetick.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.chat.ChatTitlesFragmentTest;
import app.chatdb.MessageDatabase;
import app.update.AppConfig;
import app.update.AppUtils;
import hexcoders.hidebluetick.R;
import the.bluetick.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    SettingActivity activity;
    MessageDatabase db;

    @Before
    public void setUp() throws Exception {
        // Activities that earlier test classes left open would be recreated by a night-mode change
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so it has to be made accessible and read with a null
        // receiver.
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
        // A fresh database per test keeps rows from earlier tests out of the counts.
        db = ChatTitlesFragmentTest.freshDatabase();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The returned dialog is simply the newest one, which may come from an earlier click if this
     * one shows none; callers that expect no dialog ignore it.
     */
    private AlertDialog click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * With one row inserted into each of the five tables, this gives 5 before erasing and 0 after.
     */
    private int rows() {
        return db.getChatTitles().size() + db.getChatMessages("Bob").size() + db.getOtherTitles("pkg").size()
                + db.getOtherMessages("pkg", "Ann").size() + db.getAppPackages().size();
    }

    @Test
    public void themeDialogShowsSavesAndApplies() {
        // Saved theme 2 should come back as the checked item when the dialog opens.
        AppUtils.saveThemeType(activity, 2);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        AlertDialog dialog = click(R.id.rl_theme);
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Picking item 1 and pressing OK saves type 1 and applies MODE_NIGHT_NO at once.
        shadowOf(dialog).clickOnItem(1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppUtils.getThemeType(activity));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        dialog = click(R.id.rl_theme);
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        // Picking item 0 and then cancelling changes neither the saved type nor the night mode.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, AppUtils.getThemeType(activity));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // OK without a pick keeps the saved choice.
        press(click(R.id.rl_theme), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppUtils.getThemeType(activity));
    }

    @Test
    public void darkPickedIsAppliedAtTheNextStartAndDarkensTheMainScreen() {
        AlertDialog dialog = click(R.id.rl_theme);
        shadowOf(dialog).clickOnItem(2);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A new process starts in the system's mode until App applies the saved choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Running Application.onCreate again reads the saved type 2 and sets MODE_NIGHT_YES.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        AppConfig.serverUrl = "http://127.0.0.1:9/"; // the update check posts to this machine
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int background = ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor();
        // A luminance under 0.1 means a near-black window background; the cast expects the decor
        // background to be a plain ColorDrawable.
        assertTrue(Color.luminance(background) < 0.1f);
    }

    @Test
    public void eraseAllChatsEmptiesEverythingOnlyOnDelete() throws Exception {
        db.insertChatTitle("Bob");
        db.insertChatMessage("Bob", "hi", "0");
        db.insertOtherTitle("Ann", "pkg");
        db.insertOtherMessage("Ann", "yo", "pkg", "0");
        db.insertAppPackage("pkg");
        // The cache folder must exist before createNewFile can succeed; the file is named after
        // the chat title Bob.
        AppConfig.cacheFile.mkdirs();
        File picture = new File(AppConfig.cacheFile, "Bob.png");
        assertTrue(picture.createNewFile());

        // Cancel must leave all five rows, the cached picture, and no toast.
        press(click(R.id.btn_clear_all_Data), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, rows());
        assertTrue(picture.exists());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Delete empties every table, removes the picture, shows "Data Erased", and sends both
        // update broadcasts.
        press(click(R.id.btn_clear_all_Data), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows());
        assertFalse(picture.exists());
        assertEquals("Data Erased", ShadowToast.getTextOfLatestToast());
        List<String> actions = new ArrayList<>();
        // The shadow application records every broadcast that was sent, so their actions can be
        // collected and checked.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) actions.add(i.getAction());
        assertTrue(actions.contains("hexcoders.hidebluetick.USER_ACTION"));
        assertTrue(actions.contains("hexcoders.hidebluetick.USER_ACTION_OTHER"));
    }

    @Test
    public void notificationsOpensInstalledAppsWithBack() {
        click(R.id.rl_notifications);
        // The started intent carries From_Main_Activity as true, which makes InstalledAppActivity
        // show its back button.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstalledAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("From_Main_Activity", false));
    }

    @Test
    public void linksOpenOrToastAndBackLeaves() {
        // Rate us opens the app's store page as the intent data, and more apps opens the developer
        // page.
        click(R.id.rl_rateus);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.rl_more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Share wraps the store link as EXTRA_TEXT inside an ACTION_CHOOSER intent.
        click(R.id.rl_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", shared.getStringExtra(Intent.EXTRA_TEXT));

        // From here startActivity throws when no activity resolves the intent, so each link row
        // should show "Something went wrong" and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int id : new int[]{R.id.rl_rateus, R.id.rl_more_apps, R.id.rl_share_app}) {
            // Reset so the toast checked belongs to this click only.
            ShadowToast.reset();
            click(id);
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        // Back only finishes the settings screen.
        click(R.id.rl_back);
        assertTrue(activity.isFinishing());
    }
}
