/*
 * Builds the main screen: a toolbar with a custom drawer button, navigation entries that open
 * activities or external intents, a banner ad, purchase controls and a one-page chat pager. One
 * string preference, "Value" in "check_Purchased", decides whether ads load and whether the
 * purchase icon and banner are hidden. A broadcast re-runs that check later. setupUi must run
 * after setContentView because it looks up every view. It creates exitDialog before onBackPressed
 * needs it. The static isActive flag follows onResume and onPause.
 */
package the.bluetick;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.ads.AdManager;
import app.ads.ExitDialog;
import app.billing.PurchaseHelper;
import app.chat.ChatTitlesFragment;
import app.chatdb.MessageDatabase;
import app.update.AppUtils;
import app.update.UpdateChecker;

import hexcoders.hidebluetick.R;

import the.bluetick.Activities.InstalledAppActivity;
import the.bluetick.Activities.SettingActivity;
import the.bluetick.Activities.StartupScreens;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    // Data
    PurchaseHelper purchaseManager;
    /**
     * Kept in step with isActive by onPause and onResume.
     */
    boolean isPaused = false;
    /**
     * True while MainActivity is in the foreground; NotificationService reads it.
     */
    public static boolean isActive = false;
    ImageView purchaseIcon;
    ImageView searchIcon;
    ImageView settingIcon;
    RelativeLayout purchaseLayout;
    MessageDatabase chatDatabase;
    /**
     * Assigned in showStartupDialog and shown from onBackPressed.
     */
    private ExitDialog exitDialog;
    // Ads
    AdManager adManager;
    private FrameLayout bannerContainer;
    // ViewPager
    private TabLayout tabLayout;
    private ViewPager viewPager;
    // Page Fragments
    private ChatTitlesFragment pageFragment;

    /**
     * Holds the stored "Count" as it was before this launch overwrites it with 1. It is 0 on the
     * first launch and 1 afterwards.
     */
    int startupCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUtils.setTransparentStatusBar(this);
        setupUi();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void setupUi() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Opens the shared message store with this activity as the context.
        chatDatabase = MessageDatabase.getInstance(MainActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer =
                findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle =
                new androidx.appcompat.app.ActionBarDrawerToggle(this, drawer,
                        toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toggle's indicator to the drawer's current open or closed state after the
        // listener is attached.
        toggle.syncState();
        NavigationView
                navigationView =
                findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The purchase entry in the header reads purchaseManager only when it is tapped, so
        // assigning that field further down is enough.
        setupNavigation(navigationView);

        // With the drawer indicator off, the toggle shows the custom icon and no longer opens the
        // drawer on its own. The click listener below does that work.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.svg_hamburger);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDrawerVisible is also true while the drawer is only partly slid out, so a tap
                // during a swipe closes it.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });


        UpdateChecker.create(this).checkForUpdate();

        StartupScreens.createAppDirectories();


        // Purchase clicks from the toolbar icon and the drawer header both go through this helper.
        purchaseManager = new PurchaseHelper(this);

        purchaseIcon = findViewById(R.id.iv_purchase);
        searchIcon = findViewById(R.id.iv_search);
        settingIcon = findViewById(R.id.iv_setting);

        bannerContainer = findViewById(R.id.f_bannerad);

        adManager = new AdManager(this);
        // Compares against the exact, case-sensitive string "Purchased". Any other value,
        // including the empty default, loads the banner.
        if (!(getPurchaseValue().equals("Purchased"))) {
            adManager.loadAdMobBanner(bannerContainer);

        }


        purchaseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseManager.startPurchase();

            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));

            }
        });


        // Every broadcast with this action re-reads the purchase flag, so a purchase finished
        // elsewhere hides the icon and banner without a restart.
        if (getApplicationContext() != null) {
            IntentFilter intentFilter = new IntentFilter("hexcoders.hidebluetick.purchasing_check");
            BroadcastReceiver mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    refreshPurchaseViews();
                }
            };

            getApplicationContext().registerReceiver(mReceiver, intentFilter);
        }

        // Brings the views in line with the stored flag right away, since the receiver only reacts
        // to later broadcasts.
        refreshPurchaseViews();

        SharedPreferences appPrefs = getSharedPreferences("Check_AutoStart",
                Context.MODE_PRIVATE);

        // getInt throws when "Count" holds a value of another type. startupCount then keeps its
        // default of 0.
        try {
            startupCount = appPrefs.getInt("Count", 0);
        } catch (Exception e) {

        }

        // Writing 1 after the read means only the very first launch ever sees 0.
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putInt("Count", 1);
        editor.apply();

        // A second preferences file gets the same key set to 1 on every start.
        SharedPreferences startupPrefs = getSharedPreferences("Check_Info_Startup",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor startupEditor = startupPrefs.edit();
        startupEditor.putInt("Count", 1);
        startupEditor.apply();


        // Must run before onBackPressed can be used, because it creates the dialog that method
        // shows.
        showStartupDialog();
        setupPager();

    }

    /**
     * Same preference file and key as refreshPurchaseViews. The default "" keeps the result
     * non-null, so equals can be called on it directly.
     */
    private String getPurchaseValue() {
        SharedPreferences appPrefs = getSharedPreferences("check_Purchased",
                Context.MODE_PRIVATE);

        return appPrefs.getString("Value", "");
    }

    private void setupNavigation(NavigationView navView) {

        DrawerLayout drawer =
                findViewById(R.id.drawer_layout);

        // Index 0 is the navigation view's first header. The layout must supply one, or this
        // returns null.
        View headerView = navView.getHeaderView(0);

        setTitle("BlueTick");

        RelativeLayout rl_header = headerView.findViewById(R.id.ll_header);
        purchaseLayout = headerView.findViewById(R.id.rl_purchase);

        // startActivity throws when no app can handle ACTION_VIEW for the URL. The catch turns
        // that into a toast instead of a crash.
        rl_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://developer-site.example/";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The drawer closes before the purchase flow starts.
        purchaseLayout.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            purchaseManager.startPurchase();
        });


        // The drawer rows live inside the action view of the first menu item, so their clicks come
        // through these listeners rather than onNavigationItemSelected.
        View drawerItems = navView.getMenu().getItem(0).getActionView();

        RelativeLayout rl_config = drawerItems.findViewById(R.id.rl_config);
        RelativeLayout rl_block_apps = drawerItems.findViewById(R.id.rl_block_apps);
        RelativeLayout rl_more_apps = drawerItems.findViewById(R.id.rl_more_apps);
        RelativeLayout rl_rateus = drawerItems.findViewById(R.id.rl_rateus);
        RelativeLayout rl_share_app = drawerItems.findViewById(R.id.rl_share_app);

        // Opens StartupScreens with the boolean extra From_Main_Activity set to true.
        rl_config.setOnClickListener(view -> {
            drawer.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(MainActivity.this, StartupScreens.class);
            intent.putExtra("From_Main_Activity", true);
            startActivity(intent);
        });

        rl_block_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(MainActivity.this, InstalledAppActivity.class);
                intent.putExtra("From_Main_Activity", true);
                startActivity(intent);
            }
        });
        rl_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                // Opens the developer's store listing. A missing handler ends in the toast.
                String url = "https://play.google.com/store/apps/developer?id=SampleStudio";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });


        rl_rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                String url = "https://play.google.com/store/apps/details?id=com.example.hidebluetick";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Sends the listing link as plain text with a subject line. createChooser lets the user
        // pick the receiving app.
        rl_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(GravityCompat.START);
                String appLink = "https://play.google.com/store/apps/details?id=com.example.hidebluetick";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Developed by Sample Dev");
                try {
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void showStartupDialog() {
        // The field is assigned before the try, so it is set for onBackPressed even when show or
        // dismiss throws.
        exitDialog = new ExitDialog(MainActivity.this);
        // Shows the dialog once and dismisses it right away
        try {
            exitDialog.show();
            exitDialog.dismiss();
        } catch (Exception e) {

        }


    }

    /**
     * Connects the pager, its adapter and the tab strip.
     */
    private void setupPager() {
        viewPager = findViewById(R.id.vp_pages);
        tabLayout = findViewById(R.id.tbl_pages);
        PagesAdapter pageAdapter = new PagesAdapter(getSupportFragmentManager());

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Builds one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Scrollable mode lets the tabs keep their natural widths and scroll sideways instead of
        // being squeezed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // getItem hands out this field, so it must be set before the pager asks the adapter for
        // its first page.
        pageFragment = new ChatTitlesFragment();

    }

    /**
     * Only closes the drawer. Returning false leaves the tapped item unhighlighted.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer =
                findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Only hides views. A value other than "Purchased" changes nothing, so views that are already
     * hidden stay hidden.
     */
    public void refreshPurchaseViews() {
        SharedPreferences appPrefs = getSharedPreferences("check_Purchased",
                Context.MODE_PRIVATE);
        String value = appPrefs.getString("Value", "");


        if (value.equals("Purchased")) {

            // The null checks keep a broadcast that arrives before the views are looked up from
            // failing.
            if (purchaseIcon != null) {

                purchaseIcon.setVisibility(View.GONE);

            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);

            }
        }


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer =
                findViewById(R.id.drawer_layout);

        // Back closes an open drawer first. Only when the drawer is shut does it show the exit
        // dialog.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exitDialog.show();
        }

    }

    @Override
    protected void onPause() {
        // isActive is cleared before super.onPause runs.
        isPaused = true;
        isActive = false;
        super.onPause();

    }

    @Override
    protected void onResume() {
        isPaused = false;
        // isActive is set before super.onResume runs.
        isActive = true;
        super.onResume();
    }

    /**
     * Serves pages to the ViewPager. Titles and fragments are looked up by position.
     */
    class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Other";
                case 1:
                    return "Other";
                default:
                    return null;
            }
        }


        @Override
        public int getCount() {
            // With a count of 1, the pager asks only for position 0.
            return 1;
        }

        /**
         * Returns the same pageFragment instance each time it is called, not a new fragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return pageFragment;
                case 1:
                    return pageFragment;
                default:
                    return null;
            }
        }

    }


}
