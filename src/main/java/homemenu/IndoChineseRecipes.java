/*
 * Shows a paged grid of recipe videos loaded from a JSON service and opens a detail screen for the
 * tapped item. onCreateView picks a page size and column count from the screen size class and
 * binds an adapter to arrayListLatest. If a connection is present it starts GetChickenRecipesTask;
 * if not, it shows a message panel with a retry button. Scrolling to the last item calls
 * LoadMoreItem, which advances pageNum and starts another task, and each successful task appends
 * its page to the shared list in onPostExecute. The shared flags isLoading and loadMore stop the
 * scroll path from overlapping fetches and stop paging after an empty or non-zero-code response.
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
 * Holds the paging state for one grid. pageNum starts at 0 and only LoadMoreItem moves it, so the
 * list grows one page per successful request.
 */
public class IndoChineseRecipes extends Fragment {

    /**
     * This is the list the adapter was built with. Only onPostExecute adds to it, so grid
     * positions index it directly in page order.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private GridView lv_latestVideos;
    private MaterialProgressBar material_progressbar;
    private Typeface OpenSansSemibold, OpenSansRegular;
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;
    ConnectionDetector cd;
    /**
     * Re-read from the connection detector before each fetch, retry and item click, so it reflects
     * the state at that moment.
     */
    Boolean isInternetPresent = false;
    private String url_indo_chinese_recipes;
    /**
     * numOfItem is overwritten by GridColumsItemNo before the first URL is built. pageNum is the
     * offset sent as the first path number, and ssn_res_id keeps the last size class from
     * ScreenResolutionSize.
     */
    private int numOfItem = 10, pageNum = 0, ssn_res_id = 3;
    /**
     * Cleared after an empty page or a non-zero code. LoadMoreItem then shows a snackbar instead
     * of fetching.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute. The scroll listener checks it, so a second idle
     * scroll at the bottom cannot start an overlapping task.
     */
    private boolean isLoading = false;
    private LinearLayout linear_main;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());
        try {
            // Screen tracking failures are swallowed so they cannot stop the view from being
            // built.
            AppController.getInstance().trackScreenView("IndoChineseRecipes");
        } catch (Exception e) {
        }
        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        // Must run before the URL is built so the first request uses the size-based page size. On
        // a large screen numOfItem becomes 20 and the URL ends in "0/20".
        GridColumsItemNo();
        url_indo_chinese_recipes = getResources().getString(R.string.url_indo_chinese_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                "fonts/OpenSans-Regular.ttf");

        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),
                "fonts/OpenSans-Semibold.ttf");


        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The list and adapter must exist before DeviceOrientaion, which calls
        // notifyDataSetChanged on the adapter.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);
        DeviceOrientaion();
        // With a connection the content panel is shown and the first page is requested. Without
        // one the progress bar is hidden and the message panel replaces the grid.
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
        // Retry does not reset pageNum or the list. A successful retry appends to the items
        // already shown.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    // Position i indexes arrayListLatest directly because the adapter wraps that
                    // same list.
                    String sel_slug = arrayListLatest.get(i).getSlug();
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // With no connection the tap only shows a snackbar, and no detail screen is
                    // opened.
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
                // With 20 items loaded, count is 20 and the test passes once the last visible
                // position is at least 19, so the last item must be on screen.
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Fires only when scrolling stops, not on every scroll frame, and only while
                    // no task is in flight.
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
     * Requests the next page when the connection and loadMore allow it. Otherwise it shows a
     * snackbar: the load_more text when paging has stopped, or the internet message when offline.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Once loadMore is false, it becomes true again only after a successful code-0
            // response or a failed request.
            if (loadMore) {
                // pageNum steps by numOfItem. Successive requests use 10, 20, 30… as the first path
                // number on a normal screen.
                pageNum += numOfItem;
                loadMore = true;
                // The URL is rebuilt from the new offset. Because the field keeps this value, a
                // later retry asks for the same page.
                url_indo_chinese_recipes = getResources().getString(R.string.url_indo_chinese_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            } else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {
            // The offline branch hides the progress bar but leaves the grid and its items visible.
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
     * Each run fetches one page from url_indo_chinese_recipes as it stands when doInBackground
     * reads it. The task returns the parsed page, or null when the request or parsing fails.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request starts so the scroll listener ignores further bottom hits
            // until onPostExecute.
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
            // This is a blocking call on the background thread, and a null result is treated as a
            // failed request.
            String jsonStr = sh.makeServiceCall(url_indo_chinese_recipes);
            if (jsonStr != null) {
                // The progress bar is hidden as soon as any response arrives, before parsing
                // decides whether it holds items.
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
                    // The code is read as a string and parsed to an int. Only 0 counts as success,
                    // and any other number stops paging.
                    String code = jsonObj.getString("code");
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        if (lvArray.length() > 0) {
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);
                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();
                                // All five fields are required per item. A missing one throws
                                // JSONException, which drops the whole page, including items
                                // already parsed, and shows the failure screen.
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

                                // onPostExecute appends this page to the same list the adapter was
                                // built with, so earlier pages stay in the grid.
                                arrayListPage.add(chickenRecipesGetSet);

                            }
                        } else {
                            // An empty array marks the end of the data: paging stops and the user
                            // is told there is nothing more.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    } else {
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // The page is returned even when it is empty. onPostExecute then refreshes the
                    // adapter with the list it already holds.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // After this the method falls through to return null, so onPostExecute adds
                    // nothing.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                loadMore = true;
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
                            // This works as on the parse-failure path. It shows the failure
                            // screen, whose retry button re-runs the last built URL.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Reached on both failure paths. A null result tells onPostExecute to leave the list
            // untouched.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared on every outcome, failure included, so a later scroll to the bottom can try
            // again.
            isLoading = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            // A non-null result, even an empty one, triggers notifyDataSetChanged on the shared
            // list.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps the configured screen size class to 1 (small), 2 (normal), 3 (large) or 4 (xlarge),
     * stores it in ssn_res_id and returns it.
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;
        // The mask keeps only the size-class bits of screenLayout, dropping the other layout
        // flags.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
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
            // Undefined or unknown size classes are treated like normal screens.
            default:
                ssn_res_id = 2;
        }
        return ssn_res_id;
    }

    /**
     * Sets the starting column count from the current orientation and refreshes the adapter so the
     * grid redraws with it.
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
     * In portrait, small and normal screens get 1 column and large and xlarge screens get 2. Each
     * branch calls ScreenResolutionSize again, and the final else returns 1 column.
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
     * In landscape every size class gets one column more than in portrait: 2 for small and normal,
     * 3 for large and xlarge.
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
     * Re-applies the column count when the orientation changes while this fragment stays alive.
     * Orientations other than landscape and portrait leave the grid as it is.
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
     * Sets the page size from the size class: 10 items for small and normal screens and 20 for
     * large and xlarge. pageNum therefore steps by 20 on larger screens.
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
}
