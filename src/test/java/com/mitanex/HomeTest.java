package com.mitanex;

import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.rowViews;
import static com.mitanex.Screens.scrollToEnd;
import static com.mitanex.Screens.setNetwork;
import static com.mitanex.Screens.startNext;
import static com.mitanex.Screens.texts;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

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

    private static final String[] CHICKEN_FIRST_PAGE = {"Butter Chicken", "Chicken Tikka", "Chicken Curry",
            "Chicken Biryani", "Chicken 65", "Chicken Korma", "Chicken Manchurian", "Chicken Soup",
            "Chilli Chicken", "Tandoori Chicken"};

    private HomeActivity startApp() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return startNext(HomeActivity.class);
    }

    private static GridView chickenGrid(HomeActivity home) {
        return (GridView) home.findViewById(R.id.pager).findViewById(R.id.lv_latestVideos);
    }

    @Test
    public void launcherShowsHomeWithTheChickenVideos() {
        HomeActivity home = startApp();
        GridView grid = chickenGrid(home);
        waitFor("the chicken videos", () -> grid.getCount() == 10);

        assertEquals(Arrays.asList(CHICKEN_FIRST_PAGE), rowTitles(grid));
        assertEquals("Views : 5400", rowViews(grid).get(0));
        assertTrue(texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("Recipe Videos", "Chicken", "Mutton/Lamb")));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilAnEmptyPage() {
        HomeActivity home = startApp();
        GridView grid = chickenGrid(home);
        waitFor("the first page", () -> grid.getCount() == 10);

        scrollToEnd(grid);
        waitFor("the second page", () -> grid.getCount() == 13);
        assertEquals(Arrays.asList("Chicken Kathi Roll", "Chicken Saag", "Chicken Fried Rice"), rowTitles(grid).subList(10, 13));

        scrollToEnd(grid);
        String endMessage = home.getString(R.string.load_more);
        waitFor("the end of the list", () -> texts(home.getWindow().getDecorView()).contains(endMessage));
        assertEquals(13, grid.getCount());
    }

    @Test
    public void offlineShowsTheInternetPanelAndRetryLoadsOnceOnline() {
        NetworkInfo online = setNetwork(null);
        HomeActivity home = startApp();
        View page = home.findViewById(R.id.pager);
        GridView grid = chickenGrid(home);
        Screens.settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.relative_internet).getVisibility());
        assertTrue(texts(page).contains(home.getString(R.string.internet_msg)));

        setNetwork(online);
        page.findViewById(R.id.btn_int_retry).performClick();
        waitFor("the chicken videos", () -> grid.getCount() == 10);
        assertEquals(View.GONE, page.findViewById(R.id.relative_internet).getVisibility());
    }
}
