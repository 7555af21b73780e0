/*
 * Shows recipe entries in rows of the chicken_video_custlist layout. Each getView call reuses or
 * inflates a row, sets OpenSans fonts from the adapter context's assets, writes the title, artist
 * and a "Views : " count, and starts a list-image request on the AppController's Volley
 * ImageLoader. The superclass answers count and item lookups from the constructor's list, which
 * getView also reads through itemList.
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

public class IndianRecipesAdapter extends ArrayAdapter <IndianRecipesGetSet>{

    private ArrayList<IndianRecipesGetSet> itemList;
    private Context context;
    private Typeface OpenSansRegular;
    private Typeface OpenSansSemibold;
    /**
     * Fetched once when the adapter is built; every row's request goes through this shared loader.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public IndianRecipesAdapter(Context context, ArrayList<IndianRecipesGetSet> objects) {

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

    public int getPosition(IndianRecipesGetSet item) {

        return super.getPosition(item);
    }


    @Override

    public IndianRecipesGetSet getItem(int position) {

        return super.getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent skips the list's layout params; this runs only when no
            // row is offered for reuse.
            rowView = inflater.inflate(R.layout.chicken_video_custlist, null);
        }
        // Fonts are read from the adapter context's assets on every call, with paths relative to
        // the assets folder.
        OpenSansRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        ViewHolder holder = new ViewHolder();
        IndianRecipesGetSet indianRecipesGetSet = itemList.get(position);

        holder.title_tv = (TextView) rowView.findViewById(R.id.title_tv);
        holder.title_tv.setTypeface(OpenSansSemibold);

        holder.desc_tv = (TextView) rowView.findViewById(R.id.desc_tv);
        holder.desc_tv.setTypeface(OpenSansRegular);

        holder.views_tv = (TextView) rowView.findViewById(R.id.views_tv);
        holder.views_tv.setTypeface(OpenSansRegular);

        holder.recipes_icon = (ImageView) rowView.findViewById(R.id.recipes_icon);

        // Each text is set only when its field is non-null, so on a recycled row a null field
        // leaves the previous item's text showing.
        if (indianRecipesGetSet.getTitle() != null) {
            holder.title_tv.setText(indianRecipesGetSet.getTitle());
        }
        if (indianRecipesGetSet.getArtist() != null) {
            holder.desc_tv.setText(indianRecipesGetSet.getArtist());
        }

        if (indianRecipesGetSet.getDuration() != null) {
            // The duration field supplies the number, so a value of "87" shows "Views : 87".
            holder.views_tv.setText("Views : "+indianRecipesGetSet.getDuration());
        }

        // A recycled row first drops the request of the item it showed before, so that a late
        // answer can't paint that picture here, and shows the logo. Null or empty URLs make no
        // request; otherwise the logo also stands in while the image loads and if it fails.
        if (holder.recipes_icon.getTag() instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) holder.recipes_icon.getTag()).cancelRequest();
        }
        holder.recipes_icon.setImageResource(R.drawable.logo);
        if (indianRecipesGetSet.getList_image() != null && !indianRecipesGetSet.getList_image().isEmpty()) {
            // Storing the container as the tag lets the next reuse of this view cancel the
            // request.
            holder.recipes_icon.setTag(imageLoader.get(indianRecipesGetSet.getList_image(), ImageLoader.getImageListener(holder.recipes_icon, R.drawable.logo,R.drawable.logo)));
        }

        return rowView;
    }



    static class ViewHolder {

        private TextView title_tv, desc_tv,views_tv;
        private ImageView recipes_icon;
    }

    public ArrayList<IndianRecipesGetSet> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<IndianRecipesGetSet> itemList) {
        // Only getView sees the new list; the superclass keeps the list from the constructor for
        // getCount and getItem.
        this.itemList = itemList;
    }
}
