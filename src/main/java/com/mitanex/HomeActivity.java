/*
 * Hosts the main screen: a toolbar, a navigation drawer and a container that shows one content
 * fragment at a time. onCreate builds the views, then ScreenIdentifiers reads the SCREEN_ID intent
 * extra to pick the first fragment and the checked drawer item. Drawer taps in
 * onNavigationItemSelected swap the fragment. Both paths record the current screen in back_handle,
 * and onBackPressed reads it to decide whether Back leaves the activity or first returns to
 * HomeFrag. The search button opens SearchActivity only when a connection is detected at the
 * moment of the click.
 */
package com.mitanex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import background.ConnectionDetector;
import background.SnackBar;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both faces are loaded from assets in onCreate. The regular face styles the toolbar title and
     * the dialog title, and the light italic face styles the dialog message.
     */
    private Typeface RobotoLightItalic, RobotoRegular;
    private CoordinatorLayout coordinatorLayout;
    private FrameLayout container;
    private ImageButton search_ibtn;
    private NavigationView navigationView;
    /**
     * onCreate overwrites this with the SCREEN_ID extra before ScreenIdentifiers reads it, so the
     * initial "1" is never used.
     */
    private String screen_id = "1";
    /**
     * Code of the screen now shown: 1 for HomeFrag, and 2 to 5 or 7 for the other drawer screens.
     * onBackPressed only tests whether it equals 1.
     */
    private int back_handle = 1;
    /**
     * Set again on each search click rather than once at startup, so a connection that changes
     * while the screen is open is still noticed.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Any exception from the analytics calls is caught and ignored, so tracking problems never
        // stop the screen from being set up.
        try {
            AppController.getInstance().trackScreenView("HomeActivity");
            AppController.getInstance().trackEvent("HomeActivity", "Home Categories", "Viewing home categories");

        } catch (Exception e) {
        }

        cd = new ConnectionDetector(HomeActivity.this);
        // ScreenIdentifiers later parses this value, so the extra is expected to hold a numeric
        // string.
        screen_id = getIntent().getStringExtra("SCREEN_ID");
        Log.e("screen_id", "" + screen_id);

        RobotoLightItalic = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-LightItalic.ttf");
        RobotoRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");

        container = (FrameLayout) findViewById(R.id.container);
        TextView title_tv = (TextView) toolbar.findViewById(R.id.title_tv);
        title_tv.setTypeface(RobotoRegular);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);


        search_ibtn = (ImageButton) findViewById(R.id.search_ibtn);
        //search click events
        search_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time. When there is no connection, a snackbar
                // with the internet message appears in the coordinator layout instead of opening
                // search.
                isInternetPresent = cd.isConnectingToInternet();
                // check for Internet status
                if (isInternetPresent) {
                    // Internet Connection is Present
                    Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // Internet connection is not present
                    // Ask user to connect to Internet
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShow(coordinatorLayout, msg);
                }
            }
        });
        // Runs last because it needs both navigationView and screen_id, which are set above.
        ScreenIdentifiers();
    }

    /**
     * Back first closes an open drawer. Otherwise, on HomeFrag (back_handle 1) the default
     * handling leaves the activity. On any other screen it swaps HomeFrag back in, checks the
     * first menu item and resets back_handle to 1. For example, on MenuFrag (2) the first Back
     * shows HomeFrag and the second exits.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (back_handle == 1) {
                super.onBackPressed();
            } else {
                back_handle = 1;
                navigationView.getMenu().getItem(0).setChecked(true);
                FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
                Fragment mFragmentDefault = new HomeFrag();
                if (mFragmentDefault != null) {
                    mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
                }
            }
        }
    }

    /**
     * Builds a confirm dialog with a centred custom title. "YES" is wired as the negative button
     * and finishes the activity, while "NO" is the positive button and only dismisses the dialog.
     */
    private void AlertDialogWarning(Context context, String message, String title) {
        TextView myView = new TextView(HomeActivity.this);
        myView.setText(title);
        myView.setTypeface(RobotoRegular);
        myView.setTextColor(getResources().getColor(R.color.black));
        myView.setGravity(Gravity.CENTER_HORIZONTAL);
        myView.setPadding(0, 20, 0, 20);


        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCustomTitle(myView)
                .show();

        // The message view exists only once show() has built the dialog, so it is styled here,
        // after the first show(). From this point touches outside the dialog no longer cancel it.
        TextView tv_msg = (TextView) dialog.findViewById(android.R.id.message);
        tv_msg.setPadding(5, 30, 5, 30);
        tv_msg.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_msg.setTypeface(RobotoLightItalic);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Maps each drawer item to a new fragment instance and its back_handle code, and any other id
     * falls back to HomeFrag with code 1. replace is committed without adding to the back stack,
     * so Back is steered only by back_handle. Returning true lets the NavigationView show the
     * tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        FragmentManager mFragmentManager = getSupportFragmentManager();
        Fragment mFragment;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_home:
                back_handle = 1;
                mFragment = new HomeFrag();
                break;

            case R.id.nav_menu:
                back_handle = 2;
                mFragment = new MenuFrag();
                break;

            case R.id.nav_latestVideos:
                back_handle = 3;
                mFragment = new LatestVideoFrag();
                break;

            case R.id.nav_mostViewed:
                back_handle = 4;
                mFragment = new MostViewedFrag();
                break;

            case R.id.nav_favourites:
                back_handle = 5;
                mFragment = new FavouritesFrag();
                break;

            case R.id.nav_categories:
                back_handle = 7;
                mFragment = new HomeMainFrag();
                break;
            default:
                back_handle = 1;
                mFragment = new HomeFrag();
                break;
        }

        if (mFragment != null) {
            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //change select color for navigation menu
    private void ScreenIdentifiers() {

        // screen_id is parsed again for each test. Values 1 to 5 check the menu item at index
        // value minus one, and 7 checks index 5. Integer.parseInt throws NumberFormatException
        // when the extra is missing (null) or not numeric.
        if (Integer.parseInt(screen_id) == 1) {
            back_handle = 1;
            navigationView.getMenu().getItem(0).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new HomeFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        } else if (Integer.parseInt(screen_id) == 2) {
            back_handle = 2;
            navigationView.getMenu().getItem(1).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new MenuFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        } else if (Integer.parseInt(screen_id) == 3) {
            back_handle = 3;
            navigationView.getMenu().getItem(2).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new LatestVideoFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        } else if (Integer.parseInt(screen_id) == 4) {
            back_handle = 4;
            navigationView.getMenu().getItem(3).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new MostViewedFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        } else if (Integer.parseInt(screen_id) == 5) {
            back_handle = 5;
            navigationView.getMenu().getItem(4).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new FavouritesFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        } else if (Integer.parseInt(screen_id) == 7) {
            back_handle = 7;
            navigationView.getMenu().getItem(5).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new FavouritesFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        } else {
            // Reached for any number other than 1 to 5 and 7, such as 0 or 6. That screen is then
            // treated like 1 and shows HomeFrag with the first item checked.
            back_handle = 1;
            navigationView.getMenu().getItem(0).setChecked(true);
            FragmentManager mFragmentManagerdefault = getSupportFragmentManager();
            Fragment mFragmentDefault = new HomeFrag();
            if (mFragmentDefault != null) {
                mFragmentManagerdefault.beginTransaction().replace(R.id.container, mFragmentDefault).commit();
            }
        }
    }
}
