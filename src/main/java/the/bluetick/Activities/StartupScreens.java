/*
 * Gets storage permission and notification-listener access before continuing to the next screen.
 * Tapping Next checks storage first and then listener access. On API 23–29 a missing storage
 * permission starts a runtime request, and a granted result leads to the listener dialog. On other
 * API levels no request is made and the flow goes straight to the listener check. The dialog opens
 * the system listener settings, and the next tap on Next checks again. Once the checks pass,
 * proceed creates the app directories and either returns to the caller, when launched with
 * From_Main_Activity true, or opens InstalledAppActivity.
 */
package the.bluetick.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import hexcoders.hidebluetick.R;

import java.io.File;

import app.update.AppConfig;
import app.update.AppUtils;

import the.bluetick.NotificationService.NotificationService;

public class StartupScreens extends AppCompatActivity {

    Button nextButton;
    /**
     * Set from the From_Main_Activity extra in initViews; proceed reads it to choose between going
     * back and opening InstalledAppActivity.
     */
    Boolean fromMainActivity = false;
    private boolean awaitingSettings = false;
    int savedCount;

    private void initViews() {
        // getExtras is null when the activity is started with no extras, and then fromMainActivity
        // stays false.
        final Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            fromMainActivity = extrasBundle.getBoolean("From_Main_Activity");
        }
        nextButton = findViewById(R.id.btn_next);
        SharedPreferences prefs = getSharedPreferences("Check_Info_Startup", MODE_PRIVATE);
        // Reads the same Check_Info_Startup/Count preference that Splash reads to pick its next
        // screen.
        savedCount = prefs.getInt("Count", 0);

        nextButton.setOnClickListener(StartupScreens.this::onNextClicked);
    }

    /**
     * Creates both AppConfig directories, with any missing parents, only when they don't exist
     * yet; proceed calls it before leaving this screen.
     */
    public static void createAppDirectories() {
        File cacheDir = AppConfig.cacheFile;
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        File otherAppsDir = AppConfig.otherAppsFile;
        if (!otherAppsDir.exists())
            otherAppsDir.mkdirs();
    }

    /**
     * Storage is checked before listener access, so the listener dialog appears from here only
     * once storage permission is already held.
     */
    private void onNextClicked(View view) {
        if (hasStoragePermission(StartupScreens.this) && isNotificationListenerEnabled()) {
            proceed();
        } else {
            if (!hasStoragePermission(StartupScreens.this)) {
                requestStoragePermission(StartupScreens.this);
            } else if (!isNotificationListenerEnabled()) {
                showNotificationDialog(StartupScreens.this);
            }
        }
    }

    /**
     * Builds the listener-settings intent with the component name "package/NotificationService
     * class" as the fragment argument, so the settings screen can point at this app's entry.
     */
    private void openNotificationSettings(final Context ctx) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        Bundle bundle = new Bundle();
        final String pkgName = ctx.getPackageName() + "/"
                + NotificationService.class.getName();
        bundle.putString(":settings:fragment_args_key", pkgName);
        intent.putExtra(":settings:fragment_args_key", pkgName);
        intent.putExtra(":settings:show_fragment_args", bundle);
        String flat = Settings.Secure.getString(ctx.getContentResolver(),
                "enabled_notification_listeners");
        // The secure setting holds the enabled listener components as one string, so a substring
        // match on the package name counts as enabled, and a null value counts as not enabled.
        if (!(flat != null && flat.contains(ctx.getPackageName()))) {
            try {
                awaitingSettings = true;
                ctx.startActivity(intent);
                throw new Exception();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The runtime request uses request code 0, which onRequestPermissionsResult matches; it is
     * only made on API 23 through 29.
     */
    private void requestStoragePermission(Context ctx) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(ctx,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        } else {
            // Outside API 23–29 no runtime request is made here, so the flow moves straight to the
            // listener check.
            if (!isNotificationListenerEnabled())
                showNotificationDialog(this);
            else
                proceed();
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(StartupScreens.this.getContentResolver(),
                "enabled_notification_listeners");
        return flat != null && flat.contains(pkgName);
    }

    public boolean hasStoragePermission(Context ctx) {
        // A null context returns false instead of being passed to checkSelfPermission.
        return ctx != null && ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // An interrupted request delivers empty arrays: nothing was granted or denied.
                if (grantResults.length == 0)
                    break;
                // Only the first result is read, and it matches READ_EXTERNAL_STORAGE, the first
                // permission in the request.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showNotificationDialog(StartupScreens.this);
                } else {
                    //permission was denied and the system will not ask again
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        Toast.makeText(this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //permission was denied, request permission again
                    requestStoragePermission(StartupScreens.this);
                }
            }
        }
    }

    /**
     * With fromMainActivity true, onBackPressed closes this screen and returns to the caller;
     * otherwise InstalledAppActivity opens and this activity finishes, so Back does not return
     * here.
     */
    public void proceed() {
        createAppDirectories();

        if (fromMainActivity) {
            onBackPressed();
        } else {
            Intent intent = new Intent(this, InstalledAppActivity.class);
            intent.putExtra("From_Main_Activity", false);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The dialog has only a positive button and cannot be cancelled, so the user either goes to
     * settings or stays on it; whether access was granted is checked again on the next tap on
     * Next.
     */
    public void showNotificationDialog(final Context context) {
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                : new AlertDialog.Builder(context);
        builder.setTitle(Html.fromHtml("<font color='#02afff'>Notification Listener Service</font>"))
                .setMessage("Blue tick need Notification Service access for saving text messages. Enable it now?")
                .setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openNotificationSettings(context);
                            }
                        }
                );
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negButton.setTextColor(context.getResources().getColor(R.color.color_start_green));
        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posButton.setTextColor(context.getResources().getColor(R.color.color_start_green));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_screens);
        AppUtils.setTransparentStatusBar(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
