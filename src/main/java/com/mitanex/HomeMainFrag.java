/*
 * Shows a paged grid of recipe videos for one of 24 category tabs, loaded as JSON from the server.
 * onCreateView builds the tabs, sizes the grid by screen size and orientation, and starts the
 * first load. After that, a tab change, the Retry button and a scroll that stops at the end of the
 * grid each start a GetChickenRecipesTask, which reads the URL held in url_categories. The fields
 * url_categories, pageNum, loadMore and loadingTask are shared by all of these: callers build the
 * URL before execute(), the task sets loadMore from the server reply, and only the page of the
 * most recently started task is appended to arrayListLatest. Tapping an item opens
 * VideoDetailsActivity with that item's slug.
 */
package com.mitanex;

import adapter.ChickenRecipesGetSet;
import adapter.ChickenRecipesVideosAdapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import background.ConnectionDetector;
import background.HttpHandler;
import background.MaterialProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment that holds the grid, its adapter and the paging state for the currently
 * selected category.
 */
public class HomeMainFrag extends Fragment {

    private GridView lv_latestVideos;
    /**
     * This is the list backing latestVideosAdapter, so adding to it and calling
     * notifyDataSetChanged is what updates the grid.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    ConnectionDetector cd;
    /**
     * Refreshed from cd before each request or item tap, so it reflects the connection at the
     * moment of the last check.
     */
    Boolean isInternetPresent = false;
    private MaterialProgressBar material_progressbar;

    private Button btn_int_retry;
    private RelativeLayout relative_internet, relative_main;
    private TextView tv_msg;
    private Typeface OpenSansRegular, OpenSansSemibold;
    /**
     * numOfItem is the page size and pageNum the offset of the last requested page. ssn_res_id
     * caches the size class, 1 to 4, from ScreenResolutionSize.
     */
    private int numOfItem = 10, pageNum = 0, ssn_res_id = 3;
    /**
     * The default slug equals the first entry of tabItemsSlug, so the first load in onCreateView
     * matches tab 0 without the tab listener having fired.
     */
    private String url_categories,sel_slug = "chicken-recipes";
    /**
     * Cleared when the server sends an empty page or a non-zero code, which ends paging for this
     * category. Set again by a tab change or a failed request.
     */
    private boolean loadMore = true;
    /**
     * Non-null from a task's onPreExecute until its onPostExecute. While it is set the scroll
     * listener starts no new page.
     */
    private GetChickenRecipesTask loadingTask;
    private TextView textviewasd;
    private TabHost tabHost;

    /**
     * tabItems and tabItemsSlug are parallel lists: the tab at index i loads the category
     * tabItemsSlug.get(i). Both hold 24 entries.
     */
    List<String> tabItems = new ArrayList<>();
    List<String> tabItemsSlug = new ArrayList<>();

    /**
     * Inflates the layout and fills the tabs. Sets the grid's columns and page size, then starts
     * the first load or shows the offline panel. It registers the listeners for Retry, item taps,
     * paging and tab changes.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_main_frag, container, false);

        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

        tabItems.add("Chicken");
        tabItems.add("Mutton/Lamb");
        tabItems.add("Biryani/Rice");
        tabItems.add("Egg");
        tabItems.add("Egg Less");
        tabItems.add("Indian Bread");
        tabItems.add("Dal");
        tabItems.add("Chutney/Pickles");
        tabItems.add("Indo-Chinese");
        tabItems.add("Snacks/Appetizers");
        tabItems.add("Low Fat");
        tabItems.add("Chaat");
        tabItems.add("Easy");
        tabItems.add("Healthy");
        tabItems.add("Dessert");
        tabItems.add("Curry");
        tabItems.add("Indian Sweet");
        tabItems.add("Paneer");
        tabItems.add("Indian tiffins");
        tabItems.add("Soups/Salads");
        tabItems.add("Indian Sea Food");
        tabItems.add("Manchurian");
        tabItems.add("Indian Drinks");
        tabItems.add("Dinner");

        tabItemsSlug.add("chicken-recipes");
        tabItemsSlug.add("mutton-and-lamb-recipes");
        tabItemsSlug.add("biryani-and-rice-recipes");
        tabItemsSlug.add("egg-recipes");
        tabItemsSlug.add("egg-less-recipes");
        tabItemsSlug.add("indian-bread-recipes");
        tabItemsSlug.add("dal-recipes");
        tabItemsSlug.add("chutney-and-pickles-recipes");
        tabItemsSlug.add("indo-chinese-recipes");
        tabItemsSlug.add("snacks-and-appetizers");
        tabItemsSlug.add("low-fat-recipes");
        tabItemsSlug.add("chaat-recipes");
        tabItemsSlug.add("easy-recipes");
        tabItemsSlug.add("healthy-recipes");
        tabItemsSlug.add("dessert-recipes");
        tabItemsSlug.add("curry-recipes");
        tabItemsSlug.add("indian-sweet-recipes");
        tabItemsSlug.add("paneer-recipes");
        tabItemsSlug.add("indian-tiffins");
        tabItemsSlug.add("soups-and-salads");
        tabItemsSlug.add("indian-sea-food");
        tabItemsSlug.add("manchurian-recipes");
        tabItemsSlug.add("indian-drinks-recipes");
        tabItemsSlug.add("dinner-recipes");

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        textviewasd = (TextView)rootView.findViewById(R.id.textviewasd);

        for (int i=0; i<tabItems.size(); i++) {
            View tabview = createTabView(tabHost.getContext(), tabItems.get(i));
            // setup() must run before addTab when the TabHost comes from an inflated layout rather
            // than a TabActivity. Here it runs on each pass of the loop.
            tabHost.setup();
            // Every tab gets the same tag "Main", so the tab listener identifies the selection by
            // getCurrentTab() index, not by the tag string.
            tabHost.addTab(tabHost.newTabSpec("Main").setIndicator(tabview).setContent(new TabHost.TabContentFactory()
            {
                @Override
                public View createTabContent(String tag)
                {
                    // Every tab shows the same TextView, so switching tabs swaps no content. The
                    // grid is refilled by the tab listener instead.
                    return textviewasd;
                }
            }));
        }

        // Screen view tracking
        try {
            // Any exception from tracking is swallowed so it cannot stop the view from being
            // built.
            AppController.getInstance().trackScreenView("BiryaniAndRiceRecipes");
        }
        catch (Exception ex){}

        material_progressbar = (MaterialProgressBar)rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView)rootView.findViewById(R.id.lv_latestVideos);

        //No Of Item to Display Accroding to the screen size
        GridColumsItemNo();

        // The URL ends in slug/offset/count. For example, on a large screen the first request ends
        // in /chicken-recipes/0/20.
        url_categories = getResources().getString(R.string.url_categories)+"/"+sel_slug+"/"+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout)rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout)rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView)rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);
        btn_int_retry = (Button)rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        arrayListLatest = new ArrayList<>();
        // The adapter is given arrayListLatest itself, which later appends reach through
        // notifyDataSetChanged.
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);
        // Needs latestVideosAdapter to exist, since it calls notifyDataSetChanged after setting
        // the column count.
        DeviceOrientaion();

        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        if(isInternetPresent){
            try{
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);
                new GetChickenRecipesTask().execute();
            }
            catch (Exception ex){}
        }
        else {
            // onCreateView already runs on the UI thread, so runOnUiThread runs this block at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.GONE);
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    }
                    catch (Exception ex){}
                }
            });
        }

        // Reuses url_categories as last built. After a failed load-more, that is the same page
        // offset that failed, so Retry asks for it again.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();
                if(isInternetPresent){
                    try{
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        new GetChickenRecipesTask().execute();
                    }
                    catch (Exception ex){}
                }
                else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                material_progressbar.setVisibility(View.GONE);
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));
                            }
                            catch (Exception ex){}
                        }
                    });
                }
            }
        });

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The connection is checked on each tap, so with no connection a toast appears and
                // the details screen is not opened.
                isInternetPresent = cd.isConnectingToInternet();
                if(isInternetPresent){
                    // This local shadows the category field. It holds the tapped item's slug and
                    // leaves the selected category unchanged.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(),VideoDetailsActivity.class);
                    // The details screen receives the slug as a string under the key DETAILS_SLUG.
                    intent.putExtra("DETAILS_SLUG", ""+sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else {
                    String msg = getResources().getString(R.string.internet_msg);
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*
         * Load more items / pagination
         * */
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean userScrolled = false;
            boolean mLoading = true;
            boolean mLastPage = false;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                int threshold = 1;
                // getCount() is the number of items loaded so far for the current category.
                int count = lv_latestVideos.getCount();
                if(scrollState == SCROLL_STATE_IDLE) {

                    // With a threshold of 1, the next page loads once the grid stops on its final
                    // item. For example, with count 10 the load starts when the last visible
                    // position is 9. This fires on every idle stop at the end while no page is
                    // loading, and loadMore decides whether a request is actually made.
                    if(loadingTask == null && lv_latestVideos.getLastVisiblePosition() >= count-threshold) {
                        // Load the next page
                        LoadMoreItem();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        /*
        * TabHost Listener
        * */
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {

                // The selected index picks the slug from the parallel list. For example, tab 2
                // ("Biryani/Rice") selects biryani-and-rice-recipes.
                sel_slug = tabItemsSlug.get(tabHost.getCurrentTab());

                isInternetPresent = cd.isConnectingToInternet();
                if(isInternetPresent){

                    // Resets paging for the new category. numOfItem goes back to 10 here whatever
                    // the screen size, so after any tab change pages are 0/10, 10/10, and so on.
                    loadMore = true;
                    arrayListLatest.clear();
                    latestVideosAdapter.clear();
                    numOfItem = 10;
                    pageNum = 0;
                    url_categories = getResources().getString(R.string.url_categories)+"/"+sel_slug+"/"+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                    try{
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);
                        // This task's onPreExecute replaces loadingTask, so a still-running task
                        // for the old category has its page dropped in onPostExecute.
                        new GetChickenRecipesTask().execute();
                    }
                    catch (Exception ex){}
                }
                else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                material_progressbar.setVisibility(View.GONE);
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(getResources().getString(R.string.internet_msg));
                            }
                            catch (Exception ex){}
                        }
                    });
                }

            }//End of onTabChanged
        });

        return rootView;
    } //End of onCreateView Method

    /*
    * Load More Item  Method
    * */
    private void LoadMoreItem(){
        isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent){
            // When loadMore is false, the last reply was empty or had a non-zero code, so no
            // request is made and the load_more toast is shown instead.
            if(loadMore){
                // pageNum is an offset that steps by numOfItem per load. For example, the first
                // request ends in /chicken-recipes/0/10 and the next in /chicken-recipes/10/10. It
                // is raised before the URL is built, and stays on a page that fails, for Retry.
                pageNum+=numOfItem;
                loadMore = true;
                url_categories = getResources().getString(R.string.url_categories)+"/"+sel_slug+"/"+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();
            }
            else {
                loadMore = false;
                String msg = getResources().getString(R.string.load_more);
                Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
            }

        }
        else {
            // The progress bar is hidden in case it is still showing, since no task will run to
            // hide it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.GONE);
                    }
                    catch (Exception ex){}
                }
            });
            String msg = getResources().getString(R.string.internet_msg);
            Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the configured screen size class to 1 (small), 2 (normal), 3 (large) or 4 (xlarge),
     * with 2 for any other value. It also stores the result in ssn_res_id.
     */
    private int ScreenResolutionSize(){
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        // Masking keeps only the size bits of screenLayout, so the other layout flags do not
        // affect the match.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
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
            default:
                ssn_res_id = 2;
        }
        return ssn_res_id;
    }

    /*
    * Check Devcie Orientaion
    * */
    private void DeviceOrientaion(){
        // Picks the column count once at view creation. Later rotations reach
        // onConfigurationChanged only when the activity is not recreated.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
        else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /*
    * Grid Columns Method
    * */
    private void GridColums(){
        // Portrait gives one column on small and normal screens and two on large and xlarge. Each
        // branch calls ScreenResolutionSize again.
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(1);
        }
        else if(ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(1);
        }
        else if(ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(2);
        }
        else if(ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(2);
        }
        else {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /*
    * Grid Columns Method
    * */
    private void GridColumsLandscape(){
        // Landscape gives two columns on small and normal screens and three on large and xlarge.
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(2);
        }
        else if(ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(2);
        }
        else if(ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(3);
        }
        else if(ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(3);
        }
        else {
            lv_latestVideos.setNumColumns(2);
        }
    }

    /*
    * Override method which is called when Orientation Of the Device is Changed
    * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The column count is set from the new orientation, and the adapter is told to redraw so
        // items fit the new width.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /*
   * Grid Columns Item
   * */
    private void GridColumsItemNo(){
        // Sets the page size used in every request URL: 10 items on small or normal screens, 20 on
        // large or xlarge. It runs only once, at view creation.
        if(ScreenResolutionSize() == 1){
            numOfItem = 10;
        }
        else if(ScreenResolutionSize() == 2){
            numOfItem = 10;
        }
        else if(ScreenResolutionSize() == 3){
            numOfItem = 20;
        }
        else if(ScreenResolutionSize() == 4){
            numOfItem = 20;
        }
        else {
            numOfItem = 10;
        }
    }

    /*
    * TabWidget Create TabView
    * */
    private static View createTabView(final Context context, final String text) {
        // Inflated with no parent; the TabWidget attaches the view when the tab is added.
        View view = LayoutInflater.from(context).inflate(R.layout.tabwidget_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);

        // The font is loaded from assets again for each of the 24 tab views.
        Typeface OpenSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        tv.setTypeface(OpenSansRegular);
        tv.setText(text);
        return view;
    }

    /**
     * Fetches one page from url_categories and appends the parsed items to arrayListLatest. It
     * returns the page, or null on failure. The URL field is read when doInBackground runs, so it
     * must be set before execute().
     */
    private class GetChickenRecipesTask extends AsyncTask<Void,Void,ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks this as the current task. That blocks the scroll listener from starting
            // another page and makes any older task drop its result in onPostExecute.
            loadingTask = this;
            // onPreExecute already runs on the UI thread, so the progress bar is shown at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex){}
                }
            });
        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... voids) {
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_categories);

            if (jsonStr != null) {
                // Once any reply arrives, the progress bar is hidden before parsing begins.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            material_progressbar.setVisibility(View.GONE);
                        }
                        catch (Exception ex){}
                    }
                });
                try{

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // The code is read as a string and parsed. Only 0 means success; any other
                    // value ends paging for this category.
                    String code = jsonObj.getString("code");

                    if(Integer.parseInt(code) == 0){
                        loadMore = true;
                        // onPostExecute appends the items to the fragment's own list, so each page
                        // extends what is already shown. The tab listener empties the list when the
                        // category changes.
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // A successful reply with an empty array marks the end of the category.
                        if (lvArray.length() > 0) {
                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {

                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

                                // getString throws JSONException when a key is missing, so one
                                // item without any of these five fields sends the whole page to
                                // the catch below.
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

                                // adding video to the list
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }
                        else {
                            // An empty page stops further loads, and the load_more toast tells the
                            // user that nothing more is available.
                            loadMore = false;
                            final String msg = activity.getResources().getString(R.string.load_more);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }// End of If Block
                    } //End of code if block
                    else {
                        // A non-zero code is treated like the end of the list: paging stops and
                        // the same toast is shown.
                        loadMore = false;
                        final String msg = activity.getResources().getString(R.string.load_more);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // This returns only the new page, which onPostExecute appends to the
                    // fragment's list.
                    return arrayListPage;
                }
                catch (final JSONException e) {
                    // A reply that is not valid JSON replaces the grid with the failure_res
                    // message and Retry button. It sets loadMore again so a later attempt can make
                    // a request.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                loadMore = true;
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            }
                            catch (Exception ex){}
                        }
                    });
                }
            }
            else {
                // No reply at all gets the same failure panel as a parse error, and the progress
                // bar is hidden here as well.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            material_progressbar.setVisibility(View.GONE);
                            loadMore = true;
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }
                        catch (Exception ex){}
                    }
                });
            }

            // null tells onPostExecute that nothing should be appended.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> arrayListChickenRecipe) {
            super.onPostExecute(arrayListChickenRecipe);
            // A tab change has started a task for another category since; this page is not shown.
            if (loadingTask != this) {
                return;
            }
            // Clearing the marker lets the next idle scroll at the end of the grid request another
            // page.
            loadingTask = null;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        material_progressbar.setVisibility(View.GONE);
                    }
                    catch (Exception ex){}
                }
            });
            // A failed request leaves the list unchanged. A successful page, even an empty one, is
            // appended and the grid is refreshed.
            if (arrayListChickenRecipe != null){
                arrayListLatest.addAll(arrayListChickenRecipe);
                latestVideosAdapter.notifyDataSetChanged();

            }
        }
    }
}
