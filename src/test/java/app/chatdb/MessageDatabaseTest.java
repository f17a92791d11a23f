/*
 * Exercises MessageDatabase's queries and deletes directly: exact title matching, last-message
 * lookup, scoping of other-app titles and messages by package, and the write-time dates kept on
 * titles and packages. Each test starts from a new helper through
 * ChatTitlesFragmentTest.freshDatabase, so rows never carry over between tests. texts reduces a
 * message list to its texts so order can be compared as one string.
 */
package app.chatdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

import app.chat.ChatTitlesFragmentTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDatabaseTest {
    MessageDatabase db;

    @Before
    public void setUp() throws Exception {
        // The single helper outlives a test's application; each test gets its own.
        db = ChatTitlesFragmentTest.freshDatabase();
    }

    private static List<String> texts(List<ChatMessage> messages) {
        List<String> out = new ArrayList<>();
        // Keeps the list's order, which the assertions expect to be insertion order.
        for (ChatMessage m : messages) out.add(m.getText());
        return out;
    }

    @Test
    public void lookupsMatchExactlyAndGiveTheLastMessage() {
        db.insertChatTitle("Bob");
        db.insertChatMessage("Bob", "hi", "0");
        db.insertChatMessage("Bob", "bye", "1");
        // A lowercase title is a separate title; the checks below show matching is case sensitive
        // and not by prefix.
        db.insertChatMessage("bob", "other", "0");
        assertTrue(db.hasChatTitle("Bob"));
        assertFalse(db.hasChatTitle("bob"));
        assertFalse(db.hasChatTitle("Bo"));
        // Two, since the message under "bob" is not counted for "Bob".
        assertEquals(2, db.countChatMessages("Bob"));
        assertEquals(0, db.countChatMessages("Bo"));
        assertEquals("[hi, bye]", texts(db.getChatMessages("Bob")).toString());
        // getSenRec gives back the third insert argument, here "1" for the second message.
        assertEquals("1", db.getChatMessages("Bob").get(1).getSenRec());
        assertEquals("bye", db.getChatMessageText("Bob"));
        // A title with no messages gives the empty string rather than null.
        assertEquals("", db.getChatMessageText("Ann"));
    }

    @Test
    public void otherAppsAreScopedByPackage() {
        db.insertOtherTitle("Ann", "pkg.a");
        db.insertOtherMessage("Ann", "a1", "pkg.a", "0");
        db.insertOtherMessage("Ann", "a2", "pkg.a", "0");
        // A message can exist under pkg.b although no title row was inserted there.
        db.insertOtherMessage("Ann", "b1", "pkg.b", "0");
        assertTrue(db.hasOtherTitle("pkg.a", "Ann"));
        assertFalse(db.hasOtherTitle("pkg.b", "Ann"));
        assertEquals(1, db.getOtherTitles("pkg.a").size());
        assertEquals(0, db.countOtherTitles("pkg.b"));
        assertEquals("[a1, a2]", texts(db.getOtherMessages("pkg.a", "Ann")).toString());
        assertEquals("a2", db.getOtherMessageText("pkg.a", "Ann"));
        // Scoping by package gives pkg.b's last message b1, even though pkg.a has newer messages
        // for Ann.
        assertEquals("b1", db.getOtherMessageText("pkg.b", "Ann"));
        // Deleting the title under pkg.b leaves pkg.a's title of the same name in place.
        db.deleteOtherTitle("pkg.b", "Ann");
        assertTrue(db.hasOtherTitle("pkg.a", "Ann"));
        // Deletes by text within one package and title only, so pkg.b's message stays.
        db.deleteOtherMessage("pkg.a", "Ann", "a1");
        assertEquals("[a2]", texts(db.getOtherMessages("pkg.a", "Ann")).toString());
        assertEquals("[b1]", texts(db.getOtherMessages("pkg.b", "Ann")).toString());
    }

    @Test
    public void deletesByTitleTextAndPackage() {
        db.insertChatTitle("Bob");
        db.insertChatMessage("Bob", "hi", "0");
        db.insertChatMessage("Bob", "yo", "0");
        db.insertChatMessage("Ann", "hi", "0");
        db.insertChatMessage("Ann", "ok", "0");
        // Deleting "hi" from Bob leaves Ann's identical "hi" in place.
        db.deleteChatMessageByText("Bob", "hi");
        assertEquals("[yo]", texts(db.getChatMessages("Bob")).toString());
        assertEquals("[hi, ok]", texts(db.getChatMessages("Ann")).toString());
        db.deleteChatMessagesByTitle("Bob");
        assertEquals(0, db.countChatMessages("Bob"));
        assertEquals(2, db.countChatMessages("Ann"));
        // Deleting messages by title keeps the title row; only deleteChatTitle removes it.
        assertTrue(db.hasChatTitle("Bob"));
        db.deleteChatTitle("Bob");
        assertFalse(db.hasChatTitle("Bob"));

        for (String pkg : new String[]{"pkg.a", "pkg.b"}) {
            db.insertAppPackage(pkg);
            db.insertOtherTitle("Ann", pkg);
            db.insertOtherMessage("Ann", "m", pkg, "0");
        }
        // Each of the three tables is cleared for pkg.a by its own call, and pkg.b's rows must
        // survive all three.
        db.deleteAppPackage("pkg.a");
        db.deleteOtherTitlesByPkg("pkg.a");
        db.deleteOtherMessagesByPkg("pkg.a");
        assertFalse(db.hasAppPackage("pkg.a"));
        assertEquals("pkg.b", db.getAppPackages().get(0).getPkgName());
        assertEquals(1, db.getAppPackages().size());
        assertFalse(db.hasOtherTitle("pkg.a", "Ann"));
        assertTrue(db.hasOtherTitle("pkg.b", "Ann"));
        assertEquals("", db.getOtherMessageText("pkg.a", "Ann"));
        assertEquals("m", db.getOtherMessageText("pkg.b", "Ann"));
    }

    @Test
    public void eachWriteTakesTheTimeOfTheWrite() throws Exception {
        // The pattern has one-second resolution, so the 1100 ms sleeps make each later write at
        // least one second after the earlier one.
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa");
        db.insertChatTitle("Old");
        db.insertOtherTitle("Old", "pkg");
        db.insertAppPackage("pkg.old");
        Thread.sleep(1100);
        db.insertChatTitle("New");
        db.insertOtherTitle("New", "pkg");
        db.insertAppPackage("pkg.new");
        assertTrue(f.parse(db.getChatTitleDate("New")).after(f.parse(db.getChatTitleDate("Old"))));
        assertTrue(f.parse(db.getOtherTitleDate("pkg", "New")).after(f.parse(db.getOtherTitleDate("pkg", "Old"))));
        assertTrue(f.parse(db.getAppPackageDate("pkg.new")).after(f.parse(db.getAppPackageDate("pkg.old"))));
        Thread.sleep(1100);
        // The update methods stamp the current time, so the old rows now come after the new ones.
        db.updateChatTitleDate("Old");
        db.updateOtherTitleDate("Old", "pkg");
        db.updateAppPackageDate("pkg.old");
        assertTrue(f.parse(db.getChatTitleDate("Old")).after(f.parse(db.getChatTitleDate("New"))));
        assertTrue(f.parse(db.getOtherTitleDate("pkg", "Old")).after(f.parse(db.getOtherTitleDate("pkg", "New"))));
        assertTrue(f.parse(db.getAppPackageDate("pkg.old")).after(f.parse(db.getAppPackageDate("pkg.new"))));
    }
}
