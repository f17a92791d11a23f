/*
 * Shows one stored conversation, lets the user reply through a cached notification record, and
 * lets them delete chosen messages. loadMessages queries on a background thread, using
 * getChatMessages for one fixed package string and getOtherMessages for any other, then rebuilds
 * the ChatAdapter and jumps to the newest entry. It runs at creation, after each reply or
 * deletion, and whenever a broadcast matching the user-action filter arrives. allMessages and
 * visibleMessages refer to the same list, while selectedMessages holds the items picked in a
 * contextual action mode that a long press starts. The reply bar is shown only while
 * NotificationService's cache holds a record for the contact name.
 */
package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import app.ui.RecyclerItemClickListener;
import app.ads.AdManager;
import app.update.AppConfig;
import app.update.AppUtils;
import the.bluetick.notifications.model.NotificationRecord;

import hexcoders.hidebluetick.R;

import java.util.ArrayList;
import java.util.List;

import the.bluetick.NotificationService.NotificationService;


public class ChatActivity extends AppCompatActivity {

    /**
     * Static flag that other code can read to tell whether this screen is in the foreground;
     * onResume sets it and onPause clears it.
     */
    public static Boolean isResumed = false;

    RecyclerView chatList;
    RelativeLayout backLayout, titleLayout;
    TextView titleView;
    CircleImageView profileImage;
    TextView dateView;

    ChatAdapter chatAdapter;
    List<ChatMessage> allMessages;
    MessageDatabase chatDatabase;

    String contactName;
    ImageView moveTopButton;
    EditText replyEdit;
    ImageView sendButton;
    RelativeLayout replyLayout;
    /**
     * Record for this contact, taken from NotificationService's cache; replies are sent through
     * it, and null means no reply is possible.
     */
    NotificationRecord stickyNotification;
    BroadcastReceiver messageReceiver;

    /**
     * Picks which database queries and deletes are used, by comparison with one fixed package
     * string in loadMessages and in the delete task; it stays "" when the intent carries no
     * extras.
     */
    String packageName = "";

    private ProgressDialog progressDialog = null;
    /**
     * When true, leaving this screen opens Splash instead of returning to the previous screen; it
     * is filled from the Check_Back extra.
     */
    Boolean checkBack = false;

    private FrameLayout bannerContainer;
    AdManager adManager;

    /**
     * Set by a long press and cleared in onDestroyActionMode; while it is true, taps toggle
     * selection, and while it is false, taps do nothing.
     */
    boolean inSelectionMode = false;
    /**
     * After each load this is the same list object as allMessages, so RecyclerView positions index
     * both fields.
     */
    List<ChatMessage> visibleMessages = new ArrayList<>();
    /**
     * Messages currently picked; it is replaced with a new empty list when a selection starts and
     * when the action mode ends, and it is handed to the adapter on every refresh.
     */
    List<ChatMessage> selectedMessages = new ArrayList<>();
    ActionMode actionMode;
    Menu actionMenu;

    /**
     * Reads the cache again on each call because a record can appear or disappear while the screen
     * is open; the result is also kept in stickyNotification for the send button.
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
     * Reads the purchase flag from private preferences (mode 0); returns "" when the key was never
     * written, which onCreate treats as not purchased.
     */
    private String getPurchaseValue(){
        SharedPreferences sharedPref = getSharedPreferences("check_Purchased", 0);
        String value = sharedPref.getString("Value", "");
        return value;
    }

    /**
     * Assigns the reference rather than copying, so changes made through either field are seen by
     * both.
     */
    public void copyMessagesToVisible(){
        visibleMessages = allMessages;
    }

    /**
     * Adds or removes the message at the tapped position and shows the count as the action mode
     * title. Example: with two messages picked, tapping one of them again leaves one and the title
     * becomes "1"; tapping that last one empties the list, the title becomes "", and the mode is
     * finished. Does nothing when no action mode is active.
     */
    public void toggleSelection(int position){

        if(actionMode != null) {

            if(selectedMessages.contains(visibleMessages.get(position))){
                selectedMessages.remove(visibleMessages.get(position));
            }else{
                selectedMessages.add(visibleMessages.get(position));
            }

            if(selectedMessages.size() > 0){
                actionMode.setTitle("" + selectedMessages.size());
            }else{
                actionMode.setTitle("");
            }

            // Finishing the mode leads to onDestroyActionMode, which swaps in a new empty
            // selection list before the refresh below redraws the rows.
            if (actionMode.getTitle().equals("")){
                actionMode.finish();
            }

            refreshAdapter();
        }
    }

    /**
     * Runs the query off the main thread and touches views only in onPostExecute. Each call builds
     * a new adapter and layout manager instead of updating the old ones, so the view jumps to the
     * last index; with 12 messages it scrolls to position 11.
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
                // The fixed package uses the contact-only query; every other package also filters
                // by package name.
                if(packageName.equals("com.whatsapp")){
                    allMessages = chatDatabase.getChatMessages(contactName);
                }else{
                    allMessages = chatDatabase.getOtherMessages(packageName,contactName);
                }
                // Must follow the assignment above so that visibleMessages points at the fresh
                // list.
                copyMessagesToVisible();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Chat Adapter
                chatAdapter = new ChatAdapter(ChatActivity.this, allMessages, visibleMessages, selectedMessages, dateView);

                // Chat List
                LinearLayoutManager layoutManager = new LinearLayoutManager(ChatActivity.this);
                chatList.setLayoutManager(layoutManager);
                chatList.setItemAnimator(new DefaultItemAnimator());
                chatList.setAdapter(chatAdapter);
                chatList.scrollToPosition(allMessages.size() - 1);

                // Repeated after each reload so the reply bar matches the current cache state, for
                // example after a reply is sent.
                updateReplyVisibility();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Pushes the current selection and list into the adapter's public fields before redrawing
     * every row, because selectedMessages may have been replaced by a new list object since the
     * adapter was built.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter(){
        chatAdapter.selectedEntries = selectedMessages;
        chatAdapter.entries = visibleMessages;
        chatAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetAdapter(){
        chatAdapter.selectedEntries = selectedMessages;
        chatAdapter.entries = visibleMessages;
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every message not already picked, using contains to skip duplicates, and sets the title
     * to the total count. The loop bound comes from allMessages while the index goes into
     * visibleMessages, which works because both refer to one list. Example: with 5 messages and 2
     * picked, the other 3 are added and the title becomes "5".
     */
    public void selectAll(){
        if(actionMode != null){
            for(int i = 0; i < allMessages.size(); i++){
                if(!selectedMessages.contains(visibleMessages.get(i))){
                    selectedMessages.add(visibleMessages.get(i));
                }
            }
            if(selectedMessages.size() > 0){
                actionMode.setTitle("" + allMessages.size());
            }else{
                actionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    /**
     * Drives the contextual bar that a long press starts: it inflates the delete menu, handles
     * delete and select-all, and resets the selection when the bar closes.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_chat, menu);
            actionMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Asks for confirmation first; only the positive button starts the deletion task.
            if (item.getItemId() == R.id.delete){

                AlertDialog.Builder builder;
                // The Material light alert theme exists only from Lollipop on, so older devices
                // get the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(ChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                }else{
                    builder = new AlertDialog.Builder(ChatActivity.this);
                }
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {

                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // Made non-cancelable so the user cannot dismiss it while
                                        // rows are being deleted.
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids) {

                                        // Deletes by the text of each selected message for this
                                        // contact, choosing the same query family as loadMessages.
                                        for(int i = 0; i < selectedMessages.size(); i++){
                                            if(packageName.equals("com.whatsapp")){
                                                chatDatabase.deleteChatMessageByText(contactName, selectedMessages.get(i).getText());
                                            }else{
                                                chatDatabase.deleteOtherMessage(packageName,contactName,selectedMessages.get(i).getText());
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // For the fixed package, when no message remains the chat
                                        // title is removed as well and the screen closes; other
                                        // packages skip the count.
                                        if(packageName.equals("com.whatsapp")){
                                            //check if any message left or not for current chat
                                            int count = chatDatabase.countChatMessages(contactName);
                                            if (count == 0){
                                                chatDatabase.deleteChatTitle(contactName);
                                                AppUtils.sendUserAction(ChatActivity.this);
                                                finish();
                                                onBackPressed();
                                            }
                                        }else{ // other chat messages
                                            AppUtils.sendUserActionOther(ChatActivity.this);
                                        }


                                        // Dismissed only if still showing; the dialog exists from
                                        // onCreate on.
                                        if (progressDialog != null){
                                            if (progressDialog.isShowing()){
                                                progressDialog.dismiss();
                                            }
                                        }
                                        // Closing the action mode clears the selection before the
                                        // list is reloaded from the database.
                                        if(actionMode != null) {
                                            actionMode.finish();
                                        }

                                        loadMessages();
                                        Toast.makeText(ChatActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();

                                    }
                                }.execute();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                // The back key may dismiss the dialog, but a touch outside it may not.
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);

                // getButton returns the buttons only after show, so the colors must be set after
                // alert.show().
                Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negButton.setTextColor(getResources().getColor(R.color.color_black));
                Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                posButton.setTextColor(getResources().getColor(R.color.color_black));

                return true;
            }
            else if (item.getItemId() == R.id.select_all){
                selectAll();
                return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            inSelectionMode = false;
            selectedMessages = new ArrayList<>();
            resetAdapter();
        }

    };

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

    @SuppressLint({"SetTextI18n", "StaticFieldLeak", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_chat);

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
        adManager = new AdManager(ChatActivity.this);
        // Ads load for every value except exactly "Purchased", including the empty default.
        if(!getPurchaseValue().equals("Purchased")){
            adManager.loadInterstitialAd();
            adManager.loadAdMobBanner(bannerContainer);
        }

        // Notify for new Messages
        if (getApplicationContext() != null) {
            // Registered on the application context until onDestroy; every broadcast with this
            // action reloads the whole list.
            getApplicationContext().registerReceiver(messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadMessages();
                }
            }, new IntentFilter("hexcoders.hidebluetick.USER_ACTION"));
        }

        // Getting from intent
        Bundle bundle = getIntent().getExtras();
        // getBoolean falls back to false when Check_Back is absent, so leaving the screen then
        // uses normal back behavior.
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
                // Same routing as onBackPressed; in the else branch, finish followed by
                // onBackPressed closes the screen.
                if(checkBack){
                    Intent intent = new Intent(getApplicationContext(), Splash.class);
                    ChatActivity.this.finish();
                    startActivity(intent);
                }else{
                    ChatActivity.this.finish();
                    onBackPressed();
                }
            }
        });

        // String concatenation turns a null contactName into the text "null" instead of throwing.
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
                        Toast.makeText(ChatActivity.this, "Session Expired", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The reply goes through the cached record; a cancelled PendingIntent jumps to
                    // the catch below, and the text is then neither stored nor cleared.
                    stickyNotification.sendReply(getApplicationContext(), "" + msg);

                    // Add entry to db
                    if(title != null){
                        try{
                            // Stored trimmed; a database failure is ignored so the field is still
                            // cleared and the list reloaded.
                            chatDatabase.insertChatMessage(title.trim(), msg.trim(), "1");
                        }catch (Exception e){

                        }
                    }

                    replyEdit.setText("");
                    // The reload shows the stored reply and updates the reply bar.
                    loadMessages();

                } catch (PendingIntent.CanceledException e) {
                    Toast.makeText(ChatActivity.this, "No", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        loadMessages();

        // A long press enters selection mode when needed and toggles the pressed item; a plain tap
        // acts only while already in selection mode.
        chatList.addOnItemTouchListener(new RecyclerItemClickListener(ChatActivity.this, chatList, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (!inSelectionMode){
                }else{
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                if(inSelectionMode == false){

                    // A fresh list drops any stale picks before the action mode starts.
                    selectedMessages = new ArrayList<>();

                    inSelectionMode = true;
                    actionMode = startActionMode(actionModeCallback);
                }

                toggleSelection(position);
            }

        }));

        // Scrolling
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's bottom edge moves up, as when the soft keyboard opens, the list
                // scrolls so the last message stays visible.
                if (bottom < oldBottom) {
                    chatList.smoothScrollToPosition(allMessages.size() - 1);
                }
            }
        });

        // Profile Image
        Glide.with(this)
                .load(AppConfig.cacheFile.getPath() + "/" + contactName + ".png")
                .listener(new RequestListener<Drawable>() {

                    // The picture path is the cache directory plus the contact name and ".png"; if
                    // it fails to load, the app logo is set through a posted Runnable, and
                    // returning false lets Glide go on with its normal failure handling.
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
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // Checks again on return because the cache may have changed while the screen was hidden.
        updateReplyVisibility();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The guard covers the case where registration never ran because the application context
        // was null.
        if (messageReceiver != null) {
            getApplicationContext().unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }
}
