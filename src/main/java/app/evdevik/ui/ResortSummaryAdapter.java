package app.evdevik.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries tab of the ski passport: each visited country with its flag and the number of
 * its resorts visited.
 */
public class ResortSummaryAdapter extends RecyclerView.Adapter<ResortSummaryAdapter.ViewHolder> {

    /** A visited country. */
    public static class ResortSummaryItem {
        public final String code;
        public final String name;
        public final int count;
        public final byte[] flagPng;

        public ResortSummaryItem(String code, String name, int count, byte[] flagPng) {
            this.code = code;
            this.name = name;
            this.count = count;
            this.flagPng = flagPng;
        }
    }

    private final Context context;
    private final int primaryTextColor;
    private final int secondaryTextColor;
    private final int cardColor;
    private List<ResortSummaryItem> items = new ArrayList<>();

    public ResortSummaryAdapter(Context context, int primaryTextColor, int secondaryTextColor, int cardColor) {
        this.context = context;
        this.primaryTextColor = primaryTextColor;
        this.secondaryTextColor = secondaryTextColor;
        this.cardColor = cardColor;
    }

    public void setSummaries(List summaries) {
        items = new ArrayList<>(summaries);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_passport_country, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ResortSummaryItem item = items.get(position);
        holder.card.setCardBackgroundColor(cardColor);
        holder.name.setText(item.name != null ? item.name : item.code);
        holder.name.setTextColor(primaryTextColor);
        holder.count.setText(context.getResources().getQuantityString(R.plurals.passport_country_resorts, item.count, item.count));
        holder.count.setTextColor(secondaryTextColor);
        if (item.flagPng != null) {
            holder.flag.setImageBitmap(BitmapFactory.decodeByteArray(item.flagPng, 0, item.flagPng.length));
            holder.flag.setVisibility(View.VISIBLE);
        } else {
            holder.flag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MaterialCardView card;
        final ImageView flag;
        final TextView name;
        final TextView count;

        ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.passport_country_card);
            flag = view.findViewById(R.id.passport_country_flag);
            name = view.findViewById(R.id.passport_country_name);
            count = view.findViewById(R.id.passport_country_count);
        }
    }
}
