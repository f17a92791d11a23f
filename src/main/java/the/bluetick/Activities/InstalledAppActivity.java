/*
 * Shows the apps that have a launcher entry in a list, with per-app selection handled by
 * InstalledAppsAdapter and a switch that selects or clears every row at once. onCreate inflates
 * the layout and calls setupViews. setupViews binds the views, loads ads unless the purchase
 * preference equals "Purchased", restores the switch from the "active_All_Apps" preferences and
 * starts loadApps. loadApps fetches package names off the main thread and creates the adapter only
 * afterwards, so the switch handler does nothing until then and onPostExecute replays any pending
 * change. The From_Main_Activity extra decides whether leaving returns to the caller or starts
 * MainActivity and finishes.
 */
package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.ui.InstalledAppsAdapter;

import hexcoders.hidebluetick.R;

import java.util.List;

import app.update.AppUtils;

import the.bluetick.MainActivity;

public class InstalledAppActivity extends AppCompatActivity {
    InstalledAppsAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout loadingLayout, backLayout;
    TextView appsSizeView;
    List<String> packageNames;
    Button nextButton;
    SwitchCompat allAppsSwitch;
    SharedPreferences prefs;
    Boolean fromMainActivity = false;
    private FrameLayout bannerContainer;
    private ProgressBar progressBar;
    AdManager adManager;
    @SuppressLint("StaticFieldLeak")
    private void setupViews() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the key is absent, so an intent without this extra
            // takes the standalone path with the next button.
            fromMainActivity = extras.getBoolean("From_Main_Activity");
        }
        loadingLayout = findViewById(R.id.rl_progressbar);
        progressBar = findViewById(R.id.pb_loading);
        appsSizeView = findViewById(R.id.tv_apps_size);
        recyclerView = findViewById(R.id.rv_list_apps);
        backLayout = findViewById(R.id.rl_back);
        allAppsSwitch = findViewById(R.id.sw_active_all);
        nextButton = findViewById(R.id.btn_next);
        bannerContainer = findViewById(R.id.f_bannerad);
        adManager = new AdManager(this);
        // An absent purchase value counts as not purchased, so ads load unless the stored string
        // equals "Purchased" exactly.
        if (!getPurchaseValue().equals("Purchased")){
            adManager.loadInterstitialAd();
            adManager.loadAdMobBanner(bannerContainer);
        }
        prefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
        boolean allAppsActive = prefs.getBoolean("key_all_apps", false);
        // The saved state is applied before the listener is attached, so restoring it does not
        // call onAllAppsToggled or rewrite the preference.
        allAppsSwitch.setChecked(allAppsActive);
        allAppsSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onAllAppsToggled(compoundButton, isChecked));
        backLayout.setOnClickListener(view -> onBackClick(view));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // loadApps returns at once; the list and the adapter appear later, when the background
        // load finishes.
        loadApps();
        // Opened from the main screen: show back, otherwise show "next"
        if (fromMainActivity) {
            backLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            backLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        nextButton.setOnClickListener(view -> onNextClick(view));
    }

    private String getPurchaseValue() {
        SharedPreferences purchased = getSharedPreferences("check_Purchased", MODE_PRIVATE);
        return purchased.getString("Value", "");
    }

    /**
     * Saves the switch state under key_all_apps and applies it to every row through
     * adapter.selectAll. It reads allAppsSwitch rather than isChecked, which gives the same value
     * whether it runs as the listener or is replayed from onPostExecute.
     */
    private void onAllAppsToggled(CompoundButton compoundButton, boolean isChecked) {
        // adapter is null until the app list finishes loading; a toggle before then is applied
        // by the load's onPostExecute.
        if (adapter != null) {
            if (allAppsSwitch.isChecked()) {
                prefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("key_all_apps", true);
                editor.apply();
                adapter.selectAll(true);
            } else {
                prefs = getSharedPreferences("active_All_Apps", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("key_all_apps", false);
                editor.apply();
                adapter.selectAll(false);
            }
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Routes the same way as onBackPressed but without the fade: super.onBackPressed skips the
     * override's MainActivity branch.
     */
    private void onNextClick(View view) {
        if (fromMainActivity) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadApps() {
        new AsyncTask<Void, Integer, Void>() {
            int max;

            @Override
            protected Void doInBackground(Void... voids) {
                // packageNames is written on the worker thread and read only in onPostExecute,
                // which runs on the main thread after doInBackground returns.
                packageNames = AppUtils.getLauncherPackages(InstalledAppActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                adapter = new InstalledAppsAdapter(getApplicationContext(), packageNames);
                recyclerView.setAdapter(adapter);
                // A toggle made during loading returned early without saving, so the stored flag
                // lags the switch. Example: stored false, user turns the switch on mid-load; here
                // true != false, so the toggle is replayed, saving true and calling
                // selectAll(true).
                if (allAppsSwitch.isChecked() != prefs.getBoolean("key_all_apps", false)) {
                    onAllAppsToggled(allAppsSwitch, allAppsSwitch.isChecked());
                }
                loadingLayout.setVisibility(View.GONE);
                super.onPostExecute(unused);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                Log.e("ProgressLogs", values[0] + "");
                // values[0] is treated as a zero-based index, so a value of 4 is shown as 5/max.
                int progress = values[0] + 1;
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                appsSizeView.setText(progress + "/" + max);
            }

            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // With the extra set, normal back navigation returns to the caller. Otherwise this screen
        // was the entry step, so MainActivity is started, this one finished and a fade transition
        // applied.
        if (fromMainActivity) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        AppUtils.setTransparentStatusBar(this);
        // setupViews must follow setContentView because every findViewById call it makes looks in
        // the inflated layout.
        setupViews();
    }
}
