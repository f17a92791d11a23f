/*
 * Shared constants for the update check: the endpoint that UpdateChecker posts to, the field names
 * it reads from the response's data object, and two external-storage folders that
 * AppUtils.clearSavedData empties.
 */
package app.update;

import android.os.Environment;

import java.io.File;

public class AppConfig
{

    // API Calls
   public static String serverUrl = "https://updates.example/web_api/live_apps/getfromserver.php";

   public static String pkgNameKey = "pkg_name";
    public static String versionCodeKey = "version_code";
    public static String updateRequiredKey = "update_required";
    public static String extraInfoKey = "extra_info";

    /**
     * Both paths are built once, when the class loads, from the external storage root; nothing
     * here creates the folders.
     */
    public final static File cacheFile = new File(
            Environment.getExternalStorageDirectory() + "/Android/media/com.example.hidebluetick/.cache");
    public final static File otherAppsFile = new File(
            Environment.getExternalStorageDirectory() + "/Android/media/com.example.hidebluetick/.otherapps");

}
