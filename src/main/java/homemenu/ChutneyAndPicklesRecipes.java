/*
 * A fragment that shows a growing grid of video entries, fetched page by page as JSON from a URL
 * made of a string resource, an item offset and a page size. onCreateView sets the page size and
 * column count from the screen size class and orientation, and binds the adapter to the shared
 * list arrayListLatest. If a connection is detected, it starts the first GetChickenRecipesTask;
 * otherwise it shows the retry panel. When scrolling stops on the last item while isLoading is
 * false, LoadMoreItem advances the offset and starts another task, whose onPostExecute appends the
 * parsed page to the list. The task sets loadMore from the server's response code and array
 * length, and that flag decides whether more pages are requested.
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
import android.widget.AbsListView.OnScrollListener;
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

public class ChutneyAndPicklesRecipes extends Fragment {

    private MaterialProgressBar material_progressbar;
    private GridView lv_latestVideos;

    private LinearLayout linear_main;

    private Typeface OpenSansRegular, OpenSansSemibold;

    private ChickenRecipesVideosAdapter latestVideosAdapter;

    /**
     * The one list the adapter was built with, so each page is appended to it rather than swapped
     * in, and it only grows.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    private RelativeLayout relative_internet, relative_main;
    private Button btn_int_retry;
    private TextView tv_msg;
    ConnectionDetector cd;
    /**
     * Refreshed from cd before every fetch or item open, so it holds the result of the latest
     * check.
     */
    Boolean isInternetPresent = false;
    /**
     * pageNum is an item offset sent in the URL, starting at 0, not a page index. numOfItem is
     * reset by GridColumsItemNo before the first URL is built.
     */
    private int numOfItem = 10, pageNum = 0;
    private String url_chutney_and_pickles_recipes;
    /**
     * Caches the last size class computed by ScreenResolutionSize; the initial 3 is overwritten on
     * its first call.
     */
    private int ssn_res_id = 3;
    /**
     * Becomes false once the server reports a non-zero code or an empty array; after that,
     * LoadMoreItem shows a message instead of fetching.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute. The scroll listener checks it so that reaching
     * the end does not start a second task while one is running.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // Any failure in screen tracking is swallowed, so it cannot stop the screen from loading.
        try {
            AppController.getInstance().trackScreenView("ChutneyAndPicklesRecipes");
        }catch (Exception e){}

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL below is built, because numOfItem is part of it. For example, a
        // large screen gives size class 3, so numOfItem becomes 20 and the first URL ends in
        // "0/20".
        GridColumsItemNo();

        // The URL is the resource prefix, then the offset, "/" and the count; on a normal screen
        // the first request ends in "0/10".
        url_chutney_and_pickles_recipes = getResources().getString(R.string.url_chutney_and_pickles_recipes)+ String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);

        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter is created before DeviceOrientaion runs, because that method calls
        // notifyDataSetChanged on it.
        arrayListLatest = new ArrayList<ChickenRecipesGetSet>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();
        // Connected: the content panel is shown and the first page is fetched. Offline: the
        // spinner is hidden and the retry panel shows the connection message.
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            }catch (Exception e){}
        } else {

            getActivity().runOnUiThread(new Runnable() {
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

        // Retry runs the same connectivity check and panel switch as the first load and leaves
        // pageNum unchanged.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    }catch (Exception e){}
                } else {
                    getActivity().runOnUiThread(new Runnable() {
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Opening details depends on the connectivity check; offline, a snackbar appears
                // and no activity is started.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // The position indexes arrayListLatest directly, which matches the grid's
                    // order because the adapter was given this same list.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent i = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The "" + concatenation turns a null slug into the string "null" rather than
                    // passing null.
                    i.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }else {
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

                // A threshold of 1 fires when the last visible position reaches count - 1, which
                // is when the final item is on screen. With 20 items, seeing position 19 triggers
                // a load; this is checked only when scrolling comes to rest.
                int threshold = 1;
                int count  = lv_latestVideos.getCount();

                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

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
     * Moves to the next offset and fetches it. The offset grows by numOfItem on every call. For
     * example, with 10 items a page the second request uses offset 10 and the third offset 20.
     */
    private void LoadMoreItem(){

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if (loadMore) {
                pageNum=pageNum+numOfItem;
                loadMore = true;
                url_chutney_and_pickles_recipes = getResources().getString(R.string.url_chutney_and_pickles_recipes)+ String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            } else {
                loadMore=false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }

        } else{

            // Offline: only the spinner is hidden. pageNum is already unchanged on this path, so
            // the next attempt asks for the same offset.
            getActivity().runOnUiThread(new Runnable() {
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
     * Maps the size bits of screenLayout to 1 (small), 2 (normal), 3 (large) or 4 (xlarge); any
     * other value, including undefined, becomes 2. The result is stored in ssn_res_id and also
     * returned.
     */
    private int ScreenResolutionSize(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // Masking keeps only the size bits of screenLayout and drops the other layout flags packed
        // into it.
        int screenSize = getResources().getConfiguration().screenLayout &   Configuration.SCREENLAYOUT_SIZE_MASK;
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
        }

        return ssn_res_id;
    }

    /**
     * Picks the column layout from the orientation at creation time; later changes go through
     * onConfigurationChanged.
     */
    private void DeviceOrientaion(){
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            // Code for portrait mode
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            // Code for Landscape mode
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns: 1 for small and normal screens, 2 for large and xlarge. Each branch calls
     * ScreenResolutionSize again, which gives the same value within one configuration.
     */
    private void GridColums(){

        if (ScreenResolutionSize()==1){
            lv_latestVideos.setNumColumns(1);
        }else if (ScreenResolutionSize()==2){
            lv_latestVideos.setNumColumns(1);
        }else if (ScreenResolutionSize()==3){
            lv_latestVideos.setNumColumns(2);
        }else if (ScreenResolutionSize()==4){
            lv_latestVideos.setNumColumns(2);
        }else {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * Landscape gets one more column than portrait for each size class: 2 for small and normal, 3
     * for large and xlarge.
     */
    private void GridColumsLandscape(){

        if (ScreenResolutionSize()==1){
            lv_latestVideos.setNumColumns(2);
        }else if (ScreenResolutionSize()==2){
            lv_latestVideos.setNumColumns(2);
        }else if (ScreenResolutionSize()==3){
            lv_latestVideos.setNumColumns(3);
        }else if (ScreenResolutionSize()==4){
            lv_latestVideos.setNumColumns(3);
        }else {
            lv_latestVideos.setNumColumns(2);
        }
    }

    /**
     * Android calls this only when the host activity handles configuration changes itself.
     * Orientations other than portrait and landscape leave the columns as they are, and numOfItem
     * is not recomputed here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* Code for Landscape mode*/
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            /* Code for portrait mode*/
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page size by size class: 10 items for small and normal screens, 20 for large and xlarge.
     * LoadMoreItem also uses this value as the offset step.
     */
    private void GridColumsItemNo(){

        if (ScreenResolutionSize()==1){
            numOfItem = 10;
        }else if (ScreenResolutionSize()==2){
            numOfItem = 10;
        }else if (ScreenResolutionSize()==3){
            numOfItem = 20;
        }else if (ScreenResolutionSize()==4){
            numOfItem = 20;
        }else {
            numOfItem = 10;
        }
    }

    /**
     * Fetches and parses one page. An AsyncTask instance can run only once, so every fetch creates
     * a new instance.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, so the scroll listener
            // sees it at once.
            isLoading = true;
            // Showing progress bar
            activity.runOnUiThread(new Runnable() {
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

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_chutney_and_pickles_recipes);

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
                    int ncode = Integer.parseInt(code);

                    // Code 0 means a page of results may follow; any other code stops paging.
                    if (ncode==0){

                        loadMore = true;

                        // Getting JSON Array node
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        // An empty array marks the end of the data, so loadMore turns false and no
                        // further pages are requested.
                        if (lvArray.length()>0){

                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // Every field is read with getString, so one missing key throws
                                // JSONException; control jumps to the catch below, and the partly
                                // built page is never returned.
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

                                // Items are collected for this page; onPostExecute appends them to
                                // the list the adapter was built with.
                                arrayListPage.add(chickenRecipesGetSet);

                            }

                        }else {
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }




                    } else{
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    // The page is returned for code 0 and non-zero alike (empty for the latter),
                    // so the adapter is refreshed in both cases.
                    return arrayListPage;

                } catch (final JSONException e) {

                    // On a parse failure, the retry panel with the failure text replaces the
                    // content, and the method falls through to return null.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                // The retry button reuses the stored URL, which still holds the
                                // failed offset, so it asks for the failed page again.
                                loadMore = true;

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch (Exception en){}
                        }
                    });

                }
            } else {

                // No response: the spinner is hidden and the same failure panel is shown as for a
                // parse error.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);

                            // As for a parse failure, paging is re-enabled.
                            loadMore = true;

                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }catch (Exception e){}
                    }
                });

            }

            // Null tells onPostExecute that there is nothing to append.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared on every outcome, including failures, so a later scroll to the end can
            // trigger another fetch.
            isLoading = false;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){}
                }
            });

            // The result is null on failure; for a non-zero code it is an empty list, so addAll
            // adds nothing.
            if (result!=null)
            {
                // Appending keeps earlier pages. After the offset-0 and offset-10 requests with 10
                // items each, the list holds up to 20 entries.
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }

        }

    }


}
