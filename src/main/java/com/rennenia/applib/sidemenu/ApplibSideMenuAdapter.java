/*
 * Supplies the rows of a side-menu list from a SparseArray of menu items keyed by id, so rows
 * appear in ascending key order. Each row shows the item's text, text color, left icon and an
 * optional divider below it. Tapping a row's text passes that item's key to onItemSideMenuClicked,
 * which does nothing here and must be overridden to react. Adding or removing an item changes the
 * shared array and then tells the list to redraw.
 */
package com.rennenia.applib.sidemenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennenia.applib.R;

public class ApplibSideMenuAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Typeface font;
    /**
     * This is the caller's own array, not a copy, so changes made elsewhere show up here but
     * redraw only after notifyDataSetChanged.
     */
    private SparseArray<ApplibSideMenuItem> items;

    public ApplibSideMenuAdapter(Activity activity, SparseArray<ApplibSideMenuItem> items) {
        mInflater = activity.getLayoutInflater();
        this.font = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        this.items = items;
    }

    public void addMenuItem(int itemId, ApplibSideMenuItem item) {
        // SparseArray.put replaces any entry already stored under itemId, so a duplicate id
        // changes an existing row instead of adding one.
        items.put(itemId, item);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ApplibSideMenuItem getItem(int i) {
        // Position i maps to the i-th smallest key; for keys {3, 7}, position 1 reads keyAt(1) = 7
        // and returns the item stored under 7.
        return items.get(items.keyAt(i));
    }

    @Override
    public long getItemId(int i) {
        // The row id is the item's key, not its position, so it stays the same when items with
        // other keys are added or removed.
        return items.keyAt(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row stores its looked-up views in the tag, so a recycled row can skip findViewById
        // and read the holder back.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.applib_sidemenu_item, parent, false);
            vh.text = (TextView) convertView.findViewById(R.id.menu_elem_tv);
            vh.divider = convertView.findViewById(R.id.menu_elem_divider_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ApplibSideMenuItem item = this.getItem(position);

        vh.divider.setVisibility(item.isItemHasSeparatorBelow() ? View.VISIBLE : View.GONE);
        vh.text.setText(item.getItemText());

        vh.text.setTextColor(item.getItemTextColor());
        vh.text.setTypeface(font);
        vh.text.setCompoundDrawablesWithIntrinsicBounds(item.getItemIcon(), null, null, null);
        // The listener sits on the TextView rather than the whole row, and each bind creates a new
        // one holding the current key.
        vh.text.setOnClickListener(new OnMenuItemClickListener((int) this.getItemId(position)));

        return convertView;
    }

    /**
     * Empty hook that receives the key of the tapped item; subclasses override it to handle the
     * click.
     */
    public void onItemSideMenuClicked(int itemId) {

    }

    public void removeMenuItem(int itemId) {
        // Removing an id that is not present leaves the array unchanged, but the list is still
        // notified.
        items.remove(itemId);
        this.notifyDataSetChanged();
    }

    private class OnMenuItemClickListener implements View.OnClickListener {
        private int menuId = -1;

        OnMenuItemClickListener(int id) {
            this.menuId = id;
        }

        @Override
        public void onClick(View v) {
            onItemSideMenuClicked(menuId);
        }
    }

    private class ViewHolder {
        TextView text;
        View divider;
    }
}
