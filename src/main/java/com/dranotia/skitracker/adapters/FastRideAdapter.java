/*
 * RecyclerView adapter that binds each FastRideDbModel in the list to a FastRideViewHolder by
 * position. A single UnitsFormatter, built from the constructor's context, is shared by all
 * holders. Every row therefore uses the units preference as it stood when the adapter was created.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.FastRideDbModel;
import com.dranotia.skitracker.utils.UnitsFormatter;
import com.dranotia.skitracker.viewholders.FastRideViewHolder;

import java.util.ArrayList;

public class FastRideAdapter extends RecyclerView.Adapter<FastRideViewHolder> {

    private final UnitsFormatter formatter;
    /**
     * Package-visible and held by reference; a null list reports zero items.
     */
    ArrayList<FastRideDbModel> list;

    public FastRideAdapter(Context context, ArrayList<FastRideDbModel> list) {
        this.list = list;
        formatter = new UnitsFormatter(context);
    }

    @Override
    public FastRideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View iv = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_history_fast_ride, parent, false);
        // The session name field is hidden in every row of this list.
        iv.findViewById(R.id.history_row_fast_ride_session_name).setVisibility(View.GONE);

        // The holder receives null for its second argument and a long-press handler that does
        // nothing.
        FastRideViewHolder imageRecyclerViewHolder = new FastRideViewHolder(iv, null, formatter) {
            @Override
            public void onElementLongPress(AbstractHistoryElement element) {
            }
        };

        return imageRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(FastRideViewHolder holder, int position) {
        holder.updateContent(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
