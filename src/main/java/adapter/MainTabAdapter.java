package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mitanex.LatestVideoFrag;
import com.mitanex.MenuFrag;
import com.mitanex.MostViewedFrag;
import com.mitanex.SearchFrag;

/**
 * Top-level pager holding the menu, latest videos, most viewed and search sections.
 */
public class MainTabAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when Main Tab Pager Adapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the Main Tab Pager Adapter is created

    // Build a Constructor and hold on 2 parameters (i.e. Titles and NumbOfTabs)
    public MainTabAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        // mTitles needs at least mNumbOfTabs entries, because getPageTitle indexes it for every
        // position.
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    /**
     * Positions 0 to 3 map to the four sections, in the same order as Titles. Any other position
     * gets another MenuFrag.
     */
    @Override
    public Fragment getItem(int position) {

            Fragment folderListFrag;

            if (position == 0) // if the position is 0 we are returning the First tab
            {
                 folderListFrag = new MenuFrag();
                return folderListFrag;
            } else if (position == 1) {

                folderListFrag = new LatestVideoFrag();

            }else if (position == 2) {

                folderListFrag = new MostViewedFrag();
            }else if (position == 3) {

                folderListFrag = new SearchFrag();
            } else {

                folderListFrag = new MenuFrag();
            }

             return folderListFrag;
        }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
