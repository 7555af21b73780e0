/*
 * Starts the app through LauncherActivity and checks the home screen's ViewPager of 24 category
 * pages, each with an lv_latestVideos grid. The tests cover the first page's titles and view
 * counts, every category's titles in order, one request at a time with the result applied on the
 * main thread, appending pages until an empty one, and the offline panel with its retry.
 */
package com.mitanex;

import static com.mitanex.Screens.holdTasks;
import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.rowViews;
import static com.mitanex.Screens.runHeld;
import static com.mitanex.Screens.scrollPastTheEnd;
import static com.mitanex.Screens.scrollToEnd;
import static com.mitanex.Screens.setNetwork;
import static com.mitanex.Screens.startNext;
import static com.mitanex.Screens.texts;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    /**
     * The chicken category's first ten titles, in the order the server gives them.
     */
    private static final String[] CHICKEN_FIRST_PAGE = {"Butter Chicken", "Chicken Tikka", "Chicken Curry",
            "Chicken Biryani", "Chicken 65", "Chicken Korma", "Chicken Manchurian", "Chicken Soup",
            "Chilli Chicken", "Tandoori Chicken"};

    /**
     * LauncherActivity starts HomeActivity and finishes. startNext gives the HomeActivity it
     * started.
     */
    private HomeActivity startApp() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return startNext(HomeActivity.class);
    }

    private static GridView chickenGrid(HomeActivity home) {
        // Searching inside the pager returns the first grid among its page views, which is the
        // chicken page's at start.
        return (GridView) home.findViewById(R.id.pager).findViewById(R.id.lv_latestVideos);
    }

    @Test
    public void launcherShowsHomeWithTheChickenVideos() {
        HomeActivity home = startApp();
        GridView grid = chickenGrid(home);
        waitFor("the chicken videos", () -> grid.getCount() == 10);

        assertEquals(Arrays.asList(CHICKEN_FIRST_PAGE), rowTitles(grid));
        // The view count is shown as "Views : " followed by the number, 5400 for Butter Chicken.
        assertEquals("Views : 5400", rowViews(grid).get(0));
        // The toolbar title and the first two tab titles must be among the window's texts.
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("Recipe Videos", "Chicken", "Mutton/Lamb")));
    }

    @Test
    public void eachCategoryTabShowsItsOwnVideos() {
        // Each row is a tab title and its titles in order joined by ", ". For example, "Egg Less"
        // splits into Veg Biryani and Gulab Jamun, two rows.
        String[][] categories = {
                {"Chicken", "Butter Chicken, Chicken Tikka, Chicken Curry, Chicken Biryani, Chicken 65, Chicken Korma, Chicken Manchurian, Chicken Soup, Chilli Chicken, Tandoori Chicken"},
                {"Mutton/Lamb", "Mutton Rogan Josh"},
                {"Biryani/Rice", "Chicken Biryani, Chicken Fried Rice, Veg Biryani"},
                {"Egg", "Egg Curry"},
                {"Egg Less", "Veg Biryani, Gulab Jamun"},
                {"Indian Bread", "Butter Naan"},
                {"Dal", "Dal Tadka"},
                {"Chutney/Pickles", "Mango Pickle"},
                {"Indo-Chinese", "Chicken Manchurian, Chilli Chicken, Chicken Fried Rice"},
                {"Snacks/Appetizers", "Chicken Tikka, Chicken 65, Chicken Kathi Roll, Pani Puri, Fish Fry"},
                {"Low Fat", "Oats Upma"},
                {"Chaat", "Pani Puri"},
                {"Easy", "Chicken Kathi Roll, Chicken Fried Rice, Dal Tadka, Masala Dosa, Mango Lassi"},
                {"Healthy", "Chicken Soup, Chicken Saag, Dal Tadka, Oats Upma"},
                {"Dessert", "Gulab Jamun"},
                {"Curry", "Butter Chicken, Chicken Curry, Chicken Korma, Mutton Rogan Josh, Paneer Butter Masala, Egg Curry"},
                {"Indian Sweet", "Gulab Jamun"},
                {"Paneer", "Paneer Butter Masala"},
                {"Indian tiffins", "Masala Dosa, Oats Upma"},
                {"Soups/Salads", "Chicken Soup"},
                {"Indian Sea Food", "Fish Fry"},
                {"Manchurian", "Chicken Manchurian"},
                {"Indian Drinks", "Mango Lassi"},
                {"Dinner", "Butter Chicken, Chicken Biryani, Tandoori Chicken, Mutton Rogan Josh, Paneer Butter Masala, Butter Naan"},
        };
        HomeActivity home = startApp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        for (int i = 0; i < categories.length; i++) {
            pager.setCurrentItem(i);
            // Settling lets the pager create the newly selected page before it is looked up.
            Screens.settle();
            assertEquals(categories[i][0], pager.getAdapter().getPageTitle(i));
            // Gives the fragment already made for position i, whose view holds that page's grid.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            GridView grid = (GridView) page.getView().findViewById(R.id.lv_latestVideos);
            List<String> expected = Arrays.asList(categories[i][1].split(", "));
            waitFor(categories[i][0] + " videos", () -> grid.getCount() == expected.size());
            assertEquals(categories[i][0], expected, rowTitles(grid));
        }
    }

    @Test
    public void eachCategoryLoadsOnePageAtATimeOnTheMainThreadAndCanBeLeftWhileItLoads() {
        // The requests wait in tasks until runHeld runs them, so the test chooses when each load
        // happens.
        List<Runnable> tasks = holdTasks();
        HomeActivity home = startApp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        for (int i = 0; i < 24; i++) {
            // Passing false switches without a smooth scroll, so one idle is enough.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            String category = pager.getAdapter().getPageTitle(i).toString();
            GridView grid = (GridView) ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.lv_latestVideos);
            // Row count before the held request runs.
            int shown = grid.getCount();
            runHeld(tasks);
            // After the request runs but before the main looper turns, the adapter must not have
            // grown, because the rows are added only on the main thread.
            assertEquals(category + ": no row before the main thread has the page", shown, grid.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            // Idling the main looper delivers the page.
            assertTrue(category, grid.getCount() > 0);

            scrollToEnd(grid);
            scrollToEnd(grid);
            // A second scroll to the end while the first request is pending must not queue
            // another.
            assertEquals(category + ": one request at a time", 1, tasks.size());
            // The page is let go while its request runs.
            pager.setCurrentItem(i < 12 ? i + 5 : i - 5, false);
            // Going five pages away (i = 20 gives 15, i = 3 gives 8) lets the page go before its
            // held request finishes.
            shadowOf(Looper.getMainLooper()).idle();
            // The pending request then finishes for a page that is gone, which must not crash the
            // app.
            runHeld(tasks);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilAnEmptyPage() {
        HomeActivity home = startApp();
        GridView grid = chickenGrid(home);
        waitFor("the first page", () -> grid.getCount() == 10);

        scrollToEnd(grid);
        // The second page appends the three remaining chicken videos, 10 + 3 = 13.
        waitFor("the second page", () -> grid.getCount() == 13);
        assertEquals(Arrays.asList("Chicken Kathi Roll", "Chicken Saag", "Chicken Fried Rice"), rowTitles(grid).subList(10, 13));

        // Scrolling past the last row must add nothing more.
        scrollPastTheEnd(home, grid);
    }

    @Test
    public void offlineShowsTheInternetPanelAndRetryLoadsOnceOnline() {
        // setNetwork(null) leaves the device offline and returns the earlier network so it can be
        // restored later.
        NetworkInfo online = setNetwork(null);
        HomeActivity home = startApp();
        View page = home.findViewById(R.id.pager);
        GridView grid = chickenGrid(home);
        Screens.settle();
        // With no network, the page shows the internet panel and its message instead of loading.
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_internet).getVisibility());
        assertTrue(texts(page).contains(home.getString(R.string.internet_msg)));

        setNetwork(online);
        // Retry runs only after the network is back, so it loads the first page and hides the
        // panel.
        page.findViewById(R.id.btn_int_retry).performClick();
        waitFor("the chicken videos", () -> grid.getCount() == 10);
        assertEquals(View.GONE, page.findViewById(R.id.relative_internet).getVisibility());
    }
}
