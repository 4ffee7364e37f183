package app.sidemenu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranotia.skitracker.R;

/** The side menu's items by id; a click reports the item's id. */
public class SideMenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final SparseArray<SideMenuItem> items;
    private int selectedId = -1;

    public SideMenuAdapter(Context context, SparseArray<SideMenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_side_menu_item, parent, false);
        }
        SideMenuItem item = getItem(position);
        final int id = (int) getItemId(position);
        TextView text = convertView.findViewById(R.id.base_side_menu_item_title);
        text.setText(item.getTitle());
        text.setTextColor(item.getTitleColor());
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconDrawable(), null, null, null);
        text.setSelected(id == selectedId);
        text.setOnClickListener(v -> onItemClicked(id));
        convertView.findViewById(R.id.base_side_menu_item_divider)
                .setVisibility(item.hasSeparatorBelow() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void onItemClicked(int id) {
    }

    public void selectItem(int id) {
        selectedId = id;
        notifyDataSetChanged();
    }
}
