/*
 * ArrayAdapter over the drawer items that renders each row itself. It reuses the recycled row view
 * when one is given, inflates drawer_list_item otherwise, and writes the item's title into
 * drawer_item_title.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;

import java.util.List;

/**
 * Adapter of the navigation drawer; one row per DrawerItem, showing its title
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * The list is kept by reference: the activity clears and refills it before notifyDataSetChanged.
     * The flag is passed by the activity but not used.
     */
    public DrawerAdapter(Context context, List<DrawerItem> items, boolean flag) {
        super(context, R.layout.drawer_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflation happens only for new rows; recycled rows are refilled, which stays correct
        // because every row uses the same layout.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
        }
        TextView title = (TextView) view.findViewById(R.id.drawer_item_title);
        // getItem reads the shared list that the activity refills, so the title always comes from
        // the list's current contents.
        title.setText(getItem(position).getTitle());
        return view;
    }
}
