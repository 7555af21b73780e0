/*
 * Shows a grid of recipe videos that it loads page by page from a JSON service, and opens a detail
 * screen for the tapped item. onCreateView sets the page size from the screen size bucket, builds
 * the first request URL from offset pageNum and count numOfItem, and starts GetChickenRecipesTask
 * if the device is online. When scrolling stops at the end of the grid, LoadMoreItem advances the
 * offset and starts another task, which appends its page to arrayListLatest, the list shared with
 * the adapter. The isLoading and loadMore fields, shared between the scroll listener and the task,
 * decide whether a further request may start.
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

public class HealthyRecipes extends Fragment {

    /**
     * Connectivity checker, queried again before every fetch and every item tap, not just once at
     * start.
     */
    ConnectionDetector cd;
    /**
     * Holds only the result of the latest connectivity check; each check overwrites it.
     */
    Boolean isInternetPresent = false;
    private Typeface OpenSansRegular, OpenSansSemibold;
    /**
     * relative_main holds the grid and relative_internet holds the message with its Retry button;
     * the code always shows one and hides the other.
     */
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;
    private MaterialProgressBar material_progressbar;
    private LinearLayout linear_main;

    private GridView lv_latestVideos;
    /**
     * Backing list handed to the adapter; pages are only ever appended with addAll, and nothing
     * here clears it.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    /**
     * Request URL for the next task; it is rebuilt in onCreateView and LoadMoreItem, and the task
     * reads it only when it runs.
     */
    private String url_healthy_recipes;
    /**
     * Page size; GridColumsItemNo overwrites this default before the first URL is built, leaving
     * 10 or 20.
     */
    private int numOfItem = 10;
    /**
     * Item offset of the page to request, starting at 0.
     */
    private int pageNum = 0;
    /**
     * Last computed screen size code, 1 to 4; every ScreenResolutionSize call overwrites it.
     */
    private int ssn_res_id = 3;
    /**
     * Set false when a page comes back empty or with a non-zero code; LoadMoreItem then shows a
     * message instead of fetching. The failure paths set it true again.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute, so the scroll listener cannot start a second
     * request while one is running.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        try {
            AppController.getInstance().trackScreenView("HealthyRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        // Must run before the URL below, which embeds numOfItem: on a large screen numOfItem
        // becomes 20 and the first URL ends in "0/20".
        GridColumsItemNo();
        url_healthy_recipes = getResources().getString(R.string.url_healthy_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter gets this same list instance, so appending to it and calling
        // notifyDataSetChanged is enough to show new items.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            } catch (Exception e) {
            }
        } else {
            // onCreateView already runs on the UI thread, so runOnUiThread runs this block at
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

        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on each tap. The task reuses the last URL built,
                // which may be a failed later page rather than the first.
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

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // position indexes arrayListLatest directly, which matches the grid because
                    // the adapter was built on this same list.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent i_details = new Intent(getActivity(), VideoDetailsActivity.class);
                    i_details.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(i_details);
                    // The transition animation is applied after startActivity so that it affects
                    // the detail screen's entrance.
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
                // With a threshold of 1, loading starts when the last item is visible: with 20
                // items, last visible position 19 is at least 20 − 1.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                // Only the idle state is checked, so a page is requested once scrolling stops, not
                // on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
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

    /**
     * Requests the next page if the device is online and loadMore allows it; otherwise it shows a
     * message and leaves the offset unchanged.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (loadMore) {
                // The offset advances by numOfItem. So the second page of a large screen asks for
                // "…20/20", and the third for "…40/20".
                pageNum = pageNum + numOfItem;
                loadMore = true;
                url_healthy_recipes = getResources().getString(R.string.url_healthy_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            } else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {
            // Offline case: the progress bar is hidden and pageNum is not advanced, so the next
            // idle scroll asks for the same page.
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
     * Maps the configuration's size bucket to a code: small 1, normal 2, large 3, xlarge 4, and
     * any other value 2. It also stores the code in ssn_res_id.
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;
        // screenLayout packs several flags; the mask keeps only the size bits so that they can be
        // compared with the SCREENLAYOUT_SIZE constants.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ssn_res_id = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ssn_res_id = 1;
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
     * Sets the column count for the current orientation; any value other than portrait, including
     * undefined, uses the landscape layout.
     */
    private void DeviceOrientaion() {
        //Checks the orientation of the screen for landscape and portrait
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns: 1 for small and normal screens, 2 for large and xlarge. Each comparison
     * calls ScreenResolutionSize again, which recomputes the same code.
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
     * Landscape columns: 2 for small and normal screens, 3 for large and xlarge, one step wider
     * than portrait.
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
     * Adjusts only the column count when the orientation changes, without reloading; numOfItem and
     * the loaded items are unchanged. Other orientation values leave the grid as it was.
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
     * Page size: 10 items for small and normal screens and 20 for large and xlarge, which show
     * more columns.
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
     * Loads one page from url_healthy_recipes and appends it to arrayListLatest. It updates
     * loadMore for the next scroll.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts, so an idle scroll event during the fetch does not
            // start another task.
            isLoading = true;

            // onPreExecute already runs on the UI thread; this shows the progress bar for the
            // coming request.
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
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... voids) {
            // doInBackground runs off the UI thread, so every view change in it goes through
            // activity.runOnUiThread.
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Blocking network call; a null result is treated as no response and leads to the
            // error panel below.
            String jsonStr = sh.makeServiceCall(url_healthy_recipes);
            if (jsonStr != null) {

                // The progress bar is hidden once any response string arrives, before it is
                // parsed.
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
                    // The code field is read as a string and parsed as an int; 0 means success,
                    // and any other value is treated like the end of the data.
                    String code = jsonObj.getString("code");
                    if (Integer.parseInt(code) == 0) {
                        // A successful response allows further pages, even if an earlier one had
                        // stopped them.
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // An empty array marks the end of the data: loadMore becomes false, so the
                        // next scroll to the end shows the load_more message instead of sending a
                        // request.
                        if (lvArray.length() > 0) {
                            for (int i = 0; i < lvArray.length(); i++) {
                                // A missing key in any item throws JSONException and sends the
                                // user to the error screen. None of this page's items is shown.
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
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    } else {
                        // A non-zero code stops paging in the same way as an empty page.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // Only the new page is returned; onPostExecute appends it to arrayListLatest,
                    // so earlier pages stay visible.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // After this handler is posted, control falls through to return null, so no
                    // item from this page is appended.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On a malformed response, the offset stays on the failed page so
                                // that Retry asks for the same page again.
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

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                            // The same happens when no response string comes back. loadMore is
                            // set true again so scrolling can retry.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Reached on a parse failure or a missing response; the null tells onPostExecute to
            // append nothing.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> latestVideosGetSets) {
            super.onPostExecute(latestVideosGetSets);
            // Reset whether or not a page arrived, so a later scroll to the end can try again.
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

            // Appending rather than replacing keeps earlier pages, and notifyDataSetChanged
            // redraws the grid with the new items at the end.
            if (latestVideosGetSets != null) {
                arrayListLatest.addAll(latestVideosGetSets);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
