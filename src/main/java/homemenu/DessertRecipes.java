/*
 * Shows a paged grid of dessert recipe videos that are fetched as JSON from a URL built from a
 * resource string, an offset and a page size. onCreateView first picks the page size and the
 * column count from the screen size bucket and orientation, then checks connectivity and starts
 * GetChickenRecipesTask for the first page. The task parses the response into ChickenRecipesGetSet
 * items off the UI thread, and onPostExecute appends them to arrayListLatest, the list the adapter
 * displays. When scrolling stops at the last item, LoadMoreItem moves the offset on and starts the
 * task again. The isLoading and loadMore fields link the scroll listener and the task: isLoading
 * blocks a second scroll-triggered request while one is running, and loadMore stops paging once
 * the server reports no more items.
 */
package homemenu;

import adapter.ChickenRecipesGetSet;
import adapter.ChickenRecipesVideosAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import background.ConnectionDetector;
import background.HttpHandler;
import background.MaterialProgressBar;
import background.SnackBar;

import com.mitanex.AppController;
import com.mitanex.R;
import com.mitanex.VideoDetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DessertRecipes extends Fragment {

    /**
     * Connectivity is checked again before every fetch and before opening a video, not just once
     * at creation.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private RelativeLayout relative_main, relative_internet;
    private Button btn_int_retry;
    private TextView tv_msg;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private MaterialProgressBar material_progressbar;
    private GridView lv_latestVideos;
    /**
     * Backs the adapter directly and only grows, as each page parsed by the task is appended in
     * onPostExecute.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private LinearLayout linear_main;
    /**
     * pageNum is the offset in the request URL and moves in steps of numOfItem, the page
     * size, reset by GridColumsItemNo. ssn_res_id holds the last screen size code from
     * ScreenResolutionSize.
     */
    private int numOfItem = 10, pageNum = 0, ssn_res_id = 3;
    /**
     * Set by the task: true after a page parses with code 0 or after a failed request, and false
     * when the server returns an empty array or a non-zero code, which stops LoadMoreItem from
     * requesting further pages.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute, and the scroll listener skips LoadMoreItem while
     * it is set.
     */
    private boolean isLoading = false;
    /**
     * Rebuilt before each new page is requested and read by doInBackground, so the retry button
     * re-requests whichever page was requested last.
     */
    private String url_dessert_recipes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        try {
            // Any failure in screen tracking is swallowed so it cannot stop the view from being
            // created.
            AppController.getInstance().trackScreenView("DessertRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL is built below, because numOfItem becomes the page size in it;
        // on a large screen it is 20, so the first URL ends in "0/20".
        GridColumsItemNo();

        url_dessert_recipes = getResources().getString(R.string.url_dessert_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        // Title Font
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);

        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter keeps this same list instance, so appending to it and calling
        // notifyDataSetChanged is enough to show new items.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Must come after the adapter is created, because it calls notifyDataSetChanged on
        // latestVideosAdapter.
        DeviceOrientaion();

        // When online, the grid is shown and the first page is fetched; when offline, the grid is
        // hidden and the message panel with the retry button is shown instead.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            } catch (Exception e) {
            }

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        material_progressbar.setVisibility(View.GONE);

                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    } catch (Exception e) {
                    }

                }
            });
        }

        btn_int_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Retry repeats the online check and, on success, runs the task with the unchanged
                // url_dessert_recipes; it does not move pageNum.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    } catch (Exception e) {
                    }

                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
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

        // Grid latest videos listview item click listener
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

                // Opening a video also needs connectivity; without it only a snackbar message is
                // shown.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    // The click position indexes arrayListLatest directly, since that list is the
                    // adapter's data.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The details screen receives the video by its slug under the DETAILS_SLUG
                    // extra.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {

                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);

                }

            }

        });

        // Pagination
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With a threshold of 1, a load fires when the last item is visible; with 20
                // items, a last visible position of 19 passes 19 >= 19.
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                // Checking only on SCROLL_STATE_IDLE means at most one check per scroll gesture
                // rather than one per scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {

                        LoadMoreItem();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    // Load More Contents
    private void LoadMoreItem() {
        // When offline, no request is made and pageNum stays the same, so a later scroll asks for
        // the same next page again.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            // Once the task has set loadMore to false, the offset stops advancing and the user
            // only sees the load_more message.
            if (loadMore) {
                // The offset advances by numOfItem. Example: 0 -> 20 -> 40, giving ".../20/20"
                // then ".../40/20" on large screens.
                pageNum = pageNum + numOfItem;
                loadMore = true;
                url_dessert_recipes = getResources().getString(R.string.url_dessert_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();

            } else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }

        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);

        }
    }


    /* Screen Resoltuion Size */
    private int ScreenResolutionSize() {

        // Dimension Screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // **********************Screen size Check************************
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The screenLayout value masked with SCREENLAYOUT_SIZE_MASK gives the size bucket, which
        // is mapped as small 1, normal 2, large 3 and xlarge 4; any other value is treated as
        // normal.
        switch (screenSize) {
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
                break;
        }
        // Besides returning the code, this also stores it in ssn_res_id.
        return ssn_res_id;
    }


    // CheckDevice Orientation
    /* Find Device Orientation */
    private void DeviceOrientaion() {
        // Applies the column count for the orientation the fragment starts in; later rotations are
        // handled in onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();

        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }


    /* Grid Columns According to the screen size on portrait */
    private void GridColums() {
        // Portrait uses one column on small and normal screens and two on large and xlarge
        // screens.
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

    /* Grid Columns According to the screen size on landscape */
    private void GridColumsLandscape() {
        // Landscape uses two columns on small and normal screens and three on large and xlarge
        // screens.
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

    /* Detect Device orientation */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only landscape and portrait change the columns; any other orientation value leaves the
        // grid as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page size is 10 for small, normal and unrecognised screens and 20 for large and xlarge
     * screens; it is set once in onCreateView and stays fixed afterwards.
     */
    private void GridColumsItemNo() {
        //********** Device Screen Resolution **********
        if (ScreenResolutionSize() == 1) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 2) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 3) {
            numOfItem = 20;
        } else if (ScreenResolutionSize() == 4) {
            numOfItem = 20;
        } else {
            numOfItem = 10;
        }
    }

    /* Grid latest videos Asynctask */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so the scroll listener cannot start a second page load
            // at the same time.
            isLoading = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }

                }
            });
        }

        /**
         * Runs off the UI thread, so every view change here is posted through runOnUiThread.
         * Returns the parsed page on a parsed response and null otherwise.
         */
        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Each run fills its own list, and the shared arrayListLatest is only changed later on
            // the UI thread in onPostExecute.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_dessert_recipes);


            // The progress bar is hidden as soon as any response arrives, before parsing begins.
            if (jsonStr != null) {
                //************** Dismiss Progress dialog **************
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }

                    }
                });

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String code = jsonObj.getString("code");

                    // A code of 0 means the page is valid; any other code ends paging and returns
                    // an empty list.
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        // Every element must have title, slug, artist, duration and list_image. If
                        // any one is missing, getString throws, control moves to the catch block,
                        // and the whole page is dropped because the method then returns null.
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        if (lvArray.length() > 0) {
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);
                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();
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

                                //************ Add all the Arraylist value to Arraylist ****************
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // An empty array means there are no further pages; the method still
                            // returns the empty list, so nothing is appended.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    } else {
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }


                    // Reached only when parsing succeeded; the list may be empty when no items
                    // were returned.
                    return arrayListPage;
                } catch (final JSONException e) {

                    // On a parse failure the grid is replaced by the failure message, and loadMore
                    // is set to true so the same URL can be requested again through the retry
                    // button.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e) {
                            }

                        }
                    });

                }

            } else {
                // A null response shows the same failure panel as a parse error.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);

                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }

                    }
                });
            }
            // Null tells onPostExecute that the request failed, so the displayed list stays
            // unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared after success and after failure alike, so scroll paging works again once any
            // request finishes.
            isLoading = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            // Only a parsed page is appended, and notifyDataSetChanged then redraws the grid with
            // the new items at the end.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }

        }
    }

}
