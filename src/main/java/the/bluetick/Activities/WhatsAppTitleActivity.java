/*
 * Shows the chat titles stored in MessageDatabase for the WhatsApp package, newest first, and
 * opens one in ChatActivity on tap. A long press starts a contextual action mode that selects
 * chats and deletes them together with their messages. loadChats reads and sorts on a background
 * thread and then passes the lists to GenericChatsAdapter on the UI thread. It runs at startup,
 * after a delete, and when the USER_ACTION broadcast arrives while no selection is active.
 * Selection state lives in selectionMode, the static actionMode and selectedChats, which the
 * adapter receives on each refresh and which is reset when the action mode ends.
 */
package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import hexcoders.hidebluetick.R;

import app.ui.GenericChatsAdapter;
import app.ui.RecyclerItemClickListener;
import app.ads.AdManager;
import app.chatdb.MessageDatabase;
import app.chatdb.TitleEntry;
import app.update.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WhatsAppTitleActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RelativeLayout backLayout, emptyLayout;
    private List<TitleEntry> allChats, selectedChats, chats;
    private GenericChatsAdapter chatAdapter;
    /**
     * Non-null only while a selection is in progress; the reload receiver and updateEmptyState
     * check it.
     */
    public static ActionMode actionMode;
    private boolean selectionMode = false;
    private MessageDatabase chatDatabase;
    private ProgressDialog progressDialog;

    private boolean ready = false;
    /**
     * Written by compareDates on the loading thread each time two entries are compared during the
     * sort.
     */
    private Date firstDate, secondDate;
    private FrameLayout bannerLayout;
    private BroadcastReceiver reloadReceiver;
    AdManager adManager;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu inflated in onCreateActionMode is left unchanged.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Delete asks for confirmation first. Yes runs a background task that removes each
            // selected title and its messages, then reloads the list.
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(WhatsAppTitleActivity.this, R.style.DialogTheme);
                } else {
                    builder = new AlertDialog.Builder(WhatsAppTitleActivity.this);
                }
                builder.setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // The try wraps the whole loop, so an exception from
                                        // either delete call ends it, leaves the later selections
                                        // in the database and is dropped.
                                        try {
                                            for (int i = 0; i < selectedChats.size(); i++) {
                                                chatDatabase.deleteChatTitle(selectedChats.get(i).getTitle());
                                                chatDatabase.deleteChatMessagesByTitle(selectedChats.get(i).getTitle());
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        // The reload's onPostExecute calls updateEmptyState, which
                                        // finishes the action mode and so clears the selection.
                                        loadChats();
                                        Toast.makeText(WhatsAppTitleActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // Shown before the background deletes start and dismissed
                                        // in onPostExecute, so the list can't be used while rows
                                        // are removed.
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                }.execute();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));
                // Delete returns true as handled; Select all falls through to return false.
                return true;
            } else if (item.getItemId() == R.id.select_all) {
                selectAll();
            }
            return false;

        }

        // Runs when the mode ends through finish, the close button or Back. A fresh empty list is
        // given to the adapter so no row stays marked as selected.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            selectedChats = new ArrayList<>();
            refreshAdapter();
        }
    };

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Adds or removes the tapped entry using the list's contains check and shows the count as the
     * title. For example, tapping the only selected row again leaves 0, so the title becomes ""
     * and the action mode finishes.
     */
    private void toggleSelection(int pos) {
        if (actionMode != null) {
            if (selectedChats.contains(chats.get(pos))) {
                selectedChats.remove(chats.get(pos));
            } else {
                selectedChats.add(chats.get(pos));
            }

            if (selectedChats.size() > 0)
                actionMode.setTitle("" + selectedChats.size());
            else
                actionMode.setTitle("");

            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            // Only the tapped row is redrawn; refreshItem first passes the current lists to the
            // adapter, since they may have been replaced.
            refreshItem(pos);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        // The sort runs on the background thread; the lists are replaced and the adapter is
        // created or refreshed in onPostExecute on the UI thread, which reads them.
        new AsyncTask<Void, Void, List<TitleEntry>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<TitleEntry> doInBackground(Void... voids) {
                List<TitleEntry> loaded = chatDatabase.getChatTitles();
                // Sorts newest first through compareDates, on the background thread, before the UI
                // thread sees the list.
                Collections.sort(loaded, (s1, s2) -> {
                    return compareDates(s1, s2);
                });
                return loaded;
            }

            @Override
            protected void onPostExecute(List<TitleEntry> loaded) {
                allChats = loaded;
                prepareChatList();
                // The first load creates the adapter and attaches it with a vertical layout
                // manager; later loads swap the new list in and notify the adapter.
                if (chatAdapter == null) {
                    chatAdapter = new GenericChatsAdapter(WhatsAppTitleActivity.this, allChats, chats, selectedChats);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(WhatsAppTitleActivity.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(chatAdapter);
                } else {
                    chatAdapter.chats = allChats;
                    refreshAdapter();
                }
                // Shows or hides the empty view for the new count and ends any open action mode.
                updateEmptyState();
            }
        }.execute();
    }

    private void refreshItem(int pos) {
        chatAdapter.selectedChats = selectedChats;
        chatAdapter.visibleChats = chats;
        chatAdapter.notifyItemChanged(pos);
    }

    /**
     * Passes the current selected and visible lists to the adapter before a full redraw, because
     * both fields may point to new lists since the last refresh.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshAdapter() {
        chatAdapter.selectedChats = selectedChats;
        chatAdapter.visibleChats = chats;
        chatAdapter.notifyDataSetChanged();
    }

    private void setupViews() {
        chatDatabase = MessageDatabase.getInstance(this);

        //back press
        backLayout = findViewById(R.id.rl_back);
        backLayout.setOnClickListener(WhatsAppTitleActivity.this::onBackClicked);
        //header
        ImageView dpImageView = findViewById(R.id.iv_dp);
        TextView titleTextView = findViewById(R.id.tv_title);
        bannerLayout = findViewById(R.id.f_bannerad);

        //ads display
        adManager = new AdManager(this);
        // Ads load only when the stored purchase value is not "Purchased"; getPurchaseValue
        // returns "" when the preference is unset, so ads load by default.
        if (!getPurchaseValue().equals("Purchased")) {
            adManager.loadInterstitialAd();
            adManager.loadAdMobBanner(bannerLayout);
        }

        titleTextView.setText(AppUtils.getAppLabel(WhatsAppTitleActivity.this, "com.whatsapp"));
        progressDialog = new ProgressDialog(this);
        dpImageView.setImageDrawable(AppUtils.getAppIcon(WhatsAppTitleActivity.this, "com.whatsapp"));
        recyclerView = findViewById(R.id.rw_chat_titles);
        emptyLayout = findViewById(R.id.hide_layout);
        chats = new ArrayList<>();
        selectedChats = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        loadChats();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode a tap toggles the row. Otherwise ChatActivity opens with the
                // WhatsApp package name and the row's title as extras.
                if (selectionMode) {
                    toggleSelection(position);
                } else {
                    Intent intent = new Intent(WhatsAppTitleActivity.this, ChatActivity.class);
                    intent.putExtra("pkgName", "com.whatsapp");
                    intent.putExtra("title", chatAdapter.getTitle(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts a fresh selection and the action mode; a long press
                // during selection only toggles the row.
                if (!selectionMode) {
                    selectedChats = new ArrayList<>();
                    selectionMode = true;
                    actionMode = startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));

        if (getApplicationContext() != null) {
            // Registered on the application context until onDestroy. It reloads on this action
            // unless a selection is active, so an in-progress selection is not rebuilt under the
            // user.
            getApplicationContext().registerReceiver(reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (actionMode == null) {
                        loadChats();
                    }
                }
            }, new IntentFilter("hexcoders.hidebluetick.USER_ACTION"));
        }

    }

    /**
     * Adds each visible entry not yet selected and sets the title to the total count. For example,
     * with 5 chats and 2 selected, 3 are added and the title reads "5". The loop bound comes from
     * allChats and the index from chats, which prepareChatList makes the same list.
     */
    private void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < allChats.size(); i++) {
                if (!selectedChats.contains(chats.get(i))) {
                    selectedChats.add(chats.get(i));
                }
            }
            if (selectedChats.size() > 0)
                actionMode.setTitle("" + allChats.size());
            else
                actionMode.setTitle("");
            refreshAdapter();
        }
    }

    /**
     * With no adapter yet, the empty view keeps its current visibility.
     */
    private void updateEmptyState() {
        if (chatAdapter != null) {
            if (chatAdapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Comparator for descending order. If first is the later date, second.compareTo(first) is
     * negative, so first sorts ahead. A date that is missing or does not parse sorts after every
     * parsed one, and two such entries compare as equal.
     */
    private int compareDates(TitleEntry first, TitleEntry second) {
        // Day, abbreviated month, year, then 12-hour time with an AM/PM marker. SimpleDateFormat
        // parses month names and markers in the default locale, so a date stored under another
        // locale may not parse.
        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa");

        // Reset before parsing so a failed parse leaves null, not the date from the previous
        // comparison.
        firstDate = null;
        secondDate = null;
        try {
            firstDate = first.getDate() == null ? null : sdf.parse(first.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            secondDate = second.getDate() == null ? null : sdf.parse(second.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (firstDate == null || secondDate == null) {
            // Boolean.compare(false, true) is -1. So if only second is unparsed, first sorts
            // ahead; if only first is, the result is 1; if both are unparsed, it is 0.
            return Boolean.compare(firstDate == null, secondDate == null);
        }
        return secondDate.compareTo(firstDate);
    }

    /**
     * chats becomes the same list object as allChats, not a copy, so the adapter's visible and
     * full lists always match.
     */
    private void prepareChatList() {
        chats = allChats;

    }

    private static final String PREF_CHECK_PURCHASED = "check_Purchased";
    private static final String KEY_STARTUP_VALUE = "Value";


    private String getPurchaseValue() {
    return getSharedPreferences(PREF_CHECK_PURCHASED, MODE_PRIVATE)
                .getString(KEY_STARTUP_VALUE, "");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_title);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        AppUtils.setTransparentStatusBar(this);

        setupViews();
    }

    @Override
    protected void onDestroy() {
        // The receiver is only unregistered if setupViews registered it, and from the same
        // application context it was registered on.
        if (reloadReceiver != null) {
            getApplicationContext().unregisterReceiver(reloadReceiver);
        }
        super.onDestroy();
    }
}
