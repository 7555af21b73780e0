/*
 * Shows a grid of recipe videos that is filled one page at a time from a JSON web service, with a
 * retry panel when there is no connection or a request fails. onCreateView picks a column count
 * and page size from the screen size class, builds the request URL from a string resource plus an
 * offset and a page size, and starts a GetChickenRecipesTask. When the grid stops scrolling with
 * its last item visible, LoadMoreItem moves the offset forward and starts another task. Each task
 * parses one page on a worker thread and appends it to the list behind the adapter in
 * onPostExecute. The fragment and its tasks share pageNum, the URL field, loadMore and isLoading.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class BiryaniAndRiceRecipes extends Fragment {
    private GridView lv_latestVideos;
    /**
     * Rebuilt whenever pageNum changes, and read by each task when its background step runs, so a
     * task always fetches the offset that was current when it began.
     */
    private String url_biryani_and_rice_recipes;
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;
    private LinearLayout linear_main;
    private MaterialProgressBar material_progressbar;
    // internet connection
    ConnectionDetector cd;
    /**
     * Refreshed by calling cd.isConnectingToInternet() before every fetch and item click, never
     * from a stored value.
     */
    Boolean isInternetPresent = false;
    /**
     * Page size sent in the URL. GridColumsItemNo replaces it with 10 or 20 before the first URL
     * is built.
     */
    private int numOfItem = 10;
    /**
     * Offset of the next page in the URL. It grows by numOfItem per load, and stays on a failed
     * page so that Retry asks for it again.
     */
    private int pageNum = 0;
    /**
     * Screen size class from ScreenResolutionSize: 1 small, 2 normal, 3 large, 4 extra large.
     */
    private int ssn_res_id = 3;
    /**
     * Set to false by a task that gets an empty page or a non-zero code. Nothing sets it back to
     * true except a failed request, so once the end is reached, scrolling stops sending requests.
     */
    private boolean loadMore = true;// whether more items can be loaded
    /**
     * True from a task's onPreExecute until its onPostExecute, so the scroll listener does not
     * start a second page while one is loading.
     */
    private boolean isLoading = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());
        try {
            // Any exception from screen tracking is swallowed so that it cannot stop the view from
            // being built.
            AppController.getInstance().trackScreenView("BiryaniAndRiceRecipes");
        } catch (Exception e) {
        }
        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        // Must run before the URL below is built, because it sets numOfItem. For example, on a
        // large screen numOfItem becomes 20 and the first URL ends in "0/20".
        GridColumsItemNo();

        // The URL is the resource text followed by offset, "/", count. With pageNum 0 and
        // numOfItem 10 it ends in "0/10".
        url_biryani_and_rice_recipes = getResources().getString(R.string.url_biryani_and_rice_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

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
        // The adapter is built on arrayListLatest itself. The fetch task appends each page to this
        // same list, so the grid always shows one growing list.
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Runs after the adapter is set, because it calls notifyDataSetChanged on
        // latestVideosAdapter.
        DeviceOrientaion();

        // Online: the grid is shown and the first page is requested. Offline: the grid is hidden
        // and the message panel with the Retry button is shown instead.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                GetChickenRecipesTask getChickenRecipesTask = new GetChickenRecipesTask();
                getChickenRecipesTask.execute();
            } catch (Exception e) {
            }

        } else {
            // onCreateView already runs on the main thread, so runOnUiThread runs this block at
            // once.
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

        // Retry does not rebuild the URL, so it requests the same offset and count as the last
        // attempt.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        GetChickenRecipesTask getChickenRecipesTask = new GetChickenRecipesTask();
                        getChickenRecipesTask.execute();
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

        // position indexes arrayListLatest directly, which lines up with the grid because the
        // adapter shows that same list. The chosen video's slug is passed to the details screen as
        // the DETAILS_SLUG extra.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent details_intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    details_intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(details_intent);
                    // Applies the slide animations to the transition into the details screen.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    // When offline, no screen is opened; a snackbar shows the connection message.
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 the last item must be visible. For example, with 10 items count
                // is 10, and a last visible position of 9 meets 9 >= 10 - 1, so the next page is
                // requested.
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                // Checked only when scrolling comes to rest, so a fling past the end asks for at
                // most one page.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // isLoading skips the request while a page is still loading.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count
                            - threshold) {
                        LoadMoreItem();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    /**
     * Advances the offset by one page, numOfItem, before fetching. Once loadMore is false,
     * scrolling only shows the load_more message and sends no request.
     */
    private void LoadMoreItem() {
        // Offline, pageNum is left unchanged and only the progress bar is hidden and a snackbar
        // shown, so a later scroll asks for the same next page.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (loadMore == true) {
                // For example, pageNum 10 with numOfItem 10 becomes 20, and the URL ends in
                // "20/10".
                pageNum = pageNum + numOfItem;
                loadMore = true;
                url_biryani_and_rice_recipes = getResources().getString(R.string.url_biryani_and_rice_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                GetChickenRecipesTask getChickenRecipesTask = new GetChickenRecipesTask();
                getChickenRecipesTask.execute();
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

    private int ScreenResolutionSize() {
        // The display's width and height are read into x and y, but the column choice below rests
        // only on the configuration's size class.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // The mask keeps only the screen size bits of screenLayout, giving one of the SIZE
        // constants.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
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
                // An undefined size class is treated as normal, so the method only returns a value
                // from 1 to 4.
                ssn_res_id = 2;
        }
        return ssn_res_id;
    }

    /**
     * Any orientation other than portrait, including undefined, takes the landscape column layout.
     */
    private void DeviceOrientaion() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            // Asks the grid to redraw its items with the new column count.
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns: 1 on small and normal screens, 2 on large and extra large.
     * ScreenResolutionSize is called again for each test, and each call gives the same result.
     */
    private void GridColums() {
        // Check screen size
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
     * Landscape columns: 2 on small and normal screens, 3 on large and extra large.
     */
    private void GridColumsLandscape() {
        // Check screen size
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
        // The columns are reset when the new orientation is landscape or portrait. Any other value
        // keeps the current layout.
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
     * Page size follows the size class: 10 items for small and normal screens, 20 for large and
     * extra large, where more columns are shown.
     */
    private void GridColumsItemNo() {
        // Check screen size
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

    /*--------------------------------------
    // ******AsyncTask retrieve videos******
    // --------------------------------------*/
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here on the main thread before the background work starts, so a scroll that ends
            // during the request does not start another task.
            isLoading = true;
            // onPreExecute runs on the main thread, so runOnUiThread runs the block at once.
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
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Holds only this request's items. The shared list is not touched from the worker
            // thread.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_biryani_and_rice_recipes);
            if (jsonStr != null) {
                // The progress bar is hidden as soon as any reply arrives, before it is parsed.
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
                    // The code field comes as a string and is parsed as an int. Only 0 means that
                    // the reply holds videos.
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        // Getting JSON Array node
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // An empty array means the list has no more items.
                        if (lvArray.length() > 0) {
                            // looping through All videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);
                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // Each of the five fields is read with getString, which throws
                                // JSONException if a field is missing. One bad item skips the rest
                                // of the page, so none of its items are added.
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

                                // adding recipe to the list
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // Turns off further paging. LoadMoreItem then only shows the load_more
                            // message.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    } else {
                        // A non-zero code is handled like an empty page: paging stops and the
                        // load_more message is shown.
                        loadMore = false;
                        // load more data is not available
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // Only this page's items are returned; onPostExecute appends them on the main
                    // thread.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // A reply that can't be parsed hides the grid and shows the failure message
                    // with Retry. loadMore is set to true so that retrying is still possible.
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
                // No reply at all: the same failure panel is shown as for a parse error.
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
            // Reached only on failure. onPostExecute then appends nothing, and the offset already
            // used stays in the URL.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared before the result is checked, so a failed page also lets the next scroll-end
            // start a new request.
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
            // A successful page, even an empty one, is appended to the list that the adapter
            // shows, and the grid is refreshed. New items always go after the ones already loaded.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
