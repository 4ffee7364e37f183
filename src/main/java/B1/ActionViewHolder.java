package B1;

import android.view.View;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.UnitFormatter;

import app.session.FastRide;
import app.session.ListItem;

/** Fast-ride row of the history list: number, distance, top and average speed; click opens its options. */
public abstract class ActionViewHolder extends BaseViewHolder {

    private final TextView nameView;
    private final TextView distanceView;
    private final TextView topSpeedView;
    private final TextView avgSpeedView;

    public ActionViewHolder(View itemView, SessionListCallbacks callbacks, UnitFormatter formatter) {
        super(itemView, callbacks, formatter);
        nameView = itemView.findViewById(R.id.fast_ride_name);
        distanceView = itemView.findViewById(R.id.fast_ride_distance);
        topSpeedView = itemView.findViewById(R.id.fast_ride_top_speed);
        avgSpeedView = itemView.findViewById(R.id.fast_ride_avg_speed);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(item);
            }
        });
    }

    @Override
    void bindItem(ListItem item) {
        FastRide ride = (FastRide) item;
        nameView.setText(itemView.getContext().getString(R.string.fast_ride_format, ride.getName(),
                java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(ride.getTime())));
        distanceView.setText(formatter.formatDistance(ride.getDistance()));
        topSpeedView.setText(formatSpeedValue(ride.getTopSpeed()));
        avgSpeedView.setText(formatSpeedValue(ride.getAvgSpeed()));
    }
}
