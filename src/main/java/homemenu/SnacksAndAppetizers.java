/*
 * Shows a paged grid of snack and appetizer videos fetched as JSON, and opens a detail screen when
 * an item is tapped. onCreateView sets the grid columns and the page size from the screen size
 * class, builds the first page URL from pageNum and numOfItem, and starts GetChickenRecipesTask
 * when a connection is reported; otherwise it shows the offline panel with a retry button.
 * Scrolling to the last row calls LoadMoreItem, which advances pageNum and starts another task.
 * The task fetches in the background, parses each entry into a ChickenRecipesGetSet and appends
 * the page to arrayListLatest, the list given to the adapter. The flags isLoading and loadMore are
 * read and written by the scroll listener, the task and LoadMoreItem; they keep a load from
 * starting while one runs and stop requests after an empty or non-zero-code page.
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

public class SnacksAndAppetizers extends Fragment {

    private Typeface OpenSansRegular, OpenSansSemibold;

    /**
     * isInternetPresent is overwritten from cd.isConnectingToInternet() right before every check,
     * so its initial false is never read.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Built as the resource base URL plus "offset/count". It is rebuilt only in onCreateView and
     * LoadMoreItem, and the task reads it in doInBackground instead of taking it as a parameter.
     */
    private String url_snacks_and_appetizers;

    /**
     * The paths below switch these two panels in opposite directions: relative_main holds the
     * grid, and relative_internet holds the offline or failure message with the retry button.
     */
    private RelativeLayout relative_main, relative_internet;
    private TextView tv_msg;
    private LinearLayout linear_main;
    private Button btn_int_retry;

    private GridView lv_latestVideos;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    /**
     * Page size and also the step for pageNum. GridColumsItemNo replaces this default with 10 or
     * 20 before the first URL is built.
     */
    private int numOfItem = 10;
    /**
     * Only onPostExecute adds to this list, and item clicks index into it by grid position.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    /**
     * Offset of the page last requested, starting at 0 for the first page.
     */
    private int pageNum = 0;
    private MaterialProgressBar material_progressbar;
    /**
     * Screen size class from 1 to 4. ScreenResolutionSize overwrites this default of 3 on its
     * first call.
     */
    private int ssn_res_id = 3;

    /**
     * Set to false after an empty page or a non-zero code, which makes LoadMoreItem show a message
     * instead of requesting. Code 0 and the failure paths set it back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute. The scroll listener skips LoadMoreItem while it
     * is set.
     */
    private boolean isLoading = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // Any exception from analytics tracking is swallowed, so it cannot stop the view from
        // being built.
        try
        {
            AppController.getInstance().trackScreenView("SnacksAndAppetizers");
        }
        catch (Exception e)
        {
        }

        material_progressbar = (MaterialProgressBar)rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView)rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL on the next line is built, because it sets the numOfItem used in
        // the first request.
        GridColumsItemNo();

        // On a normal screen the first request ends in "0/10"; on a large or xlarge screen it ends
        // in "0/20".
        url_snacks_and_appetizers = getResources().getString(R.string.url_snacks_and_appetizers)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout)rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout)rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView)rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button)rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main = (LinearLayout)rootView.findViewById(R.id.linear_main);

        // The adapter is given this list. onPostExecute appends to it and then calls
        // notifyDataSetChanged on the adapter.
        arrayListLatest = new ArrayList<ChickenRecipesGetSet>();

        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        DeviceOrientaion();

        // Decides the first screen. With a connection it shows the grid and starts the first task;
        // without one it shows the offline panel.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            } catch (Exception e) {
            }
        } else {
            // onCreateView already runs on the main thread, so runOnUiThread runs this block at
            // once.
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

        // Retry reuses the current URL. After a failure it still names the failed page, so the
        // same page is requested again.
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
                if(isInternetPresent) {
                    // The grid position i is used directly as an index into arrayListLatest to
                    // pick the slug passed as DETAILS_SLUG.
                    String sel_slug = arrayListLatest.get(i).getSlug();
                    Intent in = new Intent(getActivity(), VideoDetailsActivity.class);
                    // Concatenating with "" gives the text "null" when the slug is null, so the
                    // extra is never a null reference.
                    in.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(in);
                    // overridePendingTransition must follow startActivity right away for the slide
                    // animation to apply to this transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else
                {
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

                // With threshold 1 and 20 rows, a load starts when the grid comes to rest with
                // position 19 or later visible, which is the last row.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                // The check runs only when scrolling stops, so a fling triggers a single check
                // once it settles.
                if (scrollState == SCROLL_STATE_IDLE) {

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
     * Has three outcomes. With a connection and loadMore true, it advances the offset and starts a
     * task. With loadMore false, it only shows the load_more message. Offline, it hides the
     * spinner and shows the internet message.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            if(loadMore)
            {
                // Offsets step by numOfItem, so pageNum stays a multiple of the page size. For
                // example, the second load on a large screen requests "20/20" after "0/20". The
                // failure paths in GetChickenRecipesTask leave it there so a retry asks for the
                // same offset again.
                pageNum = pageNum+numOfItem;
                loadMore = true;
                // Must be rebuilt before execute, because doInBackground reads this field when it
                // runs.
                url_snacks_and_appetizers = getResources().getString(R.string.url_snacks_and_appetizers)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            }
            else
            {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }

        }
        else
        {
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
     * Handles one page request. onPreExecute sets isLoading and shows the spinner, doInBackground
     * fetches and parses off the main thread, and onPostExecute clears isLoading and appends the
     * page. A null result marks a failed request and adds nothing.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the background work starts, so the
            // scroll listener sees the flag immediately.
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

            String jsonStr = sh.makeServiceCall(url_snacks_and_appetizers);

            if (jsonStr != null)
            {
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
                    // Code 0 means rows may follow. Any other value is handled like an empty page
                    // and stops further loads.
                    if (Integer.parseInt(code) == 0) {

                        // A successful code allows the next scroll to request the following
                        // offset.
                        loadMore = true;

                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        if(lvArray.length()>0)
                        {
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // getString throws JSONException if any of these five keys is
                                // missing. That drops the whole page, including entries already
                                // parsed, because the catch path returns null.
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

                                // onPostExecute appends these rows to the same list the adapter was
                                // built with, so earlier pages stay in front of the new ones.
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }
                        else
                        {
                            // An empty array is treated as the end of the list, so LoadMoreItem
                            // will show the load_more message instead of requesting again.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    }
                    else
                    {
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // A parsed response returns the page even when it is empty or has a non-zero
                    // code. Only the failure paths reach the null return below.
                    return arrayListPage;
                }
                catch (final JSONException e)
                {
                    // The grid is hidden and the retry panel is shown with the failure text. The
                    // retry button then repeats the request with the unchanged URL.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Setting loadMore back to true lets the next scroll or retry
                                // fetch that page again.
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
            else
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                            // Same as the JSON failure path. A null response from
                            // makeServiceCall is treated as a failed request, not as an empty
                            // page.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared on success and failure alike, because onPostExecute also runs when
            // doInBackground returns null.
            isLoading = false;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
            // Null means the request or parsing failed, so the list is left unchanged.
            if(result != null)
            {
                arrayListLatest.addAll(result);
                // Notifying after addAll makes the grid redraw with the new rows placed after the
                // earlier pages.
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps the screen size bits to 1 for small, 2 for normal, 3 for large and 4 for xlarge, with 2
     * for any other value such as undefined. It stores the result in ssn_res_id and also returns
     * it.
     */
    private int ScreenResolutionSize()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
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
                break;
        }

        return ssn_res_id;
    }

    /**
     * Sets the column count for the orientation at creation time. onConfigurationChanged does the
     * same when the orientation changes later.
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
     * Portrait columns are one on small and normal screens and two on large and xlarge; the final
     * else covers no value that ScreenResolutionSize returns.
     */
    private void GridColums() {
        if(ScreenResolutionSize() == 1)
        {
            lv_latestVideos.setNumColumns(1);
        }
        else if(ScreenResolutionSize() == 2)
        {
            lv_latestVideos.setNumColumns(1);
        }
        else if(ScreenResolutionSize() == 3)
        {
            lv_latestVideos.setNumColumns(2);
        }
        else if(ScreenResolutionSize() == 4)
        {
            lv_latestVideos.setNumColumns(2);
        }
        else
        {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * Landscape uses one more column than portrait for each size class: two on small and normal
     * screens, three on large and xlarge.
     */
    private void GridColumsLandscape() {
        if(ScreenResolutionSize() == 1)
        {
            lv_latestVideos.setNumColumns(2);
        }
        else if(ScreenResolutionSize() == 2)
        {
            lv_latestVideos.setNumColumns(2);
        }
        else if(ScreenResolutionSize() == 3)
        {
            lv_latestVideos.setNumColumns(3);
        }
        else if(ScreenResolutionSize() == 4)
        {
            lv_latestVideos.setNumColumns(3);
        }
        else
        {
            lv_latestVideos.setNumColumns(2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the column count unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page size per size class is 10 on small and normal screens and 20 on large and xlarge. The
     * result sets both the count in the URL and the step of pageNum.
     */
    private void GridColumsItemNo() {
        if(ScreenResolutionSize() == 1)
        {
            numOfItem = 10;
        }
        else if(ScreenResolutionSize() == 2)
        {
            numOfItem = 10;
        }
        else if(ScreenResolutionSize() == 3)
        {
            numOfItem = 20;
        }
        else if(ScreenResolutionSize() == 4)
        {
            numOfItem = 20;
        }
        else
        {
            numOfItem = 10;
        }
    }
}
