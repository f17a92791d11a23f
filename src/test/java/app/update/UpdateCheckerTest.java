/*
 * Runs UpdateChecker against a local UpdateServer started on a free port for each test, with
 * AppConfig.serverUrl pointed at it. check writes one package=JSON line into the server's
 * properties file, starts the check, waits until an answer is posted to the main looper, runs it
 * and returns the newest dialog. Tests compare the served version_code with the app's own
 * versionCode and check the dialog text, the store intent, whether the activity finishes and the
 * saved extra_info.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static final String PKG = "hexcoders.hidebluetick";
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private Path packages;
    private int ownVersion;

    @Before
    public void startServer() throws Exception {
        packages = tmp.newFile("packages.properties").toPath();
        // Port 0 lets the system choose a free port, which is read back from the server address.
        server = UpdateServer.start(0, packages);
        AppConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/getfromserver.php";
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The app's own version is read so served versions can be set relative to it, one above,
        // equal or one below.
        ownVersion = context.getPackageManager().getPackageInfo(PKG, 0).versionCode;
    }

    @After
    public void stopServer() {
        // Null when serverDownShowsNoDialog has already stopped it.
        if (server != null) server.stop(0);
    }

    private static String data(Object version, String type, String extra) {
        // Builds one JSON object with every value as a string; data(5, "1", "{}") gives
        // version_code "5" and update_required "1". Inner quotes are not escaped, so extra must
        // not contain them.
        return "{\"pkg_name\":\"" + PKG + "\",\"version_code\":\"" + version
                + "\",\"update_required\":\"" + type + "\",\"extra_info\":\"" + extra + "\"}";
    }

    /** Serves the line for the app's package, runs the check as MainActivity does; returns the dialog shown, or null. */
    private AlertDialog check(AppCompatActivity activity, String line) throws Exception {
        Files.write(packages, line.getBytes(StandardCharsets.UTF_8));
        // Clearing earlier dialogs first means a null result shows this check showed none.
        ShadowDialog.reset();
        UpdateChecker.create(activity).checkForUpdate();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The answer comes from another thread; this polls up to 1000 times at 10 ms, about ten
        // seconds, until something is posted to the main looper.
        for (int i = 0; i < 1000 && looper.isIdle(); i++) Thread.sleep(10);
        // Every outcome, even one with no dialog, must post to the main looper, so an empty queue
        // means the check never answered.
        assertFalse("no answer delivered", looper.isIdle());
        looper.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String savedExtraInfo(Context context) {
        return context.getSharedPreferences("CUSTOMADJSONPrefs", Context.MODE_PRIVATE).getString("CUSTOMADJSON", null);
    }

    @Test
    public void higherVersionShowsUpdateDialogPerUpdateRequired() throws Exception {
        String[][] cases = { // update_required, message, package Update opens, Cancel finishes
            {"1", "Outdated version please update to latest version!...", PKG, "true"},
            {"2", "App has been removed from play store, download from new Link", "com.example.newapp", "true"},
            {"0", "New Update is available!", PKG, "false"}};
        for (String[] c : cases) {
            // The new package of a removed app is the data's pkg_name; extra_info is the ad JSON.
            String line = PKG + "=" + data(ownVersion + 1, c[0], "{}").replace(PKG, c[2]);
            AppCompatActivity activity = activity();
            AlertDialog dialog = check(activity, line);
            assertEquals("Update", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(c[1], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Update opens the store page for the data's pkg_name, which for type 2 is the new
            // package.
            assertEquals(STORE + c[2], shadowOf(activity).getNextStartedActivity().getDataString());

            activity = activity();
            dialog = check(activity, line);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // Types 1 and 2 finish the activity on Cancel; type 0 leaves it open.
            assertEquals(Boolean.parseBoolean(c[3]), activity.isFinishing());
        }
    }

    @Test
    public void noDialogForSameOrLowerVersionErrorNoDataOrBadVersion() throws Exception {
        AppCompatActivity activity = activity();
        // An equal version shows no dialog, yet extra_info is still saved.
        assertNull(check(activity, PKG + "=" + data(ownVersion, "1", "ad-info")));
        assertEquals("ad-info", savedExtraInfo(activity));
        // The lower version's empty extra_info does not replace the saved one.
        assertNull(check(activity, PKG + "=" + data(ownVersion - 1, "1", "")));
        assertEquals("ad-info", savedExtraInfo(activity));
        // A non-numeric version, a null answer and a line only for another package each end
        // without a dialog.
        assertNull(check(activity, PKG + "=" + data("abc", "1", "")));
        assertNull(check(activity, PKG + "=null"));
        assertNull(check(activity, "other.app=" + data(ownVersion + 1, "1", "")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverDownShowsNoDialog() throws Exception {
        // Stopping the server makes the request fail; check still expects an answer posted to the
        // main looper.
        server.stop(0);
        server = null;
        AppCompatActivity activity = activity();
        assertNull(check(activity, PKG + "=" + data(ownVersion + 1, "1", "")));
        assertFalse(activity.isFinishing());
    }
}
