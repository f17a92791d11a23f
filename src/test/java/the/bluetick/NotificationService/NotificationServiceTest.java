/*
 * Tests NotificationService, which saves chat-app notifications to MessageDatabase, caches the
 * sender picture, broadcasts an update and can post its own notification; its static helpers are
 * shared with other test classes. reset clears the MessageDatabase singleton, the listener's
 * cache, the service and the activity flags, and makes AsyncTasks run inline, so each post is done
 * before the asserts. post builds a notification as a chat app would, with a Reply action carrying
 * a RemoteInput, and hands it to one service created on first use. WhatsApp messages are always
 * saved; other packages are saved only after switchOn.
 */
package the.bluetick.NotificationService;

import static org.junit.Assert.*;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.chatdb.MessageDatabase;
import app.chatdb.PackageEntry;
import app.update.AppConfig;
import the.bluetick.AllChatActivity;
import the.bluetick.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /** Action of the reply PendingIntent that test notifications carry. */
    public static final String REPLY = "test.REPLY";
    MessageDatabase db;
    /** The one listener Android binds, as on a device. */
    static NotificationService service;

    /** Empties the picture cache, which outlives a test's application. */
    public static void clearPictures() {
        // listFiles gives null when the directory is missing, and the loop condition guards
        // against that.
        File[] pictures = AppConfig.cacheFile.listFiles();
        for (int i = 0; pictures != null && i < pictures.length; i++) pictures[i].delete();
    }

    /** Fresh database helper and listener state; AsyncTasks run at once. */
    public static MessageDatabase reset() throws Exception {
        // Reflection nulls the private static instance, so getInstance builds a new helper on this
        // test's application instead of reusing one from a previous test.
        Field f = MessageDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        NotificationService.notificationCache.clear();
        service = null;
        MainActivity.isActive = false;
        AllChatActivity.isForeground = false;
        // Runnable::run executes each AsyncTask on the calling thread the moment it is started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return MessageDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Hands the listener a notification as a chat app posts it. */
    public static void post(String pkg, String title, String text) {
        post(pkg, title, text, true);
    }

    static void post(String pkg, String title, String text, boolean picture) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The reply PendingIntent is mutable because the system fills the RemoteInput text into it
        // when a reply is sent.
        PendingIntent reply = PendingIntent.getBroadcast(ctx, 0, new Intent(REPLY), PendingIntent.FLAG_MUTABLE);
        // The 8×8 large icon serves as the sender picture; when picture is false the notification
        // has none.
        Notification n = new Notification.Builder(ctx, "chats").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setLargeIcon(picture ? Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) : null)
                .addAction(new Notification.Action.Builder(null, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build())
                .build();
        // Created once per test, since reset nulls the field; every later post in the test reaches
        // the same listener.
        if (service == null) service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n, Process.myUserHandle(), 0));
    }

    static List<String> broadcasts() {
        // Actions of all broadcasts sent on the application so far, in the order they were sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction).collect(toList());
    }

    /** The intent the app's own notification opens when tapped, or null when none is shown. */
    public static Intent ownNotificationTap() {
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // The tap intent is read from the first shown notification's contentIntent through the
        // PendingIntent shadow.
        return shown.isEmpty() ? null : shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    /** Switches an app on as InstalledAppActivity's per-app switch does. */
    public static void switchOn(String pkg) {
        // Writes the same active_Apps preference that the per-app switch writes, with the package
        // name as key.
        RuntimeEnvironment.getApplication().getSharedPreferences("active_Apps", Context.MODE_PRIVATE).edit().putBoolean(pkg, true).commit();
    }

    static String packages(MessageDatabase db) {
        // List.toString gives the "[a, b]" form that the tests compare against, e.g.
        // "[com.whatsapp]" or "[]".
        return db.getAppPackages().stream().map(PackageEntry::getPkgName).collect(toList()).toString();
    }

    @Before
    public void setUp() throws Exception {
        db = reset();
    }

    @After
    public void tearDown() {
        clearPictures();
    }

    @Test
    public void whatsAppMessageIsSavedWithPictureAndNotified() {
        post("com.whatsapp", "Ann", "hello");
        assertTrue(db.hasChatTitle("Ann"));
        assertEquals("hello", db.getChatMessageText("Ann"));
        assertEquals("[com.whatsapp]", packages(db));
        // The picture is stored in cacheFile under the title plus ".png".
        assertTrue(new File(AppConfig.cacheFile, "Ann.png").exists());
        assertNotNull(NotificationService.notificationCache.get("Ann"));
        assertTrue(broadcasts().contains("hexcoders.hidebluetick.USER_ACTION"));
        Intent tap = ownNotificationTap();
        assertEquals(AllChatActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Ann", tap.getStringExtra("title"));
        // The tap intent carries the path of that cached picture.
        assertEquals(new File(AppConfig.cacheFile, "Ann.png").getPath(), tap.getStringExtra("user_icon"));
    }

    @Test
    public void ownNotificationOnlyWhenNoListOpenAndSettingOn() {
        // Each of the three posts is stopped from showing a notification by a different condition:
        // MainActivity active, AllChatActivity in the foreground, or the snotibtn setting off. All
        // three are still saved, giving a count of 3.
        MainActivity.isActive = true;
        post("com.whatsapp", "Ann", "one");
        MainActivity.isActive = false;
        AllChatActivity.isForeground = true;
        post("com.whatsapp", "Ann", "two");
        AllChatActivity.isForeground = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("snotibtn", Context.MODE_PRIVATE)
                .edit().putBoolean("checked", false).commit();
        post("com.whatsapp", "Ann", "three");
        assertNull(ownNotificationTap());
        assertEquals(3, db.countChatMessages("Ann"));
    }

    @Test
    public void skippedTextsAndRepeatsAreNotSaved() {
        // These posts are a summary titled WhatsApp, a sync status text, a missed-calls title, and
        // a group message from "You". Only the first "hi" counts, because the identical repeat is
        // dropped, so Ann has 1.
        post("com.whatsapp", "WhatsApp", "5 new messages from 2 chats");
        post("com.whatsapp", "Ann", "Checking for new messages");
        post("com.whatsapp", "2 missed calls", "Bob");
        post("com.whatsapp", "Family: You", "on my way");
        post("com.whatsapp", "Ann", "hi");
        post("com.whatsapp", "Ann", "hi");
        assertEquals(0, db.countChatMessages("WhatsApp"));
        assertEquals(0, db.countChatMessages("2 missed calls"));
        assertEquals(0, db.countChatMessages("Family"));
        assertEquals(1, db.countChatMessages("Ann"));
    }

    @Test
    public void nothingOfThePreviousNotificationGoesToTheNext() {
        post("com.whatsapp", "Ann", "hello");
        // Bob has no picture and Cat has null text. No Bob.png and an empty text for Cat show that
        // neither Ann's picture nor Bob's "hey" carries over.
        post("com.whatsapp", "Bob", "hey", false);
        post("com.whatsapp", "Cat", null);
        assertFalse(new File(AppConfig.cacheFile, "Bob.png").exists());
        assertEquals("", db.getChatMessageText("Cat"));
    }

    @Test
    public void otherAppSavedOnlyWhenSwitchedOn() {
        // Before the switch is on, org.chat gets no title and no package entry.
        post("org.chat", "Bob", "yo");
        assertFalse(db.hasOtherTitle("org.chat", "Bob"));
        assertEquals("[]", packages(db));

        switchOn("org.chat");
        post("org.chat", "Bob", "yo");
        // The identical repeat is dropped here too, leaving one message.
        post("org.chat", "Bob", "yo");
        assertTrue(db.hasOtherTitle("org.chat", "Bob"));
        assertEquals(1, db.getOtherMessages("org.chat", "Bob").size());
        assertEquals("[org.chat]", packages(db));
        assertNotNull(NotificationService.notificationCache.get("Bob"));
        // Messages from other apps are announced with the _OTHER action, not the WhatsApp one.
        assertTrue(broadcasts().contains("hexcoders.hidebluetick.USER_ACTION_OTHER"));
    }
}
