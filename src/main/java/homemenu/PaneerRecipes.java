/*
 * Shows a paged grid of recipe videos that it downloads as JSON from a URL ending in an offset and
 * a page size. The page size and the grid's column count both come from the screen size bucket,
 * and the column count also depends on orientation. Scrolling to the bottom calls LoadMoreItem,
 * which advances pageNum, rebuilds url_paneer_recipes and starts GetChickenRecipesTask. That task
 * parses the rows and appends them to arrayListLatest, the list the adapter draws. The isLoading
 * and loadMore flags, shared between the scroll listener and the task, decide whether a further
 * request may start; tapping a row opens VideoDetailsActivity with that row's slug.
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
 * Fragment whose view, adapter and paging state live in the fields below and are set up once in
 * onCreateView.
 */
public class PaneerRecipes extends Fragment {


    /**
     * Full request URL of the form base + offset + "/" + page size. GetChickenRecipesTask reads
     * it, so it must be updated before each task is started.
     */
    private String url_paneer_recipes;
    /**
     * Backing list shared with latestVideosAdapter; rows are only ever appended, and the item
     * click handler indexes into it by grid position.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private GridView lv_latestVideos;
    private RelativeLayout relative_main, relative_internet;
    private LinearLayout linear_main;
    private Button btn_int_retry;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private TextView tv_msg;
    private MaterialProgressBar material_progressbar;

    /**
     * Rows requested per page; GridColumsItemNo overwrites this with 10 or 20 before the first URL
     * is built.
     */
    private int numOfItem = 10;
    /**
     * pageNum goes up by numOfItem on each load-more and stays after a failed request. ssn_res_id
     * caches the last screen size bucket.
     */
    private int pageNum = 0, ssn_res_id = 3;
    /**
     * False once the server has answered with an empty page or a non-zero code; LoadMoreItem then
     * shows a message instead of requesting. The failure paths set it back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute to onPostExecute of a task, so the scroll listener does not start a
     * second request while one is running.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());

        try {
            AppController.getInstance().trackScreenView("PaneerRecipes");
        }catch (Exception e){
        }


        material_progressbar = (MaterialProgressBar)rootView. findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL is built below, because it sets numOfItem, which becomes the
        // last path segment.
        GridColumsItemNo();

        // With pageNum 0 on a normal-size screen, this appends "0/10" to the base string from
        // resources.
        url_paneer_recipes = getResources().getString(R.string.url_paneer_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main = (LinearLayout)  rootView.findViewById(R.id.linear_main);


        // The adapter holds this same list instance, so appending to it and calling
        // notifyDataSetChanged is enough to show new rows.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);


        // Sets the first column count from the current orientation; later rotations are handled in
        // onConfigurationChanged.
        DeviceOrientaion();

        // Only the first page is requested here; with no connection the retry panel replaces the
        // grid and the progress bar is hidden.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try{
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            }catch (Exception e){
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.GONE);
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));

                    }catch (Exception e){
                    }
                }
            });
        }

        // Retries with the URL as it is now. After a failure it still names the page that failed,
        // so that page is requested again.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try{
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    }catch (Exception e){
                    }
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                material_progressbar.setVisibility(View.GONE);
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));

                            }catch (Exception e){
                            }
                        }
                    });
                }
            }
        });

        // Opens the details screen for the tapped row, or shows a snackbar instead when there is
        // no connection.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    // Position maps directly to arrayListLatest because that list is what the
                    // adapter displays.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The slug is passed as a string extra under the key DETAILS_SLUG.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }

            }
        });

        // Triggers paging when scrolling stops at the end of the grid. The three fields declared
        // inside this listener are not read by its methods.
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With 10 rows loaded, count is 10 and the check passes once the last visible
                // position is at least 9, that is, the final row is on screen.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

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
     * Asks for the next page: it advances the offset and starts a task, or it explains why it
     * cannot. It is reached only from the scroll listener.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if(loadMore){
                // Steps the offset by numOfItem. A page size of 20 therefore gives offsets 0, 20,
                // 40 and so on.
                pageNum = pageNum+numOfItem;
                loadMore = true;
                url_paneer_recipes = getResources().getString(R.string.url_paneer_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();
            }else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main,msg);
            }
        } else {
            // Without a connection the offset is not advanced, so a later scroll asks for the same
            // next page.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){
                    }
                }
            });
            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main,msg);
        }
    }
    /**
     * Maps the configuration's screen size class to a bucket from 1 (small) to 4 (extra large). It
     * stores the result in ssn_res_id and returns it.
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ssn_res_id=1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id=2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ssn_res_id=3;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ssn_res_id=4;
                break;
            // Undefined or unknown size classes are treated like a normal screen.
            default:
                ssn_res_id=2;
                break;
        }
        return ssn_res_id;
    }
    /**
     * Chooses the column count for the orientation at creation time and refreshes the grid.
     */
    private void DeviceOrientaion() {

        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {

            GridColums();
            latestVideosAdapter.notifyDataSetChanged();

        }else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Portrait columns: one on small and normal screens, two on large and extra-large ones.
     */
    private void GridColums() {
        if(ScreenResolutionSize()==1){
            lv_latestVideos.setNumColumns(1);
        }else if(ScreenResolutionSize()==2){
            lv_latestVideos.setNumColumns(1);
        }else if(ScreenResolutionSize()==3){
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize()==4){
            lv_latestVideos.setNumColumns(2);
        }
        else {
            lv_latestVideos.setNumColumns(1);
        }
    }
    /**
     * Landscape columns: two on small and normal screens, three on large and extra-large ones, one
     * more than in portrait.
     */
    private void GridColumsLandscape() {
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize()==2) {
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize()==3) {
            lv_latestVideos.setNumColumns(3);
        }else if(ScreenResolutionSize()==4) {
            lv_latestVideos.setNumColumns(3);
        }
        else {
            lv_latestVideos.setNumColumns(2);
        }
    }
    /**
     * Re-applies the column count on rotation. Orientation values other than landscape or portrait
     * leave the grid as it is. Only the column count changes; the page size chosen at creation is
     * kept.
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
     * Page size by bucket: 10 rows for buckets 1 and 2, 20 for buckets 3 and 4. Larger screens
     * show more columns, so they get more rows per request.
     */
    private void GridColumsItemNo() {
        if(ScreenResolutionSize()==1){
            numOfItem = 10;
        }else if(ScreenResolutionSize()==2){
            numOfItem = 10;
        }else if(ScreenResolutionSize()==3){
            numOfItem = 20;
        }else if(ScreenResolutionSize()==4){
            numOfItem = 20;
        }
        else {
            numOfItem = 10;
        }
    }

    /**
     * Fetches one page from url_paneer_recipes on a background thread. It returns the parsed rows,
     * or null when the request or the parsing failed, and onPostExecute appends them.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request starts, so the scroll listener sees it at
            // once.
            isLoading = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                    }
                }
            });
        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // Collects only this page's rows; the shared list is touched later in onPostExecute,
            // on the UI thread.
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            final String jsonStr = sh.makeServiceCall(url_paneer_recipes);

            // A null body means the request produced nothing; the else branch then swaps the grid
            // for the retry panel.
            if (jsonStr != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            material_progressbar.setVisibility(View.GONE);
                        }catch (Exception e){
                        }
                    }
                });
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting the response code
                    String code = jsonObj.getString("code");
                    // The response carries its status as a string field; 0 is the only value
                    // treated as success.
                    int code_id = Integer.parseInt(code);

                    if(code_id==0){
                        loadMore=true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");


                        // An empty array marks the end of the data: loadMore becomes false so
                        // further scrolls stop requesting.
                        if(lvArray.length() > 0) {
                            // looping through All Videos
                            for (int i = 0; i < lvArray.length(); i++) {


                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // Each of these five keys must be present; a missing one throws
                                // JSONException, which discards the whole page and shows the
                                // failure panel.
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


                                // onPostExecute appends the page to the list the adapter already
                                // holds, so earlier pages stay above the new items.
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }else {
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main,msg);
                        }
                    }else{
                        // Any non-zero code is handled the same way as an empty page, which also
                        // ends paging.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main,msg);
                    }
                    // Returns the page even when it has no rows. onPostExecute then refreshes the
                    // adapter with the same list again.
                    return arrayListPage;

                } catch (final JSONException e) {

                    // Parse failure path: the method then falls through to return null, so nothing
                    // is appended.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // The offset still names the page that failed, so a retry asks for
                                // it. loadMore is reset so paging can resume.
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch (Exception e){
                            }
                        }
                    });
                }
            } else {
                // No response body: the progress bar is hidden here, and the failure message is
                // shown with the retry button.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            material_progressbar.setVisibility(View.GONE);
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }catch (Exception e){
                        }
                    }
                });
            }
            // Reached only on failure; onPostExecute skips appending when it receives null.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared on every outcome, including failures, so a later scroll or retry can start a
            // new task.
            isLoading = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){
                    }
                }
            });
            // A null result means failure and an empty list adds nothing, so only a successful
            // page with rows grows the grid.
            if(result!=null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
