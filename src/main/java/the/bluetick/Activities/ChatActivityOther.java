/*
 * Shows the stored messages of one contact for the package name given in the intent, always
 * through getOtherMessages, and lets the user reply through a cached notification record.
 * loadMessages queries on a background thread and rebuilds the adapter; it runs at creation, after
 * each reply and on every broadcast matching the user-action filter. The reply bar is shown only
 * while NotificationService's cache holds a record for the contact name, and that check is
 * repeated after each load and on resume. There is no selection or delete mode, and nothing here
 * adds to selectedMessages.
 */
package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chatdb.MessageDatabase;
import app.chatdb.ChatMessage;
import ui.ChatAdapter;
import app.ads.AdManager;
import app.update.AppConfig;
import app.update.AppUtils;
import the.bluetick.notifications.model.NotificationRecord;

import hexcoders.hidebluetick.R;

import java.util.ArrayList;
import java.util.List;

import the.bluetick.NotificationService.NotificationService;


public class ChatActivityOther extends AppCompatActivity {

    RecyclerView chatList;
    RelativeLayout backLayout, titleLayout;
    TextView titleView;
    CircleImageView profileImage;
    TextView dateView;

    ChatAdapter chatAdapter;
    List<ChatMessage> allMessages;
    MessageDatabase chatDatabase;

    /**
     * Static flag that other code can read to tell whether this screen is in the foreground;
     * onResume sets it and onPause clears it.
     */
    public static Boolean isOtherResumed = false;

    String contactName;
    ImageView moveTopButton;
    EditText replyEdit;
    ImageView sendButton;
    RelativeLayout replyLayout;
    /**
     * Cached record for this contact; sending a reply needs it, and null means the session is
     * gone.
     */
    NotificationRecord stickyNotification;
    BroadcastReceiver messageReceiver;

    /**
     * Passed to every query and insert; it stays "" when the intent has no extras.
     */
    String packageName = "";

    private ProgressDialog progressDialog = null;
    /**
     * When true, leaving opens Splash instead of the previous screen; read from the Check_Back
     * extra.
     */
    Boolean checkBack = false;

    private FrameLayout bannerContainer;
    AdManager adManager;

    boolean inSelectionMode = false;
    /**
     * After each load this is the same list object as allMessages.
     */
    List<ChatMessage> visibleMessages = new ArrayList<>();
    /**
     * Nothing here adds to it; it is passed to the adapter so that rows are drawn unselected.
     */
    List<ChatMessage> selectedMessages = new ArrayList<>();

    /**
     * Looks the contact up again on each call, because the cache can change while the screen is
     * open, and keeps the result for the send button.
     */
    private void updateReplyVisibility() {
        stickyNotification = NotificationService.notificationCache.get(contactName);
        if (stickyNotification != null) {
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" when the purchase key was never written, which onCreate treats as not purchased.
     */
    private String getPurchaseValue(){
        SharedPreferences sharedPref = getSharedPreferences("check_Purchased", 0);
        String value = sharedPref.getString("Value", "");
        return value;
    }

    /**
     * Assigns the reference rather than copying, so both fields share one list.
     */
    public void copyMessagesToVisible(){
        visibleMessages = allMessages;
    }

    /**
     * Queries off the main thread and builds a new adapter in onPostExecute on every call, then
     * jumps to the last index; with 8 messages that is position 7.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadMessages(){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Always the package-filtered query, whatever packageName holds.
                allMessages = chatDatabase.getOtherMessages(packageName,contactName);
                copyMessagesToVisible();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Chat Adapter
                chatAdapter = new ChatAdapter(ChatActivityOther.this, allMessages, visibleMessages, selectedMessages, dateView);
                // Chat List
                LinearLayoutManager layoutManager = new LinearLayoutManager(ChatActivityOther.this);
                chatList.setLayoutManager(layoutManager);
                chatList.setItemAnimator(new DefaultItemAnimator());
                chatList.setAdapter(chatAdapter);
                chatList.scrollToPosition(allMessages.size() - 1);
                // Repeated after each reload so the reply bar follows the cache.
                updateReplyVisibility();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * With checkBack set, finishes and opens Splash; otherwise default back handling applies.
     */
    @Override
    public void onBackPressed(){
        if(checkBack){
            Intent backIntent = new Intent(getApplicationContext(), Splash.class);
            finish();
            startActivity(backIntent);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The extras are read before the first loadMessages because the query needs contactName and
     * packageName.
     */
    @SuppressLint({"SetTextI18n", "StaticFieldLeak", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_chat_other);

        AppUtils.setTransparentStatusBar(this);

        // Chat Database
        chatDatabase = MessageDatabase.getInstance(this);

        // Layouts
        chatList = findViewById(R.id.rw_Chat_List);
        backLayout = findViewById(R.id.rl_back);
        titleLayout = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);
        profileImage = findViewById(R.id.iv_Dp);
        dateView = findViewById(R.id.tv_date);
        replyEdit = findViewById(R.id.ed_reply);
        sendButton = findViewById(R.id.iv_send);
        replyLayout = findViewById(R.id.rl_edittext);
        progressDialog = new ProgressDialog(this);
        moveTopButton = findViewById(R.id.img_move_top);

        // Ad view
        bannerContainer = findViewById(R.id.f_bannerad);
        adManager = new AdManager(ChatActivityOther.this);
        // Ads load unless the stored value is exactly "Purchased".
        if(!getPurchaseValue().equals("Purchased")){
            adManager.loadInterstitialAd();
            adManager.loadAdMobBanner(bannerContainer);
        }

        // Notify for new Messages
        if (getApplicationContext() != null) {
            // Registered on the application context until onDestroy; any broadcast with this
            // action reloads the list.
            getApplicationContext().registerReceiver(messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMessages();
                }
            }, new IntentFilter("hexcoders.hidebluetick.USER_ACTION"));
        }

        // Getting from intent
        Bundle bundle = getIntent().getExtras();
        // A missing Check_Back extra reads as false.
        if (bundle != null) {
            try {
                contactName = bundle.getString("title");
                packageName = bundle.getString("pkgName");
                checkBack = bundle.getBoolean("Check_Back");
            } catch (Exception e) {
            }
        }

        // Back button
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same routing as onBackPressed; in the else branch, finish then onBackPressed
                // closes the screen.
                if(checkBack){
                    Intent intent = new Intent(getApplicationContext(), Splash.class);
                    ChatActivityOther.this.finish();
                    startActivity(intent);
                }else{
                    ChatActivityOther.this.finish();
                    onBackPressed();
                }
            }
        });

        // A null contactName shows as the text "null".
        titleView.setText("" + contactName);

        // Keep check if session expired or not
        updateReplyVisibility();

        // Reply messages
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msg = replyEdit.getText().toString();
                String title = contactName;

                // if session expired
                try {
                    // Empty text sends nothing; a missing session hides the bar.
                    if(msg.equals("")){
                        return;
                    }
                    if(stickyNotification == null){
                        replyLayout.setVisibility(View.GONE);
                        Toast.makeText(ChatActivityOther.this, "Session Expired", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A cancelled PendingIntent skips storing and clearing and ends in the catch
                    // below.
                    stickyNotification.sendReply(getApplicationContext(), "" + msg);

                    // Add entry to db
                    if(title != null){
                        try{
                            // Stored trimmed with the package name so that getOtherMessages finds
                            // it; an insert failure is ignored and the reload still runs.
                            chatDatabase.insertOtherMessage(title.trim(), msg.trim(), packageName, "1");
                        }catch (Exception e){

                        }
                    }

                    replyEdit.setText("");
                    // The reload shows the new reply and refreshes the reply bar.
                    loadMessages();

                } catch (PendingIntent.CanceledException e) {
                    Toast.makeText(ChatActivityOther.this, "No", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        loadMessages();

        // Scrolling
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Scrolls to the last message when the bottom edge moves up, as when the soft
                // keyboard opens.
                if (bottom < oldBottom) {
                    chatList.smoothScrollToPosition(allMessages.size() - 1);
                }
            }
        });

        // Profile Image
        Glide.with(this)
                .load(AppConfig.cacheFile.getPath() + "/" + contactName + ".png")
                .listener(new RequestListener<Drawable>() {

                    // Loads the cache directory's contact-name ".png"; on failure it posts a
                    // switch to the app logo, and returning false keeps Glide's default failure
                    // handling.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                profileImage.setImageResource(R.drawable.logo);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(profileImage);
    }

    @Override
    protected void onPause() {
        isOtherResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Rechecks the cache because it may have changed while the screen was hidden.
        isOtherResumed = true;
        updateReplyVisibility();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Skips unregistering when registration never happened.
        if (messageReceiver != null) {
            getApplicationContext().unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }
}
