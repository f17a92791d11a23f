/*
 * Checks MainActivity's drawer, its back handling, the single tab of its pager, and its static
 * isActive flag. Each test gets a fresh resumed activity from the field initializers. The instance
 * initializer runs before them because it comes first in the class, so serverUrl is already set
 * when setup starts the update check. settle advances the main looper and steps the drawer's
 * slide, so that open or closed states can be read after a click or a back press.
 */
package the.bluetick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ads.ExitDialog;
import app.chat.ChatTitlesFragment;
import hexcoders.hidebluetick.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    {
        // The update check posts to this machine (nothing listens there), not to the code's host
        app.update.AppConfig.serverUrl = "http://127.0.0.1:9/";
    }

    /**
     * setup runs create, start and resume, so the activity is already in the foreground when each
     * test begins.
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity main = controller.get();
    private final DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

    private void settle() {
        // One second of looper time runs the drawer's posted slide steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // nothing draws under Robolectric: step the drawer's slide here
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openDrawer() {
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void hamburgerOpensAndClosesTheDrawer() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View hamburger = null;
        // The hamburger is found as the toolbar's ImageButton child; if there were several, the
        // last one would win.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) hamburger = toolbar.getChildAt(i);
        }
        hamburger.performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        hamburger.performClick();
        settle();
        // isDrawerVisible is stricter than isDrawerOpen: false means the drawer has slid fully
        // away, not just started closing.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void backClosesAnOpenDrawerFirstElseShowsExitDialog() {
        // Clearing the dialog record keeps a dialog from an earlier test from being taken for this
        // one.
        ShadowDialog.reset();
        openDrawer();
        // While the drawer is open, back only closes it and shows no dialog.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        // With the drawer closed, back shows ExitDialog instead of leaving.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
    }

    @Test
    public void pagerShowsTheChatsPageUnderItsTab() {
        ViewPager pager = main.findViewById(R.id.vp_pages);
        TabLayout tabs = main.findViewById(R.id.tbl_pages);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Other", tabs.getTabAt(0).getText().toString());
        Fragment page = main.getSupportFragmentManager().getFragments().get(0);
        // The fragment's view is a direct child of the pager, which shows the chat list is hosted
        // in the ViewPager.
        assertTrue(page instanceof ChatTitlesFragment && page.getView().getParent() == pager);
    }

    @Test
    public void isActiveWhileInTheForeground() {
        assertTrue(MainActivity.isActive);
        // Pausing clears isActive, so the flag follows the foreground state.
        controller.pause();
        assertFalse(MainActivity.isActive);
    }
}
