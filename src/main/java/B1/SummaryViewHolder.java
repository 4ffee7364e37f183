package B1;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.UnitFormatter;

import app.session.DistanceEntry;
import app.session.ListItem;

/** Month row of the history list: click expands it to its days. */
public abstract class SummaryViewHolder extends BaseViewHolder {

    private final TextView monthView;
    private final ImageView expandView;

    public SummaryViewHolder(View itemView, SessionListCallbacks callbacks, UnitFormatter formatter, Context context) {
        super(itemView, callbacks, formatter);
        monthView = itemView.findViewById(R.id.month_name);
        expandView = itemView.findViewById(R.id.expand_icon);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
                bindItem(item);
            }
        });
    }

    @Override
    void bindItem(ListItem item) {
        monthView.setText(formatter.formatMonthYear(((DistanceEntry) item).getTime()));
        expandView.setImageResource(item.isExpanded() ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
    }
}
