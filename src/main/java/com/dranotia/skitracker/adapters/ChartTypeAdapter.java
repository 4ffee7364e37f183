/*
 * Spinner adapter for chart types that shows a short label in the closed spinner and the full
 * label in each dropdown row. Both labels are picked by the same position from two parallel
 * arrays. Text and background colors are held in fields that start light and are switched by
 * setColorTheme or setTheme. Those setters call notifyDataSetChanged, so the new colors appear
 * when rows are next drawn.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.Themes;

public class ChartTypeAdapter extends ArrayAdapter<String> {

    private String[] items;
    /**
     * Indexed by the same positions as items, so it needs at least as many entries.
     */
    private String[] itemsShort;
    private int textColor;
    private int bgColor;
    private Context context;
    /**
     * When false, dropdown rows from index 2 on are drawn at half opacity; the closed spinner view
     * is never dimmed.
     */
    private boolean showAll = true;

    public ChartTypeAdapter(Context context, int textViewResourceId, String[] items, String[] shortItems) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
        this.itemsShort = shortItems;
        textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescription);
        bgColor = ContextCompat.getColor(context, R.color.colorCardBgLight);
    }

    /** The map panel's form: with showAll false the speed modes (rows 2 and 3) are listed as locked. */
    public ChartTypeAdapter(Context context, int textViewResourceId, String[] items, String[] shortItems, boolean showAll) {
        this(context, textViewResourceId, items, shortItems);
        this.showAll = showAll;
    }

    public void setColorTheme(ColorTheme theme) {
        // Every theme other than NORMAL gets the dark pair of colors.
        if (theme != ColorTheme.NORMAL) {
            textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescriptionTheme);
            bgColor = ContextCompat.getColor(context, R.color.colorCardBgDark);
        } else {
            textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescription);
            bgColor = ContextCompat.getColor(context, R.color.colorCardBgLight);
        }
        notifyDataSetChanged();
    }

    public void setTheme(Themes theme) {
        // Colors follow the stored "theme" preference rather than the argument: every nonzero
        // value ends with the same dark pair whichever inner branch runs, and zero selects the
        // light pair.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("theme", 0) != 0) {
            if (context.getResources().getBoolean(R.bool.is_gold)) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
                    textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescriptionTheme);
                    bgColor = ContextCompat.getColor(context, R.color.colorCardBgDark);
                } else {
                    textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescriptionTheme);
                    bgColor = ContextCompat.getColor(context, R.color.colorCardBgDark);
                }
            } else {
                textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescriptionTheme);
                bgColor = ContextCompat.getColor(context, R.color.colorCardBgDark);
            }
        } else {
            Log.d("SkiTrackerGold", "Theme not dark?");
            textColor = ContextCompat.getColor(context, R.color.colorTextDarkDescription);
            bgColor = ContextCompat.getColor(context, R.color.colorCardBgLight);
        }
        notifyDataSetChanged();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = getCustomView(position, convertView, parent);
        // Only dropdown rows get the background color; the closed view from getView keeps its
        // layout's own background.
        v.setBackgroundColor(bgColor);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner shows the short label, using the header layout.
        return getCustomViewShort(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not reused.
        View row = inflater.inflate(R.layout.chart_type_spinner_item, parent, false);
        TextView label = row.findViewById(R.id.spinner_item_tv);

        label.setText(items[position]);
        label.setTextColor(textColor);
        // Rows 0 and 1 are always fully opaque; with showAll false, rows 2 and beyond drop to 0.5
        // alpha.
        label.setAlpha(showAll || position < 2 ? 1f : 0.5f);

        return row;
    }

    public View getCustomViewShort(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.chart_type_spinner_header, parent, false);
        TextView label = row.findViewById(R.id.spinner_item_tv);

        label.setText(itemsShort[position]);
        label.setTextColor(textColor);

        return row;
    }
}
