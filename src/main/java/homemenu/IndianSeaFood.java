/*
 * Shows a grid of videos that a JSON web service returns one page at a time, and opens a detail
 * screen for the one tapped. onCreateView sizes the grid and page from the screen, builds the
 * request URL, and starts GetChickenRecipesTask when online. The task fetches and parses a page
 * off the main thread, and onPostExecute appends it to the list the adapter was built with.
 * Scrolling to the end calls LoadMoreItem, which moves the offset by one page. isLoading stops a
 * second fetch while one runs, and loadMore, set by the task, stops fetches once the service
 * reports no more videos.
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

public class IndianSeaFood extends Fragment {

    /**
     * Each fetched page is appended here and nothing in this class clears it, so grid positions
     * index straight into it in the item click listener.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    private GridView lv_latestVideos;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private MaterialProgressBar material_progressbar;
    private LinearLayout linear_main;
    /**
     * relative_main holds the grid and relative_internet holds the message panel with Retry; each
     * branch below shows one of them and hides the other.
     */
    private RelativeLayout relative_internet, relative_main;
    private Button btn_int_retry;
    private TextView tv_msg;
    private Typeface OpenSansRegular, OpenSansSemibold;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private String url_indian_sea_food;
    /**
     * pageNum is an item offset, not a page index: it starts at 0 and grows by numOfItem, so with
     * 20 items a page the requests end in 0/20, 20/20, 40/20. GridColumsItemNo replaces numOfItem,
     * and each ScreenResolutionSize call overwrites ssn_res_id.
     */
    private int numOfItem = 10, pageNum = 0, ssn_res_id = 3;
    /**
     * Becomes false when the service answers with a nonzero code or an empty list, after which
     * LoadMoreItem shows a message instead of fetching; a failed request sets it back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute to onPostExecute, so the scroll listener won't start another fetch
     * meanwhile.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());

        try {
            // Any exception from tracking is swallowed so it cannot stop the screen from being
            // built.
            AppController.getInstance().trackScreenView("IndianSeaFood");
        }catch (Exception e){}

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL below is built, because the page size goes into it.
        GridColumsItemNo();

        // For example, on a large screen numOfItem is 20 and pageNum is 0, so the resource string
        // is followed by "0/20".
        url_indian_sea_food = getResources().getString(R.string.url_indian_sea_food)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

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
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(),
                arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Has to come after the adapter is created, because it calls notifyDataSetChanged on it.
        DeviceOrientaion();

        // Only the first page is requested here; with no connection the offline panel and its
        // message take the place of the grid, and Retry can start the request later.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            }catch (Exception e){}
        } else {
            // onCreateView runs on the main thread, so runOnUiThread runs this block at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    }catch (Exception e){}
                }
            });
        }

        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again on each tap, with the same online and offline
                // handling as at creation.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    }catch (Exception e){}
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                material_progressbar.setVisibility(View.GONE);
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));
                            }catch (Exception e){}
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
                    // The tapped grid position indexes arrayListLatest, and that item's slug is
                    // what VideoDetailsActivity receives under DETAILS_SLUG.
                    String sel_slug = arrayListLatest.get(i).getSlug();
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", ""+sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    // When offline, a tap leaves the screen as it is and only shows a snackbar
                    // over linear_main.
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
                // The end of the list is checked only when scrolling stops, not on every onScroll
                // call.
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With threshold 1 and 20 rows, this fires once the last visible position
                    // reaches 19, the final row.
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
     * Requests the next page when online and the service has not reported the end, and otherwise
     * shows a message. It does not check isLoading itself; the scroll listener does that before
     * calling it.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if(loadMore) {
                // The offset moves up by one page, numOfItem, on each load. A failure leaves it
                // on the failed page, which Retry asks for again.
                pageNum = pageNum+numOfItem;
                loadMore = true;
                // Same format as in onCreateView: with numOfItem 10, the first call moves pageNum
                // from 0 to 10, so the URL ends in "10/10".
                url_indian_sea_food = getResources().getString(R.string.url_indian_sea_food)+ String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            }else{
                loadMore = false;
                // No request is made while loadMore is false, so every scroll to the end shows
                // this message again.
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }

        } else {
            // Only the spinner is hidden; unlike onCreateView, the grid stays visible and a
            // snackbar reports the lost connection.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){}
                }
            });
            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }

    /**
     * Maps Android's screen size class to a bucket that drives both the column count and the page
     * size: small gives 1, normal 2, large 3, xlarge 4, and any other value 2. The result is
     * stored in ssn_res_id as well as returned.
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // that field.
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
        }
        return ssn_res_id;
    }

    // Set Grid View Colums on Device Orientaion change
    private void DeviceOrientaion() {
        // Check device orientation
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Any orientation other than portrait gets the landscape column count here.
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }else{
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    // Set Grid View Colums
    private void GridColums() {
        // Each branch reads the bucket again. In portrait, buckets 1 and 2 get one column and 3
        // and 4 get two.
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(1);
        }else if(ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(1);
        }else if(ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(2);
        }else{
            lv_latestVideos.setNumColumns(1);
        }
    }

    // Set Grid View Colums
    private void GridColumsLandscape() {
        // In landscape, buckets 1 and 2 get two columns and 3 and 4 get three, one more than in
        // portrait.
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(3);
        }else if(ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(3);
        }else{
            lv_latestVideos.setNumColumns(2);
        }
    }

    // On Configuration changed listener method
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike DeviceOrientaion, an orientation that is neither landscape nor portrait leaves
        // the column count as it was.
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

    // Set number of items loaded per page
    private void GridColumsItemNo() {
        // Buckets 3 and 4 ask for 20 items a page and 1 and 2 ask for 10. The value is both the
        // page size in the URL and the step that LoadMoreItem adds to pageNum.
        if(ScreenResolutionSize() == 1){
            numOfItem = 10;
        }else if(ScreenResolutionSize() == 2){
            numOfItem = 10;
        }else if(ScreenResolutionSize() == 3){
            numOfItem = 20;
        }else if(ScreenResolutionSize() == 4){
            numOfItem = 20;
        }else{
            numOfItem = 10;
        }
    }

    /**
     * Fetches one page and appends its videos to arrayListLatest. On success it returns the page,
     * and on a network or parse failure it returns null.
     */
    @SuppressWarnings("deprecation")
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread inside execute(), so the flag is already set
            // before the scroll listener can check it again.
            isLoading = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.VISIBLE);
                    }catch (Exception e){}
                }
            });
        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Holds only this request's entries; they reach arrayListLatest in onPostExecute, on
            // the main thread.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_indian_sea_food);

            // A null body from makeServiceCall is treated as a failed request and handled in the
            // else branch below.
            if (jsonStr != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                        }catch (Exception e){}
                    }
                });
                // If a field is missing from an entry, the JSONException ends the loop, and none
                // of the page's entries is shown.
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The code field is read as a string and parsed, and only 0 counts as success
                    // and lets the videos be read.
                    String code = jsonObj.getString("code");
                    if(Integer.parseInt(code) == 0){
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // An empty list under a success code means the offset is already past the
                        // last video.
                        if (lvArray.length() > 0) {
                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                // Each entry must have title, slug, artist, duration and
                                // list_image; getString throws for any one that is absent.
                                JSONObject jsonObject = lvArray.getJSONObject(i);
                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // Video Title
                                String title = jsonObject.getString("title");
                                chickenRecipesGetSet.setTitle(title);
                                // Video Slug
                                String slug = jsonObject.getString("slug");
                                chickenRecipesGetSet.setSlug(slug);
                                // Video Artist
                                String artist = jsonObject.getString("artist");
                                chickenRecipesGetSet.setArtist(artist);
                                // Video Duration
                                String duration = jsonObject.getString("duration");
                                chickenRecipesGetSet.setDuration(duration);
                                // Video Image
                                String list_image = jsonObject.getString("list_image");
                                chickenRecipesGetSet.setList_image(list_image);

                                // adding video to arraylist
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }else{
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    }else{
                        // A nonzero code is handled like an empty page, so no more pages load
                        // until loadMore is set again.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // The page is returned even when it is empty, so onPostExecute refreshes the
                    // grid with the same contents.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // On a parse failure the grid is swapped for the failure panel, and the method
                    // falls through to return null, so nothing is appended.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // loadMore is set back to true so a later scroll can try again.
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch (Exception ex){}
                        }
                    });
                }
            } else {
                // Error
                activity.runOnUiThread(new Runnable() {
                    // With no response, the grid is hidden behind the failure panel, whose Retry
                    // button sends the same URL again.
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }catch (Exception e){}
                    }
                });
            }

            // Reached only after a failure, since the success path returns inside the try.
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared on success and on failure alike, so the next idle scroll at the end can load
            // again.
            isLoading = false;
            // onPostExecute already runs on the main thread, so this block runs at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){}
                }
            });
            // result is the newest page; it is appended to arrayListLatest, so the adapter sees
            // every page collected so far.
            if (result != null){
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
