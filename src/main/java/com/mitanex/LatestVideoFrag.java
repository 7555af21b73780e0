/*
 * Shows a grid of latest videos loaded page by page from a server URL built from a resource
 * prefix, the page size and an item offset. onCreateView sets the page size and column count from
 * the screen size bucket and the orientation, then checks connectivity. It either starts
 * GetChickenRecipesTask or shows an offline panel whose Retry button repeats the last request.
 * Scrolling to the last item while no task runs calls LoadMoreItem, which advances pageNum and
 * starts another task unless loadMore has been cleared. The task parses the JSON items off the
 * main thread and appends them to arrayListLatest, the list the adapter shows; isLoading, loadMore
 * and url_latestvideos are shared between the listeners and the task.
 */
package com.mitanex;

import adapter.LatestVideosAdapter;
import adapter.LatestVideosGetSet;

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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestVideoFrag extends Fragment {

    private Typeface OpenSansRegular, OpenSansSemibold;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    private LatestVideosAdapter latestVideosAdapter;

    private MaterialProgressBar material_progressbar;
    private TextView tv_msg;
    private RelativeLayout relative_main, relative_internet;
    private Button btn_int_retry;
    private LinearLayout linear_main;
    private GridView lv_latestVideos;

    ArrayList<LatestVideosGetSet> arrayListLatest;

    private String url_latestvideos;

    /**
     * Items per request, and also the amount pageNum advances by; GridColumsItemNo replaces the
     * default of 10 with 10 or 20 before the first URL is built.
     */
    private int numOfItem = 10;
    /**
     * Offset sent after the page size in the URL. Each load-more adds numOfItem to it. A failed
     * fetch leaves it on the failed page.
     */
    private int pageNum = 0;

    /**
     * Last screen size bucket computed by ScreenResolutionSize, from 1 to 4; the starting 3 is
     * overwritten on the first call.
     */
    private int ssn_res_id = 3;

    /**
     * Cleared when the server returns a nonzero code or an empty page, after which LoadMoreItem
     * shows the load_more message instead of fetching. Set again by any successful page and by
     * both failure paths.
     */
    private boolean loadMore = true;
    /**
     * True from a task's onPreExecute until its onPostExecute; while it is set, the scroll
     * listener starts no new page.
     */
    private boolean isLoading = false;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.latest_video_frag, container, false);

        cd = new ConnectionDetector(getActivity());

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL below is built so that the first request already uses the
        // screen-dependent page size.
        GridColumsItemNo();

        // Example: on a large screen numOfItem is 20 and pageNum is 0, so 20/0 is appended to the
        // prefix.
        url_latestvideos = getResources().getString(R.string.url_latestvideos) + String.valueOf(numOfItem) + "/" + String.valueOf(pageNum);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");


        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);
        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        // The adapter keeps this same list object, so the task only appends to it and notifies the
        // adapter.
        arrayListLatest = new ArrayList<LatestVideosGetSet>();
        latestVideosAdapter = new LatestVideosAdapter(getActivity(),arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);

        //Check the orientation of the device and set number of column accordingly
        DeviceOrientaion();


        // Without a connection no request is made, and the offline panel with its Retry button is
        // shown instead.
        isInternetPresent = cd.isConnectingToInternet();

        if(isInternetPresent){
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);

                // Loads the first page, at offset 0.
                new GetChickenRecipesTask().execute();
            }catch (Exception e){

            }
        }else{
            // Hides the spinner and the grid and shows the offline panel with the internet
            // message.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        material_progressbar.setVisibility(View.GONE);

                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(getResources().getString(R.string.internet_msg));
                    }catch (Exception e){

                    }
                }
            });
        }

        // Retry checks connectivity again; if the device is still offline, the offline panel stays
        // up with the same message.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);

                        // Requests url_latestvideos exactly as last built. After a failure that is
                        // the same page that failed, which pageNum still names.
                        new GetChickenRecipesTask().execute();
                    } catch (Exception e) {

                    }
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

        // A tap opens VideoDetailsActivity for the tapped item's slug, but only while the device
        // is online.
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {

                    // The position indexes arrayListLatest directly, because the adapter shows
                    // that list in order.
                    String  sel_slug = arrayListLatest.get(position).getSlug();

                    Intent i = new Intent(getActivity(),VideoDetailsActivity.class);
                    // Concatenating with an empty string turns a null slug into the text null
                    // rather than passing null.
                    i.putExtra("DETAILS_SLUG",""+ sel_slug);
                    startActivity(i);

                    // Replaces the default activity transition with a slide to the left.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }else {
                    String msg = getResources().getString(R.string.internet_msg);
                    // When offline, a tap only shows a snackbar and nothing is opened.
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });


        //Listener - GridView onScroll
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1, the next page loads once the last item is visible: for 10
                // items getCount is 10, and a last visible position of 9 satisfies 9 >= 9.
                int threshold = 1;
                int count = lv_latestVideos.getCount();
                // The check runs only when the grid comes to rest, not on every scroll frame;
                // isLoading blocks a second request while a task is still running.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count
                            - threshold) {

                        LoadMoreItem();
                    }
                }
            }

            // Left empty; paging is decided only in onScrollStateChanged.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });



        return rootView;
    }


    /**
     * Moves to the next page and fetches it when the device is online and more pages are expected.
     * When offline, it hides the spinner and shows the internet message, leaving pageNum and the
     * URL unchanged.
     */
    private void LoadMoreItem(){
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            if(loadMore) {
                // The step is one page, numOfItem.
                pageNum = pageNum + numOfItem;
                loadMore = true;

                // Rebuilt with the new offset: with 10 items per page the offset goes 0, 10, 20,
                // so the first load-more requests the prefix plus 10/10.
                url_latestvideos = getResources().getString(R.string.url_latestvideos) + String.valueOf(numOfItem) + "/" + String.valueOf(pageNum);

                new GetChickenRecipesTask().execute();
            }else{
                // Reached after the server has reported that no items remain; no request is sent.
                loadMore = false;

                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);
            }
        }else{

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        material_progressbar.setVisibility(View.GONE);
                    }catch (Exception e){

                    }
                }
            });



            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }

    /**
     * Returns the screen size bucket as a number from 1 to 4 and also stores it in ssn_res_id; the
     * column and page-size methods compare against these numbers.
     */
    private int ScreenResolutionSize(){
        //Calculating Screen Resolution
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width=size.x;
        int height=size.y;

        //scaled display constants: 1:small; 2:normal; 3:large; 4:xlarge;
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
            // Undefined or unrecognised size buckets count as normal.
            default:
                ssn_res_id = 2;
                break;
        }

        return ssn_res_id;
    }

    /**
     * Applies the column count for the current orientation; any orientation other than portrait
     * uses the landscape counts.
     */
    private void DeviceOrientaion(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait uses one column on small and normal screens and two on large and xlarge screens.
     */
    private void GridColums(){
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(1); //small size
        }else if(ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(1); //normal size
        }else if(ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(2);
        }else if(ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(2); //xlarge size
        }else {
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * Landscape uses two columns on small and normal screens and three on large and xlarge
     * screens.
     */
    private void GridColumsLandscape(){
        if(ScreenResolutionSize() == 1){
            lv_latestVideos.setNumColumns(2); //small size
        }else if(ScreenResolutionSize() == 2){
            lv_latestVideos.setNumColumns(2); //normal size
        }else if(ScreenResolutionSize() == 3){
            lv_latestVideos.setNumColumns(3);
        }else if(ScreenResolutionSize() == 4){
            lv_latestVideos.setNumColumns(3); //xlarge size
        }else {
            lv_latestVideos.setNumColumns(2);
        }
    }

    /**
     * Android calls this only when the hosting activity handles configuration changes itself
     * rather than being recreated; the grid is then re-columned in place and the loaded items
     * stay.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait leave the column count unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Page size per request is 10 on small and normal screens and 20 on large and xlarge screens.
     * It is called only from onCreateView, so the page size stays fixed for the life of the view
     * and the pageNum steps stay consistent.
     */
    private void GridColumsItemNo(){
        if(ScreenResolutionSize() == 1){
            numOfItem = 10; //small size
        }else if(ScreenResolutionSize() == 2){
            numOfItem = 10; //normal size
        }else if(ScreenResolutionSize() == 3){
            numOfItem = 20;
        }else if(ScreenResolutionSize() == 4){
            numOfItem = 20; //xlarge size
        }else {
            numOfItem = 10;
        }
    }


    /**
     * Fetches one page from url_latestvideos. doInBackground parses it, and onPostExecute appends
     * its items to arrayListLatest, the adapter's list, on the main thread.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<LatestVideosGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        /**
         * Runs on the main thread before doInBackground; setting isLoading here blocks further
         * scroll-triggered loads until onPostExecute runs.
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

                    }catch (Exception e){

                    }
                }
            });

        }

        @Override
        protected ArrayList<LatestVideosGetSet> doInBackground(Void... arg0) {

            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // A fresh list for each task, so each result holds only one page.
            ArrayList<LatestVideosGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_latestvideos);

            // A null response from makeServiceCall counts as a failure and goes to the else
            // branch.
            if (jsonStr != null) {

                // The spinner is hidden as soon as any response arrives, before parsing begins.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            material_progressbar.setVisibility(View.GONE);

                        }catch (Exception e){

                        }
                    }
                });

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    String code = jsonObj.getString("code");

                    // The code field arrives as a string, and 0 means success. Any other value,
                    // like an empty item array, ends paging: loadMore is cleared, the load_more
                    // message is shown and an empty list is returned, so nothing is appended.
                    if(Integer.parseInt(code) == 0) {

                        // Re-enables paging after an earlier end or failure.
                        loadMore = true;

                        // Getting the latest videos JSON Array node
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        if(lvArray.length()>0) {
                            // looping through all videos
                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                // Storing each json item values in Variablel
                                LatestVideosGetSet chickenRecipesGetSet = new LatestVideosGetSet();

                                // getString throws JSONException for a missing key. None of the
                                // page's items is shown, and the failure path runs.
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

                                // adding video to video list
                                arrayListPage.add(chickenRecipesGetSet);
                            }
                        }else{
                                // An empty array marks the end of the list.
                                loadMore = false;

                                String msg = activity.getResources().getString(R.string.load_more);
                                new SnackBar().SnackBarShowLinear(linear_main, msg);
                        }
                    }else{
                            loadMore = false;

                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    // Returns only this page, which onPostExecute appends.
                    return arrayListPage;
                } catch (final JSONException e) {

                    // Same as a null response. The offset stays on the failed page so Retry asks
                    // for it again, and loadMore is re-enabled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadMore = true;

                                // Replaces the grid with the failure panel, whose Retry button
                                // requests url_latestvideos again.
                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));

                            } catch (Exception ee) {

                            }
                        }
                    });
                }

            } else {

                // A null response shows the same failure panel as a parse error, and paging stays
                // enabled so that a later retry or scroll can continue.
                activity.runOnUiThread(new Runnable() {
                    @Override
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

            // Reached only after a failure; onPostExecute then appends nothing.
            return null;

        }
        /**
         * Runs on the main thread after doInBackground and clears isLoading even after a failure,
         * so the next scroll can load again.
         */
        @Override
        protected void onPostExecute(final ArrayList<LatestVideosGetSet> result) {
            super.onPostExecute(result);
            isLoading = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        material_progressbar.setVisibility(View.GONE);

                    }catch (Exception e){

                    }
                }
            });

            // null marks a failure and an empty list marks the end of paging; only real items are
            // appended and shown.
            if(result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }

        }

    }
}
