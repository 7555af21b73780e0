/*
 * Shows a scrollable grid of drink recipe videos that is loaded page by page from a JSON web
 * service. onCreateView picks the page size and column count from the screen size, builds the
 * first request URL and starts GetChickenRecipesTask, or shows an offline panel if there is no
 * connection. The task fetches and parses one page in the background, and onPostExecute appends it
 * to arrayListLatest and refreshes the grid. Scrolling to the last item while idle calls
 * LoadMoreItem, which moves the offset forward and starts another task; isLoading and loadMore
 * decide whether it may. Tapping a cell opens VideoDetailsActivity with that entry's slug.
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

public class IndianDrinksRecipes extends Fragment {

    private GridView lv_latestVideos;
    /**
     * Every loaded page is appended here in arrival order, and nothing is ever removed, so a grid
     * position is also an index into this list.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    /**
     * Holds the request for the page to fetch next. The task reads it when it runs, so it must be
     * rebuilt before each execute that should load a new offset.
     */
    private String url_indian_drinks_recipes;

    private MaterialProgressBar material_progressbar;
    private Typeface OpenSansRegular, OpenSansSemibold;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    private LinearLayout linear_main;
    private RelativeLayout relative_main,relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;

    /**
     * pageNum is an item offset, not a page index, and numOfItem is the page size. ssn_res_id
     * caches the last screen-size class and is overwritten by each ScreenResolutionSize call.
     */
    private int numOfItem = 10, pageNum = 0, ssn_res_id = 3;
    /**
     * Set to false once the server returns an empty page or a non-zero code. While it is false,
     * LoadMoreItem stops asking for further pages.
     */
    private boolean loadMore = true;
    /**
     * Is true from onPreExecute until onPostExecute. The scroll listener checks it so that one
     * request is in flight at a time.
     */
    private boolean isLoading = false;

    public IndianDrinksRecipes(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());

        try {
            AppController.getInstance().trackScreenView("IndianDrinksRecipes");
        } catch (Exception e) {
        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // This must run before the URL is built, because numOfItem becomes part of it. On a large
        // screen the first request ends in "0/20", and otherwise it ends in "0/10".
        GridColumsItemNo();
        url_indian_drinks_recipes = getResources().getString(R.string.url_indian_drinks_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The list and adapter have to exist before DeviceOrientaion, which calls
        // notifyDataSetChanged on the adapter.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);
        DeviceOrientaion();

        // The grid and the offline panel are toggled so that only one of them is visible. A load
        // that fails later switches back to the offline panel.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent){
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            }catch (Exception e){}
        }else {
            // onCreateView already runs on the UI thread, so runOnUiThread executes this Runnable
            // at once. Failures while touching the views are swallowed.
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

        // Retry runs the same connectivity check and starts a task with the current URL, so after
        // a failure it asks again for the offset that failed.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent){
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    }catch (Exception e){}
                }else {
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

        // A tap needs a connection only because the detail screen loads its own data. When
        // offline, a snackbar appears and nothing is started.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent){
                    // position indexes the shared list that the adapter displays, so the tap
                    // resolves to the entry that was drawn in that cell.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });
        // Loading is triggered only when scrolling stops, not on every scroll callback, so a fling
        // past the end produces one check.
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // With 20 items and a threshold of 1, the last visible position must be 19 or
                    // more, meaning the final cell is on screen.
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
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
     * Called only from the scroll listener. It either starts the next page request or tells the
     * user why it did not.
     */
    private void LoadMoreItem(){
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent){
            // With loadMore still true, a 10-item page size moves the offset from 10 to 20, and
            // the URL is rebuilt before the task is started.
            if (loadMore){
                // Advances the offset by numOfItem on every load. From ".../0/10" the next request
                // is ".../10/10".
                pageNum += numOfItem;
                loadMore = true;
                url_indian_drinks_recipes = getResources().getString(R.string.url_indian_drinks_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            }else {
                // No request is made here, so pageNum stays on the offset that came back empty and
                // scrolling only repeats this message.
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        }else {
            // The spinner is hidden in case an earlier request left it showing. The snackbar is
            // then shown directly, since this method runs on the UI thread.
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
     * Each instance runs once and fetches the page named by url_indian_drinks_recipes at the
     * moment doInBackground reads it. It returns the parsed items, or null when the fetch or parse
     * fails.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * The flag is raised before the background work starts, which blocks any further
         * scroll-triggered loads until onPostExecute clears it.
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
                    }catch (Exception e){}
                }
            });
        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();
            // A null result is treated as "no response" and takes the failure branch below.
            String jsonStr = sh.makeServiceCall(url_indian_drinks_recipes);
            // The spinner is hidden as soon as a body arrives, before parsing, whatever the
            // outcome of the parse.
            if (jsonStr != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                        }catch (Exception e){}
                    }
                });
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String code = jsonObj.getString("code");
                    // The response code is a string field that must parse to 0. Any other value
                    // ends paging and returns an empty page, so nothing is appended.
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // An empty array means the server has no more items. loadMore is cleared
                        // so that later scrolls stop advancing the offset.
                        if (lvArray.length() > 0){
                            // Every item must have all five string fields. If one is missing,
                            // getString throws, and the whole page is dropped through the catch
                            // below.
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
                                // New items are collected for this page; onPostExecute appends
                                // them to the list the adapter holds, so pages build up in order.
                                // Position in that list is what a tap looks up.
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }else {
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    }else {
                        // When the code is non-zero, the same end-of-list message is shown as for
                        // an empty page.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // Returns just this page. onPostExecute appends it to the adapter's list.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // When a response cannot be parsed, loadMore is reset so paging can continue
                    // after a retry, and the grid is replaced by the failure message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch (Exception ee){}
                        }
                    });
                }
            } else {
                // No body came back, so the spinner is hidden and the offline panel shows the
                // failure text. Retry repeats the same URL.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                            // Same as the parse-failure path, for when no response body came
                            // back at all.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }catch (Exception e){}
                    }
                });
            }
            // This is reached only on the two failure paths. A null result tells onPostExecute to
            // leave the list untouched.
            return null;
        }
        /**
         * This runs on the UI thread. It clears isLoading whether or not the load succeeded, so a
         * later scroll or retry can start a new task.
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
                    }catch (Exception e){}
                }
            });
            // Appending and then notifying the adapter keeps earlier pages in place. An empty page
            // adds nothing but still triggers a refresh.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Maps the configured screen size to 1 for small, 2 for normal, 3 for large and 4 for extra
     * large. Undefined sizes map to 2, and the result is also stored in ssn_res_id.
     */
    private int ScreenResolutionSize(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ssn_res_id = 3;
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ssn_res_id = 4;
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id = 2;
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
     * Sets the column count for the orientation at creation time. Later rotations go through
     * onConfigurationChanged instead.
     */
    private void DeviceOrientaion(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }else{
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }
    /**
     * In portrait, small and normal screens get 1 column and large screens get 2. For example, a
     * normal phone shows a single column.
     */
    private void GridColums(){
        if (ScreenResolutionSize() == 1){ //Small
            lv_latestVideos.setNumColumns(1);
        }else if(ScreenResolutionSize() == 2){ //Normal
            lv_latestVideos.setNumColumns(1);
        }else if(ScreenResolutionSize() == 3){ //Large
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 4){ //Xlarge
            lv_latestVideos.setNumColumns(2);
        }else{
            lv_latestVideos.setNumColumns(1);
        }
    }
    /**
     * In landscape each size class gets one more column than in portrait. For example, a large
     * screen goes from 2 columns to 3.
     */
    private void GridColumsLandscape(){
        if (ScreenResolutionSize() == 1){ //Small
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 2){ //Normal
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 3){ //Large
            lv_latestVideos.setNumColumns(3);
        }else if(ScreenResolutionSize() == 4){ //Xlarge
            lv_latestVideos.setNumColumns(3);
        }else{
            lv_latestVideos.setNumColumns(2);
        }
    }
    /**
     * Only the column count is recalculated here, and the loaded items and current offset are
     * kept. Orientations other than portrait or landscape change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    // Number of items requested per page, by screen size
    private void GridColumsItemNo(){
        // Large and extra-large screens fetch 20 items per page so that their wider grid fills,
        // and all other sizes fetch 10.
        if (ScreenResolutionSize() == 1){ //Small
            numOfItem = 10;
        }else if(ScreenResolutionSize() == 2){ //Normal
            numOfItem = 10;
        }else if(ScreenResolutionSize() == 3){ //Large
            numOfItem = 20;
        }else if(ScreenResolutionSize() == 4){ //Xlarge
            numOfItem = 20;
        }else{
            numOfItem = 10;
        }
    }
}
