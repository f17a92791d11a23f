/*
 * Shows the first-launch walkthrough, a ViewPager with back, next and done buttons, and only lets
 * the user into MainActivity once storage read permission and notification listener access are
 * both granted. The done button, the permission result and onResume each ask for whatever is still
 * missing: storage permission first, then listener access through a dialog that leads to the
 * system settings. When both grants are present on resume, the cache folder is created off the
 * main thread and MainActivity opens, unless fromMainActivity says this screen was opened from
 * there. Each resume also requests battery optimisation exemption, at most once per activity
 * instance.
 */
package the.bluetick;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;

import hexcoders.hidebluetick.R;

import app.update.AppConfig;

import the.bluetick.adapters.StartupPagerAdapter;

public class StartupScreens extends AppCompatActivity {
    RelativeLayout backLayout;
    Button doneButton;
    ImageButton nextButton;
    ImageButton backButton;
    ViewPagerIndicator pageIndicator;
    /**
     * Read from "Count" in the "Check_Info_Startup" preferences; the catch falls back to 0 when
     * the stored value cannot be read as an int.
     */
    int launchCount;
    /**
     * Set once the listener settings screen has been launched. Until then, onResume does not
     * re-prompt, so the first visit shows the walkthrough undisturbed.
     */
    private boolean awaitingListenerSettings = false;
    private boolean batteryPromptShown = false;
    /**
     * Static, and set from the "From_Main_Activity" extra. A non-zero value means the walkthrough
     * was reopened from MainActivity: onResume then does not forward automatically, and back
     * returns to MainActivity. It is overwritten only when the intent has extras, so within one
     * process it can keep an earlier launch's value.
     */
    public static int fromMainActivity = 0;


    /**
     * Creates AppConfig.cacheFile on a background thread if it is missing. The method returns
     * before the folder exists, so callers cannot rely on it being there right away.
     */
    public static void createCacheDirectory() {
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, Void> createDirectoryTask=new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (!AppConfig.cacheFile.exists()){
                    AppConfig.cacheFile.mkdirs();
                }
                return null;
            }
        };
        createDirectoryTask.execute();
    }



    /**
     * Reads the system setting that lists enabled listener components and looks for this package
     * name as a substring. A null setting means no listener is enabled and counts as disabled.
     */
    public boolean isNotificationListenerEnabled(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        return enabledListeners != null && enabledListeners.contains(packageName);
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, although requestStoragePermission asks for read and
     * write together.
     */
    public boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Finishing this screen before starting MainActivity keeps the walkthrough out of the back
     * stack. The fade animations replace the default transition.
     */
    public void openMainActivity() {
        Intent intent = new Intent(StartupScreens.this, MainActivity.class);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds a dialog whose only button opens the listener settings. The dialog cannot be
     * cancelled by back or by touching outside it, so it stays until the user goes to settings.
     */
    public void showNotificationAccessDialog(Context context) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(Html.fromHtml("<font color='#02afff'>Notification Listener Service</font>")).setMessage("Blue tick need Notification Service access for saving WhatsApp text messages. Enable it now?")
                .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNotificationSettings(context);
                    }
                });

        AlertDialog dialog = builder.create();
        // The colours are applied after show because the dialog's buttons only exist once it has
        // been shown.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.color_start_green));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.color_start_green));

    }

    /**
     * Opens the listener settings only while this package is not yet enabled. It also sets
     * awaitingListenerSettings, so the next onResume rechecks and prompts again if access is still
     * missing.
     */
    public void openNotificationSettings(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        if (enabledListeners == null || !enabledListeners.contains(packageName)) {
            try {
                awaitingListenerSettings = true;
                context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("BatteryLife")
    public void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Asked once per screen: a declined prompt is not launched again on every resume.
            if (!batteryPromptShown && powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
                batteryPromptShown = true;
            }

        }

    }


    /**
     * Requests read and write storage together with request code 0, which
     * onRequestPermissionsResult matches. Below M, nothing is requested at runtime.
     */
    public void requestStoragePermission(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
    }

    /**
     * Creates the cache folder on a background thread, then, back on the main thread, opens
     * MainActivity unless fromMainActivity is set. onResume calls it every time both grants are
     * present.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkPermissionsAndProceed() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                // Made here, not in a second task, so it exists before MainActivity opens.
                AppConfig.cacheFile.mkdirs();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                if (fromMainActivity==0){
                    openMainActivity();
                }

                super.onPostExecute(aVoid);
            }
        };
        task.execute();

    }

    /**
     * When opened from MainActivity, back starts MainActivity again and closes this screen.
     * Otherwise the default back handling closes the walkthrough.
     */
    @Override
    public void onBackPressed() {
        if (fromMainActivity!=0){

            Intent intent = new Intent(StartupScreens.this, MainActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        super.onBackPressed();
    }

    /**
     * Colours the status bar, reads fromMainActivity from the launch extras, reads the stored
     * launch count, wires the navigation buttons and sets up the page indicator that switches
     * between next and done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        setContentView(R.layout.activity_startup_screens);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromMainActivity = extras.getInt("From_Main_Activity");
        }

        SharedPreferences checkInfo=getSharedPreferences("Check_Info_Startup",MODE_PRIVATE);
        try {
            launchCount=checkInfo.getInt("Count",0);
        }catch (Exception e){
            launchCount=0;
        }

        if (launchCount==1){

            if (hasStoragePermission(StartupScreens.this)){

                isNotificationListenerEnabled(StartupScreens.this);

            }
        }

        final ViewPager viewPager=findViewById(R.id.view_pager);
        backButton=findViewById(R.id.back);
        nextButton=findViewById(R.id.next);
        doneButton = findViewById(R.id.done);
        backLayout = findViewById(R.id.img_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartupScreens.this, MainActivity.class);
                StartupScreens.this.finish();
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        backLayout.setVisibility(View.GONE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the index within its page range, so a tap past either end stays
                // on the current page. The buttons are also hidden at the ends.
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {

                // Done asks for one missing grant per tap, storage first and then listener access.
                // With both present it opens MainActivity directly, even when this screen was
                // opened from MainActivity.
                if (hasStoragePermission(StartupScreens.this) && isNotificationListenerEnabled(StartupScreens.this)){

                    openMainActivity();

                }else {

                    if (!hasStoragePermission(StartupScreens.this)){

                        requestStoragePermission(StartupScreens.this);

                    }else {

                        if (!isNotificationListenerEnabled(StartupScreens.this)){

                            showNotificationAccessDialog(StartupScreens.this);

                        }
                    }


                }

            }
        });

        viewPager.setAdapter(new StartupPagerAdapter(StartupScreens.this));

        pageIndicator=findViewById(R.id.view_pager_indicator);
        pageIndicator.setupWithViewPager(viewPager);

        pageIndicator.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                // Example: selecting position 0 hides back; selecting position 4 hides next and
                // shows done; returning to position 3 shows next again and hides done.
                if (position==0){
                    backButton.setVisibility(View.GONE);
                }else {
                    backButton.setVisibility(View.VISIBLE);
                }

                // the fifth page is the last one
                if (position==4){
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                }else {
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Handles only request code 0 and checks only the first result, which is read storage. A grant
     * leads straight to the listener dialog. A denial with "don't ask again" (no rationale) only
     * shows a hint to use Settings. A plain denial shows "Denied" and asks again at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showNotificationAccessDialog(StartupScreens.this);

                }else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {


                            Toast.makeText(this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(this, "Denied", Toast.LENGTH_SHORT).show();
                            requestStoragePermission(StartupScreens.this);
                        }
                    } else {
                        Toast.makeText(this, "Denied", Toast.LENGTH_SHORT).show();
                        requestStoragePermission(StartupScreens.this);
                    }

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the first display and on every return from the settings screens. With both grants
     * present it proceeds toward MainActivity. Otherwise it re-prompts only after the user has
     * been sent to the listener settings, requesting storage and showing the listener dialog for
     * whichever is still missing.
     */
    @Override
    protected void onResume() {

        if (isNotificationListenerEnabled(StartupScreens.this) && hasStoragePermission(StartupScreens.this)){

            checkPermissionsAndProceed();

        }else {

            if (awaitingListenerSettings){

                if (!hasStoragePermission(StartupScreens.this)){

                    requestStoragePermission(StartupScreens.this);

                }
                if (!isNotificationListenerEnabled(StartupScreens.this)){

                    showNotificationAccessDialog(StartupScreens.this);
                }
            }
        }

        try {
            // The battery prompt is attempted on every resume, with the guard inside the method;
            // any exception is printed instead of crashing the screen.
            requestIgnoreBatteryOptimization();
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
