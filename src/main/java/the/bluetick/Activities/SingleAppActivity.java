/*
 * Lists the stored chat titles for one app, named by the pkgName extra, newest first, and opens a
 * chat on tap. setupViews binds views, loads ads unless purchased, starts loadChats and registers
 * a receiver that reloads on the app's broadcast. loadChats reads and sorts the titles off the
 * main thread, then creates or refreshes GenericChatsAdapter and the empty-state view. A long
 * press starts an ActionMode whose menu deletes or selects all. selectedChats, visibleChats and
 * the static actionMode are shared by the item listener, the mode callback and the loaders; a
 * non-null actionMode marks an active selection.
 */
package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.chatdb.MessageDatabase;
import app.chatdb.TitleEntry;
import app.ui.RecyclerItemClickListener;
import app.ui.GenericChatsAdapter;

import hexcoders.hidebluetick.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.update.AppUtils;

public class SingleAppActivity extends AppCompatActivity {

    private ProgressDialog progressDialog = null;
    /**
     * inSelectionMode is true from the first long press until onDestroyActionMode; while true,
     * taps toggle selection instead of opening a chat.
     */
    private boolean isPending = false, inSelectionMode = false;
    String packageName = "";
    private RecyclerView chatList;
    /**
     * Static, so one value is shared by every instance of this activity; null when no selection is
     * active, which toggleSelection, selectAllChats, updateEmptyState and the receiver all check.
     */
    public static ActionMode actionMode;
    private MessageDatabase database;
    private RelativeLayout hideLayout;
    private RelativeLayout backLayout;
    /**
     * Scratch fields written by the sort comparator on each comparison and read nowhere else.
     */
    private Date firstDate, secondDate;
    private List<TitleEntry> allChats;
    /**
     * Starts empty and is replaced by the loaded list itself in copyChatsToVisible.
     */
    private List<TitleEntry> visibleChats = new ArrayList<>();
    /**
     * Holds entries taken from visibleChats; contains and remove match them through
     * TitleEntry.equals.
     */
    private List<TitleEntry> selectedChats = new ArrayList<>();
    private GenericChatsAdapter adapter;
    private FrameLayout bannerContainer;
    private BroadcastReceiver reloadReceiver;
    AdManager adManager;

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                allChats = database.getOtherTitles(packageName);
                // Newest chats first
                Collections.sort(allChats, new Comparator<TitleEntry>() {
                    public int compare(TitleEntry m1, TitleEntry m2) {
                        // Pattern is day, abbreviated month name, four-digit year and a 12-hour
                        // time with an AM/PM marker.
                        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa");
                        // A date that is missing or does not parse (e.g. stored under another
                        // locale) stays null; such chats go last and, as Collections.sort is
                        // stable, keep their database order.
                        firstDate = null;
                        secondDate = null;
                        try {
                            firstDate = m1.getDate() == null ? null : format.parse(m1.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        try {
                            secondDate = m2.getDate() == null ? null : format.parse(m2.getDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Example: m1 undated and m2 dated give Boolean.compare(true, false) = 1,
                        // so m1 sorts after m2; two undated entries give 0.
                        if (firstDate == null || secondDate == null) {
                            return Boolean.compare(firstDate == null, secondDate == null);
                        }
                        // Arguments are reversed, so the later date compares as smaller and comes
                        // first.
                        return secondDate.compareTo(firstDate);
                    }
                });
                // After this visibleChats and allChats are the same list object, so the adapter's
                // chats and visibleChats hold the same entries.
                copyChatsToVisible();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // The first load builds the adapter and layout manager; later loads reuse them and
                // only swap the lists in.
                if (adapter == null) {
                    adapter = new GenericChatsAdapter(SingleAppActivity.this, allChats, visibleChats, selectedChats);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SingleAppActivity.this);
                    chatList.setLayoutManager(linearLayoutManager);
                    chatList.setItemAnimator(new DefaultItemAnimator());
                    chatList.setAdapter(adapter);
                } else {
                    // chats is replaced here; refreshAdapter then pushes visibleChats and
                    // selectedChats and redraws the whole list.
                    adapter.chats = allChats;
                    refreshAdapter();
                }
                // updateEmptyState also finishes any open action mode, so every reload ends a
                // selection.
                updateEmptyState();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }


    /**
     * Redraws only one row. The list references are pushed again first because selectedChats is
     * replaced by a new list on each long press that starts a mode and on mode destroy.
     */
    private void refreshItem(int position) {
        adapter.selectedChats = selectedChats;
        adapter.visibleChats = visibleChats;
        adapter.notifyItemChanged(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshAdapter() {
        adapter.selectedChats = selectedChats;
        adapter.visibleChats = visibleChats;
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds each visible entry not yet selected, using contains to skip duplicates, then titles the
     * mode with the total count. Looping to allChats.size() matches visibleChats because loadChats
     * makes them the same list. Example: 5 chats with 2 selected: 3 are added and the title
     * becomes "5".
     */
    private void selectAllChats() {
        if (actionMode != null) {
            for (int i = 0; i < allChats.size(); i++) {
                if (!selectedChats.contains(visibleChats.get(i))) {
                    selectedChats.add(visibleChats.get(i));
                }
            }
            if (selectedChats.size() > 0) {
                actionMode.setTitle(allChats.size() + "");
            } else {
                actionMode.setTitle("");
            }
            refreshAdapter();
        }
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates menu_delete_chat; the clicks this callback handles are the delete and
            // select_all ids.
            mode.getMenuInflater().inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false tells the framework the menu needs no update.
            return false;
        }

        @SuppressLint("StaticFieldLeak")
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SingleAppActivity.this, R.style.DialogTheme);
                } else {
                    builder = new AlertDialog.Builder(SingleAppActivity.this);
                }
                builder.setTitle(Html.fromHtml("")).setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        try {
                                            // Deletes each selected title for this package in
                                            // order; if one call throws, the loop stops there, but
                                            // onPostExecute still runs and reloads the list.
                                            for (int i = 0; i < selectedChats.size(); i++) {
                                                database.deleteOtherTitle(packageName, selectedChats.get(i).getTitle());
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void unused) {
                                        super.onPostExecute(unused);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // The reload's updateEmptyState finishes the action mode,
                                        // whose onDestroyActionMode clears the selection.
                                        loadChats();
                                        Toast.makeText(SingleAppActivity.this, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        // progressDialog is created in setupViews, so it exists
                                        // before any delete can start.
                                        progressDialog.setMessage("Please wait...");
                                        progressDialog.show();
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }
                                }.execute();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Back dismisses the confirmation, but touching outside it does not.
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_pressed)));
                // true marks the delete click as handled; select_all falls through to return
                // false.
                return true;
            } else if (item.getItemId() == R.id.select_all) {
                selectAllChats();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            inSelectionMode = false;
            // A fresh empty list replaces the old one, and refreshAdapter hands it to the adapter
            // so no row stays marked.
            selectedChats = new ArrayList<>();
            refreshAdapter();
        }
    };

    private void setupViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("pkgName");
        }
        database = MessageDatabase.getInstance(this);
        chatList = findViewById(R.id.rw_chat_titles);
        hideLayout = findViewById(R.id.hide_layout);
        backLayout = findViewById(R.id.rl_back);
        bannerContainer = findViewById(R.id.f_bannerad);
        adManager = new AdManager(this);
        if (!getPurchaseValue().equals("Purchased")){
            adManager.loadInterstitialAd();
            adManager.loadAdMobBanner(bannerContainer);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView iconView = findViewById(R.id.iv_dp);
        TextView titleText = findViewById(R.id.tv_title);
        String name = AppUtils.getAppLabel(SingleAppActivity.this, packageName);
        titleText.setText(name);
        // Created before loadChats and the listeners, so the delete flow always finds it set.
        progressDialog = new ProgressDialog(this);
        iconView.setImageDrawable(AppUtils.getAppIcon(SingleAppActivity.this, packageName));
        // The adapter may still be null after this call, but taps and long presses need visible
        // rows, which exist only once onPostExecute has set the adapter.
        loadChats();
        chatList.addOnItemTouchListener(new RecyclerItemClickListener(this, chatList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (inSelectionMode) {
                    toggleSelection(position);
                } else {
                    Intent intent = new Intent(SingleAppActivity.this, ChatActivityOther.class);
                    intent.putExtra("pkgName", packageName);
                    // The title is read from the adapter at the tapped position and passed on with
                    // the package name to ChatActivityOther.
                    intent.putExtra("title", adapter.getTitle(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Only the first long press starts a fresh selection and the mode; later long
                // presses just toggle their row.
                if (!inSelectionMode) {
                    selectedChats = new ArrayList<>();
                    inSelectionMode = true;
                    actionMode = startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));

        // Reload the list when new chats arrive, unless a selection is in progress; unregistered
        // in onDestroy
        registerReceiver(reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A reload would run updateEmptyState, which finishes the action mode and drops
                // the current selection, so reloads are skipped while one is open.
                if (actionMode == null) {
                    loadChats();
                }
            }
        }, new IntentFilter("hexcoders.hidebluetick.USER_ACTION"));
    }


    private void updateEmptyState() {
        if (adapter != null) {
            // The empty-state layout shows only when the adapter has no rows; before the first
            // load the adapter is null and the visibility is left unchanged.
            if (adapter.getItemCount() == 0) {
                hideLayout.setVisibility(View.VISIBLE);
            } else {
                hideLayout.setVisibility(View.GONE);
            }
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void copyChatsToVisible() {
        // Assigns the reference, not a copy, so a change to either list shows in the other.
        visibleChats = allChats;
    }

    private String getPurchaseValue() {
        SharedPreferences purchased = getSharedPreferences("check_Purchased", MODE_PRIVATE);
        return purchased.getString("Value", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_app);
        AppUtils.setTransparentStatusBar(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in setupViews, so the receiver stops once the
        // activity is gone.
        unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    private void toggleSelection(int pos) {
        if (actionMode != null) {
            // Toggles the entry at pos, then titles the mode with the selection count. Example:
            // one chat selected and tapped again: it is removed, size is 0, the title becomes ""
            // and the mode is finished, which resets the selection; refreshItem still redraws the
            // row.
            if (selectedChats.contains(visibleChats.get(pos))) {
                selectedChats.remove(visibleChats.get(pos));
            } else {
                selectedChats.add(visibleChats.get(pos));
            }

            if (selectedChats.size() > 0) {
                actionMode.setTitle(selectedChats.size() + "");
            } else {
                actionMode.setTitle("");
            }

            // Finishing here ends the selection as soon as its last entry is removed.
            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            refreshItem(pos);
        }
    }
}
