/*
 * Robolectric tests of SearchActivity, opened through the home screen's search button. Typing a
 * query is enough to start a search, and a progress dialog shows while the search loads. The
 * results helper therefore waits until the list has the expected count and the dialog has closed.
 * The tests cover starting a search by typing, by the keyboard action and by the button; a blank
 * query; paging forward and back by ten; and, with background tasks held, that the result of the
 * last query typed is the one shown.
 */
package com.mitanex;

import static com.mitanex.Screens.rowTitles;
import static com.mitanex.Screens.startNext;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    /**
     * The home screen's search button must start SearchActivity; startNext fails otherwise.
     */
    private static SearchActivity openSearch() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        HomeActivity home = startNext(HomeActivity.class);
        home.findViewById(R.id.search_ibtn).performClick();
        return startNext(SearchActivity.class);
    }

    private static ListView results(SearchActivity search, int count) {
        ListView list = (ListView) search.findViewById(R.id.lv_latestVideos);
        // Count alone is not enough: "curry" and "masala" both give 2 rows, so only the closed
        // dialog shows that the new answer has arrived.
        waitFor(count + " results", () -> list.getCount() == count && !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void theSearchButtonFindsTheRecipesWhoseTitlesHoldTheQuery() {
        SearchActivity search = openSearch();
        EditText query = (EditText) search.findViewById(R.id.input_searchitem);
        // setText alone, with no submit, starts the search.
        query.setText("curry");
        ListView list = results(search, 2);
        assertEquals(Arrays.asList("Chicken Curry", "Egg Curry"), rowTitles(list));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        query.setText("masala");
        assertEquals(Arrays.asList("Paneer Butter Masala", "Masala Dosa"), rowTitles(results(search, 2)));

        // Submitting the same query again must show the dialog again and give the same two rows.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Paneer Butter Masala", "Masala Dosa"), rowTitles(results(search, 2)));

        search.findViewById(R.id.search_ibtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Paneer Butter Masala", "Masala Dosa"), rowTitles(results(search, 2)));
        // The more button must be visible even though the query gives only two rows.
        assertEquals(View.VISIBLE, search.findViewById(R.id.fab_moreitem).getVisibility());
    }

    @Test
    public void anEmptyQueryShowsTheErrorAndLeavesTheListAlone() {
        SearchActivity search = openSearch();
        EditText query = (EditText) search.findViewById(R.id.input_searchitem);
        query.setText("curry");
        ListView list = results(search, 2);

        // A query of spaces counts as empty: no request is made, so settle replaces waitFor.
        query.setText("   ");
        Screens.settle();
        // The error goes to a toast, no progress dialog shows, and the two rows from "curry"
        // remain.
        assertEquals(search.getString(R.string.error_msg_searchitem), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getCount());
    }

    @Test
    public void moreAndLessPageByTen() {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.input_searchitem)).setText("chicken");
        View more = search.findViewById(R.id.fab_moreitem);
        View less = search.findViewById(R.id.fab_lessitem);
        // The first page shows 10 rows, with more visible and less hidden.
        ListView list = results(search, 10);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, less.getVisibility());

        more.performClick();
        // The second page replaces the first with the last 3 matches and shows the less button.
        results(search, 3);
        assertEquals(Arrays.asList("Chicken Kathi Roll", "Chicken Saag", "Chicken Fried Rice"), rowTitles(list));
        assertEquals(View.VISIBLE, less.getVisibility());

        // Less goes back to the first page, hides itself and leaves no dialog open.
        less.performClick();
        results(search, 10);
        assertEquals("Butter Chicken", rowTitles(list).get(0));
        assertEquals(View.GONE, less.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        more.performClick();
        results(search, 3);
        ((EditText) search.findViewById(R.id.input_searchitem)).setText("chicken");
        results(search, 10);
        assertEquals("Butter Chicken", rowTitles(list).get(0));
        assertEquals(View.GONE, less.getVisibility());
    }

    @Test
    public void theLastQueryTypedIsTheOneShown() {
        SearchActivity search = openSearch();
        // Installed after the screen opens, so only the tasks started from here on are held in a
        // list instead of being run.
        List<Runnable> tasks = Screens.holdTasks();
        EditText query = (EditText) search.findViewById(R.id.input_searchitem);
        // Both queries start tasks; with the executor held, neither can answer before the other
        // starts.
        query.setText("c");
        query.setText("curry");
        // The tasks run one at a time in start order, so the answer for "c" is ready first and the
        // answer for "curry" later; settle then delivers both on the main looper.
        Screens.runHeld(tasks);
        Screens.settle();
        // Only the two "curry" rows may show, so the answer for "c" must not replace the later
        // query.
        assertEquals(Arrays.asList("Chicken Curry", "Egg Curry"), rowTitles((ListView) search.findViewById(R.id.lv_latestVideos)));
    }
}
