/*
 * Drives HomeActivity's navigation drawer against the API server. Each drawer item shows its
 * fragment in R.id.container, and back returns to the home fragment. Back closes an open drawer
 * before it finishes the activity. A SCREEN_ID extra picks the starting fragment and the checked
 * item. The categories item switches its grid by tab and appends pages on scroll.
 */
package com.mitanex;

import static com.mitanex.MenuTest.drawerItem;
import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.scrollToEnd;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;

import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * As a ClassRule, the server's before and after steps run once around all of this class's
     * tests.
     */
    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    /**
     * The fragment currently occupying the container.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Menu drawerMenu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void drawerItemsShowTheirScreensAndBackReturnsHome() {
        // drawerItem, shared with MenuTest, gives a HomeActivity showing that item's screen.
        HomeActivity home = drawerItem(R.id.nav_mostViewed);
        assertTrue(shown(home) instanceof MostViewedFrag);
        // A single fragment in the manager shows that the new screen replaced home and was not
        // stacked over it.
        assertEquals(Collections.singletonList(shown(home)), home.getSupportFragmentManager().getFragments());

        // Back on a screen other than home returns to HomeFrag, checks the first item and keeps
        // the activity open.
        home.onBackPressed();
        Screens.settle();
        assertTrue(shown(home) instanceof HomeFrag);
        assertTrue(drawerMenu(home).getItem(0).isChecked());
        assertFalse(home.isFinishing());

        // performIdentifierAction runs the item's selection as a tap would.
        drawerMenu(home).performIdentifierAction(R.id.nav_favourites, 0);
        Screens.settle();
        assertTrue(shown(home) instanceof FavouritesFrag);
        home.onBackPressed();
        Screens.settle();
        assertTrue(shown(home) instanceof HomeFrag);

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        View window = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // DrawerLayout advances its closing slide from computeScroll, which runs when the view is
        // drawn, so each poll draws the window before checking.
        waitFor("the drawer to close", () -> {
            window.draw(new Canvas(screen));
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(home.isFinishing());

        // With the drawer closed and home shown, back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void screenIdOpensItsScreenWithItsItemChecked() {
        // Each row is a SCREEN_ID, the fragment class it should show and the checked item's index.
        // For example, "7" gives FavouritesFrag with item 5 checked, and "9" gives HomeFrag with
        // item 0 checked.
        Object[][] screens = {{"1", HomeFrag.class, 0}, {"2", MenuFrag.class, 1}, {"3", LatestVideoFrag.class, 2},
                {"4", MostViewedFrag.class, 3}, {"5", FavouritesFrag.class, 4}, {"7", FavouritesFrag.class, 5},
                {"9", HomeFrag.class, 0}};
        for (Object[] screen : screens) {
            Intent intent = new Intent().putExtra("SCREEN_ID", (String) screen[0]);
            // buildActivity fills in the component, so the intent only needs the extra.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            // The message names the SCREEN_ID, so a failure points to its row.
            assertEquals("SCREEN_ID " + screen[0], screen[1], shown(home).getClass());
            assertTrue("SCREEN_ID " + screen[0], drawerMenu(home).getItem((Integer) screen[2]).isChecked());
        }
    }

    @Test
    public void theCategoriesItemSwitchesCategoryByTabAndPages() {
        HomeActivity home = drawerItem(R.id.nav_categories);
        assertTrue(shown(home) instanceof HomeMainFrag);
        GridView grid = (GridView) home.findViewById(R.id.container).findViewById(R.id.lv_latestVideos);
        waitFor("the chicken videos", () -> grid.getCount() == 10);

        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // Tab 17 is Paneer in the category order, and it has one video.
        tabs.setCurrentTab(17);
        waitFor("the paneer videos", () -> grid.getCount() == 1);
        assertEquals(Collections.singletonList("Paneer Butter Masala"), rowTitles(grid));

        tabs.setCurrentTab(0);
        // Returning to Chicken starts again at its first page of 10.
        waitFor("the chicken videos", () -> grid.getCount() == 10);
        scrollToEnd(grid);
        // The second page adds the three remaining chicken videos, 10 + 3 = 13.
        waitFor("the second page", () -> grid.getCount() == 13);
        scrollToEnd(grid);
        String endMessage = home.getString(R.string.load_more);
        // A further scroll finds no more videos and shows the load_more string as a toast, leaving
        // 13 rows.
        waitFor("the end of the list", () -> endMessage.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, grid.getCount());

        // Back from the categories screen returns to home.
        home.onBackPressed();
        Screens.settle();
        assertTrue(shown(home) instanceof HomeFrag);
    }
}
