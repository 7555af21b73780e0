/*
 * Turns a list of recipe video entries into rows of the chicken_video_custlist layout. getView
 * inflates a row only when none is recycled, applies two OpenSans typefaces, fills the title,
 * artist and view count, and requests the list image through the shared Volley ImageLoader. Count,
 * ids and items come from the ArrayAdapter superclass, while getView reads itemList; both start as
 * the list given to the constructor.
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

public class ChickenRecipesVideosAdapter extends ArrayAdapter <ChickenRecipesGetSet>{

    private ArrayList<ChickenRecipesGetSet> itemList;
    private Context context;
    private Typeface OpenSansRegular;
    private Typeface OpenSansSemibold;
    private int ssn_res_id = 1;
    /**
     * One loader from AppController serves every row, so all image requests share its queue and
     * cache.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public ChickenRecipesVideosAdapter(Context context, ArrayList<ChickenRecipesGetSet> objects) {

        // simple_list_item_1 only satisfies the superclass constructor; getView is overridden and
        // inflates its own layout.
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

    public int getPosition(ChickenRecipesGetSet item) {

        return super.getPosition(item);
    }


    @Override

    public ChickenRecipesGetSet getItem(int position) {

        return super.getItem(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.chicken_video_custlist, null);
        }
        OpenSansRegular = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        OpenSansSemibold = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");

        // The holder is filled anew on each call and never stored on the row, so every view is
        // looked up again each time.
        ViewHolder holder = new ViewHolder();
       ChickenRecipesGetSet latestVideosGetSet = itemList.get(position);

        holder.title_tv = (TextView) rowView.findViewById(R.id.title_tv);
        holder.title_tv.setTypeface(OpenSansSemibold);

        holder.desc_tv = (TextView) rowView.findViewById(R.id.desc_tv);
        holder.desc_tv.setTypeface(OpenSansRegular);

        holder.views_tv = (TextView) rowView.findViewById(R.id.views_tv);
        holder.views_tv.setTypeface(OpenSansRegular);

        holder.recipes_icon = (ImageView) rowView.findViewById(R.id.recipes_icon);

        // A null field is skipped, not cleared, so a recycled row keeps that field's text from the
        // item it showed before.
        if (latestVideosGetSet.getTitle() != null) {
            holder.title_tv.setText(latestVideosGetSet.getTitle());
        }
        if (latestVideosGetSet.getArtist() != null) {
            holder.desc_tv.setText(latestVideosGetSet.getArtist());
        }

        if (latestVideosGetSet.getDuration() != null) {
            // The duration value is shown as the count, so "1520" becomes "Views : 1520".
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
            // The ImageContainer is kept as the tag so the check above can cancel it when this
            // view is reused.
            holder.recipes_icon.setTag(imageLoader.get(latestVideosGetSet.getList_image(), ImageLoader.getImageListener(holder.recipes_icon, R.drawable.logo,R.drawable.logo)));
        }

        return rowView;
    }



    static class ViewHolder {

        private TextView title_tv, desc_tv,views_tv;
        private ImageView recipes_icon;
    }

    public ArrayList<ChickenRecipesGetSet> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<ChickenRecipesGetSet> itemList) {
        // Replacing the list changes only what getView reads; getCount and getItem still use the
        // list held by the superclass.
        this.itemList = itemList;
    }
}
