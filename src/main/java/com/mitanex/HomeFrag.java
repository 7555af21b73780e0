/*
 * Shows recipe categories as a strip of sliding tabs above a ViewPager whose pages come from
 * HomeTabAdapter. onCreateView fills the tab titles and passes them, with the tab count, to an
 * adapter built on the child fragment manager. It then binds the tab strip to the pager.
 */
package com.mitanex;

import adapter.HomeTabAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import background.SlidingTabLayoutSimple;

import java.util.ArrayList;
import java.util.List;

public class HomeFrag extends Fragment {

    /**
     * Passed to HomeTabAdapter as the page count. It equals the 24 titles added in onCreateView,
     * so the two must change together.
     */
    private int Numboftabs = 24;
    private SlidingTabLayoutSimple tabs;
    private ViewPager viewPager;
    List<String> tabItems = new ArrayList<>();
    private HomeTabAdapter homeTabAdapter;

    public HomeFrag() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_frag, container, false);

        tabItems.add("Chicken");
        tabItems.add("Mutton/Lamb");
        tabItems.add("Biryani/Rice");
        tabItems.add("Egg");
        tabItems.add("Egg Less");
        tabItems.add("Indian Bread");
        tabItems.add("Dal");
        tabItems.add("Chutney/Pickles");
        tabItems.add("Indo-Chinese");
        tabItems.add("Snacks/Appetizers");
        tabItems.add("Low Fat");
        tabItems.add("Chaat");
        tabItems.add("Easy");
        tabItems.add("Healthy");
        tabItems.add("Dessert");
        tabItems.add("Curry");
        tabItems.add("Indian Sweet");
        tabItems.add("Paneer");
        tabItems.add("Indian tiffins");
        tabItems.add("Soups/Salads");
        tabItems.add("Indian Sea Food");
        tabItems.add("Manchurian");
        tabItems.add("Indian Drinks");
        tabItems.add("Dinner");

        // The adapter takes a CharSequence array, so the titles are copied into one sized to the
        // list. The child fragment manager ties the page fragments to this fragment.
        CharSequence[] csTabItems = tabItems.toArray(new CharSequence[tabItems.size()]);
        homeTabAdapter = new HomeTabAdapter(getChildFragmentManager(), csTabItems, Numboftabs);

        try {
            AppController.getInstance().trackScreenView("HomeFrag");
        } catch (Exception e) {
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Keeps up to four pages on each side of the current one alive, so nearby tabs are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(4);

        viewPager.setAdapter(homeTabAdapter);
        tabs = (SlidingTabLayoutSimple) rootView.findViewById(R.id.tabs);

        tabs.setDistributeEvenly(false); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setCustomTabColorizer(new SlidingTabLayoutSimple.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The same indicator colour is returned for every position, so all tabs share one
                // underline colour.
                return getResources().getColor(R.color.tabsScrollColor_n);
            }

        });

        // Custom tab layout and the id of its title text view
        tabs.setCustomTabView(R.layout.custom_tab_simple, R.id.title_tv);

        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(viewPager);

        return rootView;
    }
}
