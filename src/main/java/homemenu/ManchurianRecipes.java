/*
 * Shows a grid of video entries that it loads page by page as JSON, and opens a detail screen for
 * the slug of a tapped cell. onCreateView sets the page size and column count from the screen's
 * size class and binds ChickenRecipesVideosAdapter to arrayListLatest. When a connection is
 * present it starts GetChickenRecipesTask; otherwise it shows a message panel whose retry button
 * repeats the check. Scrolling to the last cell and stopping calls LoadMoreItem, which advances
 * the offset, rebuilds url_manchurian_recipes and starts another task. Each task reads that shared
 * URL field in the background, sets isLoading while it runs, sets loadMore from the response, and
 * appends the parsed page on the UI thread.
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

public class ManchurianRecipes extends Fragment {

    /**
     * The full request URL: the url_manchurian_recipes string resource followed by "offset/count".
     * It must be rebuilt before each task is executed, because doInBackground reads this field
     * rather than taking the URL as a parameter.
     */
    private String url_manchurian_recipes;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * The one backing list of the adapter. Items are only ever appended to it, in onPostExecute,
     * so a cell's position in the grid is its index here.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    private ChickenRecipesVideosAdapter latestVideosAdapter;

    private GridView lv_latestVideos;
    private MaterialProgressBar material_progressbar;

    //pagination
    private int numOfItem = 10;
    /**
     * Result offset sent in the URL, not a page index. It starts at 0 and advances by numOfItem
     * per load, so small and normal screens request ".../0/10", then ".../10/10". A failed load
     * leaves it on the failed page.
     */
    private int pageNum = 0;

    /**
     * Holds the last screen size class computed by ScreenResolutionSize, from 1 to 4. Those values
     * equal Configuration's SCREENLAYOUT_SIZE_SMALL to XLARGE constants, which is why the grid and
     * page-size methods can compare against them. The literal 4 in those methods is XLARGE.
     */
    private int ssn_res_id = 3;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;
    private LinearLayout linear_main;
    /**
     * Stays true until a response has an empty "latestvideos" array or a non-zero code. While it
     * is false, LoadMoreItem shows the load_more message instead of fetching. Failed loads set it
     * back to true so that scrolling can try again.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute. The scroll listener checks it so that a second
     * page request is not started while one is in flight.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters below: GridColumsItemNo must set numOfItem before the first URL is built.
        // For example, a large screen's first request ends in "0/20" and a normal one's in "0/10".
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        //connection detector class
        cd = new ConnectionDetector(getActivity());

        //screen view tracking
        try {
            // Tracking failures are swallowed so that they cannot stop the view from being built.
            AppController.getInstance().trackScreenView("ManchurianRecipes");
        } catch (Exception e) {
        }

        //material progress bar
        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        //grid view
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        //number of items per page by screen size
        GridColumsItemNo();

        //url
        url_manchurian_recipes = getResources().getString(R.string.url_manchurian_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        //internet connectivity
        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);

        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        // Snackbar messages from this fragment are attached to this layout.
        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        //array list
        arrayListLatest = new ArrayList<ChickenRecipesGetSet>();

        //adapter
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);

        // The adapter holds the same list object that onPostExecute appends to.
        // notifyDataSetChanged is therefore enough to show new pages.
        lv_latestVideos.setAdapter(latestVideosAdapter);

        //device orientation
        DeviceOrientaion();

        // Decides between starting the first load and showing the no-connection panel. If there is
        // no connection, pageNum stays 0, so a later retry requests the first page.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);

                new GetChickenRecipesTask().execute();

            } catch (Exception e) {
            }
        } else {
            // onCreateView runs on the UI thread, so runOnUiThread runs this block immediately.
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

        // Retry re-checks connectivity and executes a task with the current
        // url_manchurian_recipes. After a failed scroll load, that URL still holds the offset that
        // failed, so the same page is requested again.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The tapped position indexes arrayListLatest directly. Its slug is passed to
        // VideoDetailsActivity under "DETAILS_SLUG". Without a connection, only a snackbar is
        // shown.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent i = new Intent(getActivity(), VideoDetailsActivity.class);
                    i.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(i);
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
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // With threshold 1 and 20 items, a load starts when the last visible position
                // reaches 19, the final cell. The check only runs once scrolling has stopped,
                // never during a fling.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
                        //reached the end of the grid, load the next page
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
     * Fetches the next page if the feed has not reported its end. The offset is advanced before
     * the request, and only when a connection is present.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (loadMore) {
                // The offset steps by one page, numOfItem.
                pageNum = pageNum + numOfItem;

                loadMore = true;
                // Example: on a large screen, after the first page the offset becomes 20, so the
                // URL ends in "20/20".
                url_manchurian_recipes = getResources().getString(R.string.url_manchurian_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();
            } else {
                // The end of the feed has been reached, so no request is made and the user is told
                // that there is nothing more to load.
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {
            // Without a connection, pageNum is left unchanged, so the next scroll to the end
            // retries the same offset.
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
     * Reads the size bits of the current configuration and maps SMALL, NORMAL, LARGE and XLARGE to
     * 1 to 4. Any other value, such as an undefined size, maps to 2. Each call also overwrites
     * ssn_res_id.
     */
    private int ScreenResolutionSize() {
        //screen resolution type
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // Masking keeps only the screen-size bits of screenLayout, dropping the other layout flags
        // packed into the same int.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ssn_res_id = 3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id = 2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ssn_res_id = 4;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ssn_res_id = 1;
                break;
            default:
                ssn_res_id = 2;
                break;
        }
        return ssn_res_id;
    }

    /**
     * Applies the portrait or landscape column set for the orientation in effect when the view is
     * created.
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
     * Portrait: small and normal screens get 1 column, large and xlarge get 2.
     * ScreenResolutionSize is re-run for each comparison, but it returns the same value each time.
     */
    private void GridColums() {
        if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(2);
        } else {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * Landscape: small and normal screens get 2 columns, large and xlarge get 3, and anything else
     * gets 2.
     */
    private void GridColumsLandscape() {
        if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            lv_latestVideos.setNumColumns(3);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(3);
        } else {
            lv_latestVideos.setNumColumns(2);
        }
    }

    /**
     * Re-lays out the grid when a configuration change is delivered to the fragment. An
     * orientation that is neither landscape nor portrait leaves the column count unchanged.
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
     * Page size per request: 20 items on large and xlarge screens, 10 on all others. Because this
     * value is also the offset step, offsets go 0, 10, 20 or 0, 20, 40.
     */
    private void GridColumsItemNo() {
        if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            numOfItem = 20;
        } else if (ScreenResolutionSize() == 4) {
            numOfItem = 20;
        } else {
            numOfItem = 10;
        }
    }

    /**
     * Loads one page into arrayListLatest. It returns the page on success and null on a network
     * or JSON failure.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the UI thread before the request, so isLoading is already true by the time the
         * scroll listener could fire again.
         */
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
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // A new list for each page. Parsed items are collected here and only handed to the
            // shared list in onPostExecute.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_manchurian_recipes);

            // A null response counts as a failed load. The failure panel is shown and null is
            // returned, so the adapter keeps its current items.
            if (jsonStr != null) {
                // Any non-null response hides the spinner as soon as it arrives, before parsing.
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

                    // The "code" string is parsed as an integer. Only 0 means a page of videos
                    // follows.
                    String code = jsonObj.getString("code");

                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        // A code-0 response with an empty array marks the end of the feed:
                        // loadMore becomes false and an empty page is returned, which adds nothing
                        // to the grid.
                        if (lvArray.length() > 0) {
                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                // A missing title, slug, artist, duration or list_image throws
                                // JSONException. That sends the whole page to the failure path.
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                //title
                                String title = jsonObject.getString("title");
                                chickenRecipesGetSet.setTitle(title);

                                //slug
                                String slug = jsonObject.getString("slug");
                                chickenRecipesGetSet.setSlug(slug);

                                //artist
                                String artist = jsonObject.getString("artist");
                                chickenRecipesGetSet.setArtist(artist);

                                //duration
                                String duration = jsonObject.getString("duration");
                                chickenRecipesGetSet.setDuration(duration);

                                //image
                                String list_image = jsonObject.getString("list_image");
                                chickenRecipesGetSet.setList_image(list_image);

                                //adding the above template to the array list
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    } else {
                        // A non-zero code is treated the same way as an empty page: the feed ends
                        // and later scrolls stop fetching.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    //list
                    return arrayListPage;
                } catch (final JSONException e) {
                    // Parse failure: the grid is hidden and the message panel shows failure_res.
                    // loadMore is reset to true so that retry or a new scroll can fetch again.
                    // Control then falls through to return null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadMore = true;

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e2) {
                            }
                        }
                    });
                }
            } else {
                // A null response shows the same failure panel as a parse error, and the method
                // then returns null.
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
            // Reached only from the failure paths. The null value tells onPostExecute to leave the
            // list untouched.
            return null;
        }


        /**
         * Runs on the UI thread for every outcome, so isLoading is always cleared, whether the
         * result is a page or null.
         */
        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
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

            // Example: a first page of 10 and a second page of 10 leave 20 items in
            // arrayListLatest, in the order the server sent them.
            if (result != null) {
                // result is appended to arrayListLatest, the same list the adapter was built with.
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
