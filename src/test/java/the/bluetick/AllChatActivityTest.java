/*
 * Drives AllChatActivity, the screen for one contact's chat, under Robolectric. Before each test,
 * NotificationServiceTest.reset gives a fresh database helper and listener state, and after it the
 * cached contact pictures are deleted. One test enters through the tap intent of the app's own
 * notification, replies, and goes back. Another opens a saved chat by title and deletes rows
 * through the long-press menu until the chat is empty. The third opens and closes the screen and
 * checks that its receiver is gone. Row reading, sending, long-press and menu clicks all use the
 * shared helpers from ChatActivityTest.
 */
package the.bluetick;

import static org.junit.Assert.*;
import static app.chat.ChatTitlesFragmentTest.leavesReceivers;
import static org.robolectric.Shadows.shadowOf;
import static the.bluetick.Activities.ChatActivityTest.await;
import static the.bluetick.Activities.ChatActivityTest.firedReply;
import static the.bluetick.Activities.ChatActivityTest.idle;
import static the.bluetick.Activities.ChatActivityTest.longPress;
import static the.bluetick.Activities.ChatActivityTest.menu;
import static the.bluetick.Activities.ChatActivityTest.open;
import static the.bluetick.Activities.ChatActivityTest.row;
import static the.bluetick.Activities.ChatActivityTest.send;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.chatdb.MessageDatabase;
import hexcoders.hidebluetick.R;
import the.bluetick.NotificationService.NotificationServiceTest;

@RunWith(RobolectricTestRunner.class)
public class AllChatActivityTest {
    MessageDatabase db;

    @Before
    public void setUp() throws Exception {
        db = NotificationServiceTest.reset();
    }

    @After
    public void tearDown() {
        NotificationServiceTest.clearPictures();
    }

    @Test
    public void ownNotificationOpensChatWithPictureReplyAndBackToSplash() throws Exception {
        NotificationServiceTest.post("com.whatsapp", "Ann", "hello");
        AllChatActivity a = Robolectric.buildActivity(AllChatActivity.class, NotificationServiceTest.ownNotificationTap()).setup().get();
        assertEquals("Ann", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("hello", row(a, 0));
        ImageView picture = a.findViewById(R.id.iv_Dp);
        // The picture appears some time after setup, so await polls until the ImageView holds a
        // drawable instead of asserting straight away.
        await(() -> picture.getDrawable() != null);

        send(a, "hi");
        assertEquals("hi", firedReply());
        assertEquals("hi", row(a, 1));
        // The sent reply becomes Ann's second stored message, with sender flag "1", unlike the "0"
        // that received messages are inserted with below.
        assertEquals("1", db.getChatMessages("Ann").get(1).getSenRec());
        // An empty send must leave the reply row showing.
        send(a, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());

        a.onBackPressed();
        // Back from a chat opened through the notification starts Splash; the test reads that
        // start from the shadow's queue.
        assertEquals(Splash.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressSelectAllDeleteAndLastDeleteLeaves() {
        db.insertChatTitle("Ann");
        for (String m : new String[]{"a", "b", "c"}) db.insertChatMessage("Ann", m, "0");
        // Bob has a message with the same text "c", so his count staying at 1 shows the delete is
        // limited to Ann's chat and does not match by text.
        db.insertChatMessage("Bob", "c", "0");
        // This chat is opened by title alone, with no notification behind it, and its reply row is
        // expected to be GONE.
        AllChatActivity a = open(AllChatActivity.class, "Ann", null);
        assertEquals(View.GONE, a.findViewById(R.id.rl_edittext).getVisibility());
        // Row 2 is "c"; once it is deleted, "a" and "b" remain, so row 1 reads "b" and the screen
        // stays open.
        longPress(a, 2);
        menu(a, R.id.delete);
        assertEquals(2, db.countChatMessages("Ann"));
        assertEquals(1, db.countChatMessages("Bob"));
        assertEquals("b", row(a, 1));
        assertFalse(a.isFinishing());

        longPress(a, 0);
        menu(a, R.id.select_all);
        menu(a, R.id.delete);
        assertEquals(0, db.countChatMessages("Ann"));
        assertFalse(db.hasChatTitle("Ann"));
        // Deleting the last message also removes Ann's title and finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void closingTheChatUnregistersItsReceiver() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AllChatActivity.class).putExtra("title", "Ann");
        // leavesReceivers opens and closes the activity with this intent and reports whether a
        // receiver for the action is still registered.
        assertFalse(leavesReceivers(AllChatActivity.class, intent, "hexcoders.hidebluetick.USER_ACTION"));
    }
}
