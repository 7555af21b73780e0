/*
 * Shows a paged grid of recipe videos fetched as JSON and opens a details screen for a tapped
 * item. Each page is appended to one list that backs the grid adapter. onCreateView sizes the page
 * and column count from the screen and builds the request URL from a string resource plus offset
 * and page size. It then starts GetChickenRecipesTask if a connection is present, or otherwise
 * shows the connection panel, whose Retry button repeats the current URL. Scrolling to the last
 * item while idle calls LoadMoreItem, which advances the offset and starts another task. isLoading
 * keeps the scroll listener from starting a second request while one runs, and loadMore turns
 * paging off after an empty page or a non-zero response code.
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

public class EggLessRecipes extends Fragment {

    ConnectionDetector cd;
    /**
     * Refreshed from cd before each fetch, retry, load-more and item tap; it holds only the result
     * of the last check.
     */
    Boolean isInternetPresent = false;

    // Variable Initialization
    private GridView lv_latestVideos;
    /**
     * Backing list of the grid adapter; pages are only ever appended to it, so a grid position is
     * an index into this list.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private TextView tv_msg;
    private Button btn_int_retry;

    private String url_egg_less_recipes;
    /**
     * Page size sent in the URL and also the step added to the offset; GridColumsItemNo replaces
     * this default with 10 or 20 before the first URL is built.
     */
    private int numOfItem = 10;
    /**
     * pageNum is an item offset, not a page index: it grows by numOfItem per page. ssn_res_id
     * holds the last screen size class from ScreenResolutionSize, 1 to 4.
     */
    private int pageNum = 0, ssn_res_id = 3;
    /**
     * Cleared when a response has a non-zero code or an empty list; while false, reaching the end
     * only shows a snackbar. A successful code or any failure sets it back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute; the scroll listener checks it so scrolling
     * starts only one request at a time.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        try {
            AppController.getInstance().trackScreenView("EggLessRecipes");
        } catch (Exception e) {
        }

        //Material Progressbar
        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Page size initialized according to screensize
        GridColumsItemNo();

        // Must follow GridColumsItemNo so the first URL carries the screen-dependent page size: on
        // a large screen it ends in 0/20, on a normal one in 0/10.
        url_egg_less_recipes = getResources().getString(R.string.url_egg_less_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        //Set Font type for TextView
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        //Initializing Layout-ID
        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter is given this same list, and the task appends to it before calling
        // notifyDataSetChanged.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Runs after the adapter exists because it calls notifyDataSetChanged on it.
        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();

        // Only the connection is checked here; a failed request is handled inside the task, which
        // swaps in the same panel with a different message.
        if (isInternetPresent) {

            try {

                relative_main.setVisibility(RelativeLayout.VISIBLE);
                relative_internet.setVisibility(RelativeLayout.GONE);
                new GetChickenRecipesTask().execute();

            } catch (Exception e) {
            }
        } else {

            // Already on the UI thread here, so the Runnable runs at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        material_progressbar.setVisibility(MaterialProgressBar.GONE);
                        relative_main.setVisibility(RelativeLayout.GONE);
                        relative_internet.setVisibility(RelativeLayout.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    } catch (Exception e) {
                    }

                }
            });
        }

        // Retry reuses url_egg_less_recipes unchanged, so it repeats the first page or whichever
        // later page last failed, without advancing pageNum again.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(RelativeLayout.VISIBLE);
                        relative_internet.setVisibility(RelativeLayout.GONE);
                        new GetChickenRecipesTask().execute();
                    } catch (Exception e) {
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                material_progressbar.setVisibility(MaterialProgressBar.GONE);
                                relative_main.setVisibility(RelativeLayout.GONE);
                                relative_internet.setVisibility(RelativeLayout.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));
                            } catch (Exception e) {
                            }

                        }
                    });
                }

            }
        });

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long i) {

                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    // The position indexes arrayListLatest directly, since the adapter shows that
                    // list in order.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // String concatenation passes the text "null" if the slug is null.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);

                    // Called right after startActivity so the two slide animations apply to this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {

                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);

                }
            }
        });


        // Here we check if last item is visible
        // and we will Load More items
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean userScrolled = false, mLoading = true, mLastPage = false;

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                int threshold = 1;
                int count = lv_latestVideos.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {

                    // With threshold 1 the load starts only when the last item is visible: for 20
                    // items, the last visible position 19 must be >= 19. Checking only when
                    // scrolling stops avoids a check on every scroll frame.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
                        LoadMoreItem();
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return rootView;
    }

    /**
     * When connected and paging is on, advances the offset, rebuilds the URL and runs a new task.
     * With paging off it only shows the load_more snackbar. Without a connection it hides the
     * progress bar and shows the connection message, leaving pageNum unchanged so the next scroll
     * asks for the same page.
     */
    private void LoadMoreItem() {

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            if (loadMore) {
                // The offset steps by numOfItem, so on a large screen the second request is
                // ".../20/20". A failure leaves it on the failed page for Retry.
                pageNum = pageNum + numOfItem;

                loadMore = true;
                // Same format as the first URL: resource string, then offset, a slash and page
                // size.
                url_egg_less_recipes = getResources().getString(R.string.url_egg_less_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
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
                        material_progressbar.setVisibility(MaterialProgressBar.GONE);
                    } catch (Exception e) {
                    }

                }
            });

            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }

    /**
     * Maps the configuration's size class to 1 for small, 2 for normal, 3 for large and 4 for
     * extra large, with 2 for any other value, and stores the result in ssn_res_id as well as
     * returning it.
     */
    private int ScreenResolutionSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        int screenLayout = getResources().getConfiguration().screenLayout;

        // The mask keeps only the size bits of screenLayout, dropping the other flags packed into
        // it, so the switch can match the size constants.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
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
     * Picks the column count for the orientation at creation; anything that is not portrait uses
     * the landscape table.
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
     * Portrait uses one column on small and normal screens and two on large and extra large. Each
     * branch calls ScreenResolutionSize again, which rereads the configuration and rewrites
     * ssn_res_id.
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
     * Landscape uses two columns on small and normal screens and three on large and extra large,
     * so a large screen goes from 2 to 3 columns when turned.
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
     * Reapplies the column tables when a new configuration arrives; an orientation that is neither
     * landscape nor portrait keeps the current columns. The page size is not recomputed, so
     * numOfItem and the offset step stay as set at creation.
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
     * Sets the page size from the screen class: 10 items for small and normal, 20 for large and
     * extra large. It is called only in onCreateView, before the first URL is built.
     */
    private void GridColumsItemNo() {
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
     * Fetches the page that url_egg_less_recipes names when doInBackground reads it and parses it
     * into a new list, which onPostExecute appends. View changes go through the activity captured
     * at construction.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        /**
         * Marks a load as running before the background work starts, so a scroll that ends
         * meanwhile does not start another.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        material_progressbar.setVisibility(MaterialProgressBar.VISIBLE);
                    } catch (Exception e) {
                    }

                }
            });
        }

        /**
         * Runs off the UI thread, so every view change goes through activity.runOnUiThread. On
         * failure the grid panel is replaced by the failure message even if earlier pages were
         * already shown.
         */
        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {

            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_egg_less_recipes);

            // A null response means the request failed; that branch swaps in the failure panel
            // without parsing.
            if (jsonStr != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            material_progressbar.setVisibility(MaterialProgressBar.GONE);
                        } catch (Exception e) {
                        }

                    }
                });
                try {
                    // A body that is not a JSON object throws here and goes to the JSONException
                    // handler, so nothing from this page is added.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Response status code, 0 means success
                    String code = jsonObj.getString("code");

                    // The code field is read as a string and parsed as an int: "0" continues
                    // parsing, while "1" turns paging off.
                    if (Integer.parseInt(code) == 0) {

                        loadMore = true;

                        // A missing latestvideos array throws JSONException, which shows the
                        // failure panel even though the code was 0.
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        if (lvArray.length() > 0) {
                            // looping through all recipes
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // Each of the five fields is read with getString, which throws on
                                // a missing key, so one incomplete item discards the whole page
                                // through the JSONException handler.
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

                                // Items are collected for this page; onPostExecute appends them
                                // after the earlier ones rather than replacing them.
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // An empty page marks the end: later scrolls to the bottom show only
                            // this snackbar, and pageNum stops advancing.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }

                    } else {

                        // A non-zero code is treated like the end of the list, not as an error,
                        // and the grid keeps what it already shows.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);

                    }
                    // On both success and a non-zero code this returns the page, possibly
                    // empty. Only a null response or a JSON error reaches the null return
                    // below.
                    return arrayListPage;
                } catch (final JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // Paging is turned back on so that scrolling can continue after
                                // Retry succeeds.
                                loadMore = true;

                                relative_main.setVisibility(RelativeLayout.GONE);
                                relative_internet.setVisibility(RelativeLayout.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e) {
                            }

                        }
                    });
                }
            } else {
                // Shows the same failure panel as the parse-error path and also hides the progress
                // bar here, which the parse-error path leaves to onPostExecute.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            material_progressbar.setVisibility(MaterialProgressBar.GONE);

                            loadMore = true;

                            relative_main.setVisibility(RelativeLayout.GONE);
                            relative_internet.setVisibility(RelativeLayout.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }

                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread after each completed fetch, success or not, and clears isLoading
         * so the next scroll can load.
         */
        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            isLoading = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        material_progressbar.setVisibility(MaterialProgressBar.GONE);
                    } catch (Exception e) {
                    }

                }
            });

            // Only a non-null page is appended, after the items already shown; an empty page adds
            // nothing but still refreshes the grid.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loaded from the app's assets in onCreateView; the regular face is applied to the message and
     * the Retry button.
     */
    private Typeface OpenSansRegular, OpenSansSemibold;
    /**
     * relative_main holds the grid and relative_internet holds the message with Retry; each switch
     * shows one and hides the other.
     */
    private RelativeLayout relative_main, relative_internet;
    /**
     * Anchor view for every snackbar message in this fragment.
     */
    private LinearLayout linear_main;

    /**
     * Shown in onPreExecute and hidden when a response arrives, on failure, and again in
     * onPostExecute.
     */
    private MaterialProgressBar material_progressbar;

}
