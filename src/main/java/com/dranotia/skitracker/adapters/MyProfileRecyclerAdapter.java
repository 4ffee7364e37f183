/*
 * Flattens a list of collapsible header models into one RecyclerView list: each header takes one
 * position, followed by its data rows only while it is expanded. getItemCount, isHeaderView,
 * getHeaderModel and getDataModel each walk the header list from the start to map a position, so
 * each call costs time in proportion to the list. Tapping a header flips its expanded flag and
 * refreshes the whole list, which moves every later position. Header and item rows get separate
 * holder types, chosen through getItemViewType.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.models.MyProfileDataModel;
import com.dranotia.skitracker.models.MyProfileHeaderModel;

import java.util.ArrayList;

public class MyProfileRecyclerAdapter extends RecyclerView.Adapter<MyProfileRecyclerAdapter.MainViewHolder> {

    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    private Context context;
    /**
     * The list is held by reference, so changes the caller makes appear at the next count or bind.
     * The adapter itself only flips the expanded flags.
     */
    private ArrayList<MyProfileHeaderModel> myProfileDataModels;

    public MyProfileRecyclerAdapter(Context context, ArrayList<MyProfileHeaderModel> myProfileDataModels) {
        this.context = context;
        this.myProfileDataModels = myProfileDataModels;
    }

    @Override
    public int getItemCount() {
        // For example, header A expanded with 3 items and header B collapsed with 2 items give 1 +
        // 3 + 1 = 5 positions.
        int count = 0;
        for (MyProfileHeaderModel myProfileHeaderModel : this.myProfileDataModels) {
            count++;
            if (myProfileHeaderModel.isExpanded()) {
                count += myProfileHeaderModel.getDataModels().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // In the example above, positions 0 and 4 are headers and 1 to 3 are items.
        return isHeaderView(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder mainViewHolder;
        View itemView;
        if (viewType == TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_my_profile_header,
                    parent, false);
            mainViewHolder = new SeparatorViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_my_profile_item,
                    parent, false);
            mainViewHolder = new ItemViewHolder(itemView);
        }
        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        if (isHeaderView(position)) {
            final MyProfileHeaderModel myProfileHeaderModel = getHeaderModel(position);
            if (myProfileHeaderModel != null) {
                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
                separatorViewHolder.titleTv.setText(myProfileHeaderModel.getTitle());
                // The listener is set again on every bind because a recycled holder may now show a
                // different header, and it captures this position's model.
                separatorViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myProfileHeaderModel.setExpanded(!myProfileHeaderModel.isExpanded());
                        // A full refresh is needed because expanding or collapsing shifts every
                        // row after this header.
                        notifyDataSetChanged();
                    }
                });
                // The collapse icon appears while expanded and the expand icon while collapsed, so
                // the icon shows what a tap will do.
                if (myProfileHeaderModel.isExpanded()) {
                    separatorViewHolder.expandCollapseImgView.setImageResource(R.drawable.collapse);
                } else {
                    separatorViewHolder.expandCollapseImgView.setImageResource(R.drawable.expand);
                }
            }
        } else {
            MyProfileDataModel dataModel = getDataModel(position);
            if (dataModel != null) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.titleTv.setText(dataModel.getTitle());
                itemViewHolder.dataTv.setText(dataModel.getData());
            }
        }
    }

    /**
     * A position is a header when it equals the running count at the start of some header.
     * Positions inside expanded groups never match, and positions past the end return false.
     */
    private boolean isHeaderView(final int position) {
        int currentCount = 0;
        boolean isHeader = false;
        for (MyProfileHeaderModel myProfileHeaderModel : this.myProfileDataModels) {
            if (position == currentCount) {
                isHeader = true;
                break;
            }
            currentCount++;
            if (myProfileHeaderModel.isExpanded()) {
                currentCount += myProfileHeaderModel.getDataModels().size();
            }
        }
        return isHeader;
    }

    /**
     * Follows the same walk as isHeaderView but returns the matching header, or null when the
     * position is not a header start, which onBindViewHolder checks.
     */
    private MyProfileHeaderModel getHeaderModel(final int position) {
        int currentCount = 0;
        MyProfileHeaderModel resultModel = null;

        for (MyProfileHeaderModel myProfileHeaderModel : this.myProfileDataModels) {
            if (position == currentCount) {
                resultModel = myProfileHeaderModel;
                break;
            }
            currentCount++;
            if (myProfileHeaderModel.isExpanded()) {
                currentCount += myProfileHeaderModel.getDataModels().size();
            }
        }
        return resultModel;
    }

    /**
     * The counter moves past each header before checking its children, so in the example A's items
     * sit at 1 to 3 and B's hidden items are skipped. Header positions and positions past the end
     * return null.
     */
    private MyProfileDataModel getDataModel(final int position) {
        int currentCount = 0;
        MyProfileDataModel resultModel = null;
        for (MyProfileHeaderModel myProfileHeaderModel : this.myProfileDataModels) {
            currentCount++;
            if (myProfileHeaderModel.isExpanded()) {
                for (MyProfileDataModel myProfileDataModel : myProfileHeaderModel.getDataModels()) {
                    if (currentCount == position) {
                        resultModel = myProfileDataModel;
                        return resultModel;
                    }
                    currentCount++;
                }
            }
        }
        return resultModel;
    }

    private int getSeparatorBackgroundColor() {
        boolean isLight = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0;
        if (!isLight){
            if (!context.getResources().getBoolean(R.bool.is_gold)){
                return ContextCompat.getColor(context, R.color.colorButton);
            }else {
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1){
                    return context.getResources().getColor(R.color.colorBackgroundDark);
                }else {
                    return ContextCompat.getColor(context, R.color.colorButton);
                }
            }
        }else {
            if (!context.getResources().getBoolean(R.bool.is_gold)){
                return ContextCompat.getColor(context, R.color.colorHistoryMonthLightTheme);
            }else {
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1){
                    return context.getResources().getColor(R.color.colorBackgroundDark);
                }else {
                    return ContextCompat.getColor(context, R.color.colorHistoryMonthLightTheme);
                }
            }
        }
    }

    /**
     * Common base type so one adapter can hold both row kinds; onBindViewHolder casts according to
     * the position's kind.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a header row: the clickable container, the title and the expand or collapse icon.
     */
    public class SeparatorViewHolder extends MainViewHolder {

        private RelativeLayout container;
        private TextView titleTv;
        private ImageView expandCollapseImgView;

        public SeparatorViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.list_row_my_profile_container);
            titleTv = itemView.findViewById(R.id.list_row_my_profile_header_tv);
            expandCollapseImgView = itemView.findViewById(R.id.list_row_my_profile_expand_collapse_img_view);

        }
    }

    /**
     * Holder for a data row showing a title and its value.
     */
    public class ItemViewHolder extends MainViewHolder {

        private TextView titleTv;
        private TextView dataTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.list_row_my_profile_item_title_tv);
            dataTv = itemView.findViewById(R.id.list_row_my_profile_data_tv);
        }
    }
}
