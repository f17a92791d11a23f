/*
 * Listens to every posted notification and copies its title, text and large icon into instance
 * fields. Posts from a package whose name contains "com.whatsapp" go through processNotification.
 * Posts from packages switched on in the "active_Apps" preferences go through
 * processOtherNotification. Both paths store the chat title and message in MessageDatabase, save
 * the icon as a PNG named after the title, and keep a NotificationRecord per title in the static
 * notificationCache. The fields are shared state: onNotificationPosted must fill them before
 * either process method reads them, and a value the new post lacks keeps the previous post's
 * value. On the com.whatsapp path the service also sends a broadcast and may post its own copy
 * notification.
 */
package the.bluetick.NotificationService;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import hexcoders.hidebluetick.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import the.bluetick.AllChatActivity;
import the.bluetick.MainActivity;
import app.chatdb.MessageDatabase;
import app.update.AppConfig;
import app.update.AppUtils;
import the.bluetick.notifications.NotificationRecordFactory;
import the.bluetick.notifications.model.NotificationRecord;

@TargetApi(18)
public class NotificationService extends NotificationListenerService {
    private static final String NOTIFICATION_CHANNEL_ID = "foreground_channel_id_hide_blue_tick";
    private static final int NOTIFICATION_ID_VALUE = 84749997;

    /**
     * Overwritten only when a post carries text, so otherwise it still holds the previous post's
     * body. The process methods run only for posts with text.
     */
    String messageBody = "";
    /**
     * Keyed by the trimmed, normalised chat title, so a newer post for the same title replaces the
     * older record. It is public and static, so other code in the process can read it while the
     * service is alive.
     */
    public static HashMap<String, NotificationRecord> notificationCache = new HashMap<>();
    /**
     * Holds the last non-null ticker text seen; it is only logged.
     */
    String tickerText = "";
    /**
     * Title, text, icon and extras of the post being handled. onNotificationPosted sets them and
     * the process methods read them, and processNotification rewrites chatTitle and messageBody in
     * place.
     */
    String chatTitle;
    CharSequence messageText;
    Bitmap largeIcon;
    Bundle notificationExtras;

    int postCount = 0;
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    Context appContext;
    private NotificationManager notificationManager;
    /**
     * Last file returned by getCacheFile. saveBitmap uses its own local variable of the same name
     * instead.
     */
    File imageFile;
    /**
     * Read again on each com.whatsapp post, so a change to the "checked" switch in "snotibtn"
     * applies from the next post without restarting the service.
     */
    SharedPreferences preferences;
    MessageDatabase chatDatabase;
    boolean notificationsEnabled;

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Sends an intent with the USER_ACTION action so that receivers of that action learn a message
     * was handled. A failure to send is swallowed, so the copy notification that follows still
     * runs.
     */
    private void sendUserActionBroadcast() {
        Log.e("BC_", "SENT");
        try {
            Intent intent = new Intent("hexcoders.hidebluetick.USER_ACTION");
            sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }


    /**
     * Runs before any notification callback, so appContext, chatDatabase and notificationManager
     * are ready when onNotificationPosted and the methods it calls use them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        chatDatabase = MessageDatabase.getInstance(appContext);

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * A BitmapDrawable that has a bitmap returns that bitmap directly. Any other drawable is drawn
     * into a new ARGB_8888 bitmap at its intrinsic size. A drawable with no intrinsic size (width
     * or height of 0 or less, for example a plain colour) gets a 1×1 bitmap, so createBitmap is
     * never called with zero. Example: a 96×96 vector gives a 96×96 bitmap, and a ColorDrawable
     * gives 1×1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable draws at whatever bounds it had
        // before, which may be empty or may be another size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Posts one high-priority notification that opens AllChatActivity on the given chat. Because
     * the ID is always NOTIFICATION_ID_VALUE, each new message replaces the previous copy instead
     * of stacking up.
     */
    private void showNotification(String title, Bitmap largeIcon, String messageText) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once. Later calls find it and reuse it, so changing the
            // name, importance or vibration here does not affect a channel that already exists on
            // the device.
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                String channelName = getString(R.string.text_value_radio_notification);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }

        Intent mainIntent = new Intent(this, AllChatActivity.class);
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK makes the
        // chat screen the only activity in that task.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.putExtra("title", title.trim());
        // Uses the same path that getCacheFile builds for saveBitmap: the cache folder, the
        // trimmed title and ".png". This lets the opened screen load the avatar saved for this
        // chat.
        mainIntent.putExtra("user_icon", AppConfig.cacheFile.getPath() + "/" + title.trim() + ".png");
        mainIntent.putExtra("Check_Back", true);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
        // extras. A tap on the notification therefore always opens the most recent title.
        PendingIntent rowPendingIntent = PendingIntent.getActivity(this,
                0, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder;

        // From O a notification must name its channel. Earlier releases use the builder
        // constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder=new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }else{
            builder=new NotificationCompat.Builder(this);
        }

        builder.setContentTitle(title);
        builder.setContentText(messageText);


        // Lollipop and later get the app logo and the sender's large icon. KitKat and earlier get
        // only the status-bar logo.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            builder.setSmallIcon(R.drawable.svg_app_logo);
            builder.setLargeIcon(largeIcon);
            builder.setAutoCancel(true);

        } else {
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.status_bar_logo);

        }

        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(rowPendingIntent);
        // An exception from notify is swallowed, so a failed copy notification does not surface to
        // onNotificationPosted.
        if (notificationManager != null) {

            try {
                notificationManager.notify(NOTIFICATION_ID_VALUE, builder.build());
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds the file cacheFolder/<trimmed name>.png and creates the folder first if it is
     * missing. Returns null when the folder cannot be made, when canonical paths cannot be
     * resolved, or when the name resolves outside the folder. Titles come from other apps'
     * notifications, so a title such as "../x" would otherwise point the write at the folder's
     * parent. That case is refused.
     */
    private File getCacheFile(String fileName) {
        File cacheFolder = AppConfig.cacheFile;
        if (!cacheFolder.exists()) {
            if (!cacheFolder.mkdirs()) {
                return null;
            }
        }
        File candidate = new File(cacheFolder.getPath() + File.separator + fileName.trim() + ".png");
        try {
            // The trailing separator stops a sibling folder whose name merely starts with the
            // cache folder's name from passing the prefix test.
            String basePath = cacheFolder.getCanonicalPath() + File.separator;
            if (!candidate.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        imageFile = candidate;

        return imageFile;

    }

    /**
     * Normalises chatTitle and messageBody in place, saves the avatar, then records the title and
     * message for a com.whatsapp post. The normalising has to come first, because the resulting
     * title is the key for the icon file, the title table, the message table and
     * notificationCache.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void processNotification(StatusBarNotification sbn) {
        postCount = 0;

        if (sbn.getNotification().tickerText != null) {
            tickerText = sbn.getNotification().tickerText.toString();

        }

        // If logging throws, the method returns before anything is normalised or stored.
        try {
            Log.e("WHATSDELETE_Package", sbn.getPackageName());
            Log.e("WHATSDELETE_Ticker", tickerText);
            Log.e("WHATSDELETE_Title", chatTitle);
            Log.e("WHATSDELETE_Text", messageBody);
        } catch (Exception e) {
            return;
        }

        /*Normalisation*/

        if (chatTitle.endsWith(": \u200B")) {
            // Drops the last three characters: the colon, the space and the zero-width space.
            // Example: "Family: " followed by a zero-width space becomes "Family".
            chatTitle = chatTitle.substring(0, chatTitle.length() - 3);
            Log.e("Remove_Dots", "" + chatTitle);
        }

        // Splits a "Group: Sender" title. Example: title "Family: Ann" with body "hi". The sender
        // is "Ann". Removing it and trimming leaves "Family:", and the substring drops the colon,
        // so the title becomes "Family" and the body becomes "Ann: hi". An exception partway
        // through stops this step and leaves the fields as they are at that point.
        if (chatTitle.contains(": ")) {
            String[] chatTitleArray = chatTitle.split(": ");
            if (chatTitleArray.length > 0) {
                try {
                    String sender = chatTitleArray[chatTitleArray.length - 1];
                    sender = sender.trim();
                    String title = chatTitle.replace(sender, "");
                    title = title.trim();
                    chatTitle = title;
                    chatTitle = title.substring(0, title.length() - 1);
                    messageBody = sender.concat(": " + messageBody.trim());
                } catch (Exception ignored) {
                }
            }
        }

        // Removes a trailing count. Example: "Family (3 messages)" splits on "(" with "3
        // messages)" as the last piece. That piece contains "messages", so "(3 messages)" is
        // removed and "Family " remains, with a trailing space.
        if (chatTitle.contains("(")) {
            String[] chatTitleArray = chatTitle.split("\\(");
            if (chatTitleArray.length > 0) {
                try {
                    String sender = chatTitleArray[chatTitleArray.length - 1];

                    if (sender.contains("messages")) {

                        sender = "(" + sender;
                        String title = chatTitle.replace(sender, "");
                        chatTitle = title;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Handles a "Sender @ Group" title. Example: "Ann @ Family" with body "hi". The last piece
        // trims to "Family". Removing it leaves "Ann @ ", and dropping three characters leaves
        // "Ann". The body becomes "Ann: hi" and the title becomes "Family".
        if (chatTitle.contains("@")) {
            String[] chatTitleArray = chatTitle.split("@");
            if (chatTitleArray.length > 0) {
                try {
                    String sender = chatTitleArray[chatTitleArray.length - 1];
                    sender = sender.trim();
                    String title = chatTitle.replace(sender, "");

                    title = title.substring(0, title.length() - 3);
                    messageBody = title.concat(": " + messageBody.trim());
                    chatTitle = sender;

                } catch (Exception ignored) {
                }
            }
        }

        // Titles equal to "You", and titles about missed calls, get no saved avatar.
        if (chatTitle != null) {

            if (!chatTitle.equals("You")) {

                if (!chatTitle.contains("missed calls")) {

                    if (!chatTitle.contains("missed voice call")) {

                        if (largeIcon != null) {
                            try {
                                saveBitmap(largeIcon, chatTitle.trim());
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }

            }


        }


        /*Save chat title to database*/

        try {

            // For a known title, the date is updated only when the incoming text differs from the
            // stored last message, so a repost of the same text changes nothing. A new title is
            // inserted only if it matches none of the status and call filters below.
            if (chatDatabase.hasChatTitle(chatTitle)) {

                if (!messageBody.equals(chatDatabase.getChatMessageText(chatTitle.trim()))) {
                    chatDatabase.updateChatTitleDate(chatTitle.trim());
                }

            } else {

                if (!chatTitle.trim().contains("Deleting messages...")) {
                    if (!chatTitle.equals("You")) {
                        if (!chatTitle.contains("WhatsApp")) {
                            if (!chatTitle.contains("missed voice call")) {

                                if (!chatTitle.contains("missed video call")) {
                                    if (!chatTitle.contains("calling")) {
                                        if (!chatTitle.contains("ringing")) {
                                            if (!chatTitle.trim().contains("Missed voice call")) {
                                                if (!chatTitle.trim().contains("missed voice calls")) {
                                                    chatDatabase.insertChatTitle(chatTitle.trim());
                                                }
                                            }

                                        }

                                    }
                                }

                            }
                        }
                    }
                }

            }
        } catch (Exception ignored) {
        }


        /*Inserting to database*/

        try {

            if (chatTitle != null) {

                // A post whose body equals the stored last message for this title stores nothing
                // and leaves notificationCache unchanged.
                if (!messageBody.equals(chatDatabase.getChatMessageText(chatTitle.trim()))) {


                    // These summary texts return before the cache update as well, so no
                    // NotificationRecord is kept for them.
                    if (messageBody.contains("Checking for new messages")) {

                        return;
                    }
                    if (messageBody.contains("new messages")) {

                        return;
                    }
                    if (messageBody.contains("Missed voice call")) {

                        return;
                    }
                    if (messageBody.contains("messages from")) {

                        return;
                    }

                    if (!chatTitle.contains("missed voice call")) {

                        if (!chatTitle.contains("missed calls")) {

                            // Bodies starting with "You: " are not inserted, but their record
                            // still reaches notificationCache at the end of this block.
                            if (!messageBody.startsWith("You: ")) {

                                chatDatabase.insertChatMessage(chatTitle.trim(), messageBody.trim(), "0");
                                // The com.whatsapp package row is inserted or has its date updated
                                // only when a message is actually inserted.
                                if (chatDatabase.hasAppPackage("com.whatsapp")) {
                                    chatDatabase.updateAppPackageDate("com.whatsapp");
                                } else {
                                    chatDatabase.insertAppPackage("com.whatsapp");
                                }
                            }
                        }
                    }

                    // The record built by NotificationRecordFactory replaces any earlier one
                    // stored under this title.
                    notificationCache.put(chatTitle.trim(), NotificationRecordFactory.create(sbn.getNotification(), sbn.getPackageName()));
                }


            }


        } catch (Exception ignored) {

        }
    }

    /**
     * A message from another app the user switched on in InstalledAppActivity: saved under its
     * package and title (not when it repeats the last one), with its reply record.
     */
    private void processOtherNotification(StatusBarNotification sbn) {
        String pkgName = sbn.getPackageName();
        String title = chatTitle.trim();
        // The trimmed body is compared with the stored last text for this package and title. A
        // repost of the same text saves no icon, stores nothing and sends no broadcast.
        if (messageBody.trim().equals(chatDatabase.getOtherMessageText(pkgName, title))) {
            return;
        }
        // largeIcon is not null here, because onNotificationPosted calls this method only when an
        // icon is present.
        saveBitmap(largeIcon, title);
        if (chatDatabase.hasOtherTitle(pkgName, title)) {
            chatDatabase.updateOtherTitleDate(title, pkgName);
        } else {
            chatDatabase.insertOtherTitle(title, pkgName);
        }
        // Unlike the com.whatsapp path, this path does no title or body normalisation and posts no
        // copy notification.
        chatDatabase.insertOtherMessage(title, messageBody.trim(), pkgName, "0");
        if (chatDatabase.hasAppPackage(pkgName)) {
            chatDatabase.updateAppPackageDate(pkgName);
        } else {
            chatDatabase.insertAppPackage(pkgName);
        }
        notificationCache.put(title, NotificationRecordFactory.create(sbn.getNotification(), pkgName));
        AppUtils.sendUserActionOther(this);
    }

    /**
     * Entry point for every posted notification. If reading the extras fails, the fields keep the
     * previous post's values. Only posts with a title, a large icon and text go further. The
     * com.whatsapp check comes first, so those posts never take the active_Apps path.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onNotificationPosted(StatusBarNotification sbn) {
        postCount++;
        String packageName = sbn.getPackageName();

        notificationExtras = sbn.getNotification().extras;

        try {

            messageText = notificationExtras.getCharSequence(Notification.EXTRA_TEXT);

            chatTitle = notificationExtras.getString(Notification.EXTRA_TITLE);

            // From M, the large icon is an Icon that is loaded as a Drawable and converted to a
            // Bitmap. Before M, the older Bitmap field is read directly. A missing icon becomes
            // null, and a null icon skips the post entirely.
            largeIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (sbn.getNotification().getLargeIcon() == null ? null : drawableToBitmap(sbn.getNotification().getLargeIcon().loadDrawable(appContext))) : sbn.getNotification().largeIcon;

        } catch (Exception ignored) {

        }


        if (messageText != null) {

            messageBody = messageText.toString();
        }


        if (chatTitle != null) {

            if (largeIcon != null) {

                if (messageText != null && packageName.contains("com.whatsapp")) {

                    // The "Deleting messages..." progress post is skipped.
                    if (!chatTitle.trim().equals("Deleting messages...")) {

                        try {

                            // Runs first so that the broadcast and the copy notification use the
                            // normalised chatTitle and messageBody.
                            processNotification(sbn);

                            sendUserActionBroadcast();

                            preferences = getSharedPreferences("snotibtn", MODE_PRIVATE);

                            // Defaults to true, so the copy notification stays on until "checked"
                            // is stored as false.
                            notificationsEnabled = preferences.getBoolean("checked", true);

                            if (notificationsEnabled) {

                                // No copy is posted while MainActivity.isActive or
                                // AllChatActivity.isForeground is set.
                                if (!MainActivity.isActive) {

                                    if (!AllChatActivity.isForeground){

                                        showNotification(chatTitle, largeIcon, messageBody);

                                    }

                                }

                            }

                        } catch (Exception ignored) {

                        }

                    }
                } else if (messageText != null && getSharedPreferences("active_Apps", MODE_PRIVATE).getBoolean(packageName, false)) {

                    // Runs only for packages whose key is true in "active_Apps". A missing key
                    // defaults to false, so every other app stays off until it is switched on.
                    try {
                        processOtherNotification(sbn);
                    } catch (Exception ignored) {
                    }
                }

            }

        }

    }


    /**
     * Removals are ignored, so stored messages and cached records stay after the source
     * notification is cleared.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }


    /**
     * Writes the bitmap as a PNG to the path from getCacheFile, replacing any earlier avatar saved
     * under the same title. PNG is lossless, so the quality value has no effect. Returns without
     * writing when getCacheFile refuses the name.
     */
    private void saveBitmap(Bitmap bitmapImage, String fileName) {
        File imageFile = getCacheFile(fileName.trim());

        if (imageFile == null) {
            Log.d("Constraints", "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Constraints", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Constraints", "Error accessing file: " + e.getMessage());
        }
    }

}
