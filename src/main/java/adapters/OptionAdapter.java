package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import java.util.List;

/** A list of options of which one is selected (radio rows), e.g. the unit systems in the settings. */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final List options;
    private int selectedIndex;
    private int textColor;
    private int selectedColor;
    private boolean colorsSet;

    public OptionAdapter(Context context, List options) {
        this.context = context;
        this.options = options;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        colorsSet = true;
        notifyDataSetChanged();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        colorsSet = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.option_item, parent, false);
        TextView label = row.findViewById(R.id.option_item_label);
        RadioButton radio = row.findViewById(R.id.option_item_radio);
        label.setText(String.valueOf(options.get(position)));
        radio.setChecked(position == selectedIndex);
        if (colorsSet) {
            label.setTextColor(position == selectedIndex ? selectedColor : textColor);
        }
        return row;
    }
}
