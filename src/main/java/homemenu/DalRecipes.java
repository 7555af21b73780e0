/*
 * Shows a paged grid of recipe videos fetched as JSON from a URL resource, and opens a details
 * screen for a tapped item. onCreateView sizes the grid and the page size from the screen-size
 * bucket, then starts GetChickenRecipesTask when online or shows the offline panel with a Retry
 * button. Each task downloads one page at the offset in pageNum, and onPostExecute appends it to
 * arrayListLatest, the list handed to the adapter. Scrolling to the end calls LoadMoreItem, which
 * moves the offset and starts another task. The isLoading and loadMore flags, shared by the scroll
 * listener and the task, stop overlapping requests and requests past the last page.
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

public class DalRecipes extends Fragment{

    /**
     * Refreshed from ConnectionDetector right before each network action or item tap, so it holds
     * only the result of the latest check.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Page size sent as the last URL segment; GridColumsItemNo sets it to 10 or 20 before the
     * first URL is built.
     */
    private int numOfItem=10;
    /**
     * Offset of the first item of the current page, not a page index: it advances by numOfItem, so
     * it runs 0, 10, 20 with 10 items per page.
     */
    private int pageNum=0;
    /**
     * Screen-size bucket written by ScreenResolutionSize: 1 small, 2 normal, 3 large, 4 xlarge.
     */
    private int ssn_res_id=3;

    private RelativeLayout relative_main,relative_internet;
    private LinearLayout linear_main;
    private Button btn_int_retry;
    private TextView tv_msg;
    private Typeface OpenSansRegular,OpenSansSemibold;
    private GridView lv_latestVideos;
    private MaterialProgressBar material_progressbar;

    private ChickenRecipesVideosAdapter latestVideosAdapter;
    ArrayList<ChickenRecipesGetSet> arrayListLatest;

    private String url_dal_recipes;

    /**
     * Cleared when the server returns an empty page or a nonzero code, after which scrolling to
     * the end only shows the load_more message; set again by each successful response and by each
     * failure path.
     */
    private boolean loadMore = true;
    /**
     * True from a task's onPreExecute to its onPostExecute, so the scroll listener starts no
     * second request while one is in flight.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);
        cd=new ConnectionDetector(getActivity());

        try {
            AppController.getInstance().trackScreenView("DalRecipes");
        } catch (Exception e) {

        }

        material_progressbar=(MaterialProgressBar)rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos=(GridView)rootView.findViewById(R.id.lv_latestVideos);


        // Must run before the URL is built below, since it sets the numOfItem that the URL
        // carries.
        GridColumsItemNo();

        // First request: the URL resource followed by offset/size, e.g. base + "0/10" on a normal
        // screen or base + "0/20" on a large one.
        url_dal_recipes=getResources().getString(R.string.url_dal_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

        OpenSansRegular=Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main=(RelativeLayout)rootView.findViewById(R.id.relative_main);
        relative_internet=(RelativeLayout)rootView.findViewById(R.id.relative_internet);
        tv_msg=(TextView)rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry=(Button)rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main=(LinearLayout)rootView.findViewById(R.id.linear_main);

        // Handed to the adapter; later pages are added to this same list object before
        // notifyDataSetChanged is called, and item taps read positions from it, so it must not be
        // replaced by a new list.
        arrayListLatest=new ArrayList<ChickenRecipesGetSet>();
        latestVideosAdapter=new ChickenRecipesVideosAdapter(getActivity(),arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);
        DeviceOrientaion();
        isInternetPresent= cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            } catch (Exception e) {

            }
        }
        else {
            // onCreateView runs on the main thread, so this Runnable runs at once; the offline
            // branch hides the spinner and the grid and shows the message panel with Retry.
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

        // Retry rechecks connectivity and starts a fresh task with url_dal_recipes as last built,
        // leaving pageNum untouched; an AsyncTask instance can run only once, so each attempt
        // creates a new one.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent= cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    } catch (Exception e) {

                    }
                }
                else {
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


        // Position i is used directly as an index into arrayListLatest to get the slug, which is
        // passed to the details screen under DETAILS_SLUG. When offline, a snackbar is shown in
        // linear_main instead.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                isInternetPresent= cd.isConnectingToInternet();
                if (isInternetPresent) {
                    String sel_slug=arrayListLatest.get(i).getSlug();
                    Intent intent=new Intent(getActivity(),VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG",""+sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else
                {
                    String msg=getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main,msg);
                }
            }
        });


        //For Scroll Pagination With GridView
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                // With threshold 1, a fetch fires only once the last item is visible: with 20
                // items, getLastVisiblePosition() must reach 19.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                // Checking only when scrolling stops, together with the isLoading guard, gives at
                // most one request per scroll gesture and none while a page is loading.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {

                        // LoadMoreItem rechecks connectivity and loadMore before any request is
                        // made.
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

    //Load More Pagination
    private void LoadMoreItem() {
        // When offline, only the spinner is hidden and a snackbar shown; pageNum is not advanced,
        // so the next scroll to the end asks for the same next offset.
        isInternetPresent= cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            if(loadMore) {
                // Each further page moves the offset by numOfItem. With a base URL B the requests
                // run B0/10, B10/10, B20/10, or B0/20, B20/20 on large screens.
                pageNum +=numOfItem;
                loadMore =true;
                url_dal_recipes =getResources().getString(R.string.url_dal_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            }
            else {
                // No request is made while loadMore is false; each scroll to the end shows the
                // load_more message instead.
                loadMore=false;
                String msg=getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main,msg);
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
            String msg=getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main,msg);
        }
    }

    /**
     * Derives the bucket from the configuration's screenLayout masked with SCREENLAYOUT_SIZE_MASK,
     * stores it in ssn_res_id and returns it. An undefined size falls to the default and counts as
     * normal (2).
     */
    private int ScreenResolutionSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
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
            default:
                ssn_res_id=2;
        }
        return ssn_res_id;
    }


    /**
     * Picks the column set for the current orientation; anything other than portrait uses the
     * landscape counts.
     */
    private void DeviceOrientaion() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
        else
        {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns: one for small and normal screens, two for large and xlarge; e.g. bucket 3
     * gives 2 columns.
     */
    private void GridColums() {
        if (ScreenResolutionSize()==1) {
            lv_latestVideos.setNumColumns(1);
        }
        else if (ScreenResolutionSize()==2) {
            lv_latestVideos.setNumColumns(1);
        }
        else if (ScreenResolutionSize()==3) {
            lv_latestVideos.setNumColumns(2);
        }
        else if (ScreenResolutionSize()==4) {
            lv_latestVideos.setNumColumns(2);
        }
        else
        {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * Landscape columns: two for small and normal screens, three for large and xlarge.
     */
    private void GridColumsLandscape() {

        if (ScreenResolutionSize()==1) {
            lv_latestVideos.setNumColumns(2);
        }
        else if (ScreenResolutionSize()==2) {
            lv_latestVideos.setNumColumns(2);
        }
        else if (ScreenResolutionSize()==3) {
            lv_latestVideos.setNumColumns(3);
        }
        else if (ScreenResolutionSize()==4) {
            lv_latestVideos.setNumColumns(3);
        }
        else
        {
            lv_latestVideos.setNumColumns(2);
        }
    }

    /**
     * Re-picks the columns when the orientation changes while this fragment is alive; an
     * orientation that is neither landscape nor portrait leaves the grid as it was.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
     * Page size follows the same bucket split as the columns: 10 items for small and normal
     * screens, 20 for large and xlarge, so wider grids get fuller pages.
     */
    private void GridColumsItemNo() {
        if (ScreenResolutionSize()==1) {
            numOfItem = 10;
        }
        else if (ScreenResolutionSize()==2) {
            numOfItem = 10;
        }
        else if (ScreenResolutionSize()==3) {
            numOfItem = 20;
        }
        else if (ScreenResolutionSize()==4) {
            numOfItem = 20;
        }
        else
        {
            numOfItem = 10;
        }
    }


    //Get Latest Videos List Data
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>>
    {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        /**
         * Runs on the main thread before the worker starts; it marks a load in flight and shows
         * the spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
            // Runs on a worker thread, so every view change below goes through
            // activity.runOnUiThread. The URL is read when the task runs, so it is the one most
            // recently built by onCreateView or LoadMoreItem.
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_dal_recipes);

            // A null string means no response. The spinner is hidden as soon as any response text
            // arrives, before it is parsed.
            if (jsonStr != null) {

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

                    // The response is an object whose "code" string must parse to 0 for success;
                    // items are then read from its "latestvideos" array.
                    String code=jsonObj.getString("code");

                    if (Integer.parseInt(code)==0) {
                        loadMore = true;

                        //latest videos

                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        if (lvArray.length()>0)
                        {
                            // Each entry must carry title, slug, artist, duration and list_image.
                            // getString throws JSONException if any is missing, which sends the
                            // whole page to the catch block and drops the items already parsed.
                            for (int i=0; i<lvArray.length();i++)
                            {
                                JSONObject jsonObject=lvArray.getJSONObject(i);
                                ChickenRecipesGetSet chickenRecipesGetSet=new ChickenRecipesGetSet();

                                String title=jsonObject.getString("title");
                                chickenRecipesGetSet.setTitle(title);

                                String slug=jsonObject.getString("slug");
                                chickenRecipesGetSet.setSlug(slug);

                                String artist=jsonObject.getString("artist");
                                chickenRecipesGetSet.setArtist(artist);

                                String duration=jsonObject.getString("duration");
                                chickenRecipesGetSet.setDuration(duration);

                                String list_image=jsonObject.getString("list_image");
                                chickenRecipesGetSet.setList_image(list_image);

                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }
                        else {
                            // An empty array means the offset has passed the end of the list, so
                            // loadMore is cleared and scrolling stops fetching.
                            loadMore = false;
                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    }
                    else {
                        // Any nonzero code is handled the same way as an empty page.
                        loadMore = false;
                        String msg = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    // Only this page is returned; onPostExecute appends it to the one shared list.
                    // Pages add up rather than replace each other.
                    return arrayListPage;
                } catch (final JSONException e) {

                    // On a parse failure the method falls through to return null, so nothing is
                    // appended, and the offline panel shows the failure_res message with Retry.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // On a parse failure the offset stays on the failed page, so Retry
                                // asks for the same page again.
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e) {

                            }
                        }
                    });

                }
            } else
            {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);

                            // On no response the offset stays, as in the parse-failure path.
                            // loadMore is reset so the next scroll or Retry can try again.
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        } catch (Exception e) {

                        }
                    }
                });
            }
            // Reached on a parse failure or when there is no response; onPostExecute then appends
            // nothing.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            // Cleared for every result, including null, so a failed load does not block later
            // scroll fetches.
            isLoading = false;

            // onPostExecute already runs on the main thread. Hiding the spinner here also covers
            // the parse-failure path, which does not hide it.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    }
                    catch (Exception e)
                    {

                    }
                }
            });

            // Appends the new page to the adapter's list, on the main thread.
            if (result!=null)
            {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }

}
