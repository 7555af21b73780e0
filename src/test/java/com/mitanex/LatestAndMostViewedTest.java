/*
 * Opens the latest and most viewed screens from the drawer and checks their first rows' titles and
 * view counts. It also checks that tapping a row opens VideoDetailsActivity with that video's
 * slug, and that all 26 videos arrive in pages of 10, 10 and 6.
 */
package com.mitanex;

import static com.mitanex.MenuTest.drawerItem;
import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.rowViews;
import static com.mitanex.Screens.scrollPastTheEnd;
import static com.mitanex.Screens.scrollToEnd;
import static com.mitanex.Screens.startNext;
import static com.mitanex.Screens.tapRow;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatestAndMostViewedTest {

    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    private static GridView firstPage(HomeActivity home) {
        // Both screens put their grid into the activity's container. Waiting for 10 rows means the
        // first page is in.
        GridView grid = (GridView) home.findViewById(R.id.container).findViewById(R.id.lv_latestVideos);
        waitFor("the first page", () -> grid.getCount() == 10);
        return grid;
    }

    /** Scrolls through the remaining 16 of the 26 recipes, then to the end of the list. */
    private static void pageToTheEnd(HomeActivity home, GridView grid) {
        scrollToEnd(grid);
        // The second page brings 10 more, 10 + 10 = 20.
        waitFor("the second page", () -> grid.getCount() == 20);
        scrollToEnd(grid);
        // The third page holds the last 6, 20 + 6 = 26.
        waitFor("the third page", () -> grid.getCount() == 26);
        scrollPastTheEnd(home, grid);
    }

    @Test
    public void latestVideosShowTheNewestFirstAndPage() {
        HomeActivity home = drawerItem(R.id.nav_latestVideos);
        GridView grid = firstPage(home);
        // Latest orders the videos newest first. Mango Lassi is the newest.
        assertEquals(Arrays.asList("Mango Lassi", "Paneer Butter Masala", "Dal Tadka", "Chicken Biryani"), rowTitles(grid).subList(0, 4));
        assertEquals(Arrays.asList("Views : 3600", "Views : 7200"), rowViews(grid).subList(0, 2));

        // Row 1 is Paneer Butter Masala. Its slug is passed to the details screen as DETAILS_SLUG.
        tapRow(grid, 1);
        assertEquals("paneer-butter-masala", startNext(VideoDetailsActivity.class).getIntent().getStringExtra("DETAILS_SLUG"));

        pageToTheEnd(home, grid);
        // Fish Fry is the 26th and last video.
        assertEquals("Fish Fry", rowTitles(grid).get(25));
    }

    @Test
    public void mostViewedShowsTheMostViewedFirstAndPages() {
        HomeActivity home = drawerItem(R.id.nav_mostViewed);
        GridView grid = firstPage(home);
        // Most viewed orders by view count, highest first: 8800, 7200, 6600.
        assertEquals(Arrays.asList("Chicken Biryani", "Paneer Butter Masala", "Gulab Jamun", "Tandoori Chicken"), rowTitles(grid).subList(0, 4));
        assertEquals(Arrays.asList("Views : 8800", "Views : 7200", "Views : 6600"), rowViews(grid).subList(0, 3));

        pageToTheEnd(home, grid);
        assertEquals("Fish Fry", rowTitles(grid).get(25));
    }
}
