/*
 * Shows a paged grid of recipe videos fetched as JSON, loading the first page when the view is
 * created and a further page each time scrolling stops at the end of the grid. The screen size
 * class sets both the page size (10 or 20 items) and the column count for each orientation, and
 * rotation re-applies the columns. Each fetch runs in GetChickenRecipesTask, which parses one page
 * in the background and then appends it on the UI thread to arrayListLatest, the list the adapter
 * was built on. The shared fields carry the paging state: isLoading stops overlapping
 * scroll-triggered loads, loadMore records whether the server reported more pages, and pageNum is
 * the offset written into url_indian_sweet_recipes. A missing connection at start or on retry, or
 * a failed fetch, hides the grid behind a retry panel, and tapping an item opens
 * VideoDetailsActivity with that item's slug.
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

public class IndianSweetRecipes extends Fragment {

    /**
     * Holds every page loaded so far. The adapter is built over this same list instance, so new
     * items appear only through the addAll and notifyDataSetChanged calls in onPostExecute.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private LinearLayout linear_main;
    private GridView lv_latestVideos;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    private String url_indian_sweet_recipes;
    private Typeface OpenSansRegular;
    private Typeface OpenSansSemibold;

    private Button btn_int_retry;
    private RelativeLayout relative_main, relative_internet;
    private MaterialProgressBar material_progressbar;
    private TextView tv_msg;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Page size, sent as the last URL segment. GridColumsItemNo overwrites it before the first URL
     * is built: 10 on small and normal screens, 20 on large and extra-large ones.
     */
    private int numOfItem = 10;
    /**
     * Request offset, sent as the second-to-last URL segment. It starts at 0, and only
     * LoadMoreItem advances it.
     */
    private int pageNum = 0;
    /**
     * Screen size class as stored by ScreenResolutionSize: 1 small, 2 normal, 3 large, 4
     * extra-large, and 2 for any other value.
     */
    private int ssn_res_id = 3;
    /**
     * Cleared when the server returns a non-zero code or an empty page. While it is false,
     * LoadMoreItem shows the load_more message instead of fetching. Both fetch failure paths set
     * it back to true.
     */
    private boolean loadMore = true;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so the scroll listener does not start a
     * second task while one is running.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());

        try
        {
            AppController.getInstance().trackScreenView("IndianSweetRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        // Must run before the URL on the next line is built, because it sets numOfItem from the
        // screen size. On a large screen the first URL therefore ends in "0/20".
        GridColumsItemNo();

        // The request URL is the resource string followed by offset and page size, for example
        // ending in "0/10" on a normal screen.
        url_indian_sweet_recipes = getResources().getString(R.string.url_indian_sweet_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The list and adapter must exist before DeviceOrientaion runs, because it calls
        // notifyDataSetChanged on the adapter.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Picks the column count for the current orientation. For example, a normal screen in
        // portrait gets 1 column and a large screen in landscape gets 3.
        DeviceOrientaion();

        // With a connection the first page is fetched. Without one, the grid is hidden and the
        // retry panel shows the no-internet message.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                GetChickenRecipesTask newTask = new GetChickenRecipesTask();
                newTask.execute();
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
            public void onClick(View v) {
                // The retry does not reset pageNum. It requests whatever offset is current, which
                // after a failed load is the page that failed.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        GetChickenRecipesTask newTask = new GetChickenRecipesTask();
                        newTask.execute();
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

        // Opening details also needs a connection. Without one, only a snackbar appears and no
        // activity starts.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // The position indexes arrayListLatest directly, which matches the grid
                    // because the adapter holds that same list.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent i = new Intent(getActivity(), VideoDetailsActivity.class);
                    i.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String sncak_msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, sncak_msg);
                }
            }
        });

        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With a threshold of 1 the load fires once the last item is on screen. For
                // example, with 10 items a last visible position of 9 meets 9 >= 10 - 1.
                int threshold = 1;

                int count = lv_latestVideos.getCount();

                // Load the next page once scrolling stops at the end of the grid
                if (scrollState == SCROLL_STATE_IDLE) {
                    if ( !isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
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

    /**
     * Called from the scroll listener. It rechecks connectivity, then either advances the offset
     * and starts a task, or, when loadMore is false, only shows the load_more message. Without a
     * connection it hides the progress bar and shows a snackbar, leaving the grid visible and
     * pageNum unchanged.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            if (loadMore == true) {
                // Advance the request offset by one page, numOfItem: the first request ends in
                // "0/10" and the next in "10/10" (on large screens "0/20", then "20/20"). Both
                // failure paths in GetChickenRecipesTask leave it there, so a retry asks for the
                // same offset again.
                pageNum = pageNum + numOfItem;
                loadMore = true;
                // The URL is rebuilt here because the task reads the url_indian_sweet_recipes
                // field rather than taking the URL as a parameter.
                url_indian_sweet_recipes = getResources().getString(R.string.url_indian_sweet_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                GetChickenRecipesTask newTask = new GetChickenRecipesTask();
                newTask.execute();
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

    /**
     * Maps the screen's size class to 1 to 4, stores it in ssn_res_id and also returns it.
     */
    private int ScreenResolutionSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Masking keeps only the size-class bits of screenLayout and drops the other flags packed
        // into the same int.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize)
        {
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
     * Chooses portrait or landscape column counts from the current configuration. Any orientation
     * other than portrait takes the landscape counts.
     */
    private void DeviceOrientaion()
    {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns are 1 for small, normal and any other size, and 2 for large and
     * extra-large. Each branch calls ScreenResolutionSize again, which recomputes the same value.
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
     * Landscape columns are 2 for small, normal and any other size, and 3 for large and
     * extra-large.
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
     * Re-applies only the column count on rotation; numOfItem and the loaded items stay as they
     * are. An orientation that is neither landscape nor portrait leaves the columns unchanged.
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
     * Sets the page size from the screen size: 10 for small, normal and any other size, 20 for
     * large and extra-large. It is called only from onCreateView, so the page size stays fixed for
     * the life of the view.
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
     * onPreExecute marks a load in progress and shows the spinner. doInBackground fetches the
     * current URL and parses it into a new page list, or returns null after showing the retry
     * panel. onPostExecute clears isLoading, hides the spinner and appends any non-null result.
     */
    private class  GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... params) {
            // Creating service handler class instance

            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_indian_sweet_recipes);

            // A null response counts as a failed fetch and is handled by the else branch below.
            if (jsonStr != null) {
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

                    // The code arrives as a string and is parsed to an int. Zero means a page
                    // follows; any other value ends paging and shows the load_more message.
                    String code = jsonObj.getString("code");
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        // Every entry must have title, slug, artist, duration and list_image.
                        // getString throws JSONException when one is missing, so a single bad
                        // entry discards the whole page through the catch below.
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

                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // An empty array with code 0 also counts as the last page. The empty
                            // list is still returned, so onPostExecute appends nothing.
                            loadMore = false;
                            String sncak_msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, sncak_msg);
                        }
                    } else {
                        loadMore = false;
                        String sncak_msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, sncak_msg);
                    }
                    // Only this page is returned; onPostExecute appends it to the list the adapter
                    // was built with.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // On a parse failure the grid is hidden behind the retry panel with the
                    // failure message, and loadMore is set back to true. Execution then falls
                    // through to return null, so the adapter's items stay unchanged.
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
                // No response at all gets the same treatment as a parse failure: spinner hidden,
                // loadMore true, retry panel with the failure message.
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

            // Reached only on the two failure paths. Null tells onPostExecute to leave the list
            // untouched.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared after success and failure alike, so a later scroll or retry can start
            // another load.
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
            // Only a successful parse changes the adapter's items: result, the new page, is
            // appended to the list that holds every page so far.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
