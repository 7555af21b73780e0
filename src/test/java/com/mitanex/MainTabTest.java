/*
 * Robolectric tests of MainTabActivity, run against the API server that the class rule starts once
 * for both tests. Each test starts the activity the way a home screen would, after checking that
 * the manifest offers it as a launcher entry. Each tab's content is reached through its fragment's
 * class, and the tests use waitFor to poll the main looper until the background requests have
 * answered. The first test covers the tab strip and the lists it holds; the second test drives the
 * search tab through an empty query, a search, paging forward and back, and a new search that
 * resets paging.
 */
package com.mitanex;

import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.texts;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

    /**
     * JUnit requires a ClassRule field to be public and static, and the rule wraps the whole
     * class, so both tests share one server.
     */
    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    /** Starts MainTabActivity from its own launcher entry. */
    private static MainTabActivity startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the intent a home screen sends: MAIN plus LAUNCHER, limited to this app's
        // package so other apps' launchers are not matched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        // Fails when the manifest does not give MainTabActivity a launcher filter, so the test
        // also covers the manifest entry.
        assertTrue(launchers.contains(MainTabActivity.class.getName()));
        // Copying main keeps its action and category, so the activity receives the same intent as
        // a real launch, with the class pinned.
        Intent intent = new Intent(main).setClassName(app, MainTabActivity.class.getName());
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when it is returned.
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /**
     * isInstance also matches subclasses, and the first matching fragment in the manager's list
     * wins.
     */
    private static View tabView(MainTabActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Failing here names the missing fragment type, instead of causing a NullPointerException
        // later in the test.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView searchResults(View searchTab, int count) {
        ListView list = (ListView) searchTab.findViewById(R.id.lv_latestVideos);
        // Waits for an exact count, so a page of 3 rows is told apart from the 10 rows shown
        // before it.
        waitFor(count + " results", () -> list.getCount() == count);
        return list;
    }

    @Test
    public void theTabStripShowsTheFourScreensAndMovesBetweenThem() {
        MainTabActivity activity = startFromLauncher();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The tabs view's first child is the strip, which holds one clickable view per tab, in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // texts keeps only views that are shown on screen, in tree order, so this reads the tab
        // labels from left to right.
        assertEquals(Arrays.asList("Menu", "Latest", "Most Viewed", "Search"), texts(strip));
        assertTrue(strip.getChildAt(0).isSelected());

        AbsListView menu = (AbsListView) tabView(activity, MenuFrag.class).findViewById(R.id.lv_menu);
        waitFor("the categories", () -> menu.getCount() == 24);
        AbsListView latest = (AbsListView) tabView(activity, LatestVideoFrag.class).findViewById(R.id.lv_latestVideos);
        waitFor("the latest videos", () -> latest.getCount() == 10);
        assertEquals("Mango Lassi", rowTitles(latest).get(0));
        // The most viewed tab uses the same list id as the latest tab, so each list is found
        // inside its own fragment's view rather than through activity.findViewById.
        AbsListView mostViewed = (AbsListView) tabView(activity, MostViewedFrag.class).findViewById(R.id.lv_latestVideos);
        waitFor("the most viewed videos", () -> mostViewed.getCount() == 10);
        assertEquals("Chicken Biryani", rowTitles(mostViewed).get(0));

        // A click on the strip must move the pager to tab 2 and mark that tab selected.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());

        // The link also works the other way: moving the pager directly must move the selection on
        // the strip, and the tab selected before must lose it.
        pager.setCurrentItem(3);
        assertTrue(strip.getChildAt(3).isSelected());
        assertTrue(!strip.getChildAt(2).isSelected());
    }

    @Test
    public void theSearchTabSearchesAndPages() {
        MainTabActivity activity = startFromLauncher();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
        View searchTab = tabView(activity, SearchFrag.class);
        EditText query = (EditText) searchTab.findViewById(R.id.input_searchitem);

        // With the query still empty, the search button must show the error message and leave the
        // list empty.
        searchTab.findViewById(R.id.search_ibtn).performClick();
        String error = activity.getString(R.string.error_msg_searchitem);
        waitFor("the empty query message", () -> texts(activity.getWindow().getDecorView()).contains(error));
        assertEquals(0, ((ListView) searchTab.findViewById(R.id.lv_latestVideos)).getCount());

        query.setText("chicken");
        // The keyboard's search action starts the same search as the button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = searchResults(searchTab, 10);
        View more = searchTab.findViewById(R.id.fab_moreitem);
        waitFor("the more button", () -> more.getVisibility() == View.VISIBLE);

        more.performClick();
        // The next page holds 3 rows and replaces the first 10 instead of being added to them,
        // which is why the last title is read at index 2.
        searchResults(searchTab, 3);
        assertEquals("Chicken Fried Rice", rowTitles(list).get(2));

        searchTab.findViewById(R.id.fab_lessitem).performClick();
        searchResults(searchTab, 10);
        assertEquals("Butter Chicken", rowTitles(list).get(0));

        // After paging forward, a new search goes back to the first 10 rows and hides the less
        // button again.
        more.performClick();
        searchResults(searchTab, 3);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        searchResults(searchTab, 10);
        assertEquals("Butter Chicken", rowTitles(list).get(0));
        assertEquals(View.GONE, searchTab.findViewById(R.id.fab_lessitem).getVisibility());
    }
}
