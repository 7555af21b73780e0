/*
 * Shows a grid of video entries fetched from a server one page at a time, and opens
 * VideoDetailsActivity with an entry's slug when it is tapped. onCreateView picks a page size from
 * the screen size bucket and a column count from the orientation. It builds the first request URL
 * at offset 0, then either starts GetChickenRecipesTask or shows the offline panel with a Retry
 * button. Each task fetches one page off the main thread, parses it into ChickenRecipesGetSet
 * items and appends them on the main thread to arrayListLatest, the list given to the grid's
 * adapter. Letting the grid come to rest with its last row visible calls LoadMoreItem, which moves
 * the offset and starts another task. The fields pageNum, url_chickenrecipes, loadMore and
 * isLoading carry paging state between the UI callbacks and the task.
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

public class ChickenRecipes extends Fragment {

    //String Declare
    private String url_chickenrecipes;

    // Paging
    private int numOfItem = 10;
    /**
     * Offset sent to the server, not a page index: it starts at 0 and moves by numOfItem per load.
     * The request is the base URL + pageNum + "/" + numOfItem, e.g. "0/10" first, then "10/10";
     * with numOfItem 20 the second request is "20/20".
     */
    private int pageNum = 0;

    //Device resolution
    private int ssn_res_id = 3;

    // TypeFace declare
    private Typeface OpenSansRegular;

    // Layout Declare
    private GridView lv_latestVideos;
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;
    private MaterialProgressBar material_progressbar;

    // Internet Connection detector
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Cleared by the task when the server returns an empty page or a non-zero code; while false,
     * LoadMoreItem sends no request and only shows the load_more message.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute to onPostExecute of a task, so the scroll listener does not start a
     * second request while one is running.
     */
    private boolean isLoading = false;

    // Snackbar Layout
    private LinearLayout linear_main;

    // List Array Declare
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    private Typeface OpenSansSemibold;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        // Internet Connection Detector
        cd = new ConnectionDetector(getActivity());

        //GA
        try {
            // Analytics failures are swallowed so they cannot stop the view from being created.
            AppController.getInstance().trackScreenView("ChickenRecipes");
        } catch (Exception ObjectError) {

        }

        // Material Progressbar
        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        // List View Latest Videos
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Items per page by screen size
        GridColumsItemNo();

        // Strings Value
        url_chickenrecipes = getResources().getString(R.string.url_chickenrecipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        // TypeFace functionality
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        // Layout Relative
        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);

        // Textview message wait fro internet connection.
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        // Button Retry Connected internet
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        // Layout Linear
        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // List View Latest Videos
        arrayListLatest = new ArrayList<ChickenRecipesGetSet>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        // onPostExecute appends to arrayListLatest and then notifies this adapter. The adapter
        // must be set here, before DeviceOrientaion below, because that method calls
        // notifyDataSetChanged on it.
        lv_latestVideos.setAdapter(latestVideosAdapter);

        //Device Orientaion
        DeviceOrientaion();

        //Internet functionality
        isInternetPresent = cd.isConnectingToInternet();
        // Online: show the grid panel and start the first task, which requests offset 0 with the
        // page size chosen by GridColumsItemNo above.
        if (isInternetPresent) {
            try {
                //Relative Internet
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);

                //Background Async Task
                new GetChickenRecipesTask().execute();
            } catch (Exception e) {
            }
        } else {
            // Offline: hide the spinner and show the internet panel with its message. onCreateView
            // already runs on the main thread, so runOnUiThread runs this at once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                        //Relative Internet
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    } catch (Exception e) {
                    }
                }
            });
        }

        //Reload button go to retry
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-checks connectivity and reuses url_chickenrecipes as last built. After
                // a failed load it therefore requests the same offset again rather than the next
                // one.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        //Relative Internet
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);

                        new GetChickenRecipesTask().execute();
                    } catch (Exception e) {
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                material_progressbar.setVisibility(View.GONE);
                                //Relative Internet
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

        //List View Latest Videos for Video Details
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes arrayListLatest, the same list the adapter shows. A null slug
                // still reaches the extra, as the text "null", because of the "" + concatenation.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    //CheckEntry
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    //Start Activity
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    // Applied after startActivity so the slide animation is used for this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg_internet = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg_internet);
                }
            }
        });

        // Listview Detect Scroll
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With threshold 1, loading starts when the last visible position reaches count -
                // 1; with 20 items, that is when position 19 is visible.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                // Only checked when scrolling comes to rest, not during each scroll frame, so a
                // fling past the end triggers at most one check.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {

                        // Load the next page
                        LoadMoreItem();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        return rootView;
    }


    // Load More Data
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // The offset moves forward before the URL is rebuilt; with numOfItem 10, offset 0
            // becomes 10 and the request ends in "10/10". Nothing in this method sets loadMore
            // back to true once it is false.
            if (loadMore) {
                // String Arguments Pass
                pageNum = pageNum + numOfItem;
                loadMore = true;
                url_chickenrecipes = getResources().getString(R.string.url_chickenrecipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                // Background Async Task
                new GetChickenRecipesTask().execute();
            } else {
                loadMore = false;
                String msg_load_more = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg_load_more);
            }
        } else {
            // Offline: pageNum is left unchanged, so the next successful call to LoadMoreItem asks
            // for the page that follows the last one loaded.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            String msg_internet = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg_internet);
        }
    }

    //Screen Size
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Masks screenLayout down to its size bucket and maps it to 1 (small), 2 (normal), 3
        // (large) or 4 (xlarge). An undefined bucket falls to 2. The value is also stored in
        // ssn_res_id.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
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
        return ssn_res_id;
    }

    /**
     * Sets the starting column count. Any orientation other than portrait, including undefined,
     * gets the landscape counts.
     */
    private void DeviceOrientaion() {
        // Check device orientation
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Do Portrait Stuff
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            // Do Landscape Stuff
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    //Grid Colum
    private void GridColums() {
        // Portrait: small and normal screens get 1 column, large and xlarge get 2, and any other
        // value gets 1.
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
    //Grid Colum Landscape
    private void GridColumsLandscape() {
        // Landscape: small and normal screens get 2 columns, large and xlarge get 3, and any other
        // value gets 2.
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
     * Only changes the column count. numOfItem and the items already loaded are kept. An undefined
     * orientation matches neither branch and leaves the columns unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Do Landscape Stuff
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Do Portrait Stuff
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    // Items per page by screen size
    private void GridColumsItemNo() {
        // Small and normal screens load 10 items per request and large and xlarge load 20. Since
        // pageNum steps by this value, it must be set before the first URL is built in
        // onCreateView.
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

    // Main Videos AsyncTask
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the main thread before the request. Setting isLoading here blocks further
         * scroll-triggered loads until onPostExecute clears it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Items are collected in a separate list, so arrayListLatest is only changed later on
            // the main thread in onPostExecute.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_chickenrecipes);

            // A non-null response hides the spinner at once, before parsing.
            if (jsonStr != null) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });

                try {
                    // The response must be an object whose "code" parses to an int. 0 means
                    // success and carries the items in "latestvideos".
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String json_code = jsonObj.getString("code");
                    int code = Integer.parseInt(json_code);
                    if (code == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // Items are added in array order. Every element needs all five string
                        // keys; a missing key throws JSONException, which drops the whole page and
                        // shows the failure panel.
                        if (lvArray.length() > 0) {
                            for (int j = 0; j < lvArray.length(); j++) {
                                JSONObject jsonObject = lvArray.getJSONObject(j);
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

                                // adding all videos to arraylist
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // Empty array: no more pages. loadMore is cleared and the empty
                            // arrayListPage is returned, so onPostExecute adds nothing.
                            loadMore = false;
                            String msg_load_more = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg_load_more);
                        }

                    } else {
                        // A non-zero code is treated like the end of the list: loadMore is cleared
                        // and an empty page is returned.
                        loadMore = false;
                        String msg_load_more = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg_load_more);
                    }
                    // Returns only this page; onPostExecute appends it to the adapter's list on the
                    // main thread.
                    return arrayListPage;
                } catch (final JSONException e) {

                    // Parse failure: show the failure screen. The offset still names the failed
                    // page, so Retry asks for it again.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Re-enabling loadMore lets later scroll loads continue once a
                                // retry succeeds.
                                loadMore = true;
                                //Relative Inetrnet
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } else {

                // Null response means the request failed: same failure screen as a parse error.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                            // Same reset as the parse-failure path: loadMore is re-enabled and the
                            // failure panel replaces the grid.
                            loadMore = true;
                            //Relative Inetrnet
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Reached only on the two failure paths. null tells onPostExecute to leave the list
            // unchanged.
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared for every outcome, including failures, so the scroll listener can trigger a
            // new load.
            isLoading = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            // A non-null page is appended after the rows already shown. With page size 10, offsets
            // 0 and 10 leave 20 rows in arrayListLatest.
            if (result != null) {
                // Latest Videos Adapter
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
