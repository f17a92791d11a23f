/*
 * Lists apps with stored chats, loaded from MessageDatabase on a background task and sorted newest
 * first; a tap opens WhatsAppTitleActivity for com.whatsapp or SingleAppActivity for other
 * packages. A long press opens an ActionMode for multi-select, from which selected packages are
 * deleted after a confirmation dialog. Two broadcast receivers reload the list when no selection
 * is open. chats and allChats refer to one list after each load, and the adapter is handed these
 * lists plus selectedChats, so row positions, selection checks and drawing all index the same
 * data.
 */
package app.chat;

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
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;

import app.chatdb.MessageDatabase;
import app.chatdb.PackageEntry;

import app.ui.OtherAppsAdapter;
import app.ui.RecyclerItemClickListener;

import app.update.AppUtils;

import hexcoders.hidebluetick.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import the.bluetick.Activities.SingleAppActivity;
import the.bluetick.Activities.WhatsAppTitleActivity;

public class ChatTitlesFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; non-null means a selection is open, and the
     * receivers, toggleSelection and selectAll all check it.
     */
    public static ActionMode actionMode;
    /**
     * firstDate and secondDate are scratch fields overwritten by each comparison in compareDates
     * and mean nothing between calls.
     */
    private Date firstDate;
    private Date secondDate;
    Context context;
    AdManager adManager;
    private MessageDatabase database;
    private boolean selectionMode = false;
    /**
     * After each load this is the same list object as chats (see syncChats), so a row position
     * indexes the entry shown in that row.
     */
    private List<PackageEntry> allChats = new ArrayList<>();
    /**
     * Replaced with a new empty list when a selection starts and when it ends; refreshItem and
     * refreshAdapter hand the current reference to the adapter.
     */
    private List<PackageEntry> selectedChats = new ArrayList<>();
    /**
     * Static, so it counts normal taps across fragment instances; the interstitial shows only on
     * the tap that brings it to exactly 2.
     */
    private static int clickCount = 0;
    private List<PackageEntry> chats;
    private OtherAppsAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    /**
     * Created in initViews and used by the delete task without a null check, so initViews must run
     * before any delete.
     */
    private ProgressDialog progressDialog = null;
    private boolean isDataLoaded = false;
    private BroadcastReceiver otherAppsReceiver, whatsAppReceiver;


    /**
     * Inflates the delete menu, runs delete or select-all, and clears the selection when the mode
     * ends.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, R.style.DialogTheme);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                // Deletion only starts from the Yes button; No and back leave everything as it
                // was.
                AlertDialog alert = builder
                        .setTitle(Html.fromHtml(""))
                        .setMessage("Are you sure you to erase chat ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @SuppressLint("StaticFieldLeak")
                            public void onClick(DialogInterface dialog, int which) {
                                // Database work runs in doInBackground; onPreExecute and
                                // onPostExecute run on the main thread, where dialogs and the list
                                // may be touched.
                                new AsyncTask<Void, Void, Void>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        progressDialog.setMessage("Please wait...");  // Setting Message
                                        progressDialog.show(); // Display Progress Dialog
                                        // Not cancellable, so the user cannot act on the list
                                        // until the deletion finishes and the dialog is dismissed.
                                        progressDialog.setCancelable(false);
                                        progressDialog.setCanceledOnTouchOutside(false);
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // For each selected package, its chats, titles and
                                        // messages are removed, and AppUtils.sendUserActionOther runs once
                                        // per package.
                                        for (int i = 0; i < selectedChats.size(); i++) {
                                            database.deleteAppPackage(selectedChats.get(i).getPkgName());
                                            database.deleteOtherTitlesByPkg(selectedChats.get(i).getPkgName());
                                            database.deleteOtherMessagesByPkg(selectedChats.get(i).getPkgName());
                                            AppUtils.sendUserActionOther(context);
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // loadChats ends in updateEmptyState, which also finishes
                                        // the open action mode, so the selection is cleared once
                                        // the deleted packages are gone.
                                        loadChats();
                                        Toast.makeText(context, "Chat Erased", Toast.LENGTH_SHORT).show();
                                    }
                                }.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alert.show();

                // Back closes the dialog, but a touch outside it does not.
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);

                // Set the background colour of the dialog window
                Window window = alert.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white_pressed)));

                // True marks the delete click as handled; the select_all path falls through to
                // return false.
                return true;
            } else if (item.getItemId() == R.id.select_all) {

                selectAll();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends: the shared flag, the selection flag and the list are
            // reset, and refreshAdapter passes the new empty list to the adapter so no row stays
            // marked.
            actionMode = null;
            selectionMode = false;
            selectedChats = new ArrayList<>();
            refreshAdapter();
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A selection never survives a visibility change: showing the tab finishes it through
        // updateEmptyState, and hiding the tab finishes it directly.
        if (isVisibleToUser) {
            updateEmptyState();

        } else {
            if (actionMode != null) {
                actionMode.finish();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_apps, container, false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The view's receivers go with it; the next onCreateView registers new ones.
        if (otherAppsReceiver != null) {
            // Both receivers are registered under the same condition in initViews, so a non-null
            // otherAppsReceiver means both need unregistering.
            context.unregisterReceiver(otherAppsReceiver);
            context.unregisterReceiver(whatsAppReceiver);
            // Clearing them stops a later call from unregistering the same receivers a second
            // time.
            otherAppsReceiver = whatsAppReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Does nothing to the empty view before the first load has built the adapter; with zero items
     * it shows emptyLayout. It also ends any open action mode, so every completed load drops the
     * selection.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void syncChats() {
        // Assigns the reference, not a copy, so both fields name one list.
        allChats = chats;
    }

    private String getPurchaseStatus() {
        // Mode 0 is Context.MODE_PRIVATE; when the key is unset the default is returned, which
        // never equals "Purchased".
        SharedPreferences sp = context.getSharedPreferences("check_Purchased", 0);
        return sp.getString("Value", "");
    }

    private void initViews(View view) {
        context = getContext();
        adManager = new AdManager(context);

        // Ads are only loaded when the Pro version has not been purchased.
        if (!getPurchaseStatus().equals("Purchased")) {
            adManager.loadInterstitialAd();
        }

        // A single shared database instance, used by the load and delete tasks.
        database = MessageDatabase.getInstance(context);

        recyclerView = view.findViewById(R.id.rw_chat_titles);
        emptyLayout = view.findViewById(R.id.hide_layout);

        // Must exist before loadChats or any delete, since the delete task shows it directly.
        progressDialog = new ProgressDialog(context);
        // The adapter is attached only when this load finishes, so no row can be tapped before the
        // lists are filled.
        loadChats();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While selecting, a tap toggles the row instead of opening it.
                if (selectionMode) {
                    toggleSelection(position);
                } else {
                    clickCount = clickCount + 1;
                    if (clickCount == 2) {
                        adManager.showInterstitialAd();
                    }
                    // The package name picks the screen; only non-WhatsApp screens receive it as
                    // the pkgName extra.
                    if (adapter.getPackageName(position).equals("com.whatsapp")) {
                        Intent intent = new Intent(context, WhatsAppTitleActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, SingleAppActivity.class);
                        intent.putExtra("pkgName", adapter.getPackageName(position));
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press opens the mode with a fresh list; the pressed row is then
                // toggled, so it becomes the first selected entry. Later long presses only toggle.
                if (!selectionMode) {
                    selectedChats = new ArrayList<>();
                    selectionMode = true;
                    actionMode = getActivity().startActionMode(actionModeCallback);
                }
                toggleSelection(position);
            }
        }));

        // A receiver is registered on each run of initViews, one per action, and unregistered in
        // onDestroyView. Reloads are skipped while a selection is open so selected positions stay
        // valid.
        if (context != null) {
            context.registerReceiver(otherAppsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (actionMode == null) {
                        loadChats();
                    }
                }
            }, new IntentFilter("hexcoders.hidebluetick.USER_ACTION_OTHER"));
        }
        if (context != null) {
            context.registerReceiver(whatsAppReceiver = new BroadcastReceiver() {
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
     * Adds or removes the entry at this position; contains and remove use PackageEntry.equals. The
     * title shows the count, e.g. two picks give "2", and deselecting both leaves a blank title,
     * which finishes the mode and lets onDestroyActionMode reset the selection.
     */
    private void toggleSelection(int position) {
        if (actionMode != null) {

            if (selectedChats.contains
                    (allChats.get(position))) {
                selectedChats.remove(allChats.get(position));
            } else {
                selectedChats.add(allChats.get(position));

            }
            if (selectedChats.size() > 0) {
                actionMode.setTitle(selectedChats.size() + "");
            } else {
                actionMode.setTitle("");
            }
            if (actionMode.getTitle().equals("")) {
                actionMode.finish();
            }

            // Redraws only the toggled row instead of the whole list.
            refreshItem(position);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChats() {
        new AsyncTask<Void, Void, List<PackageEntry>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<PackageEntry> doInBackground(Void... params) {
                List<PackageEntry> loaded = database.getAppPackages();
                // Collections.sort is stable, so entries that compare equal keep the order the
                // database returned.
                java.util.Collections.sort(loaded, (o1, o2) -> compareDates(o1, o2));
                return loaded;
            }

            // Newest entries first
            private int compareDates(PackageEntry first, PackageEntry second) {
                // A new formatter on each call keeps the background sort off any shared
                // SimpleDateFormat; hh is a 12-hour clock with aaa as the AM/PM marker, parsed in
                // the device's default locale.
                DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa");

                // A date that is missing or does not parse (e.g. stored under another device
                // locale) stays null.
                firstDate = null;
                secondDate = null;
                try {
                    firstDate = first.getDate() == null ? null : dateFormat.parse(first.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    secondDate = second.getDate() == null ? null : dateFormat.parse(second.getDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Entries without a date go last, and two of them compare as equal. Otherwise
                // the arguments are reversed so later dates sort first.
                if (firstDate == null || secondDate == null) {
                    // Example: first has no date and second has one, so Boolean.compare(true,
                    // false) returns 1 and first sorts after second; if both lack a date the
                    // result is 0.
                    return Boolean.compare(firstDate == null, secondDate == null);
                }
                return secondDate.compareTo(firstDate);
            }

            @Override
            protected void onPostExecute(List<PackageEntry> result) {
                // The lists are replaced here on the main thread, so taps during a load still
                // index the rows shown. The first load builds the adapter around the three lists.
                // Later loads only swap in the new items and redraw.
                chats = result;
                syncChats();
                if (adapter == null) {
                    // The adapter keeps these references, so the list objects it reads are the
                    // ones held here.
                    adapter = new OtherAppsAdapter(context, chats, allChats, selectedChats);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                } else {
                    // Only the items field is swapped here; refreshAdapter then passes the current
                    // allChats and selectedChats and redraws every row.
                    adapter.items = chats;
                    refreshAdapter();
                }
                updateEmptyState();

            }
        }.execute();
    }

    private void refreshItem(int position) {
        // selectedChats may have been replaced since the adapter last saw it, so the current
        // references are passed before the row is redrawn.
        adapter.selectedItems = selectedChats;
        adapter.allItems = allChats;
        adapter.notifyItemChanged(position);

    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshAdapter() {
        adapter.selectedItems = selectedChats;
        adapter.allItems = allChats;
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds each entry not already selected, skipping duplicates through contains. The title is set
     * to the full list size, which matches the selected count because chats and allChats are the
     * same list.
     */
    private void selectAll() {
        if (actionMode != null) {
            for (int i = 0; i < chats.size(); i++) {
                if (!selectedChats.contains(allChats.get(i))) {
                    selectedChats.add(allChats.get(i));
                }
            }
            if (selectedChats.size() > 0) {
                actionMode.setTitle(chats.size() + "");
            } else {
                actionMode.setTitle("");
            }

            // Every row may have changed, so the whole list is redrawn.
            refreshAdapter();

        }
    }
}
