/*
 * Backs a popup menu list from a list of maps, each of which supplies its row text under the key
 * "title". getView builds each row from popup_menu_item, sets the text and hides the divider under
 * the final row, so the menu ends without a trailing line.
 */
package com.ixsanex.ixsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixsanex.ixsanex.R;

import java.util.HashMap;
import java.util.List;

public class MenuListAdapter extends BaseAdapter implements ListAdapter {

    private Context mContext;
    private List<HashMap<String, Object>> items;

    public MenuListAdapter(Context activity, List<HashMap<String, Object>> items){
        mContext = activity;
        this.items = items;
    }

    /**
     * This swap does not notify observers; the caller has to call notifyDataSetChanged before the
     * menu shows the new list.
     */
    public void setItemsList( List<HashMap<String, Object>> items) {
        this.items = items;
    }

    public int getCount() {
        // A null list throws here, so a list must be set before the adapter is attached.
        return items.size();
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    public long getItemId(int pos) {
        // Ids are plain positions, so they change whenever the list changes.
        return pos;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        HashMap<String, Object> map = items.get(position);
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on each call; the view passed in is not reused.
        View pagerView = inflater.inflate(R.layout.popup_menu_item, null);

        holder.textView = (TextView) pagerView.findViewById(R.id.btnOthersHolder);
        holder.divider = pagerView.findViewById(R.id.divider);
        // The tag holds the row's position, not the ViewHolder.
        pagerView.setTag(position);

        // A map without a "title" entry makes get return null, and toString then throws.
        holder.textView.setText(map.get("title").toString());

        // In a 3-item list only position 2 hides its divider. INVISIBLE keeps the divider's space,
        // so every row keeps the same height.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return pagerView;
    }

    public static class ViewHolder {
        public TextView textView;
        public View divider;
    }
}
