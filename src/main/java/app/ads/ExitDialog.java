/*
 * Exit confirmation dialog shown over an Activity, offering to rate the app in the store, exit by
 * finishing the host, or cancel. onCreate sets up the window, creates an AdManager, then binds the
 * buttons. When the stored purchase value is not "Purchased", a native ad loads into the template
 * view. Rate and cancel close the dialog after a short delay; exit dismisses at once.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.google.android.ads.nativetemplates.TemplateView;

import hexcoders.hidebluetick.R;

public class ExitDialog extends Dialog {

    private final Activity activity;
    TemplateView templateView;
    AdManager adManager;

    public ExitDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    /**
     * Dismisses after 250 ms; the isShowing check skips this if the dialog already closed. The
     * no-argument Handler binds to the caller's looper, so this must run on a looper thread such
     * as the UI thread.
     */
    private void scheduleDismiss() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ExitDialog.this.isShowing()) {
                    ExitDialog.this.dismiss();
                }
            }
        }, 250);
    }
    /* Get the value of the Purchased key */
    private String getPurchaseValue(){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "check_Purchased",Context.MODE_PRIVATE);
        return sharedPreferences.getString("Value","");
    }
    private void bindViews() {
        templateView = findViewById(R.id.my_template);
        findViewById(R.id.tv_rate).setOnClickListener(v -> onRateClick(v));

        // setOnClickListener replaces the listener set just above, so a tap on tv_rate runs
        // onRateButtonClick.
        findViewById(R.id.tv_rate).setOnClickListener(v -> onRateButtonClick(v));

        findViewById(R.id.btn_exit).setOnClickListener(v -> onExitClick(v));

        findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));

        // Needs adManager, which onCreate creates before calling this method.
        if (!getPurchaseValue().equals("Purchased")) {
            adManager.loadNativeAd(templateView);
        }

    }

    private void onRateClick(View v) {
        openStorePage();
        scheduleDismiss();
    }

    private void onRateButtonClick(View v) {
        openStorePage();
        scheduleDismiss();
    }

    private void onExitClick(View v) {
        // The dialog is dismissed first, so its window does not outlive the host activity.
        dismiss();
        activity.finish();
    }

    private void onCancelClick(View v) {
        scheduleDismiss();
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it precedes
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.exit_dialog);
        adManager = new AdManager(activity);
        bindViews();
    }

}
