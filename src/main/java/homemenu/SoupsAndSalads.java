/*
 * Shows a paged grid of soups-and-salads videos. onCreateView sizes the grid and the page length
 * from the screen, then starts GetChickenRecipesTask for the first page if a connection is
 * reported. The task downloads JSON from the current url_soups_and_salads, builds a page of
 * ChickenRecipesGetSet items and appends them to arrayListLatest, which the adapter displays. When
 * scrolling stops on the last item, LoadMoreItem advances the offset and rebuilds the URL before
 * starting another task; isLoading and loadMore guard this. A failed or offline load swaps the
 * grid for a message panel with a retry button, and tapping an item opens VideoDetailsActivity
 * with that item's slug.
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

public class SoupsAndSalads extends Fragment {

    private GridView lv_latestVideos;
    /**
     * Holds every item fetched so far, in page order. onPostExecute appends each page here, and
     * the item click listener looks up a slug in it by grid position.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    ConnectionDetector cd;
    /**
     * Refreshed from the ConnectionDetector before each network action instead of being trusted
     * from view creation.
     */
    Boolean isInternetPresent = false;
    private Typeface OpenSansRegular, OpenSansSemibold;
    private RelativeLayout relative_internet, relative_main;
    private TextView tv_msg;
    private Button btn_int_retry;
    /**
     * Request URL: the base string, then the offset, a slash and the page size. The task reads
     * this field rather than pageNum, so it must be rebuilt whenever pageNum changes.
     */
    private String url_soups_and_salads;
    /**
     * Page size. GridColumsItemNo replaces it before the first URL is built: 10 for small and
     * normal screens, 20 for large and xlarge.
     */
    private int numOfItem = 10;
    private LinearLayout linear_main;
    private MaterialProgressBar material_progressbar;
    /**
     * Offset of the first item requested. It starts at 0 and only LoadMoreItem advances it.
     */
    private int pageNum = 0;
    /**
     * Last size bucket computed by ScreenResolutionSize, from 1 to 4. The initial 3 is overwritten
     * before any column or page size is chosen.
     */
    private int ssn_res_id = 3;
    /**
     * Becomes false when the server returns a non-zero code or an empty page; LoadMoreItem then
     * shows a message instead of requesting. It is set back to true by a good response or by a
     * failed request.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute to onPostExecute, so the scroll listener cannot start a second task
     * while a page is in flight.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // Tracking failures are swallowed so they cannot stop the view from being built.
        try {
            // Track screen view
            AppController.getInstance().trackScreenView("SoupsAndSalads");
        }catch (Exception e){}

        material_progressbar = (MaterialProgressBar)rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView)rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL below, so the first request uses the screen-based page size; on
        // a large screen the URL ends in 0/20.
        GridColumsItemNo();

        url_soups_and_salads = getResources().getString(R.string.url_soups_and_salads)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout)rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout)rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView)rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button)rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout)rootView.findViewById(R.id.linear_main);

        arrayListLatest = new ArrayList<>();
        // The adapter is given the same list that onPostExecute later appends to, so
        // notifyDataSetChanged is enough to show new pages.
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Placed after the adapter is created because DeviceOrientaion calls notifyDataSetChanged
        // on latestVideosAdapter, which is still null before that point.
        DeviceOrientaion();

        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        // check for Internet status
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                // First page, at offset 0.
                new GetChickenRecipesTask().execute();
            }catch (Exception e){}

        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // No task is started here, so the retry button is the only way back to the
                        // grid from this state.
                        material_progressbar.setVisibility(View.GONE);
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));

                    }catch (Exception e){}
                }
            });

        }

        // Internet retry button click event
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry requests url_soups_and_salads as it currently stands. After a failed
                // load-more, that means the offset LoadMoreItem already advanced, not offset 0.
                isInternetPresent = cd.isConnectingToInternet();

                // check for Internet status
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
                            } catch (Exception e) {
                            }

                        }
                    });
                }
            }
        });

        //video item click
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The connection is checked on every tap; when offline, the detail screen is not
                // opened and a snackbar shows the internet message instead.
                isInternetPresent = cd.isConnectingToInternet();

                // check for Internet status
                if (isInternetPresent) {
                    // The grid position indexes arrayListLatest directly, which lines up with the
                    // grid because every page is appended to this list before the adapter is
                    // notified.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", ""+sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String internetMsg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, internetMsg);
                }
            }
        });

        //load more scroll listener of grid view
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scroll_State) {

                // A load starts only when scrolling comes to rest with the last item visible. With
                // 10 items and threshold 1, getLastVisiblePosition must reach 9, and isLoading
                // blocks the request if a page is still being fetched.
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                if (scroll_State == SCROLL_STATE_IDLE) {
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
     * Called from the scroll listener. When online and loadMore allows it, it advances pageNum,
     * rebuilds the URL and starts a task; otherwise it only shows a message. pageNum moves before
     * the task runs, so a request that later fails leaves the offset advanced.
     */
    private void LoadMoreItem() {

        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {

            if (loadMore) {

                // pageNum is the offset sent in the URL and advances by numOfItem. With numOfItem
                // at 10 the requests end in 0/10, then 10/10, then 20/10.
                pageNum+=numOfItem;

                loadMore = true;

                // Rebuilt here because the task reads only this field. On a large screen, with
                // numOfItem at 20, successive requests end in 0/20, 20/20, then 40/20.
                url_soups_and_salads = getResources().getString(R.string.url_soups_and_salads)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

                new GetChickenRecipesTask().execute();

            } else {

                // Paging has already ended, so no request is made and pageNum stays where it is.
                loadMore = false;
                String msgString = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msgString);
            }


        } else {
            // Internet connection is not present
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){}
                }
            });

            // Offline during load-more: the items already shown stay visible and only a snackbar
            // appears.
            String internetMsg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, internetMsg);
        }

    }

    /**
     * Fetches one page from url_soups_and_salads; onPostExecute appends it to arrayListLatest and
     * tells the adapter.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the UI thread before doInBackground. Setting isLoading here, before the fetch,
         * makes any scroll-stop during the fetch skip LoadMoreItem.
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

        /**
         * Runs off the UI thread, so every view change goes through activity.runOnUiThread.
         * Returns the parsed page, which is empty when the server sends a non-zero code or no
         * videos. Returns null when there is no response or the JSON cannot be read.
         */
        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_soups_and_salads);

            if (jsonStr != null) {

                // The progress bar is hidden as soon as any response arrives, before parsing
                // starts.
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

                    // Code 0 means the page is usable; any other value ends paging by clearing
                    // loadMore.
                    if (Integer.parseInt(code) == 0) {

                        loadMore = true;

                        // Getting JSON Array node
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        if(lvArray.length() > 0) {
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

                                // If a later entry lacks one of these keys, getString throws and
                                // none of the page's entries is shown.
                                arrayListPage.add(chickenRecipesGetSet);

                            }
                        } else{

                            // An empty page is treated as the end of the list, not as an error;
                            // items already shown are kept.
                            loadMore = false;
                            String msgString = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msgString);
                        }


                    } else {

                        loadMore = false;
                        String msgString = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msgString);
                    }
                    // onPostExecute appends this page to the list the adapter was built on, after
                    // the items already shown rather than replacing them.
                    return arrayListPage;

                } catch (final JSONException e) {

                    // On a parse failure the whole grid is hidden behind the failure message,
                    // including earlier pages. loadMore is reset so a retry can request again, and
                    // the method then falls through to return null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch (Exception ex){}
                        }
                    });
                }
            } else {

                // No response at all: same failure panel as a parse error. The progress bar is
                // also hidden here, because the earlier hide only runs when a response exists.
                activity.runOnUiThread(new Runnable() {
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

            // Reached only from the two failure paths, which tells onPostExecute to append
            // nothing.
            return null;
        }

        /**
         * Runs on the UI thread. isLoading is cleared whatever the result, so a later scroll-stop
         * can try again even after a failure.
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

            // Null marks a failed fetch and is skipped. An empty page adds nothing but still
            // notifies the adapter.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }

        }
    }

    // Getting Device Screen Resolution Size
    private int ScreenResolutionSize(){

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // Masking screenLayout keeps only the size bits. The switch maps small, normal, large and
        // xlarge to 1 to 4 and anything else to 2, storing the value in ssn_res_id as well as
        // returning it.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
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

    // Screen Orientaion

    private void DeviceOrientaion(){

        // Every orientation other than portrait uses the landscape column table.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            GridColums();

            latestVideosAdapter.notifyDataSetChanged();
        } else{
            GridColumsLandscape();

            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns by size bucket: 1 and 2 give one column, 3 and 4 give two. A normal phone
     * shows a single column.
     */
    private void GridColums(){

        if(ScreenResolutionSize() == 1){

            lv_latestVideos.setNumColumns(1);
        } else if(ScreenResolutionSize() == 2){

            lv_latestVideos.setNumColumns(1);
        } else if(ScreenResolutionSize() == 3){

            lv_latestVideos.setNumColumns(2);
        } else if(ScreenResolutionSize() == 4){

            lv_latestVideos.setNumColumns(2);
        } else {

            lv_latestVideos.setNumColumns(1);
        }

    }

    /**
     * Landscape columns by size bucket: 1 and 2 give two columns, 3 and 4 give three. A large
     * tablet turned sideways shows three.
     */
    private void GridColumsLandscape(){

        if(ScreenResolutionSize() == 1){

            lv_latestVideos.setNumColumns(2);
        } else if(ScreenResolutionSize() == 2){

            lv_latestVideos.setNumColumns(2);
        } else if(ScreenResolutionSize() == 3){

            lv_latestVideos.setNumColumns(3);
        } else if(ScreenResolutionSize() == 4){

            lv_latestVideos.setNumColumns(3);
        } else {

            lv_latestVideos.setNumColumns(2);
        }

    }

    /**
     * Only landscape and portrait change the column count; any other orientation value leaves the
     * grid as it was. numOfItem is not recomputed here, so the page size set at creation stays in
     * use.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

            GridColumsLandscape();

            latestVideosAdapter.notifyDataSetChanged();
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            GridColums();

            latestVideosAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Chooses the page size from the size bucket: 10 items for buckets 1 and 2 or an unknown
     * bucket, 20 for buckets 3 and 4. Called once, before the first URL is built.
     */
    private void GridColumsItemNo(){

        if(ScreenResolutionSize() == 1){

            numOfItem = 10;
        } else if(ScreenResolutionSize() == 2){

            numOfItem = 10;
        } else if(ScreenResolutionSize() == 3){

            numOfItem = 20;
        } else if(ScreenResolutionSize() == 4){

            numOfItem = 20;
        } else {

            numOfItem = 10;
        }

    }
}
