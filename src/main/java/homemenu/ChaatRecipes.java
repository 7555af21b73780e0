/*
 * Shows a scrolling grid of chaat recipe videos that are fetched page by page as JSON, and opens a
 * detail screen for the tapped item. onCreateView picks the page size and column count from the
 * screen-size class, builds the first request URL and, if online, starts GetChickenRecipesTask;
 * otherwise it shows a retry panel. When scrolling stops with the last cell visible and no task
 * running, LoadMoreItem advances pageNum, rebuilds url_chaat_recipes and starts another task. The
 * task parses one page off the main thread, updates loadMore and the panels, and its onPostExecute
 * appends the page to arrayListLatest. isLoading is set in onPreExecute and cleared in
 * onPostExecute, and it gates the scroll trigger.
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

public class ChaatRecipes extends Fragment {

    private GridView lv_latestVideos;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private LinearLayout linear_main;
    /**
     * Backing list shared with latestVideosAdapter; only onPostExecute adds to it, and item clicks
     * index into it by grid position.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    private String url_chaat_recipes;
    /**
     * Page size sent in the URL, replaced by GridColumsItemNo with 10 or 20 before the first URL
     * is built.
     */
    private int numOfItem = 10;
    private int pageNum = 0;
    /**
     * Screen-size class from 1 to 4, overwritten on each ScreenResolutionSize call.
     */
    private int ssn_res_id= 3;
    /**
     * Cleared when the server returns an empty page or a non-zero code, which stops LoadMoreItem
     * from requesting further pages.
     */
    private boolean loadMore                = true;
    /**
     * True while a GetChickenRecipesTask is running, so the scroll listener does not start a
     * second request.
     */
    private boolean isLoading = false;

    private MaterialProgressBar material_progressbar;
    private RelativeLayout relative_main,relative_internet;
    private TextView tv_msg;
    private Button btn_int_retry;

    private Typeface OpenSansRegular,OpenSansSemibold;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd = new ConnectionDetector(getActivity());

        try {
            AppController.getInstance().trackScreenView("ChaatRecipes");
        }catch (Exception e){
        }

        material_progressbar    = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos         = (GridView) rootView.findViewById(R.id.lv_latestVideos);
        // Must run before the URL below is built, because that URL embeds numOfItem.
        GridColumsItemNo();

        // Base URL followed by offset and page size, for example base + "0/20" on a large screen.
        url_chaat_recipes	                = getResources().getString(R.string.url_chaat_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular     = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold    = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main               = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet           = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg                      = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry               = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        arrayListLatest 			= new ArrayList<>();
        // The adapter holds this same list instance, so appending to arrayListLatest and notifying
        // the adapter is enough to show new items.
        latestVideosAdapter 		= new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Runs after the adapter is set, because it calls notifyDataSetChanged on
        // latestVideosAdapter.
        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try{
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            }catch (Exception e){
            }
        } else {
            // Offline at start: hides the spinner and the grid and shows the message panel with
            // its retry button.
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

        // Retry uses the current url_chaat_recipes, so after a failed later page it asks for that
        // same offset again rather than starting over at 0.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // The grid position is used directly as an index into arrayListLatest, which
                    // matches because the adapter draws from that list; a null slug becomes the
                    // text "null" through the string concatenation.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent viewDetails 	= new Intent(getActivity(), VideoDetailsActivity.class);
                    viewDetails.putExtra("DETAILS_SLUG",""+sel_slug);
                    startActivity(viewDetails);
                    // Slides the new screen in from the left after starting it.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    // Offline taps show a snackbar and open nothing.
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled    = false;
            boolean mLoading        = true;
            boolean mLastPage       = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //To Fetch More data at last by using this math condition
                int threshold   = 1;
                final int count = lv_latestVideos.getCount();
                if (scrollState ==SCROLL_STATE_IDLE) {
                    // Fires only when scrolling stops; with threshold 1 and 20 items, it needs the
                    // last visible position to be at least 19, meaning the final item is on
                    // screen.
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
     * Online with loadMore set, it moves to the next offset and fetches; with loadMore cleared, it
     * only shows the load_more message; offline, it hides the spinner and shows the internet
     * message.
     */
    private void LoadMoreItem(){
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if(loadMore){
                // Advances the offset by one page, numOfItem. For example, with 10 items a page
                // the first load asks for offset 0, then 10, then 20.
                pageNum += numOfItem;
                loadMore = true;
                // The local variable has the same name as the field, so the next line copies it
                // into the field that the task reads.
                String url_chaat_recipes    = getResources().getString(R.string.url_chaat_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                this.url_chaat_recipes = url_chaat_recipes;
                new GetChickenRecipesTask().execute();
            }else{
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {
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
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }
    /* To get the screen resolution. */
    private int ScreenResolutionSize() {
        // Reads the display size.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x			= size.x;
        int y			= size.y;
        int screenSize	= getResources().getConfiguration().screenLayout;
        // screenLayout packs other flags alongside the size, so masking keeps only the size bits
        // before the switch compares them.
        screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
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
            // Any other value, such as an undefined size, is treated as normal (class 2).
            default:
                ssn_res_id = 2;
                break;
        }
        return ssn_res_id;
    }
    /* To Check the device in the portrait or landscape mode. */
    private void DeviceOrientaion(){
        // Sets the column count for the current orientation and then refreshes the grid.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }else{
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }
    /* To configure the devices Grid Colum according ot the screen size. */
    private void GridColums(){
        // Portrait uses 1 column for classes 1 and 2 and 2 columns for classes 3 and 4; for
        // example, an xlarge screen gives 4, so 2 columns.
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
    /* To configure the devices Grid Colum according ot the screen size. */
    private void GridColumsLandscape(){
        // Landscape uses one more column than portrait: 2 for classes 1 and 2, 3 for classes 3 and
        // 4.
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
    /* To configure the devices Grid Colum according ot the screen size on Device Orientation.*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the column count is recomputed here; numOfItem keeps the value chosen when the view
        // was created.
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape or portrait leave the columns as they are.
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
            /* Checking screen orientation and changing the no. of colum. */
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }
    /* To configure the devices Video loading no of item according ot the screen size. */
    private void GridColumsItemNo(){
        // Larger screens fit more cells, so classes 3 and 4 fetch 20 items a page and the rest
        // fetch 10.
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
     * Async task class to get json by making HTTP call
     * */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request so a scroll stop during loading does not start another task.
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
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_chaat_recipes);
            // A null response is treated as a failed request and handled in the else branch with
            // the failure panel.
            if (jsonStr != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The spinner is hidden as soon as a response arrives, before parsing.
                            material_progressbar.setVisibility(View.GONE);
                        }catch (Exception e){
                        }
                    }
                });
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String code	       = jsonObj.getString("code");
                    int res_code       = Integer.parseInt(code);
                    // Getting JSON Array node
                    if(res_code == 0){
                        // Code 0 is the success case; it keeps paging enabled.
                        loadMore = true;
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // An empty array marks the end of the list, handled in the else branch.
                        if(lvArray.length()>0){
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject               = lvArray.getJSONObject(i);
                                ChickenRecipesGetSet	chickenRecipesGetSet	= new ChickenRecipesGetSet();
                                // getString throws when a field is missing. The page is then
                                // reported as a failure and none of its items is shown.
                                String title                        = jsonObject.getString("title");
                                chickenRecipesGetSet.setTitle(title);
                                String slug                         = jsonObject.getString("slug");
                                chickenRecipesGetSet.setSlug(slug);
                                String artist 				        = jsonObject.getString("artist");
                                chickenRecipesGetSet.setArtist(artist);
                                String duration 				    = jsonObject.getString("duration");
                                chickenRecipesGetSet.setDuration(duration);
                                String list_image                   = jsonObject.getString("list_image");
                                chickenRecipesGetSet.setList_image(list_image);
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }else{
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    }else{
                        // A non-zero code also ends paging and shows the same load_more message.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }
                    // Returns only the new page; onPostExecute appends it to the shared list on
                    // the main thread.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // A parse error hides the grid and shows the failure message; loadMore is set
                    // back to true so retry and scrolling can request again, and execution falls
                    // through to return null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }catch (Exception ed){
                            }
                        }
                    });
                }
            }else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            material_progressbar.setVisibility(View.GONE);
                            // Same failure panel as a parse error, and paging stays enabled for a
                            // later retry.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }catch (Exception e){
                        }
                    }
                });
            }
            // Null tells onPostExecute that there is nothing to append.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared for failures as well, so the next scroll stop can start a new load.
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
            if(result != null){
                // Pages accumulate in order; for example, after offsets 0 and 20 with 20-item
                // pages, the list holds 40 items.
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }
}
