/*
 * Shows a paged grid of recipe videos fetched as JSON from a server, and opens a details screen
 * for the tapped item. onCreateView picks the page size from the screen size class, builds the
 * first request URL as base string plus offset plus page size, and starts GetChickenRecipesTask
 * when online. Scrolling to the last item calls LoadMoreItem, which advances the offset and starts
 * another task. Each task parses one page and, on the UI thread, appends it to the list the
 * adapter shows. The fields isLoading and loadMore are shared by the scroll listener, LoadMoreItem
 * and the task: the first blocks overlapping fetches, the second stops paging once the server
 * reports no more items.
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

public class EasyRecipes extends Fragment{	

	private ChickenRecipesVideosAdapter latestVideosAdapter;
	private GridView lv_latestVideos;
	private MaterialProgressBar material_progressbar;
	private RelativeLayout relative_main,relative_internet;
	private LinearLayout linear_main;
	private TextView tv_msg;
	private Button btn_int_retry;
	private Typeface OpenSansRegular,OpenSansSemibold;
	/**
	 * Every item loaded so far, in grid order, so a grid position is also an index into this list.
	 */
	ArrayList<ChickenRecipesGetSet> arrayListLatest;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	private String url_easy_recipes;

	/**
	 * Page size sent in the URL; GridColumsItemNo sets it to 10 or 20 before the first request.
	 */
	private int numOfItem = 10;
	/**
	 * Offset of the first item in the current request; it starts at 0 and grows by numOfItem per
	 * load-more.
	 */
	private int pageNum = 0;
	/**
	 * Last size class from ScreenResolutionSize (1 small to 4 extra large); the initial 3 is
	 * overwritten by the first call in onCreateView.
	 */
	private int ssn_res_id = 3;

	/**
	 * Cleared when the server returns an empty page or a non-zero code, after which LoadMoreItem
	 * shows a message instead of fetching; a successful page or a failed request sets it back to
	 * true.
	 */
	private boolean loadMore = true;
	/**
	 * True from onPreExecute until onPostExecute, so the scroll listener cannot start a second
	 * fetch while one is running.
	 */
	private boolean isLoading = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.chicken_recipes, container, false);

		cd = new ConnectionDetector(getActivity());

		// Analytics failures are swallowed so the screen still builds.
		try{
			// Analytics 
			AppController.getInstance().trackScreenView("EasyRecipes");
		}
		catch(Exception e){
		}

		material_progressbar = (MaterialProgressBar) rootView.findViewById(R.id.material_progressbar);
		lv_latestVideos = (GridView) rootView.findViewById(R.id.lv_latestVideos);


		// Must run before the first URL is built, because that URL embeds numOfItem; on a large
		// screen the first URL ends in "0/20".
		GridColumsItemNo();

		// Base string, then offset, then page size: on a normal screen the first request ends in
		// "0/10".
		url_easy_recipes = getResources().getString(R.string.url_easy_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

		OpenSansRegular = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"fonts/OpenSans-Regular.ttf");
		OpenSansSemibold =Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(),"fonts/OpenSans-Semibold.ttf");

		relative_main = (RelativeLayout) rootView.findViewById(R.id.relative_main);
		relative_internet = (RelativeLayout) rootView.findViewById(R.id.relative_internet);
		tv_msg = (TextView) rootView.findViewById(R.id.tv_msg);
		tv_msg.setTypeface(OpenSansRegular);
		btn_int_retry = (Button) rootView.findViewById(R.id.btn_int_retry);
		btn_int_retry.setTypeface(OpenSansRegular);
		linear_main = (LinearLayout) rootView.findViewById(R.id.linear_main);

		// onPostExecute adds each page to this list and then notifies the adapter that was built
		// over it.
		arrayListLatest = new ArrayList<ChickenRecipesGetSet>();

		latestVideosAdapter = new ChickenRecipesVideosAdapter(getActivity(), arrayListLatest);
		lv_latestVideos.setAdapter(latestVideosAdapter);


		// Must follow the adapter setup, since DeviceOrientaion calls notifyDataSetChanged on
		// latestVideosAdapter.
		DeviceOrientaion();


		/**
		 * calling a AsyncTask to get all recipes data from server using HTTP connection.
		 **/
		isInternetPresent = cd.isConnectingToInternet();
		// Online: show the grid and fetch the first page; offline: hide the spinner and grid and
		// show the retry panel with the no-internet message.
		if (isInternetPresent) {
			try {
				relative_main.setVisibility(View.VISIBLE);
				relative_internet.setVisibility(View.GONE);
				new GetChickenRecipesTask().execute();
			} catch (Exception e) {
			}
		}else{
			// Already on the UI thread here, so runOnUiThread runs the block at once.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						material_progressbar.setVisibility(View.GONE);
						relative_main.setVisibility(View.GONE);
						relative_internet.setVisibility(View.VISIBLE);
						tv_msg.setText(getResources().getString(
								R.string.internet_msg));
					} catch (Exception e) {
					}
				}
			});
		}

		/**
		 * To check Internet connection on click of Retry button
		 * */
		btn_int_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A successful retry fetches the current URL again, so pageNum stays where it was.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					try {
						relative_main.setVisibility(View.VISIBLE);
						relative_internet.setVisibility(View.GONE);
						new GetChickenRecipesTask().execute();
					} catch (Exception e) {
					}
				}else{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								material_progressbar.setVisibility(View.GONE);
								relative_main.setVisibility(View.GONE);
								relative_internet.setVisibility(View.VISIBLE);
								tv_msg.setText(getResources().getString(
										R.string.internet_msg));
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});

		/**
		 * On itemClick listener to open the details of the selected video
		 * */
		lv_latestVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				/**
				 * Detect if current there is internet connection. 
				 * IF there is no connection then show error message to user.
				 * */
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					// The slug of the tapped item identifies it to VideoDetailsActivity;
					// concatenating with "" turns a null slug into the text "null".
					String sel_slug = arrayListLatest.get(pos).getSlug();

					Intent in = new Intent(getActivity(), VideoDetailsActivity.class);
					in.putExtra("DETAILS_SLUG", ""+sel_slug);
					startActivity(in);
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

				}else{
					String msg = getResources().getString(R.string.internet_msg);
					new SnackBar().SnackBarShowLinear(linear_main, msg);
				}
			}
		});


		/**
		 * On Scroll listener to load more videos when the end of the list is reached
		 * */
		lv_latestVideos.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean userScrolled;
			boolean mLoading = true;
			boolean mLastPage = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// With threshold 1 the check fires when the last item is visible: for 20 items, a
				// last visible position of 19 is at least 20 - 1.
				int threshold = 1;
				int count = lv_latestVideos.getCount();

				// Only checked once scrolling stops, so a single fling triggers at most one
				// load-more.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (!isLoading && lv_latestVideos.getLastVisiblePosition() >= count - threshold) {
						LoadMoreItem();
					}
				}

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});

		return rootView;	
	}	

	/**
	 * Load more items from the server
	 * */
	private void LoadMoreItem() {
		// Advances the page only when the server has not yet signalled the end; otherwise it just
		// tells the user there is nothing more to load.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			if(loadMore == true){
				// Each load-more advances the offset by numOfItem before the URL is rebuilt; from 0
				// the next URL ends in "10/10" on a normal screen.
				pageNum += numOfItem;
				loadMore=true;

				url_easy_recipes = getResources().getString(R.string.url_easy_recipes)+String.valueOf(pageNum)+"/"+String.valueOf(numOfItem);

				new GetChickenRecipesTask().execute();	
			}else{
				loadMore=false;

				String msg = getResources().getString(R.string.load_more);
				new SnackBar().SnackBarShowLinear(linear_main, msg);
			}
		}else{
			// Offline: hide any spinner and show the no-internet snackbar without changing
			// pageNum.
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
	 * ----------------Start Of Async Task to get video from server-------------
	 * */
	private class GetChickenRecipesTask extends AsyncTask<Void, Void, ArrayList<ChickenRecipesGetSet>> {
		// The screen that started the task: getActivity() is null once the user has left it.
		private final Activity activity = getActivity();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request so a scroll-stop during the fetch does not start another
			// task.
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
			// Creating service handler class instance
			HttpHandler sh = new HttpHandler();
			ArrayList<ChickenRecipesGetSet> arrayListPage = new ArrayList<>();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url_easy_recipes);

			if(jsonStr != null) {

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

					// A code of 0 means a page of results; any other value ends paging.
					String code = jsonObj.getString("code");

					if(Integer.parseInt(code) == 0){
						loadMore=true;

						JSONArray lvArray = jsonObj.getJSONArray("latestvideos");

						// An empty array also ends paging: loadMore becomes false and the user is
						// told there is nothing more.
						if(lvArray.length()>0){

							for (int i = 0; i < lvArray.length(); i++) {
								JSONObject jsonObject = lvArray.getJSONObject(i);
								ChickenRecipesGetSet chickenRecipesGetSet = new ChickenRecipesGetSet();

								// Each item must carry title, slug, artist, duration and
								// list_image; getString throws JSONException if any is missing,
								// which discards the whole page.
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

						}else{
							loadMore=false;

							String msg = activity.getResources().getString(R.string.load_more);
							new SnackBar().SnackBarShowLinear(linear_main, msg);
						}
					}else{
						loadMore=false;

						String msg = activity.getResources().getString(R.string.load_more);
						new SnackBar().SnackBarShowLinear(linear_main, msg);
					}
					// This returns only the new page; onPostExecute appends it to the list that the
					// adapter shows.
					return arrayListPage;					

				} catch (final JSONException e) {
					// Parse failure: show the failure panel and keep loadMore true so a retry can
					// fetch the same page again.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {

								loadMore=true;

								relative_main.setVisibility(View.GONE);
								relative_internet.setVisibility(View.VISIBLE);
								tv_msg.setText(activity.getResources().getString(R.string.failure_res));
							} catch (Exception e1) {
							}
						}
					});
				}
			}else{
				// No response body: hide the spinner and show the failure panel with loadMore left
				// true.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							material_progressbar.setVisibility(View.GONE);

							loadMore=true;

							relative_main.setVisibility(View.GONE);
							relative_internet.setVisibility(View.VISIBLE);
							tv_msg.setText(activity.getResources().getString(R.string.failure_res));

						} catch (Exception e) {
						}		
					}
				});
			}
			// Null tells onPostExecute there is nothing to append.
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<ChickenRecipesGetSet> result) {
			super.onPostExecute(result);
			// Cleared on every outcome, including the error paths that return null, so scrolling
			// can trigger a new fetch afterwards.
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

			// Only a parsed page is appended; an empty page adds nothing but still refreshes the
			// grid.
			if(result != null){
				arrayListLatest.addAll(result);
				latestVideosAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * ----------------End Of Async Task to get video from server-------------
	 * */



	/**
	 * ------------- start of Device screen size and orientation calculation
	 * ***********************************
	 */
	/*
	 * get Screen Resolution
	 * */
	private int ScreenResolutionSize() {		


		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Keeps only the size bits of screenLayout, which are then mapped to 1-4.
		int screenLayout = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayout) {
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
		// Undefined or unknown size classes count as normal (2).
		default:
			ssn_res_id = 2;
		}

		return ssn_res_id;
	}

	/*
	 * get Device Orientation
	 * */
	private void DeviceOrientaion() {

		// Uses the current orientation to pick a column count; anything other than portrait gets
		// the landscape layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			GridColums();

			latestVideosAdapter.notifyDataSetChanged();

		} else {
			GridColumsLandscape();

			latestVideosAdapter.notifyDataSetChanged();

		}
	}

	/*
	 * set grid columns in Portrait
	 * */
	private void GridColums(){
		// Portrait: one column for small and normal screens, two for large and extra large.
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

	/*
	 * set grid columns in Landscape
	 * */
	private void GridColumsLandscape(){

		// Landscape: two columns for small and normal screens, three for large and extra large.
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

	/*
	 * on Orientation Change Listener() method
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait change the column count; other orientation values leave the
		// grid as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			GridColumsLandscape();
			latestVideosAdapter.notifyDataSetChanged();

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			GridColums();
			latestVideosAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * total number of items to load per page for this screen size
	 * */
	private void GridColumsItemNo(){
		// Small and normal screens request 10 items per page, large and extra large request 20.
		if(ScreenResolutionSize() == 1){
			numOfItem=10;
		}else if(ScreenResolutionSize() == 2){
			numOfItem=10;	  	
		}else if(ScreenResolutionSize() == 3){
			numOfItem=20;			
		}else if(ScreenResolutionSize() == 4){
			numOfItem=20;			
		}else{
			numOfItem=10;	  	
		}
	}

	/**
	 * ---------end of Device screen size and orientation calculation-----------
	 * */
}
