/*
 * Lists a recipe's ingredients as rows of ingredient_custom_list, one per entry of the ingredient
 * list, with the quantity and unit taken from the same index of two parallel lists. getView
 * applies the proxima font, alternates white and grey backgrounds and writes the three texts.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitanex.R;

import java.util.ArrayList;

public class IngredientItemsAdapter extends BaseAdapter {


	Context context;
    private static LayoutInflater inflater=null;

    ArrayList<String> ingredientArray;
    ArrayList<String> quantitytArray;
    ArrayList<String> unitArray;


	public IngredientItemsAdapter(Context mainActivity, ArrayList<String> ingredientArray, ArrayList<String> quantityArray, ArrayList<String> unitArray) {

		this.ingredientArray=ingredientArray;
		this.context=mainActivity;

        this.quantitytArray=quantityArray;
        this.unitArray=unitArray;

		inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The ingredient list alone sets the count, so the quantity and unit lists need at least
		// as many entries or get throws IndexOutOfBoundsException in getView.
		return ingredientArray.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in as the item; no list element is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        Holder viewHolder = new Holder();
        View rowView = convertView;

        if (rowView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.ingredient_custom_list, null);
        }

        Typeface proximasansregular = Typeface.createFromAsset(context.getAssets(), "fonts/proximasansregular.ttf");

        viewHolder.ingredient_tv = (TextView) rowView.findViewById(R.id.ingredient_tv);
        viewHolder.ingredient_tv.setTypeface(proximasansregular);

        viewHolder.quantity_tv = (TextView) rowView.findViewById(R.id.quantity_tv);
        viewHolder.quantity_tv.setTypeface(proximasansregular);


        viewHolder.unit_tv = (TextView) rowView.findViewById(R.id.unit_tv);
        viewHolder.unit_tv.setTypeface(proximasansregular);


        // Even positions are white and odd ones grey, so rows 0, 1, 2 show white, grey, white.
        if (position % 2 == 0) {

            rowView.setBackgroundColor(Color.parseColor("#ffffff"));

        } else {

            rowView.setBackgroundColor(Color.parseColor("#E0E0E0"));

        }




        // Concatenating with an empty string turns a null entry into the text "null".
        viewHolder.ingredient_tv.setText("" + ingredientArray.get(position));
        viewHolder.quantity_tv.setText("" + quantitytArray.get(position));
        viewHolder.unit_tv.setText("" + unitArray.get(position));

        return rowView;
	}

	
	/**
	 * A new Holder is made on each getView call and is not kept on the row.
	 */
	public class Holder
	{
		private TextView ingredient_tv, quantity_tv,unit_tv;
		
	}

}
