/*
 * Binds a list of Item values to RecyclerView rows that show a circular thumbnail, a title and a
 * badge, and reports row taps to one OnItemClickListener. setItems replaces the whole list. Both
 * setItems and setTextColor trigger a full rebind through notifyDataSetChanged.
 */
package dialogs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Row data: title falls back to fallbackTitle when null, imageBytes holds an encoded image or
     * null, and visible controls the badge.
     */
    public static class Item {
        public final String fallbackTitle;
        public final String title;
        public final byte[] imageBytes;
        public final boolean visible;

        public Item(String fallbackTitle, String title, byte[] imageBytes) {
            // The three-argument form hides the badge.
            this(fallbackTitle, title, imageBytes, false);
        }

        public Item(String fallbackTitle, String title, byte[] imageBytes, boolean visible) {
            this.fallbackTitle = fallbackTitle;
            this.title = title;
            this.imageBytes = imageBytes;
            this.visible = visible;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    private final OnItemClickListener listener;
    /**
     * A raw List whose entries are cast to Item when bound, so an element of any other type throws
     * ClassCastException.
     */
    private List items = new ArrayList<>();
    /**
     * Boxed so that null can mean no override. Rows keep the layout's text color until
     * setTextColor is called.
     */
    private Integer textColor;

    public ItemAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        // The list is stored by reference, not copied, and a null list makes getItemCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_picker_item, parent, false);
        return new ItemHolder(view);
    }

    public void bindItem(ItemHolder holder, int position) {
        Item item = (Item) items.get(position);
        byte[] bytes = item.imageBytes;
        if (bytes != null) {
            // decodeByteArray returns null for bytes it can't decode, which leaves the thumbnail
            // empty instead of showing the placeholder.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setImageResource(R.drawable.ic_no_track_bg);
        }

        String title = item.title;
        if (title == null) {
            title = item.fallbackTitle;
        }
        holder.title.setText(title);
        // The badge shows only when item.visible is true; the three-argument Item constructor
        // leaves it hidden.
        holder.badge.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        if (textColor != null) {
            holder.title.setTextColor(textColor);
        }
        // A fresh listener is attached on every bind, so a recycled row always reports its current
        // item. The constructor's listener must be non-null, or a tap throws NullPointerException.
        holder.itemView.setOnClickListener(v -> {
            listener.onItemClick(item);
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final CircleImageView thumbnail;
        final TextView title;
        final TextView badge;

        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.itemPickerImage);
            title = itemView.findViewById(R.id.itemPickerText);
            badge = itemView.findViewById(R.id.itemPickerHint);
        }
    }
}
