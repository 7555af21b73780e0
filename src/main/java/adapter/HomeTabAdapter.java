package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import homemenu.BiryaniAndRiceRecipes;
import homemenu.ChaatRecipes;
import homemenu.ChickenRecipes;
import homemenu.ChutneyAndPicklesRecipes;
import homemenu.CurryRecipes;
import homemenu.DalRecipes;
import homemenu.DessertRecipes;
import homemenu.DinnerRecipes;
import homemenu.EasyRecipes;
import homemenu.EggLessRecipes;
import homemenu.EggRecipes;
import homemenu.HealthyRecipes;
import homemenu.IndianBreadRecipes;
import homemenu.IndianDrinksRecipes;
import homemenu.IndianSeaFood;
import homemenu.IndianSweetRecipes;
import homemenu.IndianTiffins;
import homemenu.IndoChineseRecipes;
import homemenu.LowFatRecipes;
import homemenu.ManchurianRecipes;
import homemenu.MuttonAndLambRecipes;
import homemenu.PaneerRecipes;
import homemenu.SnacksAndAppetizers;
import homemenu.SoupsAndSalads;

/**
 * Pager of recipe category tabs. Each call to getItem builds a new fragment, and the state pager
 * keeps only the fragments' saved state.
 */
public class HomeTabAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when Home Tab Pager Adapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the Home Tab Pager Adapter is created

    // Build a Constructor and hold on 2 parameters (i.e. Titles and NumbOfTabs)
    public HomeTabAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        // mTitles must hold at least mNumbOfTabs entries, since getPageTitle indexes it for
        // every position below getCount.
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;

    }

    /**
     * Maps each tab index to a category fragment. Positions 0 to 23 each get a distinct fragment,
     * and this order has to match the order of the Titles array, because both are indexed by the
     * same position.
     */
    @Override
    public Fragment getItem(int position) {

            Fragment folderListFrag;

            // Position 0 returns at once, and every other branch reaches the shared return at the
            // end.
            if (position == 0) // if the position is 0 we are returning the First tab
            {
                 folderListFrag = new  ChickenRecipes();
                return folderListFrag;
            } else if (position == 1) {

                folderListFrag = new MuttonAndLambRecipes();

            }else if (position == 2) {

                folderListFrag = new BiryaniAndRiceRecipes();
            }
            else if (position == 3) {

                folderListFrag = new EggRecipes();
            }
            else if (position == 4) {

                folderListFrag = new EggLessRecipes();
            }
            else if (position == 5) {

                folderListFrag = new IndianBreadRecipes();
            }
            else if (position == 6) {

                folderListFrag = new DalRecipes();
            }
            else if (position == 7) {

                folderListFrag = new ChutneyAndPicklesRecipes();
            }
            else if (position == 8) {

                folderListFrag = new IndoChineseRecipes();
            }
            else if (position == 9) {

                folderListFrag = new SnacksAndAppetizers();
            }else if (position == 10) {

                folderListFrag = new LowFatRecipes();
            }else if (position == 11) {

                folderListFrag = new ChaatRecipes();
            }else if (position == 12) {

                folderListFrag = new EasyRecipes();
            }else if (position == 13) {

                folderListFrag = new HealthyRecipes();
            }else if (position == 14) {

                folderListFrag = new DessertRecipes();
            }
            else if (position == 15) {

                folderListFrag = new CurryRecipes();
            }
            else if (position == 16) {

                folderListFrag = new IndianSweetRecipes();
            }
            else if (position == 17) {

                folderListFrag = new PaneerRecipes();
            }
            else if (position == 18) {

                folderListFrag = new IndianTiffins();
            }
            else if (position == 19) {

                folderListFrag = new SoupsAndSalads();
            }else if (position == 20) {

                folderListFrag = new IndianSeaFood();
            }else if (position == 21) {

                folderListFrag = new ManchurianRecipes();
            }else if (position == 22) {

                folderListFrag = new IndianDrinksRecipes();
            }else if (position == 23) {
                folderListFrag = new DinnerRecipes();
            } else {

                // Reached from position 24 upward, when the tab count exceeds the 24 mapped
                // categories. Those extra tabs repeat ChickenRecipes under whatever title Titles
                // holds.
                folderListFrag = new ChickenRecipes();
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
        // The tab count comes only from the constructor, not from the length of Titles or the
        // number of branches above.
        return NumbOfTabs;
    }

}
