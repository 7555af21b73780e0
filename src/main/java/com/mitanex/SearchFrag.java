/*
 * Shows a search box that fetches one page of video results as JSON, lists them, and pages through
 * them by an offset. Submitting through the keyboard search action, the search button or the retry
 * button validates the term, resets the offset to 0, builds the URL and starts GetLatestVideoTask.
 * The more and less buttons move the offset by 10 and start the same task. The task reads
 * url_searchRecipes when it runs, so each caller builds that URL before starting it. On success
 * the task copies the parsed items into the list the adapter shows; tapping a row opens
 * VideoDetailsActivity with that item's slug.
 */
package com.mitanex;

import adapter.SearchVideosAdapter;
import adapter.SearchVideosGetSet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import background.ConnectionDetector;
import background.HttpHandler;
import background.SnackBar;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFrag extends Fragment
{
    /**
     * Characters Uri.encode leaves unchanged in the search term; any other character, such as a
     * space, is percent-encoded.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * relative_main holds the result list and relative_internet holds the message and retry
     * button; each place that shows one of them hides the other.
     */
    private RelativeLayout relative_main,relative_internet;
    private LinearLayout linear_main;
    private TextView tv_msg;
    private Button btn_int_retry;
    private TextInputLayout input_layout_searchitem;
    private ImageButton search_ibtn;
    private ListView lv_latestVideos;

    /**
     * Rows the list shows; the adapter is built on this same list, so changes here appear after
     * notifyDataSetChanged.
     */
    ArrayList<SearchVideosGetSet> arrayListLatest;
    private SearchVideosAdapter searchVideosAdapter;
    /**
     * Spinner shown while a fetch runs; it goes away only through the dismiss calls in
     * GetLatestVideoTask.
     */
    private ProgressDialog dialog;
    private FloatingActionButton fab_moreitem,fab_lessitem;

    private EditText input_searchitem;
    private Typeface RobotoRegular,RobotoLightItalic;

    //Internet here
    ConnectionDetector cd;
    /**
     * Result of the latest connectivity check, taken again before each action that needs the
     * network.
     */
    Boolean isInternetPresent = false;
    /**
     * Result offset sent as the last URL segment. It moves in steps of 10 (0, 10, 20, ...), and
     * the less button never takes it below 0. A new search starts again at 0.
     */
    private int pageNum = 0;
    /**
     * The last term read from the input, its encoded form, and the full URL the next fetch will
     * request.
     */
    private String searchItemName = "";
    private String searchItemNameEncode,url_searchRecipes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflates the layout, finds the views and wires the listeners; nothing is fetched until
        // the user submits a term.
        View rootView = inflater.inflate(R.layout.search_frag, container, false);

        cd = new ConnectionDetector(getActivity());
        dialog = new ProgressDialog(getActivity(),R.style.MyTheme);
        // A back press cannot close the spinner, so the user waits for the fetch to end.
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        //All init here
        RobotoLightItalic = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-LightItalic.ttf");
        RobotoRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");
        relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
        relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
        tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(RobotoRegular);

        btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(RobotoRegular);

        //getting buttons from xml
        fab_moreitem = (FloatingActionButton) rootView.findViewById(R.id.fab_moreitem);
        fab_lessitem = (FloatingActionButton) rootView.findViewById(R.id.fab_lessitem);
        // The more button stays hidden until a page has loaded, because there is nothing to page
        // past yet.
        fab_moreitem.setVisibility(View.GONE);

        input_layout_searchitem = (TextInputLayout) rootView.findViewById(R.id.input_layout_searchitem);
        input_layout_searchitem.setTypeface(RobotoLightItalic);

        input_searchitem = (EditText) rootView.findViewById(R.id.input_searchitem);
        input_searchitem.setTypeface(RobotoLightItalic);

        linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);
        search_ibtn = (ImageButton) rootView.findViewById(R.id.search_ibtn);

        //listview
        lv_latestVideos = (ListView) rootView.findViewById(R.id.lv_latestVideos);

        //creating instance
        arrayListLatest = new ArrayList<SearchVideosGetSet>();
        // The adapter holds arrayListLatest itself, so onPostExecute fills that list in place
        // rather than handing over a new one.
        searchVideosAdapter = new SearchVideosAdapter(getActivity(),arrayListLatest);
        lv_latestVideos.setAdapter(searchVideosAdapter);

        /************************Search action from keypad****************************************/
        input_searchitem.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    boolean handled = false;
                    // Only the keyboard's search action submits; other actions return false and
                    // keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        submitSearchItemForm();
                        handled = true;
                    }
                    return handled;
                }
            }
        );

        /************************Search items Button********************************************/
        search_ibtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submitSearchItemForm();
            }
        });

        // Retry runs the whole submit path again, including validation and the connectivity check,
        // and starts over at offset 0.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitSearchItemForm();
            }
        });

        /************************more button********************************************/
        fab_moreitem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offline, the offset and rows stay as they are and only a snackbar is shown.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    // Every branch steps the offset forward by 10 and refetches; they differ only
                    // in whether the less button is shown. For example, from 0 the last branch
                    // gives offset 10 and shows less, and from 10 the middle branch gives 20.
                    if (pageNum<0)
                    {
                        // Rows are cleared before the fetch, so the list is empty while the
                        // spinner is up.
                        searchVideosAdapter.clear();
                        arrayListLatest.clear();

                        pageNum = pageNum+10;

                        // The term is read again from the input, so text edited without submitting
                        // is searched at the advanced offset.
                        searchItemName = input_searchitem.getText().toString().trim();
                        searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                        url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

                        new GetLatestVideoTask().execute();
                    }
                    else
                        if (pageNum == 10)
                        {
                            fab_lessitem.setVisibility(View.VISIBLE);
                            searchVideosAdapter.clear();
                            arrayListLatest.clear();

                            pageNum = pageNum+10;

                            searchItemName = input_searchitem.getText().toString().trim();
                            searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                            url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

                            new GetLatestVideoTask().execute();
                        }
                        else
                        {
                            fab_lessitem.setVisibility(View.VISIBLE);
                            searchVideosAdapter.clear();
                            arrayListLatest.clear();

                            pageNum = pageNum+10;

                            searchItemName = input_searchitem.getText().toString().trim();
                            searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                            url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

                            new GetLatestVideoTask().execute();
                        }
                }
                else
                {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main,msg);
                }
            }
        });

        /************************less button********************************************/
        fab_lessitem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    // At offset 0 nothing happens, which keeps the offset from going below 0.
                    if (pageNum>0)
                    {
                        // Stepping back from 10 lands on the first page, offset 0, so the less
                        // button hides; from 30 the offset becomes 20 and less stays visible.
                        if (pageNum == 10)
                        {
                            fab_lessitem.setVisibility(View.GONE);
                            searchVideosAdapter.clear();
                            arrayListLatest.clear();

                            // The same clear, re-read and URL rebuild as the more button, only
                            // with the offset going down.
                            pageNum = pageNum-10;

                            searchItemName = input_searchitem.getText().toString().trim();
                            searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                            url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

                            new GetLatestVideoTask().execute();
                        }
                        else
                        {
                            searchVideosAdapter.clear();
                            arrayListLatest.clear();

                            pageNum = pageNum-10;

                            searchItemName = input_searchitem.getText().toString().trim();
                            searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
                            url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

                            new GetLatestVideoTask().execute();
                        }
                    }
                }
                else
                {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main,msg);
                }
            }
        });

        //opening the selected video
        lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    // position indexes arrayListLatest, the list the adapter shows, so the tapped
                    // row maps to its item.
                    String sel_slug = arrayListLatest.get(position).getSlug();
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    // The slug goes to VideoDetailsActivity under the key "DETAILS_SLUG"; the
                    // string concatenation always yields a String, and a null slug becomes "null".
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    startActivity(intent);
                    // The transition is overridden right after startActivity, so it applies to the
                    // screen change just started.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                else
                {
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main,msg);
                }
            }
        });

        return rootView;
    }

    /**********************Submitting Form*******************************************************/
    private void submitSearchItemForm()
    {
        // An empty or all-space term stops here, leaving the current rows and offset unchanged.
        if (!validateItemName())
        {
            return;
        }

        //removing values from arrays and adapters before new search
        searchVideosAdapter.clear();
        arrayListLatest.clear();
        pageNum = 0;
        fab_lessitem.setVisibility(View.GONE);

        //Building the search url from the entered item name
        searchItemName = input_searchitem.getText().toString().trim();
        searchItemNameEncode = Uri.encode(searchItemName, ALLOWED_URI_CHARS);
        // The URL is the base string, then the encoded term, then "/" and the offset. For example,
        // "chicken curry" gives base + "chicken%20curry/0", because a space is not in
        // ALLOWED_URI_CHARS and is percent-encoded.
        url_searchRecipes = getResources().getString(R.string.url_searchrecipes) + searchItemNameEncode + "/" + String.valueOf(pageNum);

        // Offline, the URL is still built but no fetch starts; the message view appears, and its
        // retry button runs this method again.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            relative_main.setVisibility(View.VISIBLE);
            relative_internet.setVisibility(View.GONE);

            new GetLatestVideoTask().execute();
        }
        else
        {
            relative_main.setVisibility(View.GONE);
            relative_internet.setVisibility(View.VISIBLE);
            tv_msg.setText(getResources().getString(R.string.internet_msg));
        }
    }

    /*********************Validating Item Name*****************************************/
    private boolean validateItemName()
    {
        // The text is trimmed first, so "   " counts as empty; only a non-empty term returns true,
        // and that path also clears the error on the input layout.
        boolean validName = false;
        if (input_searchitem.getText().toString().trim().isEmpty())
        {
            requestFocus(input_searchitem);
            String msg = getResources().getString(R.string.error_msg_searchitem);
            new SnackBar().SnackBarShowLinear(linear_main,msg);
        }
        else
        {
            input_layout_searchitem.setErrorEnabled(false);
            validName = true;
        }
        return validName;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view really took focus.
        if (view.requestFocus())
        {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * After each edit it reruns validateItemName for the search input, so emptying the box brings
     * up the error snackbar; views with any other id are ignored.
     */
    private class MyTextWatcher implements TextWatcher
    {
        private View view;

        private MyTextWatcher(View view)
        {
            this.view = view;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            //text before change
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            //text onchange
        }
        @Override
        public void afterTextChanged(Editable s)
        {
            switch (view.getId())
            {
                case R.id.input_searchitem:
                    validateItemName();
                    break;

                default:
                    break;
            }
        }
    }

    /**************fetching data from url, in JSON******************************************************/
    private class GetLatestVideoTask extends AsyncTask<Void, Void, ArrayList<SearchVideosGetSet>>
    {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();
        /**
         * Runs on the UI thread before the background work, so the spinner is up before the
         * request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
        @Override
        protected ArrayList<SearchVideosGetSet> doInBackground(Void... params)
        {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler();
            // The page is parsed into a list of this task's own, so the adapter's list is not
            // touched off the UI thread.
            ArrayList<SearchVideosGetSet> arrayListPage = new ArrayList<>();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url_searchRecipes);
            // A null response counts as failure: the failure message shows, the more button hides
            // and null is returned.
            if (jsonStr != null)
            {
                dialog.dismiss();
                try
                {
                    JSONObject jsonobject = new JSONObject(jsonStr);
                    // A missing "latestvideos" array, or any item lacking one of these five keys,
                    // throws JSONException and sends the whole page to the failure view.
                    JSONArray lvArray = jsonobject.getJSONArray("latestvideos");

                    // looping through All latest videos
                    for (int i = 0; i < lvArray.length(); i++)
                    {
                        JSONObject jsonObject = lvArray.getJSONObject(i);

                        SearchVideosGetSet searchVideosGetSet = new SearchVideosGetSet();

                        //Get the Current and setting in array list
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

                        // Items go into this page. onPostExecute puts them in arrayListLatest, the
                        // same list the adapter was built with, so the rows and the item-click
                        // positions index one list.
                        arrayListPage.add(searchVideosGetSet);
                    }
                    // The filled page goes to onPostExecute, which runs on the UI thread.
                    return arrayListPage;
                } catch (final JSONException e) {
                    // doInBackground runs off the UI thread, so the view changes are posted
                    // through the activity's runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));

                            fab_moreitem.setVisibility(View.GONE);
                        }
                    });

                }
            } else {
                dialog.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(activity.getResources().getString(R.string.failure_res));

                        fab_moreitem.setVisibility(View.GONE);
                    }
                });
            }
            // Reached only on failure; null tells onPostExecute to leave the rows, which the
            // caller already cleared before starting the task.
            return null;
        }
        @Override
        protected void onPostExecute(ArrayList<SearchVideosGetSet> result) {
            super.onPostExecute(result);

            // The spinner may already have been dismissed in doInBackground, so it is dismissed
            // again only if it is still showing.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
            if (result != null)
            {
                // The page replaces the rows, so an earlier search that answers late is
                // overwritten.
                arrayListLatest.clear();
                arrayListLatest.addAll(result);
                // The adapter holds this list, so it must be told the contents changed before it
                // redraws the rows.
                searchVideosAdapter.notifyDataSetChanged();

                // The more button shows after any successful page, including one with zero items.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        fab_moreitem.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
