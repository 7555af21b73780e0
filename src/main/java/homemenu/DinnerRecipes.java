/*
 * Displays a grid of video entries loaded page by page from a JSON web service, and opens a detail
 * screen with the tapped entry's slug. onCreateView sets the page size and column count from the
 * screen size class, then starts the first GetChickenRecipesTask. Scrolling to the last item calls
 * LoadMoreItem, which advances the offset, rebuilds the URL and starts another task. Each task
 * parses one page off the main thread, and onPostExecute appends it to arrayListLatest, the list
 * the adapter shows. The shared flags isLoading and loadMore keep scroll-triggered loads from
 * overlapping and stop paging after an empty page or a nonzero status code, while an offline panel
 * with a retry button replaces the grid when no connection is found.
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

public class DinnerRecipes extends Fragment {

    /**
     * Backing list for the grid: only onPostExecute appends to it, and the item click handler
     * reads it by grid position.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    private Typeface OpenSansRegular, OpenSansSemibold;

    private ChickenRecipesVideosAdapter latestVideosAdapter;

    ConnectionDetector cd;
    /**
     * Refreshed from the ConnectionDetector before each network action or tap, never cached across
     * actions.
     */
    Boolean isInternetPresent = false;

    /**
     * Address of the next page to fetch, rebuilt from pageNum and numOfItem before each load and
     * read by the task in doInBackground.
     */
    private String url_dinner_recipes;

    private RelativeLayout relative_internet, relative_main;
    private GridView lv_latestVideos;

    private LinearLayout linear_main;
    private MaterialProgressBar material_progressbar;
    private TextView tv_msg;
    private Button btn_int_retry;
    /**
     * Page size sent to the service; GridColumsItemNo replaces this 10 before the first URL is
     * built, giving 10 on small and normal screens and 20 on large and extra large ones.
     */
    private int numOfItem = 10;
    /**
     * Offset of the first requested item, not a page index: 0 on the first load, then numOfItem,
     * twice numOfItem and so on.
     */
    private int pageNum = 0;

    /**
     * Last screen size class found by ScreenResolutionSize, from 1 for small to 4 for extra large;
     * each call overwrites it.
     */
    private int ssn_res_id = 3;

    /**
     * Cleared when the service answers with an empty array or a nonzero code; while false,
     * reaching the end of the grid only shows a message and requests nothing.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute to onPostExecute of a task, so the scroll handler does not start a
     * second load while one is running.
     */
    private boolean isLoading = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        try {
            // Any exception from analytics tracking is caught and ignored, so it cannot stop the
            // view from being built.
            AppController.getInstance().trackScreenView("DinnerRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL is built on the next line, because the URL embeds numOfItem;
        // with pageNum 0 on a large screen the URL ends in 0/20.
        GridColumsItemNo();

        url_dinner_recipes = getResources().getString(R.string.url_dinner_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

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
        // onPostExecute later appends to arrayListLatest and calls notifyDataSetChanged on this
        // adapter to show the new items.
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Chooses the column count for the current orientation and size class, for example 2 in
        // portrait and 3 in landscape on a large screen.
        DeviceOrientaion();

        // Check Internet Connection
        isInternetPresent = cd.isConnectingToInternet();
        // The first page is requested here with pageNum still 0, without going through
        // LoadMoreItem, so the offset only advances on later loads.
        if (isInternetPresent) {
            relative_main.setVisibility(View.VISIBLE);
            relative_internet.setVisibility(View.GONE);

            new GetChickenRecipesTask().execute();
        } else {
            // Without a connection the grid is hidden behind the offline panel and no task starts,
            // so isLoading stays false.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    material_progressbar.setVisibility(View.GONE);

                    relative_main.setVisibility(View.GONE);
                    relative_internet.setVisibility(View.VISIBLE);

                    tv_msg.setText(getResources().getString(R.string.internet_msg));
                }
            });
        }

        // Retry re-checks the connection and fetches url_dinner_recipes as last built, repeating
        // that offset; it checks neither loadMore nor isLoading.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Check Internet Connection
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    relative_main.setVisibility(View.VISIBLE);
                    relative_internet.setVisibility(View.GONE);

                    new GetChickenRecipesTask().execute();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            material_progressbar.setVisibility(View.GONE);
                        }
                    });
                    relative_main.setVisibility(View.GONE);
                    relative_internet.setVisibility(View.VISIBLE);

                    tv_msg.setText(getResources().getString(R.string.internet_msg));
                }
            }
        });

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                isInternetPresent = cd.isConnectingToInternet();    // Check Internet Connection
                if (isInternetPresent) {
                    // Grid positions index arrayListLatest directly; the empty-string prefix turns
                    // a null slug into the text null rather than a null extra.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent it = new Intent(getActivity(), VideoDetailsActivity.class);
                    it.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(it);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // Without a connection a tap opens nothing and only shows a snackbar.
                    String msg = getResources().getString(R.string.internet_msg);
                   new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        // Loading is triggered only when scrolling comes to rest, so a fling that ends at the
        // bottom starts one load when it stops rather than one per scroll frame.
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // With threshold 1 a load starts once the last item is visible: with 20 items,
                    // a last visible position of 19 meets 20 minus 1.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
                        LoadMoreItem();       // Load the next page when the end of the grid is reached
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return rootView;
    }

    /**
     * Advances the offset before rebuilding the URL, so successive calls on a normal screen
     * request offsets 10, 20, 30 with page size 10.
     */
    private void LoadMoreItem() {

        isInternetPresent = cd.isConnectingToInternet();    // Check Internet Connection
        if (isInternetPresent) {
            if (loadMore) {
                // pageNum is an offset that steps by numOfItem per load. Failed loads leave it
                // on the failed page, so a retry asks for the same offset again.
                pageNum = pageNum + numOfItem;

                loadMore = true;

                // The URL is the base string, then the offset, "/", and the page size. For
                // example, the second load on a large screen ends in "20/20".
                url_dinner_recipes = getResources().getString(R.string.url_dinner_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();
            } else {
                // After paging stops, each later scroll to the end repeats this message and sends
                // no request.
                loadMore = false;

                String msg = getResources().getString(R.string.load_more);
               new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {
            // Offline, pageNum is not advanced, so the next successful call requests the offset
            // this one would have.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    material_progressbar.setVisibility(View.GONE);
                }
            });
            String msg = getResources().getString(R.string.internet_msg);
          new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }

    /**
     * Reads the size class from the configuration, maps small, normal, large and extra large to 1
     * through 4 with any other value treated as normal, stores it in ssn_res_id and returns it.
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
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

    private void DeviceOrientaion(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ScreenResolutionSize is re-evaluated in each condition but returns the same class each time,
     * so one branch applies; the final else is reached only for values outside 1 to 4, which that
     * method never returns.
     */
    private void GridColums(){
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
     * Landscape gives each size class one more column than portrait: 2 for small and normal, 3 for
     * large and extra large.
     */
    private void GridColumsLandscape(){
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
     * Larger size classes request twenty items per page instead of ten; it is called once from
     * onCreateView, before the first URL is built.
     */
    private void GridColumsItemNo(){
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

    /**
     * This fetches one page and appends it to arrayListLatest. It also sets loadMore, which the
     * scroll handler relies on.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the main thread before the request; raising isLoading here keeps the scroll
         * handler from starting another task until onPostExecute clears it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    material_progressbar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Returns the parsed page when the body is well-formed, an empty list when the service
         * reports a nonzero code or no items, and null when there is no body or the JSON cannot be
         * parsed.
         */
        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_dinner_recipes);

            // A null body counts as a failed request and is handled by the else branch, which
            // shows the failure panel instead of the grid.
            if (jsonStr != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        material_progressbar.setVisibility(View.GONE);
                    }
                });
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Response status code, 0 means success
                    String code = jsonObj.getString("code");

                    // Code 0 means items may follow and keeps paging on; a nonzero code ends
                    // paging just as an empty array does.
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        if (lvArray.length() > 0) {
                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                // Each item needs all five keys. A missing key throws
                                // JSONException, which aborts this page, and none of its items
                                // is shown.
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

                                // adding videos to list
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // An empty array marks the end of the data, so later scrolls to the
                            // end stop requesting pages.
                            loadMore = false;

                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    } else {
                        loadMore = false;

                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // Only this page is returned; onPostExecute appends it to the shared list on
                    // the main thread.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // A malformed body hides the grid behind the failure panel and sets loadMore
                    // back to true so later loads are allowed; execution then falls through to
                    // return null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMore = true;

                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);

                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }
                    });
                }
            } else {
                // No response: the failure panel replaces the grid, and loadMore is set to true so
                // the retry button or a later scroll can try again.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        material_progressbar.setVisibility(View.GONE);

                        loadMore = true;

                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);

                        tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // onPostExecute runs after every finished task, so isLoading is reset even after a
            // failure, letting the next scroll or retry start a task.
            isLoading = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    material_progressbar.setVisibility(View.GONE);
                }
            });
            // A null result marks a failed load and adds nothing; an empty page also adds nothing
            // but still refreshes the adapter.
            if (result != null) {

                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();

            }
        }
    }
}
