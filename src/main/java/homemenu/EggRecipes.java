/*
 * Shows a paged grid of egg recipe videos fetched as JSON, appends each new page as the user
 * scrolls, and opens a details screen when an item is tapped. onCreateView picks the page size and
 * column count from the screen-size bucket and orientation, builds the first request URL, and
 * starts GetChickenRecipesTask if the connectivity check passes; otherwise it shows a message
 * panel with a retry button. Scrolling to the last item calls LoadMoreItem, which advances the
 * offset, rebuilds the URL and starts another task. The isLoading and loadMore fields, shared with
 * the task, keep the scroll listener from starting a second request while one runs and stop paging
 * after an empty or rejected reply. The task parses the reply off the main thread and hands the
 * page to onPostExecute, which appends it to the list behind the adapter; failures swap the grid
 * for the message panel.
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
 * Fragment whose views, paging fields and URL are read and written both by its own listeners and
 * by the inner task, which captures them from the enclosing instance.
 */
public class EggRecipes extends Fragment {

    private GridView lv_latestVideos;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Backing list shared with latestVideosAdapter; items are only added to it, in onPostExecute,
     * and click positions index straight into it.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    /**
     * relative_main holds the grid and relative_internet holds the message and Retry button; every
     * branch shows one and hides the other.
     */
    private RelativeLayout relative_internet, relative_main;
    private LinearLayout linear_main;
    private Button btn_int_retry;
    private TextView tv_msg;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    // Paging state for the recipes request
    private int numOfItem = 10;
    /**
     * Offset sent in the request URL; LoadMoreItem adds numOfItem per page, and a failed request
     * leaves it on that page.
     */
    private int pageNum = 0;
    /**
     * Last screen-size bucket, 1 to 4, written as a side effect of each ScreenResolutionSize call.
     */
    private int ssn_res_id = 3;
    /**
     * Full request URL for the next task; each task reads it when its background work runs, so it
     * must be set before execute is called.
     */
    private String url_egg_recipes;
    private MaterialProgressBar material_progressbar;
    /**
     * Cleared when the server returns an empty page or a non-zero code, after which LoadMoreItem
     * stops advancing the offset.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute, on success and on failure alike; the scroll
     * listener checks it before loading more.
     */
    private boolean isLoading = false;

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // Any exception from screen tracking is swallowed so analytics cannot stop the view from
        // being created.
        try {
            AppController.getInstance().trackScreenView("EggRecipes");
        } catch (Exception e) {
        }

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        // Must run before the URL below is built, since the URL embeds numOfItem; on a large
        // screen the first URL ends in "0/20", on a normal one "0/10".
        GridColumsItemNo();

        url_egg_recipes = getResources().getString(R.string.url_egg_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);

        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);


        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter keeps this same list, so appending to it and calling notifyDataSetChanged is
        // how new pages appear.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Runs after the adapter is set because it calls notifyDataSetChanged on it.
        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            relative_main.setVisibility(View.VISIBLE);
            relative_internet.setVisibility(View.GONE);

            // The first request uses the URL built above with offset 0.
            new GetChickenRecipesTask().execute();

        } else {

            // Hides the progress bar so only the offline message panel is visible.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    material_progressbar.setVisibility(View.GONE);
                }

            });

            relative_main.setVisibility(View.GONE);
            relative_internet.setVisibility(View.VISIBLE);

            tv_msg.setText(getResources().getString(R.string.internet_msg));

        }

        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {

                    relative_main.setVisibility(View.VISIBLE);
                    relative_internet.setVisibility(View.GONE);

                    // Retry reruns whatever URL url_egg_recipes currently holds, so after a failed
                    // later page it requests that same page again rather than offset 0.
                    new GetChickenRecipesTask().execute();

                } else {

                    getActivity().runOnUiThread(new Runnable() {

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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {

                    // Position i maps directly to arrayListLatest because that list backs the
                    // grid's adapter.
                    String sel_slug = arrayListLatest.get(i).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The slug is passed to the details screen under the DETAILS_SLUG key.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 the load fires once the final item is on screen; for 20 items,
                // last visible position 19 is compared with 20 - 1 = 19.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                // Checked only when scrolling comes to rest, so a long fling causes one check
                // instead of one per frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // isLoading keeps a new page request from starting while the previous task is
                    // still running.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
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
     * Requests the next page when online and paging is still allowed; otherwise it shows a
     * snackbar and leaves the offset unchanged.
     */
    private void LoadMoreItem() {

        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            // loadMore is false only after an empty page or a non-zero server code; the branch
            // below then just tells the user there is nothing more.
            if (loadMore) {

                // Offset grows by one page size per call: on a normal screen 0 becomes 10, then
                // 20, then 30.
                pageNum = pageNum + numOfItem;
                loadMore = true;

                // After one page the URL ends in the page size twice, for example "20/20" on a
                // large screen.
                url_egg_recipes = getResources().getString(R.string.url_egg_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);


                new GetChickenRecipesTask().execute();

            } else {

                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);

            }

        } else {

            // Offline: hide the progress bar and report the missing connection without changing
            // the offset, so a later scroll retries the same page.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    material_progressbar.setVisibility(View.GONE);
                }

            });

            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);

        }


    }

    /**
     * Maps the configuration's screen-size class to 1 (small), 2 (normal), 3 (large) or 4
     * (xlarge); the grid column and page-size methods branch on this number.
     */
    private int ScreenResolutionSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // Masking keeps only the size bits of screenLayout, dropping the other layout flags packed
        // into the same int.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ssn_res_id = 3;//"Large screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id = 2;//"Normal screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ssn_res_id = 1;//"Small screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ssn_res_id = 4;//"XLarge screen";
                break;
            default:
                // Undefined or unlisted size classes are treated as normal.
                ssn_res_id = 2;
        }

        return ssn_res_id;
    }

    /**
     * Any orientation other than portrait, including undefined, gets the landscape column counts.
     */
    private void DeviceOrientaion() {

        /** Getting the orientation of Device */
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            GridColums();
            latestVideosAdapter.notifyDataSetChanged();

        } else {

            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Portrait columns: one on small and normal screens, two on large and xlarge.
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
     * Landscape columns: two on small and normal screens, three on large and xlarge.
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
     * Android delivers this only when the host activity handles the configuration change itself
     * instead of being recreated; only the column count is updated here, and numOfItem keeps the
     * value chosen in onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        /** Getting the orientation of Device */
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // LANDSCAPE MODE
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // PORTRAIT MODE
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Page size: 10 items on small and normal screens, 20 on large and xlarge, so wider grids get
     * more rows per request.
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
     * Fetches one page from url_egg_recipes, builds ChickenRecipesGetSet items off the main
     * thread, and returns the page, or null on a failure, to onPostExecute.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so the scroll listener ignores idle events until this
            // task finishes.
            isLoading = true;

            activity.runOnUiThread(new Runnable() {

                public void run() {

                    material_progressbar.setVisibility(View.VISIBLE);
                }

            });

        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Holds only this request's items; the shared list is left alone on the background
            // thread.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_egg_recipes);

            // A null response is treated as no reply at all and handled in the else branch below.
            if (jsonStr != null) {

                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        material_progressbar.setVisibility(View.GONE);
                    }

                });

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The code field is parsed as an integer; only 0 counts as success, and any
                    // other value ends paging.
                    String code = jsonObj.getString("code");

                    if (Integer.parseInt(code) == 0) {

                        // Re-enables paging after a successful reply, even if an earlier one had
                        // disabled it.
                        loadMore = true;

                        // Getting JSON Array node
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        // An empty array means the offset is past the last item.
                        if (lvArray.length() > 0) {

                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                // Each item needs all five keys; a missing key throws into the
                                // catch below, and none of this page's items is shown.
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

                                // adding video to the list
                                arrayListPage.add(chickenRecipesGetSet);

                            }

                        } else {

                            // Stops further offset advances; the empty page is still returned
                            // below and adds nothing.
                            loadMore = false;

                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);

                        }

                    } else {

                        // A non-zero code is handled like an empty page: paging stops and the user
                        // sees the load_more message.
                        loadMore = false;

                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);

                    }

                    // Returns just this page; onPostExecute appends it to the adapter's list on
                    // the main thread.
                    return arrayListPage;

                } catch (final JSONException e) {

                    activity.runOnUiThread(new Runnable() {

                        public void run() {

                            // The offset stays on the failed page so Retry repeats it, and
                            // loadMore is set again so scrolling can retry.

                            loadMore = true;

                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }

                    });
                }

            } else {


                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        material_progressbar.setVisibility(View.GONE);

                        // Same as for a parse failure, used when the call returned no response
                        // at all.

                        loadMore = true;

                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                    }

                });

            }

            // Reached only through the parse-failure and no-response paths, telling onPostExecute
            // that there is nothing to append.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared on every outcome, so after a failure the next idle scroll can try again.
            isLoading = false;

            activity.runOnUiThread(new Runnable() {

                public void run() {

                    material_progressbar.setVisibility(View.GONE);
                }

            });

            // Null marks a failure whose message panel is already shown; a non-null page, even an
            // empty one, is appended and the grid refreshed.
            if (result != null) {

                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();

            }

        }

    }

}
