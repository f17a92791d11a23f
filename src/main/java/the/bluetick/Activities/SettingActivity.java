/*
 * Settings screen whose rows all route to the activity's own onClick, which dispatches on the view
 * id to theme choice, chat erasure, the notification app list, store links and sharing. onCreate
 * inflates the layout, then runs bindViews, setClickListeners and setupAds in that order, since
 * listeners and the banner need the bound views. The theme dialog keeps the pending choice in
 * selectedTheme and saves and applies it only on OK. Erasing clears the chat tables of
 * MessageDatabase and the saved app data and state, then shows an interstitial ad.
 */
package the.bluetick.Activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.chatdb.MessageDatabase;
import app.ads.AdManager;

import hexcoders.hidebluetick.R;

import app.update.AppUtils;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout themeLayout, notificationsLayout, rateUsLayout;
    RelativeLayout moreAppsLayout, shareAppLayout, backLayout;
    Button clearDataButton;
    MessageDatabase chatDatabase;
    /**
     * Index of the theme option picked in the dialog: 0 system default, 1 light, 2 dark; the same
     * numbers are passed to AppUtils.saveThemeType.
     */
    int selectedTheme = 0;
    AdManager adManager;
    private FrameLayout bannerContainer;

    private void setupAds() {
        // Fetched during onCreate, so it is set before any click can reach the erase handler that
        // uses it.
        chatDatabase = MessageDatabase.getInstance(this);
        adManager = new AdManager(this);
        // adManager is created whether or not the app is purchased, so the erase handler can call
        // showInterstitialAd in both cases; only the loading is skipped.
        if (!getPurchaseValue().equals("Purchased")){
            adManager.loadInterstitialAd();
            adManager.loadAdMobBanner(bannerContainer);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppUtils.setTransparentStatusBar(this);
        bindViews();
        // Must run after bindViews: the listeners are attached to the fields it fills, and a null
        // field would throw here.
        setClickListeners();
        setupAds();
    }

    private void setClickListeners() {
        themeLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        moreAppsLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        clearDataButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

    }

    private void bindViews() {
        themeLayout = findViewById(R.id.rl_theme);
        notificationsLayout = findViewById(R.id.rl_notifications);
        rateUsLayout = findViewById(R.id.rl_rateus);
        moreAppsLayout = findViewById(R.id.rl_more_apps);
        shareAppLayout = findViewById(R.id.rl_share_app);
        clearDataButton = findViewById(R.id.btn_clear_all_Data);
        backLayout = findViewById(R.id.rl_back);
        bannerContainer = findViewById(R.id.f_bannerad);
    }

    private String getPurchaseValue() {
        SharedPreferences purchased = getSharedPreferences("check_Purchased", MODE_PRIVATE);
        return purchased.getString("Value", "");
    }

    private void showThemeDialog() {
        // The saved type serves both as the pre-checked index of the three-item list and as the
        // starting selection, so pressing OK without tapping an item re-saves the current theme.
        int theme = AppUtils.getThemeType(getApplicationContext());
        selectedTheme = theme;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingActivity.this, R.style.DialogTheme);
        alertDialog.setTitle("Choose theme");
        String[] themes = {"System default", "Light", "Dark",};
        alertDialog.setSingleChoiceItems(themes, theme, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Tapping an item only records it; nothing is saved or applied until the positive
                // button.
                switch (item) {
                    case 0:
                        selectedTheme = 0;
                        break;
                    case 1:
                        selectedTheme = 1;
                        break;
                    case 2:
                        selectedTheme = 2;
                        break;
                }
            }
        });
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each index maps to an AppCompatDelegate night mode: 0 follows the system, 1
                // forces light, 2 forces dark. The choice is saved first through
                // AppUtils.saveThemeType, then applied app-wide by setDefaultNightMode.
                if (selectedTheme == 0) {
                    AppUtils.saveThemeType(getApplicationContext(), 0);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                } else if (selectedTheme == 1) {
                    AppUtils.saveThemeType(getApplicationContext(), 1);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (selectedTheme == 2) {
                    AppUtils.saveThemeType(getApplicationContext(), 2);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }

            }
        });
        // Cancel leaves the saved theme untouched; the unsaved selectedTheme is overwritten the
        // next time the dialog opens.
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialog.create();
        // The dialog window exists only after create(), so its background is set between create()
        // and show().
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));
        alert.show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Every one of the seven views registered in setClickListeners has a case; an id outside
        // them does nothing.
        switch (view.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.rl_theme:
                showThemeDialog();
                break;
            case R.id.btn_clear_all_Data:
                String title = "Confirm!";
                String message = "Are you sure to erase all chats?";
                String positiveText = "DELETE";
                String negativeText = "CANCEL";
                AppUtils.showDialog(SettingActivity.this, title, message, positiveText, negativeText,
                        true, true, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int choice) {
                                switch (choice) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Runs only on the positive button: clears the five chat
                                        // tables, then the saved app data and state, then confirms
                                        // with a toast and shows the interstitial. The negative
                                        // button leaves everything in place.
                                        chatDatabase.clearChatMessages();
                                        chatDatabase.clearChatTitles();
                                        chatDatabase.clearOtherTitles();
                                        chatDatabase.clearOtherMessages();
                                        chatDatabase.clearAppPackages();
                                        AppUtils.clearSavedData(SettingActivity.this);
                                        AppUtils.clearSavedState(SettingActivity.this);
                                        Toast.makeText(SettingActivity.this, "Data Erased", Toast.LENGTH_SHORT).show();
                                        adManager.showInterstitialAd();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //  not clear the data
                                        break;
                                }
                            }

                        });
                break;
            case R.id.rl_notifications:
                // From_Main_Activity true makes InstalledAppActivity return here on back or next
                // instead of starting MainActivity.
                Intent intent = new Intent(this, InstalledAppActivity.class);
                intent.putExtra("From_Main_Activity", true);
                startActivity(intent);
                break;
            case R.id.rl_rateus:
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.app"));
                // startActivity throws when no installed app can handle the view intent; the catch
                // turns that into a toast instead of a crash.
                try {
                    startActivity(in);
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_more_apps:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + "ExampleDeveloper"));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.rl_share_app:
                String APP_URL = "https://play.google.com/store/apps/details?id=com.example.app";
                String APP_SUBJECT = "Developed by Example Dev";
                // ACTION_SEND with text/plain carries the store URL as text and a subject line;
                // createChooser lets the user pick the target app each time.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, APP_URL);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, APP_SUBJECT);
                try {
                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }
}
