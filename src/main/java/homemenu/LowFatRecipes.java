/*
 * Shows a grid of low-fat recipe videos that grows page by page from a JSON web service, and opens
 * a video's details screen on tap. onCreateView picks the page size and column count from the
 * screen size class and orientation, builds the first URL at offset 0, and starts
 * GetChickenRecipesTask. The task fetches and parses one page off the UI thread, and onPostExecute
 * appends it to the list the adapter shows. Scrolling to the end advances the offset and starts
 * another task, gated by isLoading and loadMore. Connection and server failures swap the grid for
 * a message panel with a Retry button.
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

public class LowFatRecipes extends Fragment {

    /**
     * Checked again before each request, each item tap and each Retry, not only at startup.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private RelativeLayout relative_main, relative_internet;
    private LinearLayout linear_main;
    private Typeface OpenSansRegular;
    private Typeface OpenSansSemibold;
    private MaterialProgressBar material_progressbar;
    private Button btn_int_retry;
    private TextView tv_msg;
    private GridView lv_latestVideos;
    /**
     * numOfItem is replaced by GridColumsItemNo. pageNum is the offset placed in the URL; it
     * starts at 0 and moves in steps of numOfItem.
     */
    private int numOfItem = 10, pageNum = 0;
    /**
     * Holds the size class from the last ScreenResolutionSize call; that method overwrites this
     * starting value before any use.
     */
    private int ssn_res_id = 3;
    private String url_low_fat_recipes;
    /**
     * Cleared when a response has no items or a non-zero code, so later end-of-list scrolls show a
     * message instead of requesting. Set again by any successful or failed response.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute to onPostExecute, which keeps the scroll listener from starting a
     * second request while one is running.
     */
    private boolean isLoading = false;

    /**
     * Shared with the adapter, so a grid position is also an index into this list.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        try {
            // Analytics failures are ignored so they cannot stop the screen from being built.
            AppController.getInstance().trackScreenView("LowFatRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        // Must run before the URL is built so that the page size in the URL matches this screen's
        // size class, e.g. "0/20" on a large screen.
        GridColumsItemNo();
        url_low_fat_recipes = getResources().getString(R.string.url_low_fat_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);
        arrayListLatest = new ArrayList<>();
        // The task appends each page to this same arrayListLatest. Pages therefore
        // accumulate and are never cleared while the fragment lives.
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Runs only after the adapter exists, because it calls notifyDataSetChanged on it.
        DeviceOrientaion(); //Device Orientation

        isInternetPresent = cd.isConnectingToInternet();
        // Online: the grid panel shows and the first page loads. Offline: the progress bar hides
        // and the message panel shows the internet text, so Retry is the only way to load.
        if (isInternetPresent) {
            try {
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
                // Retry repeats the startup check and requests the current URL. After a failure
                // this URL still points at the failed page.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // Valid because the grid's adapter reads this same list. The slug is joined to
                    // an empty string, so a null slug is passed as the text "null".
                    String sel_slug = arrayListLatest.get(i).getSlug();
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    // Offline taps do not navigate; they show the internet message in a snackbar
                    // on linear_main.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });


        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Only the idle-state callback acts; onScroll is empty.
            private boolean userScrolled = false;
            private boolean mLoading = true;
            private boolean mLastPage = false;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A threshold of 1 loads once the last item is visible. For example, with 20
                    // items the load starts when position 19 is on screen. With an empty grid the
                    // count is 0 and the last visible position is -1, which also meets the test.
                    int threshold = 1;
                    int count = lv_latestVideos.getCount();

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
                            LoadMoreItem();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return rootView;
    }

    /**
     * Requests the next page if the device is online and the server has not reported the end.
     * Otherwise it only shows a snackbar and leaves pageNum unchanged, so a later scroll asks for
     * the same offset.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Once loadMore is false, no request is made; the load_more message is shown each time
            // the user reaches the end.
            if (loadMore) {
                // The offset advances by numOfItem. For example, on a large screen the second
                // request ends in "/20/20" and the third in "/40/20".
                pageNum = pageNum + numOfItem;
                loadMore = true;
                // Rebuilt here because the task reads this field when it runs, not a value passed
                // to it.
                url_low_fat_recipes = getResources().getString(R.string.url_low_fat_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            } else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }

        } else {
            // Offline: the progress bar is hidden and the internet message is shown as a snackbar,
            // while the grid panel stays visible.
            getActivity().runOnUiThread(new Runnable() {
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
     * Maps the configuration's screen size class to 1 (small), 2 (normal), 3 (large) or 4
     * (xlarge), with 2 for an undefined class. It stores the value in ssn_res_id and also returns
     * it.
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        int scn_layout_size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (scn_layout_size) {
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
     * Chooses the column count for the orientation the fragment starts in. Any orientation other
     * than portrait gets the landscape layout.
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
     * Portrait: 1 column for small and normal screens, 2 for large and xlarge. Each test calls
     * ScreenResolutionSize again, and each call gives the same result.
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
     * Landscape: 2 columns for small and normal screens, 3 for large and xlarge. The values are
     * one more than in portrait.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait change the column count; any other orientation value leaves
        // the grid as it is. The page size is not recomputed here.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page size: 10 for small, normal or undefined screens, and 20 for large and xlarge. This
     * value also sets how far pageNum moves per page.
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
     * Each instance fetches the page for whatever url_low_fat_recipes holds when doInBackground
     * runs. It reports through shared fields: isLoading, loadMore and the view panels.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts, so an idle scroll during the fetch does not start a
            // duplicate.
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

            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();
            // A null result is handled like a failed connection in the else branch below.
            String jsonStr = sh.makeServiceCall(url_low_fat_recipes);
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
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String code = jsonObj.getString("code");

                    // Only code 0 counts as success; any other code ends paging as if no more
                    // items existed.
                    if ((Integer.parseInt(code) == 0)) {
                        loadMore = true;
                        // Getting JSON Array node
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        // An empty array on success marks the end of the list. For example, after
                        // 45 items in pages of 20, the request at offset 60 returns none.
                        if (lvArray.length() > 0) {
                            for (int i = 0; i < lvArray.length(); i++) {
                                // Each item must have all five string fields. A missing one throws
                                // JSONException, and the whole page is dropped through the catch
                                // below.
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
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // Returns just this page. onPostExecute appends it to the adapter's list.
                    return arrayListPage;
                } catch (final JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // A failed page keeps its offset so that Retry requests the same
                                // page again.
                                loadMore = true;
                                // The grid is replaced by the failure message, so Retry is the way
                                // back.
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e1) {
                            }
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                            // Same as the parse-failure path.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e1) {
                        }
                    }
                });
            }
            // Reached only after a parse failure or a null response; onPostExecute then adds
            // nothing.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared whatever the outcome, so a failed request does not block later scroll loads.
            isLoading = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            // A null result leaves the list as it was. An empty but non-null page is appended
            // harmlessly before the adapter is refreshed.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
