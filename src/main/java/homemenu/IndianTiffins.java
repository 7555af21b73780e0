/*
 * Shows a grid of recipe videos that is loaded page by page from a URL built from a string
 * resource plus an offset and a page size. onCreateView picks the page size and column count from
 * the screen size class, builds the first URL and, if a connection is present, starts
 * GetChickenRecipesTask; otherwise it shows the no-internet panel with a Retry button. When
 * scrolling stops at the end of the grid, LoadMoreItem advances the offset, rebuilds the URL and
 * starts another task, whose onPostExecute appends the page to the list the adapter shares. The
 * URL, offset, loadMore and isLoading are shared between the handlers and the task, and tapping an
 * item opens VideoDetailsActivity with that item's slug.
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

public class IndianTiffins extends Fragment {

    /**
     * Holds only the result of the latest connectivity check; each handler refreshes it before it
     * acts.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Full request URL for the next task. doInBackground reads this field and takes no parameter,
     * so it must be set before execute() is called.
     */
    private String url_indian_tiffins;

    private RelativeLayout relative_main, relative_internet;
    private LinearLayout linear_main;
    private MaterialProgressBar material_progressbar;

    private GridView lv_latestVideos;
    private ChickenRecipesVideosAdapter latestVideosAdapter;

    // Declare Variables
    private Typeface OpenSansRegular, OpenSansSemibold;
    private Button btn_int_retry;
    private TextView tv_msg;

    /**
     * Page size, default 10. GridColumsItemNo sets it to 10 on small or normal screens and 20 on
     * large or extra-large ones.
     */
    private int numOfItem = 10;
    /**
     * Offset sent in the URL. It steps by numOfItem per load, so a large screen asks for "0/20",
     * then "20/20".
     */
    private int pageNum = 0;

    // loaded recipes shown in the grid
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    /**
     * Cached screen size class from 1 to 4; the starting 3 is replaced on every
     * ScreenResolutionSize call.
     */
    private int ssn_res_id = 3;

    /**
     * Cleared when the server answers with a nonzero code or an empty page; LoadMoreItem then
     * shows the load_more message instead of fetching. Each success or request failure sets it
     * back to true.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute. Both run on the UI thread, as does the scroll
     * listener, so a scroll that stops at the bottom while a page is in flight starts no second
     * request.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // A failure in screen tracking is swallowed, so it cannot stop the view from being built.
        try {
            AppController.getInstance().trackScreenView("IndianTiffins");
        } catch (Exception e){

        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL is built, because the URL embeds numOfItem as the page size.
        GridColumsItemNo();

        // On a normal phone this gives the resource string followed by "0/10".
        url_indian_tiffins = getResources().getString(R.string.url_indian_tiffins) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        // These fonts are applied only to the message text and the Retry button below.
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter gets this same list instance. The task appends each page to it, so the grid
        // and the click handler share one list.
        arrayListLatest = new ArrayList<>();
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        // Runs after the adapter is created, because it calls notifyDataSetChanged on
        // latestVideosAdapter, which would still be null before then.
        DeviceOrientaion();


        // Connectivity is checked once at creation. If it is absent, nothing loads until Retry
        // succeeds.
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            try {
                /* Background Task */
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            } catch (Exception e){}
        } else {
            // onCreateView runs on the UI thread, so this Runnable runs at once and the panel is
            // swapped before the view is returned.
            getActivity().runOnUiThread(new Runnable() {
                public void run()  {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    } catch (Exception e){}
                }
            });
        }

        // Retry runs the same connectivity check as creation and either fetches or shows the
        // no-internet panel again.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                // check for Internet status
                if (isInternetPresent) {
                    try {
                        /* Background Task */
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        // Reuses the current URL. After a failure it still names the page that
                        // failed, so this refetches it. New items are appended to the existing
                        // list.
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

        // position indexes arrayListLatest directly. This matches the grid because the adapter was
        // given this same list.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                isInternetPresent = cd.isConnectingToInternet();
                // check for Internet status
                if (isInternetPresent) {
                    // Only slug is sent on; the details screen loads everything else from it.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    //Proceed for next activity
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    // Runs right after startActivity so the slide animation applies to this
                    // transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        // Only onScrollStateChanged acts; onScroll is left empty, so the end-of-list test runs
        // once each time scrolling stops, not on every frame.
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1 a load starts only when the last item is visible. For example,
                // with 10 items count is 10, and last visible position 9 is at least 9, so it
                // triggers.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // An empty grid also passes this test, because getLastVisiblePosition is -1
                    // and count - threshold is -1.
                    if ( !isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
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
     * Fetches the next page if connected and paging has not ended. If offline it hides the spinner
     * and shows a snackbar, leaving pageNum unchanged so the next scroll asks for the same offset.
     */
    private void LoadMoreItem() {
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            if (loadMore) {
                // The offset is advanced before the URL is rebuilt. A failed request leaves it on
                // the failed page for Retry.
                pageNum = pageNum + numOfItem;
                /* Background Task */
                loadMore = true;
                // Same format as the first URL. On a large screen the second request ends in
                // "20/20", then "40/20".
                url_indian_tiffins = getResources().getString(R.string.url_indian_tiffins) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            } else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        } else {

            // Only the spinner is hidden. The grid stays visible with the items already loaded,
            // unlike the full-screen panel used at creation.
            getActivity().runOnUiThread(new Runnable() {
                public void run()  {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e){}
                }
            });

            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }

    /**
     * Downloads one page off the UI thread; onPostExecute appends its items to arrayListLatest. It
     * returns the page on success, or null when the response is missing or is not valid JSON.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the UI thread during execute(), so isLoading is already true when execute()
         * returns.
         */
        @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = true;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.VISIBLE);
                        } catch (Exception e){}
                    }
                });
            }

            @Override
            protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
                // The local page list keeps parsing separate from the shared list. The shared list
                // is touched only in onPostExecute on the UI thread.
                HttpHandler sh = new HttpHandler();
                ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(url_indian_tiffins);


                // A null response means the request failed. The else branch shows the failure
                // panel and returns null.
                if (jsonStr != null) {

                    //stop ProgressBar
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                material_progressbar.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });
                    try {
                        // If the JSON is malformed or any required key is missing, the catch below
                        // runs, the partly filled page is discarded and null is returned.
                        JSONObject jsonObj = new JSONObject(jsonStr);

                        // Response status code, 0 means success
                        String code = jsonObj.getString("code");

                        // A nonzero code is treated like an empty page: paging stops and the
                        // load_more message appears.
                        if (Integer.parseInt(code) == 0){

                            // Allows further scroll loads after a good page.
                            loadMore = true;

                            // top Latest Videos JSON Array node
                            JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                            // An empty latestvideos array marks the end of the list, so the next
                            // LoadMoreItem shows the message instead of fetching.
                            if (lvArray.length() > 0) {
                                for (int i = 0; i < lvArray.length(); i++) {

                                    // latest Videos JSON object
                                    JSONObject jsonObject = lvArray.getJSONObject(i);

                                    // Each item needs all five string fields; one missing key
                                    // fails the whole page through JSONException.
                                    ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                    // Tag For Getting Recipes title
                                    String title = jsonObject.getString("title");
                                    chickenRecipesGetSet.setTitle(title);

                                    // Tag For Getting Recipes slug
                                    String slug = jsonObject.getString("slug");
                                    chickenRecipesGetSet.setSlug(slug);

                                    // Tag For Getting Recipes artist
                                    String artist = jsonObject.getString("artist");
                                    chickenRecipesGetSet.setArtist(artist);

                                    // Tag For Getting Recipes duration
                                    String duration = jsonObject.getString("duration");
                                    chickenRecipesGetSet.setDuration(duration);

                                    // Tag For Getting Recipes list_image
                                    String list_image = jsonObject.getString("list_image");
                                    chickenRecipesGetSet.setList_image(list_image);

                                    // adding recipes to list_item array
                                    arrayListPage.add(chickenRecipesGetSet);
                                }
                            } else {
                                // pageNum is already past the end here, and paging stays off until
                                // a later success or failure sets loadMore again.
                                loadMore = false;
                                String msg = activity.getResources().getString(R.string.load_more);
                                new SnackBar().SnackBarShowLinear(linear_main, msg);
                            }
                        } else {
                            // Same handling as an empty page, so an error code from the server
                            // also ends paging.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }

                        // Returns the new items, also when the code was nonzero or the page was
                        // empty.
                        return arrayListPage;

                    } catch (final JSONException e) {
                        // A parse failure replaces the grid with the failure message and Retry.
                        // loadMore is reset so scroll loads work again after recovery.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    loadMore = true;

                                    relative_main.setVisibility(View.GONE);
                                    relative_internet.setVisibility(View.VISIBLE);
                                    tv_msg.setText(activity.getResources().getString(R.string.failure_res));

                                } catch (Exception ee) {

                                }
                            }
                        });
                    }

                } else {
                    // The spinner is hidden here because the success branch, which hid it earlier,
                    // was skipped.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                material_progressbar.setVisibility(View.GONE);

                                loadMore = true;

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));

                            } catch (Exception e) {

                            }
                        }
                    });
                }
                // Reached only after a failure; null tells onPostExecute there is nothing to
                // append.
                return null;
            }

            /**
             * Runs on the UI thread. isLoading is cleared whatever the result, so a later stop at
             * the bottom can start the next load.
             */
            @Override
            protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
                super.onPostExecute(result);
                isLoading = false;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            //stop ProgressBar
                            material_progressbar.setVisibility(View.GONE);
                        } catch (Exception e){}
                    }
                });

                // result is appended to the list the adapter already holds. The notify call makes
                // the grid show the appended items.
                if(result != null) {
                    arrayListLatest.addAll(result);
                    latestVideosAdapter.notifyDataSetChanged();
                }
            }

    }

    /**
     * Maps the size bits of the screen layout to 1 for small, 2 for normal, 3 for large and 4 for
     * extra-large. Any other value gives 2, and the result is also stored in ssn_res_id.
     */
    private int ScreenResolutionSize(){

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // screenLayout also carries other flags; the mask keeps only the size bits so the switch
        // can match them.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ssn_res_id = 1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ssn_res_id = 2; //normal phone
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
     * Sets the starting column count from the current orientation. onConfigurationChanged does the
     * same later for rotations.
     */
    private void DeviceOrientaion(){

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Portrait columns: 1 on small or normal screens, 2 on large or extra-large. Each test calls
     * ScreenResolutionSize again, and every call returns the same class.
     */
    private void GridColums(){
        if (ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(2);
        } else {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * Landscape adds a column: 2 on small or normal screens, 3 on large or extra-large.
     */
    private void GridColumsLandscape(){
        if (ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(3);
        } else if (ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(3);
        } else {
            lv_latestVideos.setNumColumns(2);
        }
    }

    /**
     * Re-applies the column count for the new orientation. Any value other than landscape or
     * portrait leaves the grid unchanged, and numOfItem is not recomputed here.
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
     * Sets the page size from the screen class. Because pageNum steps by numOfItem, each larger
     * screen fetches 20 items per request at offsets 0, 20, 40.
     */
    private void GridColumsItemNo(){
        if (ScreenResolutionSize() == 1){
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 2){
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 3){
            numOfItem = 20;
        } else if (ScreenResolutionSize() == 4){
            numOfItem = 20;
        } else {
            numOfItem = 10;
        }
    }

}
