/*
 * Shows a list of menu entries fetched once from a URL in the string resources, and opens a
 * details screen for the entry the user taps. onCreateView builds the views and gives the adapter
 * an empty list. If a connection is reported it starts GetMenuTask; otherwise it swaps the main
 * panel for a message panel whose retry button repeats the same check. GetMenuTask shows a
 * progress dialog, downloads and parses JSON on a worker thread, then appends the rows to the list
 * the adapter shares and notifies it. A tap passes that row's slug and name to
 * MenuDetailsListActivity.
 */
package com.mitanex;

import adapter.MenuGetSet;
import adapter.MenuListAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import background.ConnectionDetector;
import background.HttpHandler;
import background.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFrag extends Fragment {

    private LinearLayout linear_main;
    private RelativeLayout relative_main,relative_internet;
    private ListView lv_menu;
    private Typeface RobotoLightItalic,RobotoRegular;

    private MenuListAdapter menuListAdapter;
    /**
     * The same list instance is handed to the adapter, so rows appear only after onPostExecute
     * adds them and calls notifyDataSetChanged.
     */
    ArrayList<MenuGetSet> arrayListMenu;

    private ProgressDialog dialog;

    ConnectionDetector cd;
    /**
     * This value is read again before every fetch and every tap, so it reflects the connection at
     * that moment rather than at startup.
     */
    Boolean isInternetPresent = false;

    private Button btn_int_retry;
    private TextView tv_msg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.menu_frag, container, false);

        // A failure in screen tracking is swallowed so that it cannot stop the view from being
        // built.
        try{
            AppController.getInstance().trackScreenView("MenuFrag");
        }catch (Exception e) {}

        cd = new ConnectionDetector(getActivity());
        // One dialog is created per view; GetMenuTask shows it and dismisses it.
        dialog = new ProgressDialog(getActivity(),R.style.MyTheme);
        // The back key cannot close the dialog, so it stays up until doInBackground or
        // onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        RobotoLightItalic = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-LightItalic.ttf");
        RobotoRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto-Regular.ttf");


        relative_main = (RelativeLayout)rootView.findViewById(R.id.relative_main);
        relative_internet= (RelativeLayout)rootView.findViewById(R.id.relative_internet);
        linear_main= (LinearLayout)rootView.findViewById(R.id.linear_main);
        tv_msg= (TextView)rootView.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(RobotoRegular);

        btn_int_retry = (Button)rootView.findViewById(R.id.btn_int_retry);
        btn_int_retry.setTypeface(RobotoRegular);

        lv_menu = (ListView)rootView.findViewById(R.id.lv_menu);

        arrayListMenu = new ArrayList<MenuGetSet>();
        menuListAdapter = new MenuListAdapter(getActivity(),arrayListMenu);
        lv_menu.setAdapter(menuListAdapter);


        // relative_main and relative_internet are shown one at a time: the list panel when
        // connected, the message panel when not.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            relative_main.setVisibility(View.VISIBLE);
            relative_internet.setVisibility(View.GONE);

            new GetMenuTask().execute();
        } else {
            relative_main.setVisibility(View.GONE);
            relative_internet.setVisibility(View.VISIBLE);
            tv_msg.setText(getResources().getString(R.string.internet_msg));
        }

        // Each tap made while connected starts a new GetMenuTask, and its rows are appended after
        // any rows already in the list.
        btn_int_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    relative_main.setVisibility(View.VISIBLE);
                    relative_internet.setVisibility(View.GONE);

                    new GetMenuTask().execute();
                } else {
                    relative_main.setVisibility(View.GONE);
                    relative_internet.setVisibility(View.VISIBLE);
                    tv_msg.setText(getResources().getString(R.string.internet_msg));
                }
            }
        });


        // position is used directly as an index into arrayListMenu, the list given to the adapter.
        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    String sel_slug = arrayListMenu.get(position).getIndividual_slug();
                    String sel_receipename = arrayListMenu.get(position).getRecipename();

                    Intent intent = new Intent(getActivity(), MenuDetailsListActivity.class);
                    // Prefixing "" turns the value into a String, and a null becomes the text
                    // "null".
                    intent.putExtra("DETAILS_SLUG", "" + sel_slug);
                    intent.putExtra("DETAILS_RECEIPENAME", "" + sel_receipename);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // With no connection the tap shows a snackbar on linear_main and stays on this
                    // screen.
                    String msg = getResources().getString(R.string.internet_msg);
                    new SnackBar().SnackBarShowLinear(linear_main, msg);
                }
            }
        });



        return rootView;
    }


    /**
     * Runs the menu download off the UI thread. It returns the parsed rows, or null when the
     * response is missing or malformed.
     */
    private class GetMenuTask extends AsyncTask<Void, Void, ArrayList<MenuGetSet>> {
        // The screen that started the task: getActivity() is null once the user has left it.
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
            // visible for the whole download.
            dialog.show();
        }

        @Override
        protected ArrayList<MenuGetSet> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            ArrayList<MenuGetSet> arrayListPage = new ArrayList<>();
            // The captured activity is used rather than getActivity(), because the fragment may
            // detach while the task runs.
            String url = activity.getResources().getString(R.string.url_menu);
            // A null response is treated as a failed download and takes the else branch.
            String jsonStr = sh.makeServiceCall(url);
            if (jsonStr != null) {
                dialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The body must be an object with a "categories" array whose elements each
                    // carry "recipename" and "individual_slug" strings. If either field is
                    // missing, getString throws and the whole page is dropped. For example,
                    // {"categories":[{"recipename":"A","individual_slug":"a"}]} yields one row.
                    JSONArray menu_json_arr = jsonObj.getJSONArray("categories");
                    for (int i = 0; i < menu_json_arr.length(); i++) {
                        JSONObject jsonObject = menu_json_arr.getJSONObject(i);

                        MenuGetSet menuGetSet = new MenuGetSet();
                        String recipename = jsonObject.getString("recipename");
                        menuGetSet.setRecipename(recipename);

                        String individual_slug = jsonObject.getString("individual_slug");
                        menuGetSet.setIndividual_slug(individual_slug);

                        // onPostExecute appends the rows after any already in the list the
                        // adapter holds.
                        arrayListPage.add(menuGetSet);
                    }
                    return arrayListPage;
                } catch (final JSONException e) {
                    // doInBackground runs on a worker thread, so the panel swap is posted to the
                    // UI thread. It shows the failure_res text in the message panel, where retry
                    // can fetch again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relative_main.setVisibility(View.GONE);
                            relative_internet.setVisibility(View.VISIBLE);
                            tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                        }
                    });
                }
            } else {
                dialog.dismiss();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relative_main.setVisibility(View.GONE);
                        relative_internet.setVisibility(View.VISIBLE);
                        tv_msg.setText(activity.getResources().getString(R.string.failure_res));
                    }
                });
            }
            // null tells onPostExecute to leave the shared list untouched.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MenuGetSet> result) {
            super.onPostExecute(result);
            // The check avoids dismissing a second time when doInBackground has already closed the
            // dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // The list is appended to, not replaced, so a repeated fetch adds its rows after
                // the existing ones.
                arrayListMenu.addAll(result);
                menuListAdapter.notifyDataSetChanged();
            }
        }
    }






}
