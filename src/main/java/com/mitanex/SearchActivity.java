/*
 * Runs a paged text search and shows the hits in a list. Every edit of the field, the keyboard
 * search action, the search button and the retry button all go through submitSearchItemForm, which
 * resets the offset to 0, builds url_searchRecipes and starts a GetLatestVideoTask. The two
 * floating buttons move pageNum by 10, rebuild the same URL and start another task. The task reads
 * url_searchRecipes when it runs, so the field must be set before execute(); it parses the reply
 * and refills arrayListLatest, which the item click reads to open the details screen.
 */
package com.mitanex;

import adapter.SearchVideosAdapter;
import adapter.SearchVideosGetSet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import background.ConnectionDetector;
import background.HttpHandler;
import background.SnackBar;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * Rows of the current page; cleared before each fetch and refilled in onPostExecute, and item
     * clicks index into it by list position.
     */
    ArrayList<SearchVideosGetSet> arrayListLatest;

    private ListView lv_latestVideos;
    private SearchVideosAdapter searchVideosAdapter;

    private RelativeLayout relative_internet, relative_main;
    private TextView tv_msg;
    private Button btn_int_retry;
    private FloatingActionButton fab_moreitem, fab_lessitem;

    private ProgressDialog dialog;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    private LinearLayout linear_main;
    private EditText input_searchitem;
    private ImageButton search_ibtn;
    private ImageButton back_ibtn;

    /**
     * Result offset appended as the last path segment, moved in steps of 10 by the two buttons. A
     * new query from the field starts again at 0.
     */
    private int pageNum = 0;
    private String searchItemName = "";
    private String searchItemNameEncode;
    private String url_searchRecipes;
    /**
     * Characters Uri.encode leaves as they are; anything else in the query, such as a space, is
     * percent-encoded, so "cake pops" becomes "cake%20pops".
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    private Typeface RobotoLightItalic, RobotoRegular;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // Any exception from screen tracking is swallowed so the rest of onCreate still builds the
        // screen.
        try {
            AppController.getInstance().trackScreenView("SearchActivity");
        } catch (Exception e) {

        }

        cd = new ConnectionDetector(this);

        // Not cancellable, so the user cannot dismiss it while a fetch is running; the task
        // dismisses it.
        dialog = new ProgressDialog(SearchActivity.this, R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        RobotoLightItalic = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-LightItalic.ttf");
        RobotoRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
        relative_main = (RelativeLayout) findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) findViewById(R.id.relative_internet);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setTypeface(RobotoRegular);

        btn_int_retry = (Button) findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(RobotoRegular);

        fab_moreitem = (FloatingActionButton) findViewById(R.id.fab_moreitem);
        fab_lessitem = (FloatingActionButton) findViewById(R.id.fab_lessitem);

        // The next-page button stays hidden until a fetch returns a page.
        fab_moreitem.setVisibility(View.GONE);

        input_searchitem = (EditText) findViewById(R.id.input_searchitem);
        input_searchitem.setTypeface(RobotoLightItalic);

        linear_main = (LinearLayout) findViewById(R.id.linear_main);
        search_ibtn = (ImageButton) findViewById(R.id.search_ibtn);
        lv_latestVideos = (ListView) findViewById(R.id.lv_latestVideos);
        arrayListLatest = new ArrayList<SearchVideosGetSet>();
        searchVideosAdapter = new SearchVideosAdapter(SearchActivity.this, arrayListLatest);
        lv_latestVideos.setAdapter(searchVideosAdapter);

        input_searchitem.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            // Fires on every edit, so each keystroke starts a fresh search at offset 0; clearing
            // the field instead gets the empty-query toast from validateItemName.
            public void afterTextChanged(Editable text) {
                submitSearchItemForm();
            }
        });

        input_searchitem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearchItemForm();
                    handled = true;
                }
                return handled;
            }
        });

        search_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearchItemForm();
            }
        });

        back_ibtn = (ImageButton) findViewById(R.id.back_ibtn);
        back_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Retry repeats the whole submit, including the connectivity check that decides which
        // panel is shown.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSearchItemForm();
            }
        });

        fab_moreitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again on every click; offline, the offset is left
                // unchanged and only a snackbar is shown.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    if (pageNum < 0) {
                        searchVideosAdapter.clear();
                        arrayListLatest.clear();

                        pageNum = pageNum + 10;
                        searchItemName = input_searchitem.getText().toString().trim();
                        searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                        url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);
                        new GetLatestVideoTask().execute();
                    } else if (pageNum == 10) {
                        // Each path clears the list, adds 10 to the offset, rebuilds the URL from
                        // the current field text and fetches; for example an offset of 10 becomes
                        // 20 and the URL ends in "/20". The previous-page button is shown because
                        // the offset is now above 0.
                        fab_lessitem.setVisibility(View.VISIBLE);
                        searchVideosAdapter.clear();
                        arrayListLatest.clear();

                        pageNum = pageNum + 10;
                        searchItemName = input_searchitem.getText().toString().trim();
                        searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                        url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);
                        new GetLatestVideoTask().execute();
                    } else {
                        fab_lessitem.setVisibility(View.VISIBLE);
                        searchVideosAdapter.clear();
                        arrayListLatest.clear();

                        pageNum = pageNum + 10;
                        searchItemName = input_searchitem.getText().toString().trim();
                        searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                        url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);
                        new GetLatestVideoTask().execute();
                    }
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        fab_lessitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // At offset 0 nothing happens, so the offset never goes below 0.
                    if (pageNum > 0) {
                        if (pageNum == 10) {
                            // Going from 10 back to 0 reaches the first page, so the previous-page
                            // button hides itself; from 20 the offset becomes 10 and the button
                            // stays visible.
                            fab_lessitem.setVisibility(View.GONE);

                            searchVideosAdapter.clear();
                            arrayListLatest.clear();

                            pageNum = pageNum - 10;
                            searchItemName = input_searchitem.getText().toString().trim();
                            searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                            url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);
                            new GetLatestVideoTask().execute();
                        } else {
                            searchVideosAdapter.clear();
                            arrayListLatest.clear();

                            pageNum = pageNum - 10;
                            searchItemName = input_searchitem.getText().toString().trim();
                            searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                            url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);
                            new GetLatestVideoTask().execute();
                        }
                    }
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });

        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // The position is used as an index into arrayListLatest, the page filled by
                    // the last completed fetch.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent intent = new Intent(SearchActivity.this, VideoDetailsActivity.class);
                    // The slug is passed under the "DETAILS_SLUG" key; concatenating it with ""
                    // makes the extra a String.
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-hand slide when leaving, opposite to the left-hand slide used when
        // opening the details screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Validation runs first, so an empty query changes nothing: the old page, offset and URL stay
     * as they were.
     */
    private void submitSearchItemForm() {
        if (!validateItemName()) {
            return;
        }

        // Both are cleared so that the old results go while the new query loads.
        searchVideosAdapter.clear();
        arrayListLatest.clear();
        // A new query always starts at offset 0, and the previous-page button is hidden to match.
        pageNum = 0;
        fab_lessitem.setVisibility(View.GONE);
        searchItemName = input_searchitem.getText().toString().trim();
        searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
        // The URL is the base string resource, the encoded query, a slash and the offset, for
        // example base + "cake%20pops/0".
        url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

        isInternetPresent = cd.isConnectingToInternet();
        // Online, the results panel is shown and the fetch starts; offline, the panel with the
        // message and retry button replaces it and no fetch is made.
        if (isInternetPresent) {
            relative_main.setVisibility(View.VISIBLE);
            relative_internet.setVisibility(View.GONE);

            new GetLatestVideoTask().execute();
        } else {
            relative_main.setVisibility(View.GONE);
            relative_internet.setVisibility(View.VISIBLE);

            tv_msg.setText(getResources().getString(R.string.internet_msg));
        }
    }

    /**
     * Only checks the trimmed text, so a query of spaces alone counts as empty; on failure it
     * focuses the field and shows a short toast.
     */
    private boolean validateItemName() {
        boolean vName = true;
        if (input_searchitem.getText().toString().trim().isEmpty()) {
            vName = false;
            requestFocus(input_searchitem);
            Toast.makeText(SearchActivity.this, "" + getString(R.string.error_msg_searchitem), Toast.LENGTH_SHORT).show();
        }
        return vName;
    }

    private void requestFocus(View view) {
        // The keyboard is asked to stay visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates the field after each edit without starting a search; views other than
     * input_searchitem match no case and do nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_searchitem:
                    validateItemName();
                    break;
            }
        }
    }

    /**
     * Fetches one page of results from url_searchRecipes; doInBackground returns the parsed rows
     * or null, and onPostExecute only changes the list when it gets rows.
     */
    private class GetLatestVideoTask extends AsyncTask<Void, Void, ArrayList<SearchVideosGetSet>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the dialog is up before the
            // request starts.
            dialog.show();
        }

        @Override
        protected ArrayList<SearchVideosGetSet> doInBackground(Void... params) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            ArrayList<SearchVideosGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_searchRecipes);

            // A null reply means no usable response; both failure paths swap in the message panel
            // and hide the next-page button, using runOnUiThread because views may only be touched
            // on the UI thread.
            if (jsonStr != null) {
                dialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

                    // looping through All latest video
                    for (int i = 0; i < lvArray.length(); i++) {
                        // getString throws when any of the five keys is missing, which drops the
                        // whole page rather than only that entry.
                        JSONObject jsonObject = lvArray.getJSONObject(i);

                        SearchVideosGetSet searchVideosGetSet = new SearchVideosGetSet();

                        //Set Data in data set class
                        String title = jsonObject.getString("title");
                        searchVideosGetSet.setTitle(title);

                        String slug = jsonObject.getString("slug");
                        searchVideosGetSet.setSlug(slug);

                        String artist = jsonObject.getString("artist");
                        searchVideosGetSet.setArtist(artist);

                        String duration = jsonObject.getString("duration");
                        searchVideosGetSet.setDuration(duration);

                        String list_image = jsonObject.getString("list_image");
                        searchVideosGetSet.setList_image(list_image);

                        arrayListPage.add(searchVideosGetSet);
                    }

                    // An empty array still returns an empty list, so the list is cleared and the
                    // next-page button is shown.
                    return arrayListPage;

                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);

                            tv_msg.setText(getResources().getString(R.string.failure_res));
                            fab_moreitem.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);

                        tv_msg.setText(getResources().getString(R.string.failure_res));
                        fab_moreitem.setVisibility(View.GONE);
                    }
                });
            }
            // Reached only after a failure; the null result makes onPostExecute leave the list as
            // it was.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchVideosGetSet> result) {
            super.onPostExecute(result);

            // Checked because the background thread may already have dismissed it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Rows are replaced only on success; on failure the list keeps whatever the earlier
            // clear left, which is normally empty.
            if (result != null) {
                // The page replaces the rows of the list the adapter holds, so an earlier search
                // that answers late is overwritten.
                arrayListLatest.clear();
                arrayListLatest.addAll(result);
                searchVideosAdapter.notifyDataSetChanged();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The next-page button appears only after a page has arrived, so a first
                        // search cannot move the offset before a reply.
                        fab_moreitem.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
