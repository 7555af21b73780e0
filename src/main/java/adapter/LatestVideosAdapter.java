/*
 * Renders latest-video entries as rows of the chicken_video_custlist layout. For each position
 * getView reuses or inflates a row, sets the semibold font on the title and the regular one on the
 * other texts, fills the title, artist and a view count, and loads the list image with the
 * AppController's Volley ImageLoader. The ArrayAdapter superclass answers getCount and getItem
 * from the constructor's list, and getView reads the same list through itemList.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mitanex.AppController;
import com.mitanex.R;

import java.util.ArrayList;

public class LatestVideosAdapter extends ArrayAdapter <LatestVideosGetSet>{

    private ArrayList<LatestVideosGetSet> itemList;
    private Context context;
    private Typeface OpenSansRegular;
    private Typeface OpenSansSemibold;
    /**
     * Shared loader obtained once per adapter, so rows reuse its request queue and cache.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public LatestVideosAdapter(Context context, ArrayList<LatestVideosGetSet> objects) {

        // The built-in row resource only fills the superclass constructor; the overridden getView
        // never uses it.
        super(context, android.R.layout.simple_list_item_1, objects);
        this.itemList = objects;
        this.context = context;
    }


    @Override

    public int getCount() {

        return super.getCount();
    }


    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }


    @Override

    public int getPosition(LatestVideosGetSet item) {

        return super.getPosition(item);
    }


    @Override

    public LatestVideosGetSet getItem(int position) {

        return super.getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.chicken_video_custlist, null);
        }
        // Both typefaces are created again on every getView call from the application context's
        // assets.
        OpenSansRegular = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        // This holder is local to the call and never set as the row's tag, so each view is found
        // again every time.
        ViewHolder holder = new ViewHolder();
        LatestVideosGetSet latestVideosGetSet = itemList.get(position);

        holder.title_tv = (TextView) rowView.findViewById(R.id.title_tv);
        holder.title_tv.setTypeface(OpenSansSemibold);

        holder.desc_tv = (TextView) rowView.findViewById(R.id.desc_tv);
        holder.desc_tv.setTypeface(OpenSansRegular);

        holder.views_tv = (TextView) rowView.findViewById(R.id.views_tv);
        holder.views_tv.setTypeface(OpenSansRegular);

        holder.recipes_icon = (ImageView) rowView.findViewById(R.id.recipes_icon);

        // Fields that are null leave their TextView untouched, which on a recycled row keeps the
        // old item's text.
        if (latestVideosGetSet.getTitle() != null) {
            holder.title_tv.setText(latestVideosGetSet.getTitle());
        }
        if (latestVideosGetSet.getArtist() != null) {
            holder.desc_tv.setText(latestVideosGetSet.getArtist());
        }

        if (latestVideosGetSet.getDuration() != null) {
            // getDuration holds the count shown, so "300" displays as "Views : 300".
            holder.views_tv.setText("Views : "+latestVideosGetSet.getDuration());
        }

        // A recycled row first drops the request of the item it showed before, so that a late
        // answer can't paint that picture here, and shows the logo. Null or empty URLs make no
        // request; otherwise the logo also stands in while the image loads and if it fails.
        if (holder.recipes_icon.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) holder.recipes_icon.getTag()).cancelRequest();
        }
        holder.recipes_icon.setImageResource(R.drawable.logo);
        if (latestVideosGetSet.getList_image() != null && !latestVideosGetSet.getList_image().isEmpty()) {
            // The tag keeps the pending ImageContainer so that a later reuse of this view can
            // cancel it.
            holder.recipes_icon.setTag(imageLoader.get(latestVideosGetSet.getList_image(), ImageLoader.getImageListener(holder.recipes_icon, R.drawable.logo,R.drawable.logo)));
        }

        return rowView;
    }



    static class ViewHolder {

        private TextView title_tv, desc_tv,views_tv;
        private ImageView recipes_icon;
    }

    public ArrayList<LatestVideosGetSet> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<LatestVideosGetSet> itemList) {
        // getView switches to the new list, but getCount and getItem keep using the superclass's
        // list.
        this.itemList = itemList;
    }
}
