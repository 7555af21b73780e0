/*
 * Shows recipe videos from a web service in a grid, loaded one page at a time. On creation it
 * picks the page size and column count from the screen size class, builds the first URL at offset
 * 0 and, if online, starts GetChickenRecipesTask; offline it shows a panel with a retry button
 * instead. When scrolling stops at the last item, LoadMoreItem moves the offset forward and runs
 * another task. Each task sets isLoading, fetches and parses the JSON off the main thread, then
 * appends the new page to the list the adapter draws from. Tapping an item opens
 * VideoDetailsActivity with that item's slug.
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

public class CurryRecipes extends Fragment {

    /**
     * Checked again before every network action, not just once, so each click, retry and scroll
     * load sees the current connection state.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    /**
     * Shared by the adapter and the click handler. It only grows: each successful page is added at
     * the end in onPostExecute and nothing is removed.
     */
    ArrayList<ChickenRecipesGetSet> arrayListLatest;
    private ChickenRecipesVideosAdapter latestVideosAdapter;
    private MaterialProgressBar material_progressbar;
    private RelativeLayout relative_internet, relative_main;
    private GridView lv_latestVideos;
    private TextView tv_msg;
    private Button btn_int_retry;
    private Typeface OpenSansRegular, OpenSansSemibold;

    /**
     * Rebuilt before each new page is requested, and read by doInBackground, so it must hold the
     * wanted offset before execute() is called.
     */
    private String url_curry_recipes;

    private LinearLayout linear_main;

    /**
     * Page size, reset to 10 or 20 by GridColumsItemNo. pageNum is an item offset, not a page
     * index: it grows by numOfItem each time, so with 20 items the third request starts at 40.
     */
    private int numOfItem = 10;
    private int pageNum = 0;
    /**
     * Screen size class from 1 to 4, written as a side effect of each ScreenResolutionSize call.
     */
    private int ssn_res_id = 3;
    /**
     * Cleared when the server reports no more items, which stops LoadMoreItem from requesting
     * further pages. Set back to true after a success and after a failed request.
     */
    private boolean loadMore = true;
    /**
     * True from onPreExecute until onPostExecute. While it is true the scroll listener starts no
     * new load, so at most one scroll-started request runs at a time.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

        cd = new ConnectionDetector(getActivity());

        // Screen tracking is wrapped so that a failure there never stops the view from being
        // built.
        try {
            AppController.getInstance().trackScreenView("CurryRecipes");
        } catch (Exception e) {

        }

        material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);

        lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);

        // Must run before the URL below is built, because it sets numOfItem. On a large screen
        // numOfItem becomes 20, so the first URL ends in "0/20".
        GridColumsItemNo();

        url_curry_recipes = getResources().getString(R.string.url_curry_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);

        OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);

        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);

        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(OpenSansRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(OpenSansRegular);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

        arrayListLatest = new ArrayList<>();

        // The adapter has to exist before DeviceOrientaion runs, because that method calls
        // notifyDataSetChanged on it.
        latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);

        lv_latestVideos.setAdapter(latestVideosAdapter);

        DeviceOrientaion();


        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            try {

                relative_main.setVisibility(View.VISIBLE);
                relative_internet.setVisibility(View.GONE);

                new GetChickenRecipesTask().execute();
            } catch (Exception ex) {

            }
        } else {

            // onCreateView already runs on the main thread, so this Runnable runs at once. It
            // hides the spinner and the grid and shows the offline message.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        material_progressbar.setVisibility(View.GONE);

                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);

                        String no_internet_msg = getResources().getString(R.string.internet_msg);
                        tv_msg.setText(no_internet_msg);
                    } catch (Exception e) {

                    }

                }
            });


        }


        // Runs a new task with whatever URL was built last. After a failed later page this repeats
        // that page's offset and does not restart at zero.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {

                    try {

                        relative_main.setVisibility(View.VISIBLE);
                        relative_internet.setVisibility(View.GONE);

                        new GetChickenRecipesTask().execute();
                    } catch (Exception ex) {

                    }
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                material_progressbar.setVisibility(View.GONE);

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);

                                String no_internet_msg = getResources().getString(R.string.internet_msg);
                                tv_msg.setText(no_internet_msg);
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

                    // The click position indexes arrayListLatest directly. This matches the grid
                    // because the adapter is only ever given this same list, through its
                    // constructor.
                    String sel_slug = arrayListLatest.get(position).getSlug();

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // Concatenating with "" turns a null slug into the text "null" instead of
                    // putting a null extra.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    // Replaces the default activity transition with a slide to the left.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {

                    String no_internet_msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, no_internet_msg);
                }

            }
        });


        /**
         *    Pagination for GridView
         */
        lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean userScrolled = false;
            private boolean mLoading = true;
            private boolean mLastPage = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // With threshold 1 and 10 items, a load starts once the last visible position is 9
                // or more. This is checked only when scrolling stops, not on every scroll frame.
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


    /***  Load More Items  ***/
    private void LoadMoreItem() {

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Once a response has cleared loadMore, later scrolls only show the load_more message
            // and send no request.
            if (loadMore) {

                // Advances the offset by one page, numOfItem. The URL is the base string plus
                // offset, "/" and page size, so on a normal screen the second request ends in
                // "10/10".
                pageNum = pageNum + numOfItem;
                loadMore = true;
                url_curry_recipes = getResources().getString(R.string.url_curry_recipes) + String.valueOf(pageNum) + "/" + String.valueOf(numOfItem);
                new GetChickenRecipesTask().execute();

            } else {

                loadMore = false;
                String msgLoadMore = getResources().getString(R.string.load_more);
                new SnackBar().SnackBarShowLinear(linear_main, msgLoadMore);
            }

        } else {

            // Offline: pageNum is not advanced here, so the next scroll load asks again for the
            // same offset.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                }
            });

            String no_internet_msg = getResources().getString(R.string.internet_msg);
            new SnackBar().SnackBarShowLinear(linear_main, no_internet_msg);
        }

    }

    /**
     * Maps the size bits of screenLayout to 1 (small), 2 (normal), 3 (large) or 4 (xlarge). Any
     * other value, such as undefined, counts as normal. It is called once per branch by the grid
     * methods, and each call writes ssn_res_id again.
     */
    private int ScreenResolutionSize() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Configuration configuration = getResources().getConfiguration();
        // screenLayout packs several fields together, so masking keeps only the size category for
        // the switch.
        int res = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (res) {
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
     * Sets the column count when the view is first created. Any orientation other than portrait
     * uses the landscape table.
     */
    private void DeviceOrientaion() {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            GridColums();
            latestVideosAdapter.notifyDataSetChanged();
        } else {
            GridColumsLandscape();
            latestVideosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Portrait columns: small and normal screens get 1 column, large and xlarge get 2.
     */
    private void GridColums() {

        if (ScreenResolutionSize() == 1) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 2) {
            lv_latestVideos.setNumColumns(1);
        } else if (ScreenResolutionSize() == 3) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(2);
        } else {
            lv_latestVideos.setNumColumns(1);
        }

    }

    /**
     * Landscape columns: small and normal screens get 2, large and xlarge get 3, so a large tablet
     * turned sideways shows three videos per row.
     */
    private void GridColumsLandscape() {

        if (ScreenResolutionSize() == 1) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 2) {
            lv_latestVideos.setNumColumns(2);
        } else if (ScreenResolutionSize() == 3) {
            lv_latestVideos.setNumColumns(3);
        } else if (ScreenResolutionSize() == 4) {
            lv_latestVideos.setNumColumns(3);
        } else {
            lv_latestVideos.setNumColumns(2);
        }

    }

    /**
     * Runs when the configuration changes while this fragment stays alive. Orientations that are
     * neither landscape nor portrait leave the column count as it is.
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
     * Page size follows the same size classes as the columns: 10 items for small and normal
     * screens, 20 for large and xlarge. These are multiples of the portrait column counts, so each
     * page fills whole rows.
     */
    private void GridColumsItemNo() {

        if (ScreenResolutionSize() == 1) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 2) {
            numOfItem = 10;
        } else if (ScreenResolutionSize() == 3) {
            numOfItem = 20;
        } else if (ScreenResolutionSize() == 4) {
            numOfItem = 20;
        } else {
            numOfItem = 10;
        }

    }


    /**
     * Get curry recipes list
     */
    private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        /**
         * Runs on the main thread before doInBackground. Setting isLoading here blocks a second
         * scroll-started load while this one is in flight.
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
                    } catch (Exception e) {

                    }

                }
            });

        }

        @Override
        protected ArrayList<ChickenRecipesGetSet> doInBackground(Void... arg0) {
            // Runs off the main thread, so every view change here goes through
            // activity.runOnUiThread. It returns the parsed page on success, or null when the
            // request or the parsing fails.
            HttpHandler sh = new HttpHandler();
            ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_curry_recipes);

            // A null body means the request itself failed, and the else branch shows the failure
            // panel.
            if (jsonStr != null) {

                // The spinner is hidden as soon as any body arrives, before parsing, so it also
                // disappears when the JSON turns out to be bad.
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
                    // A code of 0 marks success. Any other value is treated like an empty page:
                    // loadMore is cleared and the load_more message is shown.
                    if (Integer.parseInt(code) == 0) {
                        loadMore = true;


                        // Latest Videos
                        JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                        if (lvArray.length() > 0) {

                            // Every item needs all five keys. A missing key throws JSONException
                            // and switches to the failure panel, and none of this page's items
                            // is shown.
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

                                arrayListPage.add(chickenRecipesGetSet);

                            }
                        } else {
                            // An empty array marks the end of the data, so loadMore goes false and
                            // further scrolling sends no more requests.
                            loadMore = false;
                            String msgLoadMore = activity.getResources().getString(R.string.load_more);
                            new SnackBar().SnackBarShowLinear(linear_main, msgLoadMore);
                        }


                    } else {
                        loadMore = false;
                        String msgLoadMore = activity.getResources().getString(R.string.load_more);
                        new SnackBar().SnackBarShowLinear(linear_main, msgLoadMore);
                    }

                    // Returns only the new items. onPostExecute appends them to the shared list
                    // on the main thread.
                    return arrayListPage;

                } catch (final JSONException e) {

                    // Execution continues past this catch to the final return null, so
                    // onPostExecute adds nothing. loadMore is set to true so that scrolling can
                    // request pages again later.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                loadMore = true;

                                relative_main.setVisibility(View.GONE);
                                relative_internet.setVisibility(View.VISIBLE);

                                String failure_msg = activity.getResources().getString(R.string.failure_res);
                                tv_msg.setText(failure_msg);
                            } catch (Exception ex) {

                            }

                        }
                    });

                }

            } else {

                // The same failure panel as for bad JSON, reached when no body came back at all.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            material_progressbar.setVisibility(View.GONE);

                            loadMore = true;

                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);

                            String failure_msg = activity.getResources().getString(R.string.failure_res);
                            tv_msg.setText(failure_msg);
                        } catch (Exception e) {

                        }

                    }
                });


            }
            // Reached only on the failure paths above. onPostExecute treats null as nothing to
            // add.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, whatever the outcome. isLoading is cleared
         * on every outcome, so a failed load does not block later scroll loads.
         */
        @Override
        protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
            super.onPostExecute(result);
            isLoading = false;

            // Hides the spinner a second time, which covers paths that did not hide it, such as
            // JSON that did not parse.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {

                        material_progressbar.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                }
            });

            if (result != null) {

                // Refreshes the grid only when doInBackground returned a page. Failed loads
                // leave the items already shown in place.
                arrayListLatest.addAll(result);
                latestVideosAdapter.notifyDataSetChanged();
            }

        }
    }


}
