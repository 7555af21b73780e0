/*
 * ArrayAdapter inflates or recycles each one-line platform row. This subclass only replaces the
 * row's text with the item's getRecipename value, so the items' own toString is never shown.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the menu's categories, a row with each one's name.
 */
public class MenuListAdapter extends ArrayAdapter<MenuGetSet> {

    public MenuListAdapter(Context context, ArrayList<MenuGetSet> objects) {
        // simple_list_item_1 is a single TextView, which lets ArrayAdapter use the whole row as
        // its text view.
        super(context, android.R.layout.simple_list_item_1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the row layout's root is that TextView.
        TextView rowView = (TextView) super.getView(position, convertView, parent);
        rowView.setText(getItem(position).getRecipename());
        return rowView;
    }
}
