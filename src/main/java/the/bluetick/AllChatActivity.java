/*
 * Shows the stored messages of one contact, named by the "title" extra, and lets the user reply to
 * it and delete messages from it. Messages are queried from MessageDatabase on a background task,
 * and each load builds a fresh ChatAdapter that shares this activity's message and selection
 * lists. The reply bar is visible only while NotificationService's cache holds a record for the
 * contact; a sent reply goes through that record, is stored, and triggers a reload. A long press
 * starts an action mode for multi-select, whose delete action removes the selected messages and
 * closes the screen once the contact has none left.
 */
package the.bluetick;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import hexcoders.hidebluetick.R;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import the.bluetick.NotificationService.NotificationService;
import ui.ChatAdapter;
import app.ui.RecyclerItemClickListener;
import app.chatdb.MessageDatabase;
import app.chatdb.ChatMessage;
import the.bluetick.notifications.model.NotificationRecord;

public class AllChatActivity extends AppCompatActivity {

    CircleImageView profileImage;
    /**
     * Handed to every ChatAdapter built in loadChats; being static, it is reachable without an
     * instance of this activity.
     */
    public static TextView dateView;

    RelativeLayout backLayout, titleLayout;
    TextView titleView;
    ImageView moveTopButton, sendButton;
    EditText replyEditText;
    RecyclerView chatList;

    ActionMode actionMode;
    Menu actionMenu;

    String contactTitle = "";
    RelativeLayout replyLayout;
    NotificationRecord notificationReplier;
    private ProgressDialog progressDialog = null;
    /**
     * True between onResume and onPause; static so it can be read without an instance.
     */
    public static Boolean isForeground = false;
    MessageDatabase db;
    /**
     * Taken from the "Check_Back" extra; when true, back navigation starts Splash and finishes
     * this screen instead of using the default back handling.
     */
    Boolean checkBack = false;

    ChatAdapter chatAdapter;

    boolean isMultiSelect = false;
    /**
     * Replaced by a new list when an action mode starts and when it ends, so the adapter is
     * re-pointed at it through updateAdapterSelection or resetAdapterSelection.
     */
    List<ChatMessage> selectedChats = new ArrayList<>();
    /**
     * After syncChats this is the same list object as chats, so the adapter positions used in
     * toggleSelection and selectAll index it directly.
     */
    List<ChatMessage> allChatList = new ArrayList<>();
    MessageReceiver messageReceiver;



    /**
     * Refreshes notificationReplier, which the send button uses, from the cache keyed by the
     * contact title. It runs in onCreate, after every load and in onResume, so the bar follows
     * cache changes.
     */
    private void updateReplyVisibility() {
        notificationReplier = NotificationService.notificationCache.get(contactTitle);
        if ( notificationReplier != null ) {
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An absent value reads as "", so ads are shown unless exactly "Purchased" has been stored.
     */
    private String getPurchaseStatus(){
        SharedPreferences prefs1 = getSharedPreferences("check_Purchased", 0);
        return prefs1.getString("Value", "");
    }


    /**
     * With checkBack set, it finishes and opens Splash, which routes on to the next screen, rather
     * than returning to whatever screen lies below.
     */
    public void onBackPressed(){

        if (checkBack) {

            Intent intent = new Intent(getApplicationContext(), Splash.class);
            AllChatActivity.this.finish();
            startActivity(intent);
        } else {

            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }
    /**
     * Registers the refresh receiver, reads the extras, wires the send, touch and layout
     * listeners, then starts the first load and loads the contact picture.
     */
    @SuppressLint({"SetTextI18n", "StaticFieldLeak", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while colouring the status bar is ignored so the layout is still set.
        try{
            applyStatusBarColor();
        }catch (Exception e){

        }
        setContentView(R.layout.activity_all_chat);

        db = MessageDatabase.getInstance(this);

        //<!-------------------- 'if not purchase includes ads' ---------------------------->
        if (!getPurchaseStatus().equals("Purchased")) {
            // The banner is loaded only when the stored purchase value is not "Purchased".
            FrameLayout bannerContainer = findViewById(R.id.banner);
            AdManager bannerAd = new AdManager(this);
            bannerAd.loadAdMobBanner(bannerContainer);
        }
        chatList = findViewById(R.id.rw_Chat_List);
        backLayout = findViewById(R.id.rl_back);
        titleLayout = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tv_title);
        profileImage = findViewById(R.id.iv_Dp);
        dateView = findViewById(R.id.tv_date);
        replyEditText = findViewById(R.id.ed_reply);
        sendButton = findViewById(R.id.iv_send);
        replyLayout = findViewById(R.id.rl_edittext);
        progressDialog = new ProgressDialog(this);
        moveTopButton = findViewById(R.id.img_move_top);
        if ( getApplicationContext() != null ) {
            // Any broadcast with this action, including the one sendRefreshBroadcast sends,
            // reloads the chat list. Each onCreate registers a receiver that onDestroy unregisters.
            getApplicationContext().registerReceiver(messageReceiver = new MessageReceiver(), new IntentFilter("hexcoders.hidebluetick.USER_ACTION"));
        }

        // Without extras contactTitle stays empty and checkBack stays false, and loadChats then
        // skips its query.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            try {

                contactTitle = bundle.getString("title");
                checkBack = bundle.getBoolean("Check_Back");
            } catch (Exception ignored) {}


        }


        // Mirrors onBackPressed: with checkBack it goes to Splash; otherwise it finishes, then
        // also runs onBackPressed and the fade transition.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBack) {

                    Intent intent = new Intent(getApplicationContext(), Splash.class);
                    finish();
                    startActivity(intent);
                } else {

                    finish();
                    onBackPressed();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
        titleView.setText("" + contactTitle);
        updateReplyVisibility();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply = replyEditText.getText().toString();
                String chatTitle = contactTitle;
                try {
                    // With an empty field nothing is sent. With no cached record nothing is sent
                    // or stored, and the bar is hidden until a new notification brings one back.
                    if ( reply.equals("") ) {
                        return;
                    }
                    if ( notificationReplier == null ) {
                        replyLayout.setVisibility(View.GONE);
                        Toast.makeText(AllChatActivity.this, "Session Expired", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // sendReply can throw PendingIntent.CanceledException, which the catch below
                    // reports with a toast before anything is stored or cleared.
                    notificationReplier.sendReply(getApplicationContext(), reply + "");
                    if ( chatTitle != null ) {
                        try{
                            // Title and reply are stored trimmed with the flag "1"; a failed
                            // insert is ignored, so the field is still cleared and the list still
                            // reloaded.
                            db.insertChatMessage(chatTitle.trim(), reply.trim(), "1");
                        }catch (Exception e){

                        }

                    }
                    replyEditText.setText("");
                    // Rebuilds the adapter so the stored reply appears at the bottom.
                    loadChats();
                } catch (PendingIntent.CanceledException e) {
                    Toast.makeText(AllChatActivity.this, "No", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        loadChats();
        // A tap changes the selection only in multi-select mode. A long press first starts the
        // action mode with a fresh selection list, then toggles the pressed item, so that item
        // ends up selected.
        chatList.addOnItemTouchListener(new RecyclerItemClickListener(this, chatList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if ( isMultiSelect )
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (!isMultiSelect) {
                    selectedChats = new ArrayList<ChatMessage>();
                    isMultiSelect = true;
                    actionMode = startActionMode(actionModeCallback);
                }
                toggleSelection(position);

            }
        }));
        chatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list's bottom edge moves up, it scrolls to the last message; this reads
                // chats, so it assumes a load has already finished.
                if (bottom < oldBottom) {
                    chatList.smoothScrollToPosition(chats.size() - 1);
                }
            }
        });
        try {
            Intent intent = getIntent();
            if ( intent != null ) {
                // The "user_icon" extra is read both as a string path and as an int resource id;
                // the id reads as -1 when absent or not an int, and then the path is loaded
                // instead. Any failure leaves the default picture.
                String path = intent.getStringExtra("user_icon");
                int icon = intent.getIntExtra("user_icon", -1);
                if (icon == -1)  {
                    Log.e("ICON_PATH", path);
                    Glide.with(this).load(path).into(profileImage);
                } else {
                    Glide.with(this).load(icon).into(profileImage);
                }
            }
        } catch ( Exception ignored ) {}
    }

    /**
     * Uses the same action the MessageReceiver filters on, so every registered receiver, including
     * this screen's, starts a reload.
     */
    private void sendRefreshBroadcast() {
        try {
            sendBroadcast(new Intent("hexcoders.hidebluetick.USER_ACTION"));
        } catch ( Exception ignored ) {}
    }

    /**
     * Does nothing below Lollipop; the status bar colour only takes effect once the window draws
     * system bar backgrounds, hence the flag first.
     */
    public void applyStatusBarColor() {
        if ( Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP )
            return;

        // clear FLAG_FULLSCREEN flag:
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Makes allChatList refer to the same list as chats, not a copy, so adapter positions and
     * selection indexes agree.
     */
    public void syncChats() {
        allChatList = chats;
    }

    /**
     * Null until the first query runs; written on the background thread and read in onPostExecute
     * and the listeners.
     */
    List<ChatMessage> chats;

    /**
     * Each broadcast starts a full loadChats, which rebuilds the adapter and jumps to the last
     * message.
     */
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    }

    /**
     * Does nothing outside action mode. Membership uses contains, so the item is removed if
     * present and added otherwise. Example: one item selected and tapped again gives size 0, an
     * empty title, and the action mode finishes, which clears the selection.
     */
    public void toggleSelection(int position) {
        if (actionMode != null) {
            if (selectedChats.contains(allChatList.get(position)))
                selectedChats.remove(allChatList.get(position));
            else
                selectedChats.add(allChatList.get(position));

            if (selectedChats.size() > 0)
                actionMode.setTitle("" + selectedChats.size());
            else
                actionMode.setTitle("");

            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            // Re-points the adapter at the current lists and redraws the selection marks.
            updateAdapterSelection();
        }
    }

    /**
     * Queries on a background thread, then on the main thread replaces the adapter and layout
     * manager and scrolls to the newest message. If contactTitle is empty, the query is skipped
     * and chats keeps its earlier value.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadChats() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                if ( !contactTitle.equals("") ) {
                    chats = db.getChatMessages(contactTitle);
                }

                syncChats();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // chats and allChatList are the same list after syncChats; the adapter also gets
                // the current selection list and the shared date view.
                chatAdapter = new ChatAdapter(AllChatActivity.this, chats, allChatList, selectedChats, dateView);
                final LinearLayoutManager manager = new LinearLayoutManager(AllChatActivity.this);
                chatList.setLayoutManager(manager);
                chatList.setItemAnimator(new DefaultItemAnimator());
                chatList.setAdapter(chatAdapter);
                chatList.scrollToPosition(chats.size() - 1);
                // The cache may have changed while loading, so the reply bar is rechecked.
                updateReplyVisibility();
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /**
     * Needed because selectedChats may have been replaced by a new list since the adapter was
     * built.
     */
    public void updateAdapterSelection() {
        chatAdapter.selectedEntries = selectedChats;
        chatAdapter.entries = allChatList;
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as updateAdapterSelection; called once the action mode has emptied the selection,
     * so all marks are cleared.
     */
    public void resetAdapterSelection() {
        chatAdapter.selectedEntries = selectedChats;
        chatAdapter.entries = allChatList;
        chatAdapter.notifyDataSetChanged();
    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            actionMenu = menu;
            return true;
        }

        // Returning false reports that the menu was left unchanged.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // First asks for confirmation, then deletes this contact's selected messages in the
            // background. Then, if this was the contact's last message, it removes the contact,
            // notifies listeners and closes the screen.
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                // Lollipop and later get the Material light alert theme; older versions use the
                // default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(AllChatActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(AllChatActivity.this);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // Perform deletion of selected chats from the database
                                        try{
                                            // Each selected message is deleted by contact and
                                            // text; an exception stops the loop quietly, leaving
                                            // the rest in place.
                                            for (int i = 0; i < selectedChats.size(); i++) {
                                                db.deleteChatMessageByText(contactTitle, selectedChats.get(i).getText());
                                            }
                                        }catch (Exception e){

                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);

                                        // No chats left, delete contact and finish activity
                                        if (db.countChatMessages(contactTitle) == 0) {
                                            db.deleteChatTitle(contactTitle);

                                            // The refresh broadcast goes out before the screen
                                            // closes so other listeners can drop the removed
                                            // contact.
                                            sendRefreshBroadcast();
                                            finish();


                                            // With checkBack set this starts Splash; otherwise it
                                            // runs the default back handling.
                                            onBackPressed();
                                        }

                                        // Closes the dialog opened in onPreExecute.
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // Finishing the action mode runs onDestroyActionMode,
                                        // which empties the selection.
                                        if (actionMode != null) {
                                            actionMode.finish();
                                        }
                                        loadChats(); // Refresh the chat list
                                        Toast.makeText(AllChatActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                }.execute();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });

                // Dialog buttons can only be fetched once the dialog is shown, so they are
                // coloured after show().
                AlertDialog alertDialog = builder.create();

                alertDialog.show();
                // The back key cancels the dialog, but a touch outside it does not.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                Button negButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button posButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                posButton.setTextColor(getResources().getColor(R.color.colorPrimary));

                // Reports the delete item as handled; select_all falls through to return false.
                return true;
            }

            if (item.getItemId() == R.id.select_all) {
                selectAll();
            }
            return false;
        }

        // Runs however the mode ends, whether from toggleSelection, after a deletion or when the
        // user closes it, and resets multi-select state.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            isMultiSelect = false;
            selectedChats = new ArrayList<>();
            resetAdapterSelection();
        }
    };

    /**
     * Adds every message not already selected, so the count equals the list size. Example: 5
     * messages with 2 selected adds 3 and sets the title to "5". With no messages the title is
     * empty, but the mode stays open.
     */
    public void selectAll() {
        if (actionMode != null) {

            for (int i = 0; i < chats.size(); i++) {
                if (!selectedChats.contains(allChatList.get(i)))
                    selectedChats.add(allChatList.get(i));
            }
            if (selectedChats.size() > 0)
                actionMode.setTitle("" + chats.size());
            else
                actionMode.setTitle("");

            updateAdapterSelection();

        }
    }
    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    /**
     * Notifications may have arrived while paused, so the reply bar is rechecked.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        updateReplyVisibility();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (messageReceiver != null) {
            // Unregisters on the application context, the same context the receiver was registered
            // on.
            getApplicationContext().unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }
}
