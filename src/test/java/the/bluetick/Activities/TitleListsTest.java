/*
 * Robolectric tests for the two chat-title screens: WhatsAppTitleActivity, which lists titles for
 * com.whatsapp, and SingleAppActivity, which lists titles for the package in the pkgName extra.
 * Both share checkScreen, which covers the header, a tap opening the chat, and a long press with
 * select all and delete, and titles, which reads the listed order through the GenericChatsAdapter.
 * Row dates are changed with makeOlder and makeForeign, so the order depends on stored dates
 * rather than insert order. installLauncherApp is also used by InstalledAppActivityTest.
 */
package the.bluetick.Activities;

import static app.chat.ChatTitlesFragmentTest.freshDatabase;
import static app.chat.ChatTitlesFragmentTest.idle;
import static app.chat.ChatTitlesFragmentTest.leavesReceivers;
import static app.chat.ChatTitlesFragmentTest.makeForeign;
import static app.chat.ChatTitlesFragmentTest.makeOlder;
import static app.chat.ChatTitlesFragmentTest.selectAllAndDelete;
import static app.chat.ChatTitlesFragmentTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import app.chatdb.MessageDatabase;
import app.ui.GenericChatsAdapter;
import hexcoders.hidebluetick.R;

@RunWith(RobolectricTestRunner.class)
public class TitleListsTest {
    MessageDatabase db;

    /** Installs a fake app with a launcher activity. */
    static void installLauncherApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A nonLocalizedLabel gives the package manager a label without needing the package's
        // resources.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() throws Exception {
        db = freshDatabase();
        // Both packages are installed so each screen can show their label and icon in its header.
        installLauncherApp("com.whatsapp", "WhatsApp");
        installLauncherApp("com.chat", "Chat");
    }

    /** Header, "Bob" before the older "Ann", tap opens the chat, long press + Select all + Delete. */
    private void checkScreen(Class<? extends Activity> screenClass, Class<?> chatClass, String pkg,
                             String label, Supplier<ActionMode> mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass).putExtra("pkgName", pkg);
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        idle();
        assertEquals(label, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The header icon must be loaded from the installed package.
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_dp)).getDrawable());
        RecyclerView list = screen.findViewById(R.id.rw_chat_titles);
        // A tap on row 0 must open Bob, the newest title, with the screen's package passed along.
        touch(list, 0, false);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(chatClass.getName(), chat.getComponent().getClassName());
        assertEquals("Bob", chat.getStringExtra("title"));
        assertEquals(pkg, chat.getStringExtra("pkgName"));
        // A long press on row 1 starts action mode with one item selected, so its title is "1".
        touch(list, 1, true);
        assertEquals("1", mode.get().getTitle());
        selectAllAndDelete(mode.get(), 2);
        // Once both rows are deleted, the empty-state layout becomes visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hide_layout).getVisibility());
    }

    @Test
    public void whatsAppTitlesOpenChatActivityAndDelete() {
        db.insertChatTitle("Ann");
        db.insertChatTitle("Bob");
        db.insertChatMessage("Ann", "hi", "0");
        // Setting Ann's date earlier puts Bob first even though Ann was inserted first.
        makeOlder(db, "Pro_ChatTitle", "Title", "Ann");
        checkScreen(WhatsAppTitleActivity.class, ChatActivity.class, "com.whatsapp", "WhatsApp",
                () -> WhatsAppTitleActivity.actionMode);
        // Deleting a title also removes its messages.
        assertEquals(0, db.getChatTitles().size() + db.getChatMessages("Ann").size());
    }

    @Test
    public void oneAppsTitlesOpenChatActivityOtherAndDelete() {
        db.insertOtherTitle("Ann", "com.chat");
        db.insertOtherTitle("Bob", "com.chat");
        // A title stored under another package must be neither listed nor deleted.
        db.insertOtherTitle("Cid", "com.else");
        makeOlder(db, "Other_Apps_Title", "Title", "Ann");
        checkScreen(SingleAppActivity.class, ChatActivityOther.class, "com.chat", "Chat",
                () -> SingleAppActivity.actionMode);
        assertEquals(0, db.getOtherTitles("com.chat").size());
        assertEquals(1, db.getOtherTitles("com.else").size());
    }

    /** The titles the screen lists for pkg, in order. */
    private static String titles(Class<? extends Activity> screenClass, String pkg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screenClass).putExtra("pkgName", pkg);
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        idle();
        // The cast gives access to getTitle, so the order is read from the adapter rather than
        // from views that may not be laid out.
        GenericChatsAdapter adapter = (GenericChatsAdapter) ((RecyclerView) screen.findViewById(R.id.rw_chat_titles)).getAdapter();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) order.append(adapter.getTitle(i)).append(' ');
        return order.toString();
    }

    @Test
    public void titlesWithADateStoredUnderAnotherLocaleGoLast() {
        for (String t : new String[]{"Ann", "Bob", "Cid"}) {
            db.insertChatTitle(t);
            db.insertOtherTitle(t, "com.chat");
        }
        // Ann's date is stored in another locale's format and Cid's is made older, so the expected
        // order is the newest Bob, then Cid, with the unreadable Ann last.
        makeForeign(db, "Pro_ChatTitle", "Title", "Ann");
        makeForeign(db, "Other_Apps_Title", "Title", "Ann");
        makeOlder(db, "Pro_ChatTitle", "Title", "Cid");
        makeOlder(db, "Other_Apps_Title", "Title", "Cid");
        assertEquals("Bob Cid Ann ", titles(WhatsAppTitleActivity.class, "com.whatsapp"));
        assertEquals("Bob Cid Ann ", titles(SingleAppActivity.class, "com.chat"));
    }

    @Test
    public void closingWhatsAppTitlesUnregistersItsReceiver() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsAppTitleActivity.class).putExtra("pkgName", "com.whatsapp");
        // leavesReceivers reports whether a receiver for the action is still registered after the
        // screen closes, so false means the screen unregistered it.
        assertFalse(leavesReceivers(WhatsAppTitleActivity.class, intent, "hexcoders.hidebluetick.USER_ACTION"));
    }
}
