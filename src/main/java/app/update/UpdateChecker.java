/*
 * Asks the update server whether a newer build of this app exists and, if so, shows an update
 * dialog. checkForUpdate posts this app's package name through AppServerData. The reply arrives in
 * handleResponse, which parses the JSON, saves any extra_info through AppUtils.saveCustomAdJson
 * and passes the version fields to checkVersion. checkVersion calls showUpdateDialog only when the
 * server's version code is higher than the installed one. The context must be an Activity, because
 * the dialog, the listing launches and the Cancel button's finish() all use it.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import server.AppServerData;
import server.ServerResult;

import org.json.JSONObject;

public class UpdateChecker
{

    /**
     * Kept for the checker's whole life and used for package lookups, the dialog and starting
     * activities.
     */
    private final Context context;

    private UpdateChecker(final Context context)
    {
        this.context = context;
    }

    private void checkVersion(String versionCode, String updateRequired,
            String pkgName)
    {
        // An empty or non-numeric field throws NumberFormatException here. handleResponse's catch
        // only logs it, so no dialog appears.
        int serverVersionCode = Integer.parseInt(versionCode.trim());
        int updateType = Integer.parseInt(updateRequired.trim());

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int installedVersionCode = packageInfo.versionCode;
            // For example, server 12 against installed 11 shows the dialog, while an equal or
            // lower server value shows nothing.
            if (serverVersionCode > installedVersionCode)
            {
                showUpdateDialog(updateType, pkgName);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public static UpdateChecker create(Context context)
    {
        return new UpdateChecker(context);
    }

    private static String logTag = "MyTestResponse";




    /**
     * Always returns null, so only its side effects matter, and statusCode is never read. The
     * error field must read exactly "false"; a boolean false also passes, because optString
     * renders it as that text.
     */
    private ServerResult handleResponse(int statusCode,
            String response)
    {
        Log.e(logTag, response);
        try
        {
            final JSONObject responseJson = new JSONObject(response);
            // optString yields an empty string when error is missing, so a reply without that
            // field is ignored as well.
            if (!responseJson.optString("error")
                    .equals("false"))
            {
                // server reported an error, nothing to check
                return null;
            }

            final JSONObject data = responseJson.optJSONObject("data");

            if (data == null)
            {
                return null;
            }
            
            String pkgName = data.optString(AppConfig.pkgNameKey);
            String versionCode = data.optString(
                    AppConfig.versionCodeKey);
            String updateRequired = data.optString(
                    AppConfig.updateRequiredKey);
            String extraInfo = data.optString(
                    AppConfig.extraInfoKey);

            // An empty extra_info keeps whatever value was stored before.
            if(!extraInfo.isEmpty()){
                AppUtils.saveCustomAdJson(context, extraInfo);
            }

            checkVersion(versionCode, updateRequired, pkgName);
        }
        catch (Exception e)
        {
            Log.e(logTag, "Error Parsing Data");
        }

        return null;
    }

    private static void handleError(ServerResult error) {

    }

    /**
     * The intent carries no new-task flag, so context must be an Activity. startActivity throws
     * ActivityNotFoundException if nothing on the device can open the URL.
     */
    private void openStoreListing(String pkgName)
    {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
               .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
        context.startActivity(goToMarket);
    }

    /**
     * updateType 1: Cancel finishes the activity. updateType 2: Update opens the listing for the passed
     * name and Cancel finishes. Any other value: Cancel only dismisses the dialog.
     */
    private void showUpdateDialog(int updateType, final String pkgName)
    {
        final boolean cancelable;
        final boolean removed;
        String message;

        // Type 1 sets cancelable, type 2 sets removed, and any other value leaves both false. The
        // flags steer the button handling below.
        if (updateType == 1){
            message = "Outdated version please update to latest version!...";
            cancelable = true;
            removed = false;
        }  else if(updateType == 2){
            message = "App has been removed from play store, download from new Link";
            cancelable = false;
            removed = true;
        }else {
            message = "New Update is available!";
            cancelable = false;
            removed = false;
        }


        DialogInterface.OnClickListener dialogButtonClick = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        if(removed){
                            openStoreListing(pkgName);
                        }else {
                            openOwnStoreListing();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Cancel finishes the activity for types 1 and 2. For any other type it
                        // simply dismisses the dialog.
                        if (cancelable || removed){
                            ((Activity) context).finish();
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is never dismissible by back or an outside tap, whatever the local cancelable
        // flag says. That flag only decides whether Cancel finishes the activity.
        builder.setCancelable(false);
        builder.setTitle("Update");
        builder.setMessage(message).setPositiveButton("Update",dialogButtonClick)
            .setNegativeButton("Cancel", dialogButtonClick).show();
    }
    
    private void openOwnStoreListing()
    {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + this.context.getPackageName()));
        this.context.startActivity(goToMarket);
    }

    public void checkForUpdate(){

        AppServerData appServerData=new AppServerData(context, AppConfig.serverUrl,
                AppServerData.Method.POST,
        this::handleResponse,
                UpdateChecker::handleError);
        // The key has the same text as AppConfig.pkgNameKey.
        appServerData.addParam("pkg_name", this.context.getPackageName());
        appServerData.execute();
    }

}
