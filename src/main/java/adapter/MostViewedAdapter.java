/*
 * Fills list rows from MostViewedGetSet items. getView reuses or inflates a chicken_video_custlist
 * row, styles its three text views with Open Sans, and writes the title, the artist and "Views : "
 * plus the duration. It then starts a logo-backed image load through the ImageLoader taken from
 * AppController. Count, item and position lookups use the list handed to ArrayAdapter, while
 * getView reads the itemList field, so both must hold the same rows.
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

public class MostViewedAdapter extends ArrayAdapter<MostViewedGetSet> {

    /**
     * The same list object the constructor passes to super, until setItemList replaces it; getView
     * indexes it by position.
     */
    private ArrayList<MostViewedGetSet> itemList;
    private Context context;
    /**
     * Both faces are reloaded from assets on each getView call, overwriting these fields.
     */
    private Typeface OpenSansRegular, OpenSansSemibold;
    /**
     * Fetched from AppController's singleton when the adapter is built; every image request and
     * cancel in getView goes through it.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public MostViewedAdapter(Context context, ArrayList<MostViewedGetSet> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        this.itemList = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, so the row count is the size of the list given to the
        // constructor.
        return super.getCount();
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id, e.g. 3 for the fourth row.
        return super.getItemId(position);
    }

    @Override
    public int getPosition(MostViewedGetSet item) {
        // The index of the first equal item in the constructor's list, or -1 when none matches.
        return super.getPosition(item);
    }

    @Override
    public MostViewedGetSet getItem(int position) {
        return super.getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A row the ListView hands back for reuse keeps its inflated children, so only a null
        // convertView costs an inflate.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.chicken_video_custlist, null);
        }
        OpenSansRegular = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        // A fresh holder each call only groups this call's lookups; the view's tag stays free for
        // the image request.
        ViewHolder holder = new ViewHolder();
        // position must be below itemList's size, or get throws IndexOutOfBoundsException.
        final MostViewedGetSet temp = itemList.get(position);

        /*---------------------- Initialize Custom List View Objects ----------------------*/

        holder.title_tv = (TextView) v.findViewById(R.id.title_tv);
        holder.title_tv.setTypeface(OpenSansSemibold);

        holder.desc_tv = (TextView) v.findViewById(R.id.desc_tv);
        holder.desc_tv.setTypeface(OpenSansRegular);

        holder.views_tv = (TextView) v.findViewById(R.id.views_tv);
        holder.views_tv.setTypeface(OpenSansRegular);

        holder.recipes_icon = (ImageView) v.findViewById(R.id.recipes_icon);

        /*---------------------- Set Values to Objects ----------------------*/

        if (temp.getTitle() != null) {
            // A null title skips the call and leaves the text view as it already is.
            holder.title_tv.setText(temp.getTitle());
        }

        if (temp.getArtist() != null) {
            holder.desc_tv.setText(temp.getArtist());
        }

        if (temp.getDuration() != null) {
            // For example, a duration of "1200" shows as "Views : 1200".
            holder.views_tv.setText("Views : " + temp.getDuration());
        }

        // A recycled row first drops the request of the item it showed before, so that a late
        // answer can't paint that picture here, and shows the logo. Null or empty URLs make no
        // request; otherwise the logo also stands in while the image loads and if it fails.
        if (holder.recipes_icon.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) holder.recipes_icon.getTag()).cancelRequest();
        }
        holder.recipes_icon.setImageResource(R.drawable.logo);
        if (temp.getList_image() != null && !temp.getList_image().isEmpty()) {
            // The returned container goes into the tag so the next getView on this view can cancel
            // it.
            holder.recipes_icon.setTag(imageLoader.get(temp.getList_image(), ImageLoader.getImageListener(
                    holder.recipes_icon, R.drawable.logo, R.drawable.logo)));
        }

        return v;
    }

    public ArrayList<MostViewedGetSet> getItemList() {
        return itemList;
    }

    /**
     * Only getView sees the new list; getCount and getItem still read the list given to super.
     */
    public void setItemList(ArrayList<MostViewedGetSet> itemList) {
        this.itemList = itemList;
    }

    /**
     * Holds one row's four views for the length of a single getView call.
     */
    static class ViewHolder {

        private TextView title_tv, desc_tv, views_tv;
        private ImageView recipes_icon;
    }
}
