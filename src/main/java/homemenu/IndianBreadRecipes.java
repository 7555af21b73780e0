/*
 * Shows a paged grid of recipe videos fetched as JSON, appending each page to one list that backs
 * the grid adapter. onCreateView sets the column count and page size from the screen, builds the
 * first request URL and starts GetChickenRecipesTask when a connection is present; otherwise it
 * shows an offline panel with a retry button. The task parses the response off the UI thread and
 * returns the page to onPostExecute, which appends it and refreshes the adapter. Scrolling to the
 * end calls LoadMoreItem, which advances the offset in the URL and starts another task. The fields
 * isLoading and loadMore are shared by the fragment and the task: they prevent overlapping
 * requests and stop paging after an empty or rejected page.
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

public class IndianBreadRecipes extends Fragment {

    private MaterialProgressBar material_progressbar;
    private GridView lv_latestVideos;

    /**
     * The adapter is built around arrayListLatest, so new items reach the grid by being appended
     * to that list and then calling notifyDataSetChanged.
     */
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    /**
     * The full request URL is the base string resource followed by offset/count. It is rebuilt in
     * onCreateView and LoadMoreItem and read by doInBackground when a task runs.
     */
    private String url_indian_bread_recipes;

    // Connection detector
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Holds the number of items per request. GridColumsItemNo overwrites it with 10 or 20 before
     * the first URL is built.
     */
    private int numOfItem = 10;
    /**
     * Holds an item offset, not a page index: it grows by numOfItem per load, e.g. 0, 20, 40 with
     * 20 items per request.
     */
    private int pageNum = 0;

    private LinearLayout linear_main;
    private RelativeLayout relative_main, relative_internet;
    private Typeface OpenSansRegular,OpenSansSemibold;
    private TextView tv_msg;
    private Button btn_int_retry;

    /**
     * Holds the screen size bucket from the last ScreenResolutionSize call, from 1 (small) to 4
     * (extra large).
     */
    private int ssn_res_id = 3;

    /**
     * The task sets this to false when a response holds an empty list or a non-zero code. While it
     * is false, LoadMoreItem shows the load_more message instead of requesting.
     */
    private boolean loadMore = true;
    /**
     * Stays true from onPreExecute until onPostExecute, so the scroll listener cannot start a
     * second task while one is running.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // Any exception from screen tracking is swallowed so it cannot stop the view from being
        // built.
        try {
            AppController.getInstance().trackScreenView("IndianBreadRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL is built, because numOfItem is part of it; on a large screen the
        // first URL ends in "0/20".
        GridColumsItemNo();

        url_indian_bread_recipes = getResources().getString(R.string.url_indian_bread_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        arrayListLatest = new ArrayList<ChickenRecipesGetSet>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Must come after the adapter is created, because it calls notifyDataSetChanged on that
        // adapter.
        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();
        // With a connection, the grid is shown and the first page is requested. Without one, the
        // offline panel replaces the grid and no request is made until retry succeeds.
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
                    }catch(Exception e){}
                }
            });
        }

        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked again on each tap. The task reuses
                // url_indian_bread_recipes as it stands, so it asks for the same offset as the
                // last attempt, not necessarily the first page.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);

                        new GetChickenRecipesTask().execute();

                    }catch (Exception e){}
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                material_progressbar.setVisibility(View.GONE);

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));
                            }catch(Exception e){}
                        }
                    });
                }
            }
        });

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    // The position i indexes arrayListLatest directly because the adapter shows
                    // that same list in the same order.
                    String sel_slug = arrayListLatest.get(i).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {
                    // With no connection the details screen is not opened; only a snackbar message
                    // appears.
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }

            }
        });

        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // With a threshold of 1 and 10 items, the load fires once the last visible
                // position reaches 9, i.e. when the last item is on screen. It fires only after
                // scrolling has stopped.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                if (i == SCROLL_STATE_IDLE) {
                    // The isLoading check keeps repeated idle events at the bottom from starting
                    // parallel requests for later offsets.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
                        // Reached the end of the grid: load the next page
                        LoadMoreItem();

                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        return rootView;
    }

    private void LoadMoreItem() {
        // Paging requires a live connection and loadMore still true. Without a connection, only
        // the spinner is hidden and a snackbar is shown, leaving pageNum and the grid unchanged.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            if(loadMore){

                // The offset advances before the request is made, e.g. 0 to 10 with 10 items per
                // request. If that request fails, the advanced offset stays in the URL for the
                // retry button.
                pageNum = pageNum + numOfItem;
                loadMore=true;

                url_indian_bread_recipes = getResources().getString(R.string.url_indian_bread_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();
            }else{
                // Once paging has stopped, each later scroll to the bottom shows the load_more
                // message again and sends no request.
                loadMore=false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);

                    }catch(Exception e){}
                }
            });

            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }

    /**
     * The result comes only from the size bits of screenLayout: small maps to 1, normal to 2,
     * large to 3, extra large to 4, and any other value to 2. The value is also stored in
     * ssn_res_id.
     */
    private int ScreenResolutionSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int displaySize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (displaySize) {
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
     * Any orientation other than portrait, including undefined, takes the landscape column counts.
     */
    private void DeviceOrientaion() {

        final int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {

            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Portrait layout uses 1 column on small and normal screens and 2 on large and extra-large
     * screens. Each comparison calls ScreenResolutionSize again, which returns the same bucket
     * each time.
     */
    private void GridColums() {

        if (ScreenResolutionSize() == 1) {
            // SMLL SCREEN DEVICE
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 2) {
            // NORMAL SCREEN DEVICE
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 3) {
            // LARGE SCREEN DEVICE
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 4) {
            // XLRGE SCREEN DEVICE
            lv_latestVideos.setNumColumns(2);
        } else {
            // NORMAL SCREEN DEVICE
            lv_latestVideos.setNumColumns(1);
        }

    }

    /**
     * Landscape layout uses 2 columns on small and normal screens and 3 on large and extra-large
     * screens, one more than in portrait for each bucket.
     */
    private void GridColumsLandscape() {

        if (ScreenResolutionSize() == 1) {
            // SMLL SCREEN DEVICE
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 2) {
            // NORMAL SCREEN DEVICE
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 3) {
            // LARGE SCREEN DEVICE
            lv_latestVideos.setNumColumns(3);
        } else if (ScreenResolutionSize() == 4) {
            // XLRGE SCREEN DEVICE
            lv_latestVideos.setNumColumns(3);
        } else {
            // NORMAL SCREEN DEVICE
            lv_latestVideos.setNumColumns(2);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Only the column count changes here; numOfItem and the offset keep their values, so
        // paging continues with the same page size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //do something when screen change to landscape from portrait.
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //do something when screen change to portrait from landscape.
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Sets the page size: 10 items for small and normal screens, 20 for large and extra-large
     * ones, so wider grids get more items per request.
     */
    private void GridColumsItemNo() {

        if (ScreenResolutionSize() == 1) {
            // SMLL SCREEN DEVICE
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 2) {
            // NORMAL SCREEN DEVICE
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 3) {
            // LARGE SCREEN DEVICE
            numOfItem = 20;
        } else if (ScreenResolutionSize() == 4) {
            // XLRGE SCREEN DEVICE
            numOfItem = 20;
        } else {
            // NORMAL SCREEN DEVICE
            numOfItem = 10;
        }

    }

    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so isLoading is already
            // true when the task's background work begins.
            isLoading = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.VISIBLE);
                    }catch (Exception e){}
                }
            });
        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Collects one page into a new list and never touches arrayListLatest here. Appending
            // to that list is left to onPostExecute on the UI thread.
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_indian_bread_recipes);

            // A null response is treated as a failure. The grid is swapped for the failure panel,
            // and null is returned to onPostExecute.
            if (jsonStr != null) {

                // The spinner is hidden as soon as any response arrives, before parsing begins.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);

                        }catch(Exception e){}
                    }
                });

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The code arrives as a string and is parsed to an int. Only 0 counts as
                    // success; any other value stops paging.
                    String code = jsonObj.getString("code");
                    int codeInt = Integer.parseInt(code);

                    if (codeInt == 0) {

                        loadMore = true;

                        // LATEST DATA JSON ARRAY
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        // Every element must have title, slug, artist, duration and list_image as
                        // strings. If any is missing, getString throws JSONException and the catch
                        // below discards the whole page.
                        if (lvArray.length() > 0) {

                            // looping through All LATEST DATA
                            for (int i = 0; i < lvArray.length(); i++) {

                                JSONObject jsonObject = lvArray.getJSONObject(i);
                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // latest data values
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

                                // adding the recipe to the list
                                arrayListPage.add(chickenRecipesGetSet);

                            }

                        }else{
                            // An empty list stops paging. pageNum has already been advanced past
                            // this empty offset.
                            loadMore=false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }

                    }else{
                        loadMore=false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    // Returns just this page, which onPostExecute appends to the adapter's list.
                    // It is also returned when the page was empty or the code was non-zero.
                    return arrayListPage;

                } catch (final JSONException e) {

                    // On a parse failure, the grid is replaced with the failure_res message and
                    // the code falls through to return null, so nothing is appended.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // As in the null-response branch, paging stays enabled.
                                loadMore=true;

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch(Exception e){}
                        }
                    });
                }

            } else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);

                            loadMore=true;

                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }catch(Exception e){}
                    }
                });
            }

            // This line is reached after a JSONException or a null response. Returning null tells
            // onPostExecute to skip the append.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // isLoading is cleared on every completion, including failures, so the next scroll to
            // the bottom can trigger a new load.
            isLoading = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);

                    }catch(Exception e){}
                }
            });

            // On success the page is appended to the shared arrayListLatest. The same list object
            // was passed to the adapter's constructor.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }

    }

}
