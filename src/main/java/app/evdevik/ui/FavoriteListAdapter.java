/*
 * Lists resort summaries as cards, with favorites sorted ahead of the rest, and updates the list
 * through DiffUtil. submitItems reorders the new list, diffs it against the current items and both
 * favorite sets, clears the avatar cache, swaps in the new state and then dispatches the changes.
 * setSelection stores a selected resort id and an edit mode and redraws every card. While a resort
 * is selected, every other card is dimmed and its taps go to onDetailsClick instead of opening the
 * item. Avatars are decoded from image bytes and cached by resort id, with an icon chosen by id as
 * the fallback.
 */
package app.evdevik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.stats.ResortSummarizer;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.material.card.MaterialCardView;

import app.core.IconPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.subscription.ListUtils;

/**
 * Extends the raw adapter type, so onBindViewHolder casts to ItemViewHolder; this holds because
 * onCreateViewHolder only creates that class.
 */
public class FavoriteListAdapter extends RecyclerView.Adapter {

  public interface ItemActionListener {
    void onItemSelected(ResortSummarizer.ResortSummary summary);
    void onDetailsClick();
    void onFavoriteChanged(ResortSummarizer.ResortSummary summary, boolean isFavorite);
  }

  private final Context context;
  private final ItemActionListener listener;
  private final UnitFormatter formatter;
  private final int primaryTextColor;
  private final int secondaryTextColor;
  private final int cardColor;
  /**
   * An LruCache built with a plain int and no sizeOf override counts entries, so it holds at most
   * 40 bitmaps.
   */
  private final LruCache<Long, Bitmap> bitmapCache = new LruCache<>(40);

  private List<ResortSummarizer.ResortSummary> items = new ArrayList<>();
  /**
   * Replaced by reference with the caller's set on each submitItems call.
   */
  private Set<Long> favoriteIds = new HashSet<>();
  // Long.MIN_VALUE means that no item is selected.
  private long selectedId = Long.MIN_VALUE;
  private boolean editMode = false;

  public FavoriteListAdapter(Context context, ItemActionListener listener, int primaryTextColor,
      int secondaryTextColor, int cardColor) {
    this.context = context;
    this.listener = listener;
    this.formatter = new UnitFormatter(context);
    this.primaryTextColor = primaryTextColor;
    this.secondaryTextColor = secondaryTextColor;
    this.cardColor = cardColor;
  }

  public void setSelection(long id, boolean isEditMode) {
    // Only a real change triggers a redraw. Because the selection dims every other card, it
    // refreshes the whole list rather than single items.
    boolean changed = this.selectedId != id || this.editMode != isEditMode;
    this.selectedId = id;
    this.editMode = isEditMode;
    if (changed) {
      notifyDataSetChanged();
    }
  }

  public void submitItems(List<ResortSummarizer.ResortSummary> newItems, Set<Long> newFavoriteIds) {
    List<ResortSummarizer.ResortSummary> ordered = sortFavoriteFirst(newItems, newFavoriteIds);
    // The diff must read the old items and old favorites, so it is computed before the fields are
    // replaced.
    ItemDiffCallback diffCallback =
        new ItemDiffCallback(items, ordered, favoriteIds, newFavoriteIds);
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
    // Cleared on every submit, because a resort id may now carry different image bytes.
    bitmapCache.evictAll();
    this.items = ordered;
    this.favoriteIds = newFavoriteIds;
    // Dispatched after the swap, so the rebinds it triggers read the new items and favorites.
    diffResult.dispatchUpdatesTo(this);
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.view_list_resort, parent, false);
    return new ItemViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindItem((ItemViewHolder) holder, position);
  }

  private void bindItem(ItemViewHolder holder, int position) {
    ResortSummarizer.ResortSummary item = items.get(position);
    // Favorite state comes from the id set, not from the item itself.
    boolean isFavorite = favoriteIds.contains(item.resortId);
    holder.cardView.setCardBackgroundColor(cardColor);
    holder.titleText.setText(item.name);
    holder.titleText.setTextColor(primaryTextColor);
    holder.subtitleText.setText(item.region);
    holder.subtitleText.setTextColor(secondaryTextColor);
    // The fav_stats format string receives the day count and the formatted distance.
    holder.statsText.setText(context.getString(R.string.fav_stats,
        item.dayCount,
        formatter.formatLongDistance(item.totalDistance)));
    holder.statsText.setTextColor(secondaryTextColor);

    bindAvatar(holder.avatarImage, item);
    holder.favoriteButton.setImageResource(isFavorite
        ? R.drawable.ic_baseline_star_24
        : R.drawable.ic_outline_star_border_24);
    // In edit mode the star opens the details instead of toggling the favorite.
    if (editMode) {
      holder.favoriteButton.setOnClickListener(this::onEditClick);
    } else {
      // The captured isFavorite is reported inverted. The star only changes once a later
      // submitItems rebinds the card with the new favorite set.
      holder.favoriteButton.setOnClickListener(view -> onFavoriteToggle(item, isFavorite, view));
    }

    // A dimmed card still reacts to taps, but they go to onDetailsClick rather than
    // onItemSelected.
    boolean isDimmed = isOtherSelected(item);
    ListUtils.applyBlur(holder.cardView, isDimmed);
    if (isDimmed) {
      holder.cardView.setOnClickListener(this::onCardClick);
    } else {
      holder.cardView.setOnClickListener(view -> onItemOpen(item, view));
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  private void bindAvatar(ImageView imageView, ResortSummarizer.ResortSummary item) {
    byte[] bytes = item.imageBytes;
    // An item with no image bytes uses the icon chosen by id, and nothing is cached for it.
    if (bytes == null) {
      imageView.setImageResource(IconPicker.pickIcon(item.resortId));
      return;
    }

    Bitmap cached = bitmapCache.get(item.resortId);
    if (cached != null) {
      imageView.setImageBitmap(cached);
      return;
    }

    // When decoding fails, the fallback icon is shown and nothing is cached, so the decode is
    // tried again on each bind.
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    if (bitmap == null) {
      imageView.setImageResource(IconPicker.pickIcon(item.resortId));
      return;
    }

    bitmapCache.put(item.resortId, bitmap);
    imageView.setImageBitmap(bitmap);
  }

  private boolean isOtherSelected(ResortSummarizer.ResortSummary item) {
    // With selectedId 7, item 7 stays normal and item 8 is dimmed; with Long.MIN_VALUE, no card is
    // dimmed.
    return selectedId != Long.MIN_VALUE && item.resortId != selectedId;
  }

  private void onEditClick(View view) {
    this.listener.onDetailsClick();
  }

  private void onCardClick(View view) {
    this.listener.onDetailsClick();
  }

  private void onItemOpen(ResortSummarizer.ResortSummary item, View view) {
    this.listener.onItemSelected(item);
  }

  private void onFavoriteToggle(ResortSummarizer.ResortSummary item, boolean isFavorite, View view) {
    this.listener.onFavoriteChanged(item, !isFavorite);
  }

  static class ItemViewHolder extends RecyclerView.ViewHolder {
    final MaterialCardView cardView;
    final TextView titleText;
    final TextView subtitleText;
    final TextView statsText;
    final ImageView avatarImage;
    final ImageButton favoriteButton;

    ItemViewHolder(View itemView) {
      super(itemView);
      cardView = itemView.findViewById(R.id.fav_item_card);
      titleText = itemView.findViewById(R.id.fav_item_name);
      subtitleText = itemView.findViewById(R.id.fav_item_region);
      statsText = itemView.findViewById(R.id.fav_item_stats);
      avatarImage = itemView.findViewById(R.id.fav_item_icon);
      favoriteButton = itemView.findViewById(R.id.fav_item_fav);
    }
  }

  private static class ItemDiffCallback extends DiffUtil.Callback {
    private final List<ResortSummarizer.ResortSummary> oldItems;
    private final List<ResortSummarizer.ResortSummary> newItems;
    private final Set<Long> oldFavorites;
    private final Set<Long> newFavorites;

    ItemDiffCallback(
        List<ResortSummarizer.ResortSummary> oldItems,
        List<ResortSummarizer.ResortSummary> newItems,
        Set<Long> oldFavorites,
        Set<Long> newFavorites) {
      this.oldItems = oldItems;
      this.newItems = newItems;
      this.oldFavorites = oldFavorites;
      this.newFavorites = newFavorites;
    }

    @Override
    public int getOldListSize() {
      return oldItems.size();
    }

    @Override
    public int getNewListSize() {
      return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
      // Items are matched by resortId alone, so an item whose contents changed is updated in place
      // instead of being removed and re-added.
      return oldItems.get(oldItemPosition).resortId == newItems.get(newItemPosition).resortId;
    }

    // A change of the favorite state or of any shown field counts as changed content.
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
      ResortSummarizer.ResortSummary oldItem = oldItems.get(oldItemPosition);
      ResortSummarizer.ResortSummary newItem = newItems.get(newItemPosition);
      long id = newItem.resortId;
      boolean wasFavorite = oldFavorites.contains(id);
      boolean isFavorite = newFavorites.contains(id);
      return wasFavorite == isFavorite
          && Objects.equals(oldItem.name, newItem.name)
          && Objects.equals(oldItem.region, newItem.region)
          && Objects.equals(oldItem.dayCount, newItem.dayCount)
          && Objects.equals(oldItem.totalDistance, newItem.totalDistance)
          && Arrays.equals(oldItem.imageBytes, newItem.imageBytes);
    }
  }

  private static int compareFavoriteFirst(
      Set<Long> favoriteIds,
      ResortSummarizer.ResortSummary left,
      ResortSummarizer.ResortSummary right) {
    boolean leftFavorite = favoriteIds.contains(left.resortId);
    boolean rightFavorite = favoriteIds.contains(right.resortId);
    // Negating both flags makes a favorite map to false, which sorts first. For a favorite left
    // item and a plain right item, Boolean.compare(false, true) returns a negative value, so left
    // comes first.
    return Boolean.compare(!leftFavorite, !rightFavorite);
  }

  // Copies the list and moves favorites to the front, keeping the rest of the order.
  private static List<ResortSummarizer.ResortSummary> sortFavoriteFirst(
      List<ResortSummarizer.ResortSummary> source,
      Set<Long> favoriteIds) {
    List<ResortSummarizer.ResortSummary> ordered = new ArrayList<>(source);
    // Collections.sort is stable, which keeps the incoming order within the favorites and within
    // the others.
    Collections.sort(ordered, (left, right) -> compareFavoriteFirst(favoriteIds, left, right));
    return ordered;
  }
}
