/*
 * Feeds a spinner from a string-array resource and draws both the closed spinner and its dropdown
 * entries with the leaderboard_spinner_item layout, whose root is cast to TextView.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranotia.skitracker.R;

public class LeaderboardSpinnerAdapter extends ArrayAdapter<String> {

    public LeaderboardSpinnerAdapter(Context context, int arrayRes) {
        // Layout id 0 is passed because getView and getDropDownView inflate their own views.
        super(context, 0, arrayRes, context.getResources().getStringArray(arrayRes));
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled TextView from this adapter, so only null triggers
        // inflation.
        TextView out = (TextView) convertView;
        if (convertView == null) {
            out = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_spinner_item, parent, false);
        }

        out.setText(getItem(position));

        return out;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        TextView out = (TextView) convertView;
        if (convertView == null) {
            out = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_spinner_item, parent, false);
        }

        out.setText(getItem(position));

        return out;
    }
}
