/*
 * Robolectric tests of VideoDetailsActivity and of YouTubeVideoIdGet. openFromHome goes from
 * LauncherActivity to HomeActivity, waits for the first grid in its pager to fill, taps a row, and
 * waits until the started details screen shows a title. text reads a TextView by id. sharedText
 * taps a share button and unpacks the chooser intent it starts. The tests check a recipe with a
 * video (fields, ingredient table, player, both share texts, back), a recipe without a video (its
 * picture and message), the failure panel, and the parsing of video ids from links.
 */
package com.mitanex;

import static com.mitanex.Screens.startNext;
import static com.mitanex.Screens.tapRow;
import static com.mitanex.Screens.texts;
import static com.mitanex.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

import background.YouTubeVideoIdGet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

    @ClassRule
    public static final ExternalResource server = Screens.apiServer();

    /** Starts the app, taps the chicken video at the position and opens its details. */
    private static VideoDetailsActivity openFromHome(int position) {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        HomeActivity home = startNext(HomeActivity.class);
        // findViewById searches depth first, so this returns the first grid with that id inside
        // the pager, the one that holds the chicken videos.
        GridView grid = (GridView) home.findViewById(R.id.pager).findViewById(R.id.lv_latestVideos);
        waitFor("the chicken videos", () -> grid.getCount() == 10);
        tapRow(grid, position);
        VideoDetailsActivity details = startNext(VideoDetailsActivity.class);
        // A non-empty title shows that the recipe's answer has been applied to the screen.
        waitFor("the recipe", () -> ((TextView) details.findViewById(R.id.tv_recipe_title)).length() > 0);
        return details;
    }

    private static String text(VideoDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The button must start a chooser that wraps an ACTION_SEND intent; the shared text is read
     * from the wrapped intent.
     */
    private static String sharedText(VideoDetailsActivity activity, int fab) {
        activity.findViewById(fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tappingAVideoShowsItsRecipeWithThePlayerAndTheShareButtons() {
        VideoDetailsActivity details = openFromHome(0);

        assertEquals("Butter Chicken", text(details, R.id.receipe_name_tv));
        assertEquals("Asha Rao", text(details, R.id.tv_author));
        assertEquals("2024-03-02", text(details, R.id.tv_published));
        assertEquals("Non Veg", text(details, R.id.tv_isveg));
        assertEquals("Chicken", text(details, R.id.tv_mainingredient));
        assertEquals("4 Persons", text(details, R.id.tv_servings));
        assertEquals("30 Minutes", text(details, R.id.tv_cooking));
        assertEquals("20 Minutes", text(details, R.id.tv_preparation));
        assertEquals("10 Minutes", text(details, R.id.tv_standing));
        assertEquals("Chicken in a creamy tomato and butter gravy.", text(details, R.id.description_tv));
        assertEquals("Adjust the spice to taste.", text(details, R.id.tips_tv));

        TableLayout table = (TableLayout) details.findViewById(R.id.table_layout_recipe);
        // The table holds 4 rows; row index 2 must read name, amount and unit in its three cells.
        assertEquals(4, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(2);
        assertEquals(Arrays.asList("Butter", "50", "g"), Arrays.asList(((TextView) row.getChildAt(0)).getText().toString(),
                ((TextView) row.getChildAt(1)).getText().toString(), ((TextView) row.getChildAt(2)).getText().toString()));

        // A recipe with a video shows the player section and hides the picture section; the player
        // view is read as text, and that text holds the video id.
        assertEquals(View.VISIBLE, details.findViewById(R.id.youtube_linear).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.image_linear).getVisibility());
        assertEquals("YouTube video Rc1Pk5Tm9Bq", text(details, R.id.youtube_view));

        // The share button sends the store link from resources, while the recipes button sends a
        // watch link built from the video id.
        assertEquals(details.getString(R.string.url_playstore), sharedText(details, R.id.share_fab));
        assertEquals("https://www.youtube.com/watch?v=Rc1Pk5Tm9Bq", sharedText(details, R.id.recipes_fab));

        details.findViewById(R.id.back_ibtn).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRecipeWithoutVideoShowsItsPictureAndTheNoVideoMessage() {
        // Row 1 has no video, so the picture section replaces the player.
        VideoDetailsActivity details = openFromHome(1);

        assertEquals("Chicken Tikka", text(details, R.id.tv_recipe_title));
        assertEquals(View.GONE, details.findViewById(R.id.youtube_linear).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.image_linear).getVisibility());
        ImageView picture = (ImageView) details.findViewById(R.id.receipe_nimage);
        // Waits until the image holds a drawable with an intrinsic width of 64, the size of the
        // picture this test expects.
        waitFor("the picture", () -> picture.getDrawable() != null
                && picture.getDrawable().getIntrinsicWidth() == 64);

        // With no video, the recipes button must show the no-video message and start no activity.
        details.findViewById(R.id.recipes_fab).performClick();
        String noVideo = details.getString(R.string.no_video_recipes);
        waitFor("the no-video message", () -> texts(details.getWindow().getDecorView()).contains(noVideo));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void noAnswerShowsTheFailurePanel() {
        // Only the slug is given; with no answer for it, the screen must show the failure message
        // and swap the panels.
        Intent intent = new Intent().putExtra("DETAILS_SLUG", "no-such-recipe");
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        String failure = details.getString(R.string.failure_res);
        waitFor("the failure panel", () -> text(details, R.id.tv_msg).equals(failure));
        assertEquals(View.GONE, details.findViewById(R.id.relative_main).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.relative_internet).getVisibility());
    }

    @Test
    public void videoIdsComeOutOfEachFormOfYouTubeLink() {
        assertEquals("Rc1Pk5Tm9Bq", YouTubeVideoIdGet.getYouTubeVideoId("https://www.youtube.com/watch?v=Rc1Pk5Tm9Bq"));
        // The id is found when v is not the first parameter, and any trailing parameters such as t
        // are dropped.
        assertEquals("Rc1Pk5Tm9Bq", YouTubeVideoIdGet.getYouTubeVideoId("https://m.youtube.com/watch?feature=share&v=Rc1Pk5Tm9Bq&t=30"));
        // Short links and embed links carry the id in the path; an embed link's query string is
        // cut off.
        assertEquals("aBcDeFgHiJ0", YouTubeVideoIdGet.getYouTubeVideoId("https://youtu.be/aBcDeFgHiJ0"));
        assertEquals("k_m-oPqRsT1", YouTubeVideoIdGet.getYouTubeVideoId("https://www.youtube.com/embed/k_m-oPqRsT1?rel=0"));
        // A link to another site and an empty string both give null.
        assertNull(YouTubeVideoIdGet.getYouTubeVideoId("https://example.com/video.mp4"));
        assertNull(YouTubeVideoIdGet.getYouTubeVideoId(""));
        // A link without a scheme still gives an id; only non-null is checked here.
        assertNotNull(YouTubeVideoIdGet.getYouTubeVideoId("youtube.com/watch?v=Rc1Pk5Tm9Bq"));
    }
}
