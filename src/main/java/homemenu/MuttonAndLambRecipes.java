/*
 * Shows a grid of video entries loaded page by page from a JSON web service, and opens a details
 * screen for the tapped entry. onCreateView sets the page size and column count from the screen
 * size class, builds the first request URL and, if a connection is present, starts
 * GetChickenRecipesTask. The task parses one page on a worker thread and appends it to the list
 * that backs the grid adapter. Scrolling to the end calls LoadMoreItem, which moves the offset,
 * rebuilds the shared URL field and starts another task. The fields url_mutton_and_lamb_recipes,
 * pageNum, loadMore and isLoading carry state between these calls.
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

public class MuttonAndLambRecipes extends Fragment {

    private LinearLayout linear_main;
    private GridView lv_latestVideos;

    private String url_mutton_and_lamb_recipes;
    /**
     * The same list instance is handed to the adapter, so onPostExecute appending to it and
     * calling notifyDataSetChanged is enough to show new rows. Entries are only appended, so a
     * grid position is also an index into this list.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    ConnectionDetector cd;
    /**
     * Refreshed from the ConnectionDetector before every network action rather than trusted from
     * an earlier check.
     */
    Boolean isInternetPresent = false;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private Button btn_int_retry;
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private MaterialProgressBar material_progressbar;

    /**
     * Page size sent as the last URL segment, and also the step by which pageNum advances.
     * GridColumsItemNo resets it to 10 or 20 before the first URL is built.
     */
    private int numOfItem = 10;
    /**
     * Offset sent in the request URL. It moves forward by numOfItem for each extra page and stays
     * on a page whose fetch fails.
     */
    private int pageNum = 0;
    /**
     * Screen size class from 1 to 4, written by ScreenResolutionSize. Every branch of its switch
     * assigns it, so the starting value of 3 is never read.
     */
    private int ssn_res_id = 3;
    /**
     * Cleared when the server answers with a non-zero code or an empty video array; while it is
     * false, LoadMoreItem shows a message instead of fetching. The success and failure paths of
     * the task set it back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute; the scroll listener checks it so a second page
     * is not requested while one is still loading. onPostExecute also runs after a null result, so
     * the flag is cleared on failures too.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        /************ Screen tracking  ************/
        try {
            // Any failure in analytics tracking is swallowed so the screen still builds.
            AppController.getInstance().trackScreenView("MuttonAndLambRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL on the next line is built, so that the requested count matches
        // the screen. Example: a large screen gives class 3, numOfItem 20, and a first URL ending
        // in "0/20".
        GridColumsItemNo();

        // Request URL is the base string resource followed by the offset, a slash and the page
        // size.
        url_mutton_and_lamb_recipes = getResources().getString(R.string.url_mutton_and_lamb_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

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

        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Called only after the adapter exists, because it calls notifyDataSetChanged on
        // latestVideosAdapter.
        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();
        // When connected, the content panel is shown and the first page is requested; otherwise
        // the message panel with the retry button is shown.
        if (isInternetPresent) {
            /********* Show main layout and load videos  ********/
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

                        /********* Hidden Menu / Mainlayout / Content  ********/
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Retry checks the connection again and reruns the task with whatever URL is currently
        // stored, which is the last page built, not necessarily the first.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    /********* Show main layout and load videos  ********/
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

                                /********* Hidden Menu / Mainlayout / Content  ********/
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


        // The tapped position indexes arrayListLatest directly; the entry's slug is passed to
        // VideoDetailsActivity under the key "DETAILS_SLUG". Offline, only a snackbar is shown.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        // Only the scroll-state callback does work. When scrolling comes to rest and the last
        // visible position is at least count minus 1, the next page is requested. Example: with 20
        // entries, scrolling must stop with position 19 on screen.
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
                        /**** Load More Latest Videos ****/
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
     * Advances the offset by one page and fetches it. Example: numOfItem 10 and pageNum 0 give
     * pageNum 10 and a URL ending in "10/10"; the next call gives "20/10".
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (loadMore) {
                pageNum = pageNum + numOfItem;
                loadMore = true;

                url_mutton_and_lamb_recipes = getResources().getString(R.string.url_mutton_and_lamb_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();
            } else {
                // Reached after the server has reported no more entries; the user gets the
                // load_more message and no request is made.
                loadMore = false;

                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {
            // Offline: the spinner is hidden and a snackbar shows the connection message; pageNum
            // is left unchanged.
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
     * Fetches one page and passes its videos to onPostExecute, which appends them to
     * arrayListLatest. It returns null when the response is missing or is not valid JSON.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the UI thread before the request; it sets isLoading so the scroll listener will
         * not start another page, and it shows the spinner.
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

        /**
         * Runs on a worker thread, so every view change here goes through activity.runOnUiThread.
         * A fresh list is filled for each call, so onPostExecute adds only this page's entries.
         */
        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... voids) {

            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_mutton_and_lamb_recipes);

            // A null response means the call failed. The else branch then shows the failure
            // panel.
            if (jsonStr != null) {

                // The spinner is hidden as soon as any response text arrives, before it is parsed.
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

                    // The "code" field is read as a string and parsed as an integer; 0 means the
                    // page is valid.
                    String code = jsonObj.getString("code");
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;

                        // Each element must carry all five string keys; a missing key makes
                        // getString throw JSONException, so the catch below drops the whole page
                        // rather than keeping part of it.
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        if (lvArray.length() > 0) {

                            // looping through all videos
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

                                // adding video to this page
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        } else {
                            // An empty array marks the end of the list, so later scroll-to-end
                            // events stop fetching.
                            loadMore = false;

                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }

                    } else {
                        // A non-zero code is treated the same way as an empty page.
                        loadMore = false;

                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    // On a non-zero code or an empty array, an empty page is still returned, so
                    // the adapter is refreshed with the items it already has.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // Unparseable JSON shows the failure panel with its retry button. loadMore is
                    // set back to true, and control then falls through to return null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadMore = true;

                                /********* Hidden Menu / Mainlayout / Content  ********/
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e) {
                            }
                        }
                    });
                }

            } else {
                // A missing response gets the same failure panel, and the spinner is hidden first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);

                            loadMore = true;

                            /********* Hidden Menu / Mainlayout / Content  ********/
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // Null tells onPostExecute to skip the append.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, including when it returned null; clearing
         * isLoading here lets the next page be requested.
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

            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Reduces the configuration's screenLayout size bits to a class: small 1, normal 2, large 3,
     * xlarge 4, and any other value 2. Only the class is used by callers.
     */
    private int ScreenResolutionSize() {
        int width, height;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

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

    /**
     * Picks the column count for the orientation at creation time and redraws the grid.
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
     * Portrait: classes 1 and 2 get one column, classes 3 and 4 get two. Each branch calls
     * ScreenResolutionSize again, so every comparison re-reads the current configuration.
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
     * Landscape: classes 1 and 2 get two columns, classes 3 and 4 get three.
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
     * The framework calls this only when the hosting activity is kept alive across the change.
     * Orientations other than landscape and portrait leave the column count as it was.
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
     * Page size for the screen class: 10 for classes 1 and 2, 20 for classes 3 and 4. It is set
     * once in onCreateView and fixes the step of every later offset.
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
