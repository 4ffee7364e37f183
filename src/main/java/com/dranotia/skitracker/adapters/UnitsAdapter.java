/*
 * Lists unit names with a radio button and checks only the row whose index equals rowChecked.
 * setRowChecked moves the selection and redraws the list.
 */
package com.dranotia.skitracker.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranotia.skitracker.R;

import java.util.ArrayList;

public class UnitsAdapter extends ArrayAdapter<String> {
    private Activity context;
    private ArrayList<String> values;
    /**
     * Defaults to 0, so the first row is checked until setRowChecked is called.
     */
    private int rowChecked;

    public UnitsAdapter(Activity context, ArrayList<String> units) {
        // Resource -1 is passed because getView inflates its own row layout.
        super(context, -1, units);
        this.context = context;
        this.values = units;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            // The holder is stored as the view's tag, so recycled rows skip the findViewById
            // lookups.
            rowView = context.getLayoutInflater().inflate(R.layout.units_list_row, null);

            viewHolder = new ViewHolder();
            viewHolder.titleTv = rowView.findViewById(R.id.units_list_row_tv);
            viewHolder.radioButton = rowView.findViewById(R.id.units_list_row_rb);

            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.titleTv.setText(values.get(position));

        // Both branches are needed because a recycled row keeps the checked state from its
        // previous position.
        if (rowChecked == position){
            viewHolder.radioButton.setChecked(true);
        }else {
            viewHolder.radioButton.setChecked(false);
        }
        return rowView;
    }

    public void setRowChecked(int position) {
        rowChecked = position;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView titleTv;
        public RadioButton radioButton;
    }
}
