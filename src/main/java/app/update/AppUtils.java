/*
 * Static helpers used across the app, with no instance state: window and dialog styling, drawable
 * conversion, installed-package queries, date reformatting, app broadcasts and small
 * SharedPreferences stores. Three preference files back the stores: one for a screen width, one
 * for a theme type and one for an extra JSON string that UpdateChecker writes.
 * setTransparentStatusBar and getSavedScreenWidth cast their Context to Activity, so callers must
 * pass one. saveScreenWidth must run before getSavedScreenWidth can return a stored value instead
 * of measuring.
 */
package app.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import hexcoders.hidebluetick.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AppUtils
{

   public static void setTransparentStatusBar(Context context)
   {
      // Status bar coloring needs API 21, so on older devices this method does nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
         ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         Window window = ((Activity) context).getWindow();
         // setStatusBarColor has no effect unless the window draws the system bar backgrounds, so
         // this flag must be added first.
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(context.getResources().getColor(R.color.color_white));
         // Dark status bar icons on the white bar, only when night mode is off and the API level
         // is 23 or higher.
         if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
               == Configuration.UI_MODE_NIGHT_NO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
         {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
         }
      }
   }

   /**
    * When the drawable already wraps a bitmap, that same Bitmap instance is returned. Otherwise
    * the drawable is rendered onto a new ARGB_8888 bitmap at its intrinsic size.
    */
   public static Bitmap drawableToBitmap(Drawable drawable)
   {
      Bitmap bmp;

      if (drawable instanceof BitmapDrawable)
      {
         BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
         if (bitmapDrawable.getBitmap() != null)
         {
            return bitmapDrawable.getBitmap();
         }
      }

      // Drawables with no intrinsic size, such as a ColorDrawable, which reports -1, get a 1x1
      // bitmap, so the result holds just that color.
      if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
      {
         // Single color bitmap will be created of 1x1 pixel
         bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      }
      else
      {
         bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      }

      Canvas canvas = new Canvas(bmp);
      // The bounds must match the canvas. Otherwise draw() paints at whatever bounds the drawable
      // already had, which may be empty.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bmp;
   }

   /**
    * Returns the package names of apps with a launcher entry, ordered by display label, and skips
    * one hard-coded package. A package with several launcher activities appears once per activity.
    */
   public static List<String> getLauncherPackages(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        List<String> packageNames = new ArrayList<>();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> launcherActivities = context.getPackageManager().queryIntentActivities(launcherIntent, 0);
        Collections.sort(launcherActivities, new ResolveInfo.DisplayNameComparator(packageManager));
        Iterator<ResolveInfo> iterator = launcherActivities.iterator();
        while (iterator.hasNext())
        {
            ActivityInfo activityInfo = iterator.next().activityInfo;
            String packageName = String.valueOf(activityInfo.applicationInfo.packageName);
            if(!packageName.equals("com.whatsapp"))
                packageNames.add(packageName);
        }

        return packageNames;
    }

    /**
     * When the package is not installed, the app's own logo is returned instead of the exception
     * propagating.
     */
    public static Drawable getAppIcon(final Context context, String packageName)
    {
        Drawable icon;
        try
        {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            icon = ContextCompat.getDrawable(context, R.drawable.logo);
        }

        return icon;
    }

    /**
     * Returns null for a package that is not installed, so callers must handle null.
     */
    public static String getAppLabel(Context context, String pkg)
    {
        final PackageManager pm = context.getPackageManager();
        final String label;
        try
        {
            label = (String) pm.getApplicationLabel(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("Memoryexceptions", "exceptions" + e.getCause());
            e.printStackTrace();
            return null;
        }

        return label;
    }


   private static int getScreenWidth(Activity activity){
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      return displayMetrics.widthPixels;

   }

   /**
    * Reads the width stored by saveScreenWidth. The fallback width is measured before the lookup,
    * so context must be an Activity even when a saved value exists.
    */
   public static int getSavedScreenWidth(Context context){

      final SharedPreferences sharedPreferences = context.getSharedPreferences("DisplayMetrics", Context.MODE_PRIVATE);
      return sharedPreferences.getInt("DISPLAYWIDTH",getScreenWidth((Activity) context));

   }


    /**
     * Tries the dash-separated input pattern first and then the space-separated one. Any
     * exception, including a null input or a bad newDateFormat pattern, moves on to the next
     * attempt. If both attempts fail, the input string is returned unchanged. Month names and
     * AM/PM markers are parsed in the device's default locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String dateString, String newDateFormat)
    {
        try
        {
            //format of received timestamp
            SimpleDateFormat tsFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa");
            final Date date = tsFormat.parse(dateString);
            final SimpleDateFormat newFormat = new SimpleDateFormat(newDateFormat);
            return newFormat.format(date);

        }
        catch (Exception ignored) {}
       try
       {

           //format of received timestamp
           SimpleDateFormat tsFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss aaa");
           final Date date = tsFormat.parse(dateString);
           final SimpleDateFormat newFormat = new SimpleDateFormat(newDateFormat);
           return newFormat.format(date);


       }
       catch (Exception ignored) {}

        return dateString;
    }

    /**
     * Returns 0 when saveThemeType has never been called.
     */
    public static int getThemeType(Context context) {
        final SharedPreferences themePrefs = context.getSharedPreferences("btnthemedata", Context.MODE_PRIVATE);
        return themePrefs.getInt("type", 0);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends an implicit broadcast with no extras. Any receiver registered for this action reacts.
     */
    public static void sendUserAction(Context context) {
        final Intent intent = new Intent("hexcoders.hidebluetick.USER_ACTION");
        context.sendBroadcast(intent);
    }

    public static void sendUserActionOther(Context context) {
        final Intent intent = new Intent("hexcoders.hidebluetick.USER_ACTION_OTHER");
        context.sendBroadcast(intent);
    }

    /**
     * Deletes the saved profile pictures in both AppConfig folders; the folders stay.
     */
    public static void clearSavedData(Context context) {
        // Only the direct children of each folder are deleted. File.delete fails on a directory
        // that still has entries, so nested content survives.
        for (File folder : new File[]{AppConfig.cacheFile, AppConfig.otherAppsFile}) {
            // listFiles returns null when the folder does not exist or is not a directory, so that
            // case is skipped.
            File[] files = folder.listFiles();
            if (files != null)
                for (File file : files) file.delete();
        }
    }

    /**
     * Tells every open chat list to reload, so erased chats leave the screen.
     */
    public static void clearSavedState(Context context) {
        // Sends the two broadcasts one after the other, in this order.
        sendUserAction(context);
        sendUserActionOther(context);
    }

    /**
     * Overwrites any earlier value. apply() writes to disk asynchronously, but a read in the same
     * process sees the new value at once.
     */
    public static void saveCustomAdJson(Context context,String json){
        final SharedPreferences customAdJsonPrefs = context.getSharedPreferences("CUSTOMADJSONPrefs", Context.MODE_PRIVATE);
        customAdJsonPrefs.edit().putString("CUSTOMADJSON",json).apply();
    }

    /**
     * Measures through the Activity's window manager, which is why this method takes an Activity
     * rather than a Context.
     */
    public static void saveScreenWidth(Activity context){
        final SharedPreferences sharedPreferences = context.getSharedPreferences("DisplayMetrics", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("DISPLAYWIDTH",getScreenWidth( context)).apply();
    }

    public static void saveThemeType(Context context, int type) {
        final SharedPreferences themePrefs = context.getSharedPreferences("btnthemedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = themePrefs.edit();
        editor.putInt("type", type);
        editor.apply();
    }

    /**
     * One listener serves both buttons, so it must switch on its which argument (BUTTON_POSITIVE
     * or BUTTON_NEGATIVE). btnNeg is ignored when showNegButton is false.
     */
    public static void showDialog(Context context, String title, String message, String btnPos, String btnNeg,
                           boolean showNegButton, boolean cancellable, DialogInterface.OnClickListener clickListener){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.DialogTheme);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setPositiveButton(btnPos, clickListener);
        if(showNegButton){
            alertDialogBuilder.setNegativeButton(btnNeg, clickListener);
        }
        alertDialogBuilder.setCancelable(cancellable);
        Dialog alertDialog = alertDialogBuilder.create();
        // The dialog window exists only once create() has run, so the background is set between
        // create() and show().
        Drawable back = new ColorDrawable(context.getResources().getColor(R.color.colorPrimaryDark));
        alertDialog.getWindow().setBackgroundDrawable(back);
        alertDialog.show();
    }

    /**
     * The cast truncates toward zero: 1.5 dp at density 3.0 gives 4.5, which is returned as 4.
     */
    public static int dpToPx(float dp, Context context)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

}
