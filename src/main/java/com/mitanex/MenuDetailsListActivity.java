/*
 * Shows a paged grid of recipe videos for one category, whose slug and display name arrive as
 * intent extras, and opens a detail screen when an item is tapped. onCreate sets the column count
 * and page size from the screen size bucket, builds the request URL, and starts
 * GetChickenRecipesTask when a connection is present; otherwise it shows the offline panel with a
 * Retry button. The task fetches JSON on a background thread and hands one page to onPostExecute,
 * which appends it to arrayListLatest, the list the adapter shares. Scrolling to the end calls
 * LoadMoreItem, which advances the offset and rebuilds the URL. The isLoading and loadMore flags
 * gate this, so a new request waits for the running one and none follows an end-of-data answer.
 */
package com.mitanex;

import adapter.IndianRecipesAdapter;
import adapter.IndianRecipesGetSet;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import background.ConnectionDetector;
import background.HttpHandler;
import background.MaterialProgressBar;
import background.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDetailsListActivity extends AppCompatActivity {

    private CoordinatorLayout coordinatorLayout;
    private Typeface OpenSansRegular, OpenSansSemibold;

    private RelativeLayout relative_main, relative_internet;
    private MaterialProgressBar material_progressbar;
    private TextView tv_msg, receipe_name_tv;
    private Button btn_int_retry;

    private GridView lv_latestVideos;
    private IndianRecipesAdapter latestVideosAdapter;
    /**
     * Backing list shared by reference with the adapter; onPostExecute appends to it and item
     * clicks index into it by grid position, so it must stay the same instance the adapter was
     * built with.
     */
    ArrayList<IndianRecipesGetSet> arrayListLatest;
    /**
     * url_individualcategories is rebuilt in onCreate and LoadMoreItem and read in doInBackground,
     * so each task fetches the offset that was current when it ran.
     */
    private String url_individualcategories, details_slug, details_receipe_name;

    private ImageButton back_ibtn;

    //Net Connection Detector Class
    ConnectionDetector cd;
    /**
     * Result of the latest connectivity check, refreshed before every load, retry and item click.
     */
    Boolean isInternetPresent = false;
    /**
     * Page size sent as the last URL segment; GridColumsItemNo overwrites this start value before
     * the first URL is built.
     */
    private int numOfItem = 10;
    /**
     * Used as an item offset, not a page index: it grows by numOfItem per load, so with 20 items
     * per page the requests ask for 0, 20, 40.
     */
    private int pageNum = 0;
    /**
     * Screen size bucket from 1 to 4, written by ScreenResolutionSize; the start value is replaced
     * on the first call.
     */
    private int ssn_res_id = 3;
    /**
     * Cleared when the server answers with a nonzero code or an empty array; after that
     * LoadMoreItem shows the load_more message instead of requesting. The failure paths in the
     * task set it back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute, so reaching the grid's end during a fetch starts
     * no second request.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_details_list_activity);
        try {
            // Screen tracking is best effort; any exception is swallowed so it cannot stop the
            // activity from starting.
            AppController.getInstance().trackScreenView("MenuDetailsListActivity");
        } catch (Exception e) {
        }

        //To get String extra from previous activity
        Intent intent = getIntent();
        // If this extra is missing, details_slug is null and the built URL contains the text
        // "null" in its place.
        details_slug = intent.getStringExtra("DETAILS_SLUG");
        details_receipe_name = intent.getStringExtra("DETAILS_RECEIPENAME");

        cd = new ConnectionDetector(this);               // finding network connectivity
        back_ibtn = (ImageButton) findViewById(R.id.back_ibtn);
        back_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        material_progressbar = (MaterialProgressBar) findViewById(R.id.material_progressbar);    //progress bar
        lv_latestVideos = (GridView) findViewById(R.id.lv_latestVideos);                          // Getting GridView from xml

        //to manage grid columns on the basis of screen size
        GridColumsItemNo();

        // Built after GridColumsItemNo so the page size matches the screen; on a normal screen the
        // first request ends in the slug followed by "/0/10".
        url_individualcategories = getResources().getString(R.string.url_individualcategories) + details_slug + "/"+ String.valueOf(pageNum) + "/"+ String.valueOf(numOfItem);

        //Custom Fonts
        OpenSansRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) findViewById(R.id.relative_main);                //Getting the relative layout variable
        relative_internet = (RelativeLayout) findViewById(R.id.relative_internet);        // relative layout for internet connection check

        receipe_name_tv = (TextView) findViewById(R.id.receipe_name_tv);
        receipe_name_tv.setTypeface(OpenSansSemibold);
        // Concatenating with "" turns a missing name into the text "null" instead of throwing.
        receipe_name_tv.setText("" + details_receipe_name);

        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        arrayListLatest = new ArrayList<IndianRecipesGetSet>();                              // For getting data from json
        // The adapter receives the same list object, so later appends show after
        // notifyDataSetChanged without a new adapter.
        latestVideosAdapter = new IndianRecipesAdapter(MenuDetailsListActivity.this, arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // to manage orientation of grid view
        DeviceOrientaion();

        // getting network connection status
        isInternetPresent = cd.isConnectingToInternet();

        // First load: the task appends the first page to the still empty list.
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);

                new GetChickenRecipesTask().execute();
            } catch (Exception e) {
            }

        } else {
            // onCreate already runs on the UI thread, so this Runnable executes right away.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        //hiding progress bar
                        material_progressbar.setVisibility(View.GONE);
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    } catch (Exception e) {
                    }
                }
            });
        }

        // on clicking retry button in case of slow or no internet connections
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            // Retry reuses url_individualcategories unchanged, so it asks for the same offset as
            // the last attempt, and the rows it gets are appended to those already shown.
            @Override
            public void onClick(View view) {

                //Getting and checking network connection
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);

                        new GetChickenRecipesTask().execute();
                    } catch (Exception e) {
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                //hiding progress bar
                                material_progressbar.setVisibility(View.GONE);
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });

        //on item click event in grid view
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes arrayListLatest directly, which matches the grid because the
            // adapter was built on that same list.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //Getting and checking network connection
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    //Getting the value from clicked item
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(MenuDetailsListActivity.this, VideoDetailsActivity.class);
                    // The slug goes under the same extra key this activity reads, for
                    // VideoDetailsActivity to use.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);

                    // overrides the default activity animations
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    // no internet message
                    new SnackBar().SnackBarShow(coordinatorLayout, msg);
                }

            }

        });

        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                int threshold = 1;
                int count = lv_latestVideos.getCount();

                // check for scroll state
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With 20 rows and threshold 1, loading starts once scrolling stops with
                    // position 19, the last row, visible.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {

                        // loading more items
                        LoadMoreItem();
                    }
                }

            }

            // Left empty, so loading is decided only when the scroll state turns idle.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // overrides the default activity animations
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    //loading more items method
    private void LoadMoreItem() {

        //getting and checking network connections
        isInternetPresent = cd.isConnectingToInternet();

        // Connectivity is checked first, so an offline scroll leaves pageNum and the URL
        // untouched.
        if (isInternetPresent) {
            if (loadMore) {
                // The offset moves in steps of numOfItem. Both failure paths leave it on the
                // failed page, which Retry asks for again.
                pageNum = pageNum + numOfItem;
                loadMore = true;
                // Example: with 10 items per page, the second load raises the offset from 0 to 10
                // and the URL ends in the slug followed by "/10/10".
                url_individualcategories = getResources().getString(R.string.url_individualcategories) + details_slug + "/"+ String.valueOf(pageNum) + "/"+ String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();
            } else {
                // Reached after the server reported no more data; no request is made, and reaching
                // the end again repeats this message.
                loadMore = false;

                String msg = getResources().getString(R.string.load_more);
                // nothing more to load message
                new SnackBar().SnackBarShow(coordinatorLayout, msg);
            }
        } else {
            // Hides the progress bar and shows the no-internet message; since the offset did not
            // move, the next idle scroll at the end asks for the same page.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        //hiding progress bar
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            String msg = getResources().getString(R.string.internet_msg);
            // no internet message
            new SnackBar().SnackBarShow(coordinatorLayout, msg);
        }

    }

    /**
     * Maps the screenLayout size class to a bucket: 1 small, 2 normal, 3 large, 4 xlarge, and 2
     * for undefined or any other value. The result is stored in ssn_res_id and returned, and all
     * three grid helpers branch on it.
     */
    private int ScreenResolutionSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // screenLayout packs several flags, so the mask keeps just the size bits before the switch
        // compares them.
        switch (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ssn_res_id = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ssn_res_id = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ssn_res_id = 4;
                break;
            default:
                ssn_res_id = 2;
        }

        return ssn_res_id;
    }

    /**
     * Applies the column count for the orientation at start; any orientation other than portrait
     * is treated as landscape. notifyDataSetChanged redraws the rows for the new layout.
     */
    private void DeviceOrientaion() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns: 1 for small and normal screens, 2 for large and xlarge. Each branch calls
     * ScreenResolutionSize again, which gives the same bucket while the configuration is
     * unchanged.
     */
    private void GridColums() {
        if (ScreenResolutionSize() == 1) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 2) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 3) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(2);
        } else {
            lv_latestVideos.setNumColumns(1);
        }

    }

    /**
     * Landscape columns: 2 for small and normal screens, 3 for large and xlarge, one more than
     * portrait in each bucket.
     */
    private void GridColumsLandscape() {
        if (ScreenResolutionSize() == 1) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 2) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 3) {
            lv_latestVideos.setNumColumns(3);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(3);
        } else {
            lv_latestVideos.setNumColumns(2);
        }

    }

    /**
     * Android calls this only for changes the activity declares it handles itself; otherwise the
     * activity is recreated and onCreate sets the columns through DeviceOrientaion. Orientations
     * other than landscape and portrait leave the columns unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the page size: 10 items for buckets 1 and 2 and anything else, 20 for buckets 3 and 4.
     * It runs once in onCreate, so rotation changes the columns but not the page size.
     */
    private void GridColumsItemNo() {
        if (ScreenResolutionSize() == 1) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 2) {
            numOfItem =  10;
        } else if (ScreenResolutionSize() == 3) {
            numOfItem = 20;
        } else if (ScreenResolutionSize() == 4) {
            numOfItem = 20;
        } else {
            numOfItem = 10;
        }
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<IndianRecipesGetSet>> {

        /**
         * Runs on the UI thread before doInBackground, so isLoading is set before the fetch
         * begins.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        //showing progress bar
                        material_progressbar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * Returns the parsed page, which may be empty when the server reports no more data, or
         * null when there is no response or the JSON cannot be parsed.
         */
        @Override
        protected ArrayList<IndianRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // A fresh list per task, so a failed or empty page adds nothing to arrayListLatest.
            ArrayList<IndianRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_individualcategories);

            // A null response is treated as a failure and handled in the else branch below.
            if (jsonStr != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            //hiding progress bar
                            material_progressbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    Log.e("latestvideos", " " + jsonObj);

                    String code = jsonObj.getString("code");

                    // Code "0" means success. Any other number clears loadMore and returns an
                    // empty page; for example, code "1" shows the load_more message and stops
                    // further scroll loads.
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // A successful answer with an empty array marks the end of the category's
                        // items.
                        if(lvArray.length() > 0) {
                            for (int i = 0; i < lvArray.length(); i++) {
                                //Get the instance of JSONObject
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                //Getting data from json and storing into array list
                                IndianRecipesGetSet chickenRecipesGetSet = new IndianRecipesGetSet();

                                // Each field is read with getString, so one item missing a key
                                // throws JSONException and the catch branch drops the whole page.
                                String title = jsonObject.getString("title");
                                chickenRecipesGetSet.setTitle(title);

                                String slug = jsonObject.getString("slug");
                                chickenRecipesGetSet.setSlug(slug);

                                String artist = jsonObject.getString("artist");
                                chickenRecipesGetSet.setArtist(artist);

                                String duration = jsonObject.getString("duration");
                                chickenRecipesGetSet.setDuration(duration);

                                String list_image = jsonObject.getString("list_image");
                                chickenRecipesGetSet.setList_image(list_image);

                                // onPostExecute appends these items, so each page adds to what
                                // earlier pages loaded.
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }else {
                            loadMore = false;
                            String msg = getResources().getString(R.string.load_more);
                            // nothing more to load message
                            new SnackBar().SnackBarShow(coordinatorLayout, msg);
                        }
                    } else {
                        loadMore = false;
                        String msg = getResources().getString(R.string.load_more);
                        // nothing more to load message
                        new SnackBar().SnackBarShow(coordinatorLayout, msg);
                    }

                    // This returns only the page; onPostExecute appends it to the list the adapter
                    // was built with.
                    return arrayListPage;
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // This re-arms loadMore; the offset stays on the failed page, so
                                // Retry asks for the same page again.
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.failure_res));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {
                // Same recovery as the parse failure: the list is hidden behind the failure
                // message and Retry repeats the request at the current offset.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            //hiding progress bar
                            material_progressbar.setVisibility(View.GONE);
                            // This is the same as the parse failure path.
                            loadMore = true;

                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Null tells onPostExecute to append nothing.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<IndianRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared for every outcome, including null, so the scroll listener can start the next
            // load or a retry.
            isLoading = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        //hiding progress bar
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            if (result != null) {
                // Appending to the shared list and then notifying the adapter adds the new page
                // below the rows already shown.
                arrayListLatest.addAll(result);// refresh the grid view
                latestVideosAdapter.notifyDataSetChanged();
            }

        }

    }

}
