/*
 * Shows one recipe's details screen. It builds a request URL from a slug passed in the launching
 * intent and, after a connection check, fetches JSON in a background task that fills header
 * fields, text sections, an ingredient table and either an embedded YouTube player or a network
 * image. onCreate wires the views, fonts, ads and buttons and starts GetVideoDetailsTask. Its
 * onPostExecute sets url_youtube, isvideo and videoID, which the share button and the player
 * callbacks read later. When isvideo is 1 the player view is initialized with this activity as
 * listener, and a recoverable player error leads through a dialog to onActivityResult, which
 * retries initialization.
 */
package com.mitanex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import background.ConnectionDetector;
import background.HttpHandler;
import background.SnackBar;
import background.YouTubeVideoIdGet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener  {
    /**
     * Result of the most recent connection check; onCreate sets it once and the retry button
     * refreshes it on each tap.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private ProgressDialog dialog;
    private RelativeLayout relative_main,relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;
    /**
     * url_videodeatils is the R.string.url_videodeatils resource with the DETAILS_SLUG extra
     * appended, and it is the only address doInBackground requests.
     */
    private  String url_videodeatils,details_slug;
    private ImageButton back_ibtn;
    private Typeface OpenSansRegular,OpenSansSemibold;
    private FloatingActionMenu menu_refer;
    private FloatingActionButton recipes_fab,share_fab;
    /**
     * The htv_ views only receive a typeface in onCreate, while the matching tv_ views also
     * receive text from the fetched JSON.
     */
    private TextView receipe_name_tv,htv_recipe_title,htv_author,htv_published,htv_isveg,htv_mainingredient,htv_servings,htv_cooking,htv_preparation,htv_standing;
    private TextView tv_recipe_title,tv_author,tv_published,tv_isveg,tv_mainingredient,tv_servings,tv_cooking,tv_preparation,tv_standing;
    private TextView overview_htv,ingredient_htv,description_htv,description_tv,directions_htv,directions_tv,about_htv,about_tv,tips_htv,tips_tv;
    private NetworkImageView receipe_nimage;

    private InterstitialAd mInterstitialAd;
    /**
     * Request code given to the player's error dialog; onActivityResult compares against it to
     * decide whether to retry player initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Stays null until onInitializationSuccess stores the player that the YouTube library hands
     * back.
     */
    private YouTubePlayer player;
    /**
     * Both listeners are created in onCreate and again just before the player is initialized, and
     * are attached to the player in onInitializationSuccess.
     */
    private MyPlaybackEventListener playbackEventListener;
    private MyPlayerStateChangeListener playerStateChangeListener;

    /** The player view shown in this activity. */
    private YouTubePlayerView youtube_view;
    private AdView adView;

    private LinearLayout youtube_linear,image_linear,coordinatorLayout;

    /**
     * Receives one TableRow per ingredient in onPostExecute; rows are only appended with addView
     * and nothing here removes them.
     */
    private TableLayout table_layout_recipe;
    /**
     * Read from the recipe JSON; the share-recipe button sends it as text and the video ID is
     * extracted from it.
     */
    private  String url_youtube;
    private  String video_url_link = "https://www.youtube.com/watch?v=yW67I7NAF8M";
    /**
     * Hold the current ingredient's three values while the table loop builds a row; when reading
     * one of them throws, the catch only prints the trace, so that row shows whatever these fields
     * last held.
     */
    String tv_ingredient,tv_quantity,tv_unit;
    TableRow first_row;

    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * The three lists are parallel, so index i in each refers to the same ingredient object from
     * the ingredients array.
     */
    private ArrayList<String> ingredientArray = new ArrayList<>();
    private ArrayList<String> quantitytArray = new ArrayList<>();
    private ArrayList<String> unitArray = new ArrayList<>();
    /**
     * isvideo starts as "0", so until a fetch replaces it the share-recipe button shows the
     * no-video message; videoID is filled only when the fetched isvideo is 1.
     */
    private String videoID,isvideo = "0";
    /**
     * Sets up the screen in a fixed order: analytics, request URL, progress dialog, views and
     * fonts, connection check with the first fetch, ads, then the two floating-button handlers.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_details_activity);

        try
        {
            // The two analytics calls sit in a try with an empty catch, so a tracking failure
            // cannot stop the rest of the setup.
            AppController.getInstance().trackScreenView("Video Details");
            AppController.getInstance().trackEvent("Video Details", "Video Details", "Watching Videos");
        }catch (Exception e){}

        // The slug is appended directly after the resource string; a resource value U and slug
        // "abc" give the request URL U followed by "abc".
        details_slug = getIntent().getStringExtra("DETAILS_SLUG");
        url_videodeatils = getResources().getString(R.string.url_videodeatils)+details_slug;

        cd = new ConnectionDetector(VideoDetailsActivity.this);
        // The dialog is not cancelable, so it stays up until onPostExecute dismisses it after the
        // response arrives.
        dialog = new ProgressDialog(this,R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        // The back arrow goes through onBackPressed so it gets the same slide transition as the
        // hardware back key.
        back_ibtn = (ImageButton)findViewById(R.id.back_ibtn);
        back_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Both fonts are loaded from assets once here and shared by every text view set up below.
        OpenSansRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");



        menu_refer = (FloatingActionMenu)findViewById(R.id.menu_refer);
        recipes_fab = (FloatingActionButton)findViewById(R.id.recipes_fab);
        share_fab = (FloatingActionButton)findViewById(R.id.share_fab);

        receipe_name_tv = (TextView)findViewById(R.id.receipe_name_tv);
        receipe_name_tv.setTypeface(OpenSansSemibold);
        htv_recipe_title = (TextView)findViewById(R.id.htv_recipe_title);
        htv_recipe_title.setTypeface(OpenSansSemibold);
        htv_author= (TextView)findViewById(R.id.htv_author);
        htv_author.setTypeface(OpenSansRegular);
        htv_published = (TextView)findViewById(R.id.htv_published);
        htv_published.setTypeface(OpenSansRegular);
        htv_isveg = (TextView)findViewById(R.id.htv_isveg);
        htv_isveg.setTypeface(OpenSansRegular);
        htv_mainingredient = (TextView)findViewById(R.id.htv_mainingredient);
        htv_mainingredient.setTypeface(OpenSansRegular);
        htv_servings = (TextView)findViewById(R.id.htv_servings);
        htv_servings.setTypeface(OpenSansRegular);
        htv_cooking = (TextView)findViewById(R.id.htv_cooking);
        htv_cooking.setTypeface(OpenSansRegular);
        htv_preparation = (TextView)findViewById(R.id.htv_preparation);
        htv_preparation.setTypeface(OpenSansRegular);
        htv_standing = (TextView)findViewById(R.id.htv_standing);
        htv_standing.setTypeface(OpenSansRegular);
        tv_recipe_title = (TextView)findViewById(R.id.tv_recipe_title);
        tv_recipe_title.setTypeface(OpenSansRegular);
        tv_author= (TextView)findViewById(R.id.tv_author);
        tv_author.setTypeface(OpenSansRegular);
        tv_published = (TextView)findViewById(R.id.tv_published);
        tv_published.setTypeface(OpenSansRegular);
        tv_isveg = (TextView)findViewById(R.id.tv_isveg);
        tv_isveg.setTypeface(OpenSansRegular);
        tv_mainingredient = (TextView)findViewById(R.id.tv_mainingredient);
        tv_mainingredient.setTypeface(OpenSansRegular);
        tv_servings = (TextView)findViewById(R.id.tv_servings);
        tv_servings.setTypeface(OpenSansRegular);
        tv_cooking = (TextView)findViewById(R.id.tv_cooking);
        tv_cooking.setTypeface(OpenSansRegular);
        tv_preparation = (TextView)findViewById(R.id.tv_preparation);
        tv_preparation.setTypeface(OpenSansRegular);
        tv_standing = (TextView)findViewById(R.id.tv_standing);
        tv_standing.setTypeface(OpenSansRegular);
        overview_htv = (TextView)findViewById(R.id.overview_htv);
        overview_htv.setTypeface(OpenSansRegular);
        ingredient_htv = (TextView)findViewById(R.id.ingredient_htv);
        ingredient_htv.setTypeface(OpenSansRegular);
        description_htv = (TextView)findViewById(R.id.description_htv);
        description_htv.setTypeface(OpenSansRegular);
        description_tv = (TextView)findViewById(R.id.description_tv);
        description_tv.setTypeface(OpenSansRegular);
        directions_htv = (TextView)findViewById(R.id.directions_htv);
        directions_htv.setTypeface(OpenSansRegular);
        directions_tv = (TextView)findViewById(R.id.directions_tv);
        directions_tv.setTypeface(OpenSansRegular);
        about_tv = (TextView)findViewById(R.id.about_tv);
        about_tv.setTypeface(OpenSansRegular);
        about_htv = (TextView)findViewById(R.id.about_htv);
        about_htv.setTypeface(OpenSansRegular);

        tips_htv = (TextView)findViewById(R.id.tips_htv);
        tips_htv.setTypeface(OpenSansRegular);
        tips_tv = (TextView)findViewById(R.id.tips_tv);
        tips_tv.setTypeface(OpenSansRegular);

        receipe_nimage = (NetworkImageView)findViewById(R.id.receipe_nimage);
        // The logo serves as the placeholder before an image URL is set and as the image shown
        // when loading that URL fails.
        receipe_nimage.setDefaultImageResId(R.drawable.logo);
        receipe_nimage.setErrorImageResId(R.drawable.logo);


         /* Check Internet Connection */
        relative_main = (RelativeLayout)findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout)findViewById(R.id.relative_internet);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button)findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        youtube_linear = (LinearLayout)findViewById(R.id.youtube_linear);
        image_linear = (LinearLayout)findViewById(R.id.image_linear);

        table_layout_recipe = (TableLayout)findViewById(R.id.table_layout_recipe);

        coordinatorLayout = (LinearLayout) findViewById(R.id.coordinatorLayout);

        // Listeners exist before any fetch, so they are non-null whenever the player reports
        // success.
        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();

        // The fetch starts only when the check reports a connection; otherwise the main layout is
        // hidden and the retry layout shows the internet message.
        isInternetPresent=cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            relative_main.setVisibility(View.VISIBLE);
            relative_internet.setVisibility(View.GONE);
            new GetVideoDetailsTask().execute();
        }
        else
        {
            relative_main.setVisibility(View.GONE);
            relative_internet.setVisibility(View.VISIBLE);
            tv_msg.setText(getResources().getString(R.string.internet_msg));
        }
        // Repeats the same connection check; each tap that finds a connection starts a new
        // GetVideoDetailsTask, which shows the progress dialog again.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent=cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    relative_main.setVisibility(View.VISIBLE);
                    relative_internet.setVisibility(View.GONE);
                    new GetVideoDetailsTask().execute();
                }
                else
                {
                    relative_main.setVisibility(View.GONE);
                    relative_internet.setVisibility(View.VISIBLE);
                    tv_msg.setText(getResources().getString(R.string.internet_msg));
                }
            }
        });

        /**
         * Admob Code To Display Ads
         */
        adView = (AdView)findViewById(R.id.adView);
        // Builds a plain ad request and loads it into the banner view from the layout.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        // The interstitial's listener asks for a fresh ad through requestNewInterstitial each time
        // one is closed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }


        // Shares the R.string.url_playstore text through a system chooser titled with the app
        // name.
        share_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating menu is closed first so it is not left open behind the chooser.
                menu_refer.close(true);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.url_playstore));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));
            }
        });

        // Decides on isvideo as last set by the fetch: "1" shares url_youtube as plain text; "0"
        // and any other number show the no-video snackbar in coordinatorLayout.
        recipes_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_refer.close(true);

                if(Integer.parseInt(isvideo) == 1){

                    // Besides sharing, this branch also makes the player layout visible and hides
                    // the image layout.
                    youtube_linear.setVisibility(View.VISIBLE);
                    image_linear.setVisibility(View.GONE);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, url_youtube);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));

                }else if(Integer.parseInt(isvideo) == 0){
                    String msg = getResources().getString(R.string.no_video_recipes);
                    SnackBar snackBarLinear = new SnackBar();
                    snackBarLinear.SnackBarShowLinear(coordinatorLayout,msg);
                }else{
                    String msg = getResources().getString(R.string.no_video_recipes);
                    SnackBar snackBarLinear = new SnackBar();
                    snackBarLinear.SnackBarShowLinear(coordinatorLayout,msg);
                }
            }
        });


    }

    /**
     * Calls the default back handling, then applies the right-slide animation pair and finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();

    }

    /** Get JSON */
    private class GetVideoDetailsTask  extends AsyncTask<Void, Void, String> {
        /**
         * GetVideoDetailsTask runs the fetch in three stages: onPreExecute shows the dialog on the
         * UI thread, doInBackground performs the network call on a worker thread, and
         * onPostExecute parses and displays the result on the UI thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            dialog.show();
        }
        /**
         * Returns the response string of the single call to url_videodeatils; that string becomes
         * the result argument of onPostExecute.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_videodeatils);
            return jsonStr;

        }
        /**
         * Dismisses the dialog, then for a non-null result parses the JSON and fills the screen; a
         * null result or a JSONException from the parsing steps hides the main layout and shows
         * the failure message in the retry layout.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            if (result != null) {
                if(result!= null){
                    dialog.dismiss();
                    try {
                        // The response must be an object holding a "recipes" array whose first
                        // element has every recipe key read below, and an "ingredients" array of
                        // objects with tv_ingredient, tv_quantity and tv_unit; a missing key
                        // throws JSONException and reaches the failure branch.
                        JSONObject jsonObj = new JSONObject(result);
                        // Getting JSON Array node
                        JSONArray recipesArray = jsonObj.getJSONArray("recipes");
                        JSONArray ingredientsArray = jsonObj.getJSONArray("ingredients");


                        /* JSON Data Retrieve Data */
                        JSONObject receipeObject = recipesArray.getJSONObject(0);

                        // The value is discarded, but getString still throws when the key is
                        // absent, so a response without "id" goes to the failure branch.
                        receipeObject.getString("id");
                        String tv_recipe_title_value = receipeObject.getString("tv_recipe_title");
                        String tv_author_value = receipeObject.getString("tv_author");
                        String tv_published_value = receipeObject.getString("tv_published");
                        String tv_isveg_value = receipeObject.getString("tv_isveg");
                        String tv_mainingredient_value = receipeObject.getString("tv_mainingredient");

                        String tv_servings_value = receipeObject.getString("tv_servings");
                        String tv_cooking_value = receipeObject.getString("tv_cooking");
                        String tv_preparation_value = receipeObject.getString("tv_preparation");
                        String tv_standing_value = receipeObject.getString("tv_standing");

                        String tv_description_value = receipeObject.getString("tv_description");
                        String tv_directions_value = receipeObject.getString("tv_directions");
                        String tv_about_value = receipeObject.getString("tv_about");
                        String tv_tips_value = receipeObject.getString("tv_tips");

                        // Stored in fields rather than locals because the share-recipe button and
                        // the player setup read them after this method returns.
                        url_youtube = receipeObject.getString("url_youtube");
                        // As with "id", the thumbnail path is only required to be present; its
                        // value is not used.
                        receipeObject.getString("thumbpath");
                        String imagepath = receipeObject.getString("imagepath");
                        isvideo = receipeObject.getString("isvideo");

                        receipe_name_tv.setText(""+tv_recipe_title_value);
                        /* Overview */
                        tv_recipe_title.setText(""+tv_recipe_title_value);
                        tv_author.setText(""+tv_author_value);
                        tv_published.setText(""+tv_published_value);


                        // A unit word is appended to each number, so servings "4" shows as "4
                        // Persons" and cooking "30" as "30 Minutes".
                        tv_servings.setText(""+tv_servings_value+" Persons");
                        tv_cooking.setText(""+tv_cooking_value+" Minutes");
                        tv_preparation.setText(""+tv_preparation_value+" Minutes");
                        tv_standing.setText(""+tv_standing_value+" Minutes");


                        tv_mainingredient.setText(""+tv_mainingredient_value);

                        /* Description, Direction, About, Tip */
                        description_tv.setText(""+tv_description_value);
                        directions_tv.setText(""+tv_directions_value);
                        about_tv.setText(""+tv_about_value);
                        tips_tv.setText(""+tv_tips_value);

                        // Maps the flag to a label: "0" gives Veg, "1" gives Non Veg, any other
                        // number also gives Veg, and an empty string gives a single space.
                        if(!tv_isveg_value.isEmpty()) {
                            if (Integer.parseInt(tv_isveg_value) == 0) {
                                tv_isveg_value = "Veg";
                                tv_isveg.setText(tv_isveg_value);
                            } else if (Integer.parseInt(tv_isveg_value) == 1) {
                                tv_isveg_value = "Non Veg";
                                tv_isveg.setText(tv_isveg_value);
                            } else {
                                tv_isveg_value = "Veg";
                                tv_isveg.setText(tv_isveg_value);
                            }
                        }else {

                            tv_isveg_value = " ";
                            tv_isveg.setText(tv_isveg_value);
                        }


                        // Chooses the media area: "1" shows the player and starts its
                        // initialization, "0" and every other number hide the player and show the
                        // recipe image.
                        if(Integer.parseInt(isvideo) == 1){

                            youtube_linear.setVisibility(View.VISIBLE);
                            image_linear.setVisibility(View.GONE);
                            // videoID must be set before initialize is called, because
                            // onInitializationSuccess cues whatever videoID holds at that point.
                            videoID = YouTubeVideoIdGet.getYouTubeVideoId(url_youtube);

                            // The player lookup and initialization are posted as a Runnable to the
                            // UI thread, which recomputes videoID from the same URL and recreates
                            // both listeners first.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    videoID = YouTubeVideoIdGet.getYouTubeVideoId(url_youtube);

                                    playerStateChangeListener = new MyPlayerStateChangeListener();
                                    playbackEventListener = new MyPlaybackEventListener();


                                    youtube_view = (YouTubePlayerView) findViewById(R.id.youtube_view);
                                    // Passes the API key and this activity as listener, so the
                                    // outcome arrives later in onInitializationSuccess or
                                    // onInitializationFailure.
                                    youtube_view.initialize(getResources().getString(R.string.GOOGLE_API_KEY), VideoDetailsActivity.this);
                                }
                            });


                        }else if(Integer.parseInt(isvideo) == 0){

                            youtube_linear.setVisibility(View.GONE);
                            image_linear.setVisibility(View.VISIBLE);

                            // The image loads only for a non-empty path. The logo, set in onCreate,
                            // serves as both placeholder and error image.
                            if (imagepath != null && !imagepath.isEmpty()) {
                                receipe_nimage.setImageUrl(imagepath, imageLoader);
                            }

                        }else{

                            youtube_linear.setVisibility(View.GONE);
                            image_linear.setVisibility(View.VISIBLE);

                            if (imagepath != null && !imagepath.isEmpty()) {
                                receipe_nimage.setImageUrl(imagepath, imageLoader);
                            }

                        }





                        // First pass over the ingredients, copying each object's three values into
                        // the parallel lists in array order.
                        for (int i = 0; i < ingredientsArray.length(); i++) {
                            JSONObject ingredientsObject = ingredientsArray.getJSONObject(i);

                            String tv_ingredients1 = ingredientsObject.getString("tv_ingredient");
                            String tv_quantity1 = ingredientsObject.getString("tv_quantity");
                            String tv_unit1 = ingredientsObject.getString("tv_unit");


                            ingredientArray.add(""+tv_ingredients1);
                            quantitytArray.add(""+tv_quantity1);
                            unitArray.add(""+tv_unit1);
                        }


                        /* Add Rows Data To Table */

                        for (int j = 0; j < ingredientsArray.length(); j++) {

                            try {

                                JSONObject ingredientsObject = ingredientsArray.getJSONObject(j);

                                tv_ingredient = ingredientsObject.getString("tv_ingredient");
                                tv_quantity = ingredientsObject.getString("tv_quantity");
                                tv_unit = ingredientsObject.getString("tv_unit");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Acts as first row
                            first_row = new TableRow(VideoDetailsActivity.this);

                            // Inner text Views with padding
                            TextView tv_ingredient1_new = new TextView(VideoDetailsActivity.this);
                            // setPadding takes left, top, right and bottom in pixels; only the
                            // left padding differs between the three columns.
                            tv_ingredient1_new.setPadding(20, 7, 20, 0);
                            tv_ingredient1_new.setTextColor(Color.BLACK);

                            TextView tv_quantity1_new = new TextView(VideoDetailsActivity.this);
                            tv_quantity1_new.setPadding(25, 7, 0, 0);
                            tv_quantity1_new.setTextColor(Color.BLACK);

                            TextView tv_unit1_new = new TextView(VideoDetailsActivity.this);
                            tv_unit1_new.setPadding(35, 7, 0, 0);
                            tv_unit1_new.setTextColor(Color.BLACK);



                            tv_ingredient1_new.setText(tv_ingredient);
                            tv_quantity1_new.setText(tv_quantity);
                            tv_unit1_new.setText(tv_unit);



                            // Add text views in row
                            first_row.addView(tv_ingredient1_new);
                            first_row.addView(tv_quantity1_new);
                            first_row.addView(tv_unit1_new);


                            // Add row in TableLayout.
                            table_layout_recipe.addView(first_row);
                        }


                    } catch (final JSONException e) {
                        // Json parsing error
                        runOnUiThread(new Runnable() {
                            public void run() {
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.failure_res));
                            }
                        });
                    }
                }
                else {
                    dialog.dismiss();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(getResources().getString(R.string.failure_res));
                        }
                    });
                }
            } else {
                // Couldn't get any data from the url

                runOnUiThread(new Runnable() {
                    public void run() {
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.failure_res));

                    }
                });


            }

        }
    }

    ///////////// video player //////////

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Keeps the player in a field and attaches both listeners before any video is cued, so the
        // first loading events already reach them.
        player = youTubePlayer;
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        // The video is cued only on a fresh player, so a restored player keeps its own position.
        // cueVideo loads the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoID);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);


        }
    }

    /**
     * A recoverable error shows the library's dialog under RECOVERY_DIALOG_REQUEST, whose result
     * comes back to onActivityResult; any other error shows a long toast built from the
     * error_player format string and the result's text.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.error_player), youTubeInitializationResult.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Every playback callback is empty; the listener is attached so these hooks exist, but no
     * playback event changes this screen.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
        }

        @Override
        public void onPaused() {
            // Called when playback is paused, either due to user action or call to pause().
        }

        @Override
        public void onStopped() {
            // Called when playback stops for a reason other than being paused.
        }

        @Override
        public void onBuffering(boolean b) {
            // Called when buffering starts or ends.
        }

        @Override
        public void onSeekTo(int i) {
            // Called when a jump in playback position occurs, either
            // due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
        }

    }

    /**
     * Every state-change callback is empty as well, so loading, ads, start, end and errors of the
     * player leave the screen unchanged.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        @Override
        public void onLoading() {
            // Called when the player is loading a video
            // At this point, it's not ready to accept commands affecting playback such as play() or pause()
        }

        @Override
        public void onLoaded(String s) {
            // Called when a video is done loading.
            // Playback methods such as play(), pause() or seekToMillis(int) may be called after this callback.
        }

        @Override
        public void onAdStarted() {
            // Called when playback of an advertisement starts.
        }

        @Override
        public void onVideoStarted() {
            // Called when playback of the video starts.
        }

        @Override
        public void onVideoEnded() {
            // Called when the video reaches its end.
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // Called when an error occurs.
        }

    }

    /**
     * Returns youtube_view, which is assigned only in the isvideo "1" branch of onPostExecute, as
     * the provider to initialize.
     */
    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youtube_view;
    }

    /**
     * When the player's recovery dialog returns, initialization is repeated with the same API key
     * and this activity as listener, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization after a recovery action
            getYouTubePlayerProvider().initialize(getResources().getString(R.string.GOOGLE_API_KEY), this);
        }
    }

    /** Interstitial Ads */

    private void requestNewInterstitial() {
        // Builds a request that marks the emulator as a test device and loads it into the
        // interstitial; onAdClosed calls this each time an ad is dismissed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
