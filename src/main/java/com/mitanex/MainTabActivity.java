/*
 * Sets up the main screen as four swipeable pages, with tab titles taken from string resources.
 * MainTabAdapter supplies the pages to a ViewPager, and a SlidingTabLayout bound to that pager
 * draws the tab strip with a custom tab layout and indicator colour.
 */
package com.mitanex;

import adapter.MainTabAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import background.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends AppCompatActivity {

    private Typeface RobotoLightItalic,RobotoRegular;
    private MainTabAdapter mainTabAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabs;
    /**
     * Page count passed to MainTabAdapter; it matches the four titles added in onCreate.
     */
    private int Numboftabs = 4;

    List<String> tabItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab_activity);

        tabItems.add(getResources().getString(R.string.tab_home));
        tabItems.add(getResources().getString(R.string.tab_latest));
        tabItems.add(getResources().getString(R.string.tab_most_viewed));
        tabItems.add(getResources().getString(R.string.tab_search));

        RobotoLightItalic = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-LightItalic.ttf");
        RobotoRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");

        // The titles keep their insertion order, so index 0 is the home tab and index 3 is the
        // search tab.
        CharSequence[] cs = tabItems.toArray(new CharSequence[tabItems.size()]);
        // Assiging the View Pager Adapter
        mainTabAdapter = new MainTabAdapter(getSupportFragmentManager(), cs, Numboftabs);

        // Assiging ViewPager View and setting the adapter
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(mainTabAdapter);

        // Assiging the Sliding Tab Layout View
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The same indicator colour is used for every tab position.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        // Each tab is inflated from custom_tab, with title_tv holding the title and item_img the
        // image view.
        tabs.setCustomTabView(R.layout.custom_tab, R.id.title_tv, R.id.item_img);

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(viewPager);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the closing transition with a slide to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }
}
