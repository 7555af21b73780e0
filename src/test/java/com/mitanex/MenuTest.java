/*
 * Robolectric tests of the category menu that the home screen's drawer opens, and of the category
 * screen, MenuDetailsListActivity. drawerItem goes from LauncherActivity to the HomeActivity it
 * starts, then picks a drawer item. openCategory taps a category row and waits until the grid of
 * the started screen has rows. The tests check that the categories are listed and open with their
 * videos, that a category loads its next page on scrolling and then shows the end message, and
 * that a failed answer swaps in the failure panel.
 */
package com.mitanex;

import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.scrollPastTheEnd;
import static com.mitanex.Screens.scrollToEnd;
import static com.mitanex.Screens.startNext;
import static com.mitanex.Screens.tapRow;
import static com.mitanex.Screens.texts;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    /** Starts the app and chooses the drawer item. */
    static HomeActivity drawerItem(int itemId) {
        // The launcher is built only so that it starts HomeActivity; startNext then builds that
        // activity from the intent it sent.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        HomeActivity home = startNext(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // settle idles the looper about 25 times, sleeping 20 ms each round, so the requests the
        // item started can answer; callers still wait for exact counts.
        Screens.settle();
        return home;
    }

    private static MenuDetailsListActivity openCategory(ListView menu, int position) {
        // tapRow builds a fresh row view from the adapter and uses the position as the row id too.
        tapRow(menu, position);
        MenuDetailsListActivity category = startNext(MenuDetailsListActivity.class);
        GridView grid = (GridView) category.findViewById(R.id.lv_latestVideos);
        waitFor("the category's videos", () -> grid.getCount() > 0);
        return category;
    }

    @Test
    public void theDrawersMenuListsTheCategoriesAndOpensEachOnesVideos() {
        HomeActivity home = drawerItem(R.id.nav_menu);
        ListView menu = (ListView) home.findViewById(R.id.lv_menu);
        waitFor("the categories", () -> menu.getCount() == 24);
        assertEquals(Arrays.asList("Chicken", "Mutton/Lamb", "Biryani/Rice"), texts(menu).subList(0, 3));

        // Row 17 is the Paneer category, whose screen must show its name in the header and exactly
        // one video.
        MenuDetailsListActivity paneer = openCategory(menu, 17);
        assertEquals("Paneer", ((TextView) paneer.findViewById(R.id.receipe_name_tv)).getText().toString());
        assertEquals(Collections.singletonList("Paneer Butter Masala"), rowTitles((GridView) paneer.findViewById(R.id.lv_latestVideos)));
        // The back button must finish the category screen.
        paneer.findViewById(R.id.back_ibtn).performClick();
        assertTrue(paneer.isFinishing());

        MenuDetailsListActivity chicken = openCategory(menu, 0);
        GridView grid = (GridView) chicken.findViewById(R.id.lv_latestVideos);
        assertEquals(10, grid.getCount());
        assertEquals("Butter Chicken", rowTitles(grid).get(0));
        // Tapping row 3 must open the details screen with that video's slug in the DETAILS_SLUG
        // extra.
        tapRow(grid, 3);
        assertEquals("chicken-biryani",
                startNext(VideoDetailsActivity.class).getIntent().getStringExtra("DETAILS_SLUG"));
    }

    @Test
    public void aCategoryPagesToItsEnd() {
        // The category screen reads these two extras: the slug to load and the name to show.
        Intent intent = new Intent().putExtra("DETAILS_SLUG", "chicken-recipes").putExtra("DETAILS_RECEIPENAME", "Chicken");
        MenuDetailsListActivity chicken = Robolectric.buildActivity(MenuDetailsListActivity.class, intent).setup().get();
        GridView grid = (GridView) chicken.findViewById(R.id.lv_latestVideos);
        waitFor("the first page", () -> grid.getCount() == 10);

        scrollToEnd(grid);
        // Scrolling to the last row loads the next page and adds it to the list: 10 + 3 = 13 rows,
        // with the last title at index 12.
        waitFor("the second page", () -> grid.getCount() == 13);
        assertEquals("Chicken Fried Rice", rowTitles(grid).get(12));

        // A further scroll must show the end-of-list message and leave the count at 13.
        scrollPastTheEnd(chicken, grid);
    }

    @Test
    public void aFailedAnswerShowsTheFailurePanel() {
        // A slug that gets a failed answer, so the screen must show the failure message and hide
        // its main content.
        Intent intent = new Intent().putExtra("DETAILS_SLUG", "no/such-category").putExtra("DETAILS_RECEIPENAME", "None");
        MenuDetailsListActivity category = Robolectric.buildActivity(MenuDetailsListActivity.class, intent).setup().get();
        String failure = category.getString(R.string.failure_res);
        waitFor("the failure panel", () -> ((TextView) category.findViewById(R.id.tv_msg)).getText().toString().equals(failure));
        assertEquals(View.VISIBLE, category.findViewById(R.id.relative_internet).getVisibility());
        assertEquals(View.GONE, category.findViewById(R.id.relative_main).getVisibility());
    }
}
