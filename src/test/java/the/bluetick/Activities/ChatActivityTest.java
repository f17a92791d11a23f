/*
 * Drives ChatActivity and ChatActivityOther, the screens showing one conversation, and provides
 * helpers for opening a screen with title and pkgName extras, idling, polling, long-pressing,
 * selection-bar actions, sending a reply and reading the reply text from fired broadcasts. Each
 * test resets state through NotificationServiceTest.reset, seeds the database or posts a
 * notification, opens the screen, then checks rows, the database, toasts, the reply bar or the
 * picture. tearDown clears pictures the posts left behind.
 */
package the.bluetick.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.chatdb.ChatMessage;
import app.chatdb.MessageDatabase;
import hexcoders.hidebluetick.R;
import the.bluetick.NotificationService.NotificationServiceTest;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    MessageDatabase db;

    // Helpers, also used by the.bluetick.AllChatActivityTest.
    public static <T extends Activity> T open(Class<T> screen, String title, String pkg) {
        // The screens read which conversation to show from the title and pkgName extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title).putExtra("pkgName", pkg);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, sleeping 10 ms and idling one second each round, for work done
        // off the main thread; the final assert fails if done never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rw_Chat_List);
    }

    public static String row(Activity a, int position) {
        // Throws a NullPointerException if the row at position is not laid out.
        return ((TextView) list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_message)).getText().toString();
    }

    /** Types text into the reply bar and presses send. */
    public static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.ed_reply)).setText(text);
        a.findViewById(R.id.iv_send).performClick();
        idle();
    }

    /** The text the last fired reply PendingIntent carried in its RemoteInput results. */
    public static String firedReply() {
        // Only the last matching broadcast counts; if none was sent, text stays null and the
        // string "null" is returned.
        CharSequence text = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The reply text is read from the RemoteInput results under the key reply_text.
            if (NotificationServiceTest.REPLY.equals(i.getAction())) text = RemoteInput.getResultsFromIntent(i).getCharSequence("reply_text");
        }
        return String.valueOf(text);
    }

    public static void longPress(Activity a, int position) {
        RecyclerView rv = list(a);
        View item = rv.getLayoutManager().findViewByPosition(position);
        // Centre of the item; the one-second idle between down and up holds it long enough to
        // count as a long press.
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Clicks an item of the selection bar (R.id.select_all or R.id.delete); delete is confirmed. */
    public static void menu(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // Delete opens a confirmation, answered Yes here; select_all opens none.
        if (id == R.id.delete) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Before
    public void setUp() throws Exception {
        // reset gives each test a fresh database and notification state.
        db = NotificationServiceTest.reset();
    }

    @After
    public void tearDown() {
        NotificationServiceTest.clearPictures();
    }

    @Test
    public void conversationShowsTitleAndMessagesOldestToNewestWithNewestInView() {
        db.insertChatTitle("Ann");
        // Thirty messages are more than fit on screen, so last visible position 29 shows the list
        // scrolled to the newest.
        for (int i = 0; i < 30; i++) db.insertChatMessage("Ann", "m" + i, "0");
        ChatActivity a = open(ChatActivity.class, "Ann", "com.whatsapp");
        assertEquals("Ann", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(29, ((LinearLayoutManager) list(a).getLayoutManager()).findLastVisibleItemPosition());
        assertEquals("m29", row(a, 29));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageWidthKeepsToDensityWhateverTheFontSize() {
        db.insertChatMessage("Ann", "m", "0");
        // Each call opens a new screen, so a font scale set in between applies to the next
        // inflation.
        java.util.function.IntSupplier width = () -> ((TextView) list(open(ChatActivity.class, "Ann", "com.whatsapp"))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_message)).getMaxWidth();
        int normal = width.getAsInt();
        // Doubling the font scale must leave the message's max width unchanged.
        RuntimeEnvironment.setFontScale(2f);
        assertEquals(normal, width.getAsInt());
    }

    @Test
    public void longPressSelectAllDeleteAndLastDeleteLeaves() {
        db.insertChatTitle("Ann");
        for (String m : new String[]{"a", "b", "c"}) db.insertChatMessage("Ann", m, "0");
        db.insertChatMessage("Bob", "a", "0");
        ChatActivity a = open(ChatActivity.class, "Ann", "com.whatsapp");
        // Long-pressing row 0 selects only "a", so the delete removes just that message from Ann.
        longPress(a, 0);
        menu(a, R.id.delete);
        assertEquals(2, db.countChatMessages("Ann"));
        // Bob's identical "a" stays, so deletion matches by title as well as text.
        assertEquals(1, db.countChatMessages("Bob"));
        assertEquals("b", row(a, 0));
        assertFalse(a.isFinishing());

        longPress(a, 0);
        menu(a, R.id.select_all);
        menu(a, R.id.delete);
        assertEquals(0, db.countChatMessages("Ann"));
        assertFalse(db.hasChatTitle("Ann"));
        // Deleting the last messages also removes the title and closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void replyFiresTheNotificationActionAndIsStored() {
        // Posting a notification gives the screen a reply action for Ann, which shows the reply
        // bar.
        NotificationServiceTest.post("com.whatsapp", "Ann", "hello");
        ChatActivity a = open(ChatActivity.class, "Ann", "com.whatsapp");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());
        send(a, "hi");
        assertEquals("hi", firedReply());
        ChatMessage last = db.getChatMessages("Ann").get(1);
        // The reply is stored as Ann's second message, with sender flag "1".
        assertEquals("hi 1", last.getText() + " " + last.getSenRec());
        assertEquals("", ((EditText) a.findViewById(R.id.ed_reply)).getText().toString());
        assertEquals("hi", row(a, 1));

        // Cancelling the matching PendingIntent makes the next send fail: the toast reads "No" and
        // nothing new is stored.
        PendingIntent.getBroadcast(a, 0, new Intent(NotificationServiceTest.REPLY), PendingIntent.FLAG_MUTABLE).cancel();
        send(a, "late");
        assertEquals("No", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.countChatMessages("Ann"));

        // An empty text sends nothing and shows no toast, so the count stays at the one from
        // "late".
        send(a, "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());

        // A title with no posted notification hides the reply bar, and sending then reports
        // Session Expired.
        ChatActivity none = open(ChatActivity.class, "Nobody", "com.whatsapp");
        assertEquals(View.GONE, none.findViewById(R.id.rl_edittext).getVisibility());
        send(none, "x");
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureLoadsFromCacheElseLogo() throws Exception {
        NotificationServiceTest.post("com.whatsapp", "Ann", "hello");
        ImageView cached = open(ChatActivity.class, "Ann", "com.whatsapp").findViewById(R.id.iv_Dp);
        // The picture is set asynchronously, so await polls until a drawable appears.
        await(() -> cached.getDrawable() != null);
        // Not the logo, so the picture cached from the posted notification was used.
        assertNotEquals(R.drawable.logo, shadowOf(cached.getDrawable()).getCreatedFromResId());

        ImageView none = open(ChatActivityOther.class, "Nobody", "org.chat").findViewById(R.id.iv_Dp);
        await(() -> none.getDrawable() != null);
        // With nothing cached for the title, the logo resource is shown.
        assertEquals(R.drawable.logo, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otherAppConversationRepliesIntoItsOwnTable() {
        NotificationServiceTest.switchOn("org.chat");
        NotificationServiceTest.post("org.chat", "Bob", "yo");
        ChatActivityOther a = open(ChatActivityOther.class, "Bob", "org.chat");
        assertEquals("yo", row(a, 0));
        send(a, "hi");
        assertEquals("hi", firedReply());
        assertEquals("hi", row(a, 1));
        // The reply lands in the other-app table for org.chat as Bob's second message, with sender
        // flag "1".
        assertEquals("1", db.getOtherMessages("org.chat", "Bob").get(1).getSenRec());
        send(a, "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edittext).getVisibility());
    }

    @Test
    public void closedConversationsLeaveNoReceiver() {
        // Both screens listen for the same action while open and must drop their receiver when
        // destroyed.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ChatActivity.class, ChatActivityOther.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "Ann").putExtra("pkgName", "org.chat");
            assertFalse(app.chat.ChatTitlesFragmentTest.leavesReceivers(screen, intent, "hexcoders.hidebluetick.USER_ACTION"));
        }
    }
}
