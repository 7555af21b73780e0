/*
 * Runs each check over five paged grids, listed in SCREENS. Each test gets a new RecipeApiServer,
 * so a test can stop it and start it again. The checks cover pages of 20 on a large screen,
 * retrying a failed page, one request at a time with results applied on the main thread, leaving a
 * screen while it loads, dropping a stale category page, and every video adapter showing the logo
 * again in a recycled row.
 */
package com.mitanex;

import static com.mitanex.MenuTest.drawerItem;
import static com.mitanex.Screens.holdTasks;
import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.runHeld;
import static com.mitanex.Screens.scrollToEnd;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adapter.ChickenRecipesGetSet;
import adapter.ChickenRecipesVideosAdapter;
import adapter.IndianRecipesAdapter;
import adapter.IndianRecipesGetSet;
import adapter.LatestVideosAdapter;
import adapter.LatestVideosGetSet;
import adapter.MostViewedAdapter;
import adapter.MostViewedGetSet;
import adapter.MuttonAndLambRecipesAdapter;
import adapter.MuttonAndLambRecipesGetSet;
import adapter.SearchVideosAdapter;
import adapter.SearchVideosGetSet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import recipeapi.RecipeApiServer;

/** The paged video grids: the latest, most viewed, home's chicken tab, the categories item and a menu category. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /** Each grid screen: its name, the drawer item that opens it (0: the menu's chicken category), its videos in all. */
    private static final Object[][] SCREENS = {{"latest", R.id.nav_latestVideos, 26}, {"most viewed", R.id.nav_mostViewed, 26},
            {"home's chicken tab", R.id.nav_home, 13}, {"categories", R.id.nav_categories, 13}, {"menu's chicken category", 0, 13}};

    /**
     * Replaced when a test restarts the server, so stopApi stops the current one.
     */
    private RecipeApiServer api;

    @Before
    public void startApi() throws Exception {
        api = RecipeApiServer.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    private static Activity open(Object[] screen) {
        // Drawer item 0 stands for the menu's chicken category, which is opened directly in
        // MenuDetailsListActivity with its slug and name extras.
        if ((int) screen[1] == 0) {
            Intent intent = new Intent().putExtra("DETAILS_SLUG", "chicken-recipes").putExtra("DETAILS_RECEIPENAME", "Chicken");
            return Robolectric.buildActivity(MenuDetailsListActivity.class, intent).setup().get();
        }
        return drawerItem((int) screen[1]);
    }

    private static AbsListView grid(Activity activity) {
        // Every screen's grid has the lv_latestVideos id. AbsListView fits any of their list
        // kinds.
        return (AbsListView) activity.findViewById(R.id.lv_latestVideos);
    }

    /** Scrolls to the end until all of the screen's videos are there and once more, then checks that each shows once. */
    private static void pageToTheEnd(Object[] screen, AbsListView grid) {
        scrollToEnd(grid);
        // Waiting with at least lets the exact count be checked by an assertion, not by a timeout.
        waitFor(screen[0] + "'s last page", () -> grid.getCount() >= (int) screen[2]);
        // One more scroll at the end must add no row.
        scrollToEnd(grid);
        Screens.settle();
        assertEquals((String) screen[0], screen[2], grid.getCount());
        // Equal counts of rows and distinct titles show that no page was appended twice.
        assertEquals((String) screen[0], screen[2], new HashSet<>(rowTitles(grid)).size());
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenEachPageOfTwentyFollowsTheLast() {
        // The large qualifier makes each page hold 20 videos.
        for (Object[] screen : SCREENS) {
            AbsListView grid = grid(open(screen));
            // A screen with 13 videos shows all 13 in its first page. One with 26 shows 20, then
            // 6.
            waitFor(screen[0] + "'s first page", () -> grid.getCount() == Math.min(20, (int) screen[2]));
            pageToTheEnd(screen, grid);
        }
    }

    @Test
    public void retryLoadsAFailedPageOnceAndPagingGoesOnAfterIt() throws Exception {
        for (Object[] screen : SCREENS) {
            AbsListView grid = grid(open(screen));
            waitFor(screen[0] + "'s first page", () -> grid.getCount() == 10);
            // The failure panel is a child of the grid's grandparent.
            View panel = (View) grid.getParent().getParent();
            // With the server stopped, the next page request fails.
            api.stop();
            scrollToEnd(grid);
            waitFor(screen[0] + "'s failure panel", () -> panel.findViewById(R.id.relative_internet).getVisibility() == View.VISIBLE);

            // The new server is stored in api so that stopApi stops it.
            api = RecipeApiServer.start();
            panel.findViewById(R.id.btn_int_retry).performClick();
            // Retry loads the failed page once: 10 + 10 = 20 for 26 videos, 10 + 3 = 13 for 13.
            waitFor(screen[0] + "'s second page", () -> grid.getCount() == Math.min(20, (int) screen[2]));
            pageToTheEnd(screen, grid);
        }
    }

    @Test
    public void aGridLoadsOnePageAtATimeOnTheMainThreadAndCanBeLeftWhileItLoads() {
        List<Runnable> tasks = holdTasks();
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen);
            AbsListView grid = grid(activity);
            runHeld(tasks);
            // The first page's request has run, but the adapter stays empty until the main looper
            // delivers it.
            assertEquals(screen[0] + ": no row before the main thread has the page", 0, grid.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            // Without the large qualifier, a page holds 10 videos.
            assertEquals((String) screen[0], 10, grid.getCount());

            scrollToEnd(grid);
            scrollToEnd(grid);
            assertEquals(screen[0] + ": one request at a time", 1, tasks.size());

            // On HomeActivity screens the grid is left for favourites while its next page is still
            // held. The menu category activity stays as it is.
            if (activity instanceof HomeActivity) {
                ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favourites, 0);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The held request then finishes for a screen that is gone.
            runHeld(tasks);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theMenuCanBeLeftWhileItLoadsAndListsTheCategoriesOnTheMainThread() {
        List<Runnable> tasks = holdTasks();
        HomeActivity home = drawerItem(R.id.nav_menu);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The menu is left for favourites before its load runs.
        drawer.performIdentifierAction(R.id.nav_favourites, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first menu load finishes after its screen is gone.
        runHeld(tasks);
        shadowOf(Looper.getMainLooper()).idle();

        drawer.performIdentifierAction(R.id.nav_menu, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) home.findViewById(R.id.lv_menu);
        runHeld(tasks);
        // Before the main looper turns, the reopened menu's adapter is still empty.
        assertEquals(0, menu.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The menu lists all 24 categories.
        assertEquals(24, menu.getCount());
    }

    @Test
    public void anotherCategoryTabDropsThePageThatTheLastOneWasLoading() {
        List<Runnable> tasks = holdTasks();
        HomeActivity home = drawerItem(R.id.nav_categories);
        AbsListView grid = grid(home);
        runHeld(tasks);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll queues the chicken second page, which stays held.
        scrollToEnd(grid);

        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(17);
        // The stale chicken page and paneer's page both run here. Only paneer's may reach the
        // grid.
        runHeld(tasks);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Paneer Butter Masala"), rowTitles(grid));
    }

    /** A video with a picture, then one without. */
    private static <T extends LatestVideosGetSet> ArrayList<T> twoVideos(Supplier<T> video) {
        T first = video.get();
        first.setTitle("Butter Chicken");
        // A picture the test server serves, so the row's image really loads.
        first.setList_image("http://localhost:" + RecipeApiServer.PORT + "/images/butter-chicken.png");
        T second = video.get();
        second.setTitle("Plain Rice");
        // An empty image address stands for a video without a picture.
        second.setList_image("");
        return new ArrayList<>(Arrays.asList(first, second));
    }

    @Test
    public void aRecycledRowShowsTheLogoForAVideoWithoutAPicture() {
        Context context = RuntimeEnvironment.getApplication();
        // Each of the six video adapters gets its own GetSet subclass.
        List<ArrayAdapter<?>> adapters = Arrays.asList(new ChickenRecipesVideosAdapter(context, twoVideos(ChickenRecipesGetSet::new)),
                new IndianRecipesAdapter(context, twoVideos(IndianRecipesGetSet::new)),
                new LatestVideosAdapter(context, twoVideos(LatestVideosGetSet::new)),
                new MostViewedAdapter(context, twoVideos(MostViewedGetSet::new)),
                new MuttonAndLambRecipesAdapter(context, twoVideos(MuttonAndLambRecipesGetSet::new)),
                new SearchVideosAdapter(context, twoVideos(SearchVideosGetSet::new)));
        for (ArrayAdapter<?> adapter : adapters) {
            ListView parent = new ListView(context);
            // Without a convertView, the adapter builds a new row for the video with a picture.
            View row = adapter.getView(0, null, parent);
            ImageView icon = (ImageView) row.findViewById(R.id.recipes_icon);
            // getCreatedFromResId gives the drawable's source resource. Once it is no longer the
            // logo, the loaded picture has replaced it.
            waitFor("the picture", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.logo);

            // Passing the row back in must reuse it for the second video.
            assertEquals(row, adapter.getView(1, row, parent));
            // The reused row must drop the first video's picture and show the logo again.
            assertEquals(adapter.getClass().getSimpleName(), R.drawable.logo, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
