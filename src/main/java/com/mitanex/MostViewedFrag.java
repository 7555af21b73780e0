/*
 * Shows a paged grid of video entries and loads the next page when the grid is scrolled to its
 * end. Each URL is a string resource followed by a page size and an offset. onCreateView sets the
 * page size and column count from the screen size class and orientation, builds the first URL, and
 * starts GetChickenRecipesTask if a connection is reported; otherwise it shows a message panel
 * with a retry button. On reaching the end, the scroll listener calls LoadMoreItem, which advances
 * the offset, rebuilds url_mostViewed and starts another task. The task reads that shared field
 * when it runs, so the URL must be set before execute. isLoading stops the scroll listener from
 * starting a load while one is running, and loadMore, which each response updates, decides whether
 * LoadMoreItem fetches or only shows a snackbar.
 */
package com.mitanex;

import adapter.MostViewedAdapter;
import adapter.MostViewedGetSet;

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

public class MostViewedFrag extends Fragment {

    private LinearLayout linear_main;
    private RelativeLayout relative_main, relative_internet;
    private GridView lv_latestVideos;
    private Typeface OpenSansSemibold, OpenSansRegular;
    private MaterialProgressBar material_progressbar;

    private MostViewedAdapter latestVideosAdapter;
    /**
     * This is the list the adapter displays. Each page fetched is appended to it in fetch order,
     * and it is never cleared here.
     */
    ArrayList<MostViewedGetSet> arrayListLatest;

    private String url_mostViewed;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    private Button btn_int_retry;
    private TextView tv_msg;

    /**
     * Page size. GridColumsItemNo overwrites it before the first URL is built: 10 for small and
     * normal screens, 20 for large and xlarge.
     */
    private int numOfItem = 10;
    /**
     * Offset sent as the last path segment. It grows by numOfItem with each load-more (0, 10, 20
     * on a normal screen) and stays on a page whose fetch fails.
     */
    private int pageNum = 0;

    /**
     * Screen size class from 1 to 4. Each ScreenResolutionSize call overwrites it, so the initial
     * 3 is never used for layout.
     */
    private int ssn_res_id = 3;

    /**
     * While true, LoadMoreItem fetches the next page. It becomes false after an empty page or a
     * nonzero code, and then LoadMoreItem shows the load_more snackbar instead, until a later
     * response sets it back to true.
     */
    private boolean loadMore = true;
    /**
     * Set true in onPreExecute and false in onPostExecute. Only the scroll listener checks it.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.most_viewed_frag, container, false);

        cd = new ConnectionDetector(getActivity());

        try{
            AppController.getInstance().trackScreenView("MostViewedFrag");
        }catch (Exception e) {}

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // This must run before the URL is built below, because the URL embeds numOfItem. On a
        // large screen numOfItem becomes 20, so the first URL ends in "20/0".
        GridColumsItemNo();

        // The URL is the resource, then numOfItem, "/", and pageNum. On a normal screen the first
        // page ends in "10/0".
        url_mostViewed = getResources().getString(R.string.url_mostViewed)+String.valueOf(numOfItem)+"/"+String.valueOf(pageNum);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");


        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout)rootView.findViewById(R.id.linear_main);

        arrayListLatest = new ArrayList<MostViewedGetSet>();
        latestVideosAdapter = new MostViewedAdapter(getActivity(), arrayListLatest);
        lv_latestVideos.setAdapter(latestVideosAdapter);


        // This runs after the adapter is attached because DeviceOrientaion calls
        // notifyDataSetChanged on it.
        DeviceOrientaion();

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {
                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);

                new GetChickenRecipesTask().execute();
            } catch (Exception e) {
            }
        } else {
            // onCreateView already runs on the UI thread, so runOnUiThread executes this block
            // immediately.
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

        // Retry refetches whatever url_mostViewed last held, so after a failed load-more it asks
        // for the same offset again and appends the result.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    try {
                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);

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


        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // position indexes arrayListLatest, the list the adapter displays; only the
                    // slug is passed to VideoDetailsActivity.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });


        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1, a load starts when the last item is visible once
                // scrolling stops. For example, with 10 items, a last visible position of 9 is at
                // least 9, which triggers it.
                int threshold = 1;
                int count = lv_latestVideos.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // The isLoading check keeps a second idle event from starting another task
                    // while a page is in flight.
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
     * Called only from the scroll listener. Without a connection it hides the progress bar and
     * shows a snackbar, leaving the offset and URL unchanged.
     */
    private void LoadMoreItem(){
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            if(loadMore){
                // The offset advances before the fetch. On a normal screen the second page asks
                // for offset 10.
                pageNum+=numOfItem;
                loadMore =true;

                // The URL has to be rebuilt here because the new task reads url_mostViewed rather
                // than taking the offset as a parameter.
                url_mostViewed = getResources().getString(R.string.url_mostViewed)+String.valueOf(numOfItem)+"/"+String.valueOf(pageNum);

                new GetChickenRecipesTask().execute();
            }else{
                // This branch is reached only when loadMore is already false, so the user just
                // sees the load_more message.
                loadMore =false;

                String msg = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msg);

            }
        }else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            String msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, msg);
        }
    }




    /**
     * Masks screenLayout down to its size bits and maps small, normal, large and xlarge to 1
     * through 4; any other value counts as 2. The result is stored in ssn_res_id and returned.
     */
    private int ScreenResolutionSize(){

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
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
                break;
        }

        return ssn_res_id;
    }





    /**
     * Any orientation other than portrait gets the landscape column counts.
     */
    private void DeviceOrientaion(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }



    /**
     * In portrait, classes 1 and 2 get one column and classes 3 and 4 get two. Each branch calls
     * ScreenResolutionSize again, which returns the same class within one configuration.
     */
    private void GridColums(){
        if (ScreenResolutionSize() == 1) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 2) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 3) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(2);
        }else{
            lv_latestVideos.setNumColumns(1);
        }
    }

    /**
     * In landscape, classes 1 and 2 get two columns and classes 3 and 4 get three, one more than
     * in portrait.
     */
    private void GridColumsLandscape(){
        if (ScreenResolutionSize() == 1) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 2) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 3) {
            lv_latestVideos.setNumColumns(3);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(3);
        }else{
            lv_latestVideos.setNumColumns(2);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the column count is reapplied; the loaded list and the paging state are kept, and
        // nothing is refetched.
        super.onConfigurationChanged(newConfig);

        // Any other orientation leaves the columns unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The larger classes 3 and 4 fetch 20 items per page to fill their wider grids; the others
     * fetch 10.
     */
    private void GridColumsItemNo(){
        if (ScreenResolutionSize() == 1) {
            numOfItem=10;
        } else if (ScreenResolutionSize() == 2) {
            numOfItem=10;
        } else if (ScreenResolutionSize() == 3) {
            numOfItem=20;
        } else if (ScreenResolutionSize() == 4) {
            numOfItem=20;
        }else{
            numOfItem=10;
        }
    }




    /**
     * Fetches one page. It returns the page's items for any parsed response, including a
     * nonzero code or an empty page. It returns null when there is no response or the JSON is
     * malformed.
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<MostViewedGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the network call starts, so scroll events during the fetch do nothing.
            isLoading = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        protected ArrayList<MostViewedGetSet> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            ArrayList<MostViewedGetSet> arrayListPage = new ArrayList<>();
            // The URL is read when the task runs, so it uses whatever offset LoadMoreItem or
            // onCreateView last set.
            String jsonStr = sh.makeServiceCall(url_mostViewed);
            if (jsonStr != null) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            material_progressbar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    String code = jsonObj.getString("code");
                    // A code of 0 means entries may follow and reopens paging; any other number
                    // closes it.
                    if (Integer.parseInt(code) == 0) {
                        loadMore=true;

                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");
                        // An empty array is treated as the end of the data: paging stops and the
                        // user is told.
                        if (lvArray.length() > 0) {

                            for (int i = 0; i < lvArray.length(); i++) {
                                JSONObject jsonObject = lvArray.getJSONObject(i);

                                MostViewedGetSet chickenRecipesGetSet = new MostViewedGetSet();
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

                                // onPostExecute appends these to the list the adapter already
                                // holds, so pages accumulate in fetch order.
                                arrayListPage.add(chickenRecipesGetSet);
                            }


                        }else{
                            loadMore =false;

                            String msg = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msg);

                        }
                    }else{
                        loadMore =false;

                        String msg =activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msg);
                    }

                    // Even when paging has ended, an empty list is returned, and addAll on it
                    // changes nothing.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // Malformed JSON resets loadMore to true, so a later scroll or retry can try
                    // again, and the failure message is shown in place of the grid.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                loadMore = true;

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);
                                tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                            } catch (Exception e2) {
                            }
                        }
                    });
                }
            } else {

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
            // null is returned only for a missing response or malformed JSON, and onPostExecute
            // then leaves the list as it is.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MostViewedGetSet> result) {
            super.onPostExecute(result);
            // Clearing the flag lets the next idle scroll at the end start another page.
            isLoading = false;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });

            // Appends the page to the adapter's list and notifies it, so the grid shows every
            // page fetched so far.
            if (result != null) {
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }
        }
    }



}
