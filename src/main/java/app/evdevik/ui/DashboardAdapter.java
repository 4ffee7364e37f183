/*
 * Drives a RecyclerView dashboard that shows a profile header at adapter position 0, followed by
 * one item per MenuRow, each drawn by one of four view holders chosen from the row's type. Adapter
 * positions and row indexes are always one apart, so every lookup into rows subtracts one and
 * every refresh adds one. The adapter keeps the profile and the season summary itself: setProfile
 * and setSeasonSummary store them and refresh only the header or the SEASON item, while
 * updateRowSubtitle edits the shared rows list in place. Taps in the holders are forwarded to the
 * DashboardListener given at construction.
 */
package app.evdevik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.views.RankedAvatarView;
import com.dranotia.skitracker.myskilife.views.SeasonActivityChartView;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.material.card.MaterialCardView;

import app.core.ThemeColors;

import app.resort.model.MenuRow;
import app.resort.model.ProfileSummary;
import app.resort.model.SeasonSummary;

import java.util.List;

/**
 * Extends the raw adapter type, so onBindViewHolder receives a plain ViewHolder and picks the
 * binding with instanceof checks.
 */
public class DashboardAdapter extends RecyclerView.Adapter {

  /**
   * Implemented by the host screen; the holders call these methods only from the click handlers
   * they attach.
   */
  public interface DashboardListener {
    void onRowClick(MenuRow.MenuRowType rowType);
    void onHeaderButtonClick();
    void onFriendsClick();
    void onRecordsClick();
    void onStatsClick();
    void onPassportClick();
  }

  private final Context context;
  /**
   * Keeps the caller's list by reference, without copying it. updateRowSubtitle changes its
   * entries in place, and getItemCount reads its size on every call.
   */
  private final List<MenuRow> rows;
  private final DashboardListener listener;
  private final ThemeColors colors;
  private final UnitFormatter formatter;
  /**
   * Both stay null until their setters run; bindProfile and bindSeason each have a null branch for
   * that case.
   */
  private ProfileSummary profile;
  private SeasonSummary seasonSummary;

  public DashboardAdapter(Context context, List<MenuRow> rows, ThemeColors colors,
                          DashboardListener listener) {
    this.context = context;
    this.rows = rows;
    this.colors = colors;
    this.listener = listener;
    this.formatter = new UnitFormatter(context);
  }

  /**
   * Returns the first row of the given type, or null. When it returns null, indexOf in
   * setSeasonSummary gives -1, as long as the list holds no null rows.
   */
  private MenuRow findRowByType(MenuRow.MenuRowType type) {
    for (MenuRow row : rows) {
      if (row.getType() == type) {
        return row;
      }
    }
    return null;
  }

  // Position 0 is the header; the rows start at position 1.
  @Override
  public int getItemViewType(int position) {
    // The view type codes are 0 for the header, 1 for season, 2 for menu and 3 for friends.
    // onCreateViewHolder and getSpanSize must use the same numbers.
    if (position == 0) {
      return 0;
    }

    // For example, position 3 reads rows.get(2).
    MenuRow row = rows.get(position - 1);
    if (row.getType() == MenuRow.MenuRowType.SEASON) {
      return 1;
    }
    if (row.getType() == MenuRow.MenuRowType.FRIENDS) {
      return 3;
    }

    return 2;
  }

  @Override
  public int getItemCount() {
    // The header is always counted, so an empty rows list still shows one item.
    return 1 + rows.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The binding is chosen by holder class, not by position. The header and season holders read
    // the adapter's own fields, so the position is only used for menu and friends rows.
    if (holder instanceof HeaderViewHolder) {
      HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
      headerHolder.bindProfile(profile);
    } else if (holder instanceof SeasonViewHolder) {
      SeasonViewHolder seasonHolder = (SeasonViewHolder) holder;
      seasonHolder.bindSeason(seasonSummary);
    } else if (holder instanceof FriendsViewHolder) {
      FriendsViewHolder friendsHolder = (FriendsViewHolder) holder;
      // The same one-off mapping as getItemViewType: position 1 binds rows.get(0).
      friendsHolder.bindFriendsRow(rows.get(position - 1));
    } else if (holder instanceof MenuViewHolder) {
      MenuViewHolder menuHolder = (MenuViewHolder) holder;
      menuHolder.bindMenuRow(rows.get(position - 1));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Any unknown view type falls through to the plain menu row layout.
    switch (viewType) {
      case 0: {
        View header = inflater.inflate(R.layout.view_ski_passport, parent, false);
        return new HeaderViewHolder(header);
      }
      case 1: {
        View season = inflater.inflate(R.layout.view_summary_card, parent, false);
        return new SeasonViewHolder(season);
      }
      case 3: {
        View card = inflater.inflate(R.layout.view_friends_invite_card, parent, false);
        return new FriendsViewHolder(card);
      }
      case 2:
      default: {
        View row = inflater.inflate(R.layout.view_settings_menu_row, parent, false);
        return new MenuViewHolder(row);
      }
    }
  }

  // Header, season and friends cards take two spans, menu rows take one.
  public int getSpanSize(int position) {
    // This derives from getItemViewType, so a new card type has to be added to both methods.
    int type = getItemViewType(position);
    return (type == 0 || type == 1 || type == 3) ? 2 : 1;
  }

  public void setSeasonSummary(SeasonSummary summary) {
    this.seasonSummary = summary;
    // The summary is stored even when no SEASON row exists; in that case nothing is refreshed. If
    // the row is at index 0, adapter item 1 is redrawn.
    int index = rows.indexOf(findRowByType(MenuRow.MenuRowType.SEASON));
    if (index >= 0) {
      notifyItemChanged(index + 1);
    }
  }

  public void setProfile(ProfileSummary summary) {
    this.profile = summary;
    // The header always occupies position 0, so a new profile refreshes just that item.
    notifyItemChanged(0);
  }

  public void updateRowSubtitle(MenuRow.MenuRowType type, String subtitle) {
    // Only the first row of the given type is changed, and the loop returns after refreshing it. A
    // type with no row is ignored silently.
    for (int i = 0; i < rows.size(); i++) {
      if (rows.get(i).getType() == type) {
        rows.get(i).setSubtitle(subtitle);
        notifyItemChanged(i + 1);
        return;
      }
    }
  }

  /**
   * Holds the header views. Every click listener except actionText's is wired once here, so
   * recycling the holder does not drop it.
   */
  private class HeaderViewHolder extends RecyclerView.ViewHolder {
    final ImageButton settingsButton;
    final ImageButton shareButton;
    final RankedAvatarView avatar;
    final TextView nameText;
    final TextView actionText;

    HeaderViewHolder(View itemView) {
      super(itemView);
      settingsButton = itemView.findViewById(R.id.settingsButton);
      shareButton = itemView.findViewById(R.id.shareButton);
      avatar = itemView.findViewById(R.id.headerAvatar);
      nameText = itemView.findViewById(R.id.nameText);
      actionText = itemView.findViewById(R.id.actionText);
      settingsButton.setOnClickListener(this::onFriendsTap);
      shareButton.setOnClickListener(this::onRecordsTap);
      avatar.setOnClickListener(this::onStatsTap);
      nameText.setOnClickListener(this::onPassportTap);
      View headerContainer = itemView.findViewById(R.id.headerContainer);
      // Converts 24dp to pixels; at a density of 2.0 the radius is 48px.
      float radius = 24f * itemView.getResources().getDisplayMetrics().density;
      GradientDrawable shape = new GradientDrawable();
      shape.setColor(colors.backgroundColor);
      // GradientDrawable reads the radii as x/y pairs for the top-left, top-right, bottom-right
      // and bottom-left corners. Only the top two corners end up rounded.
      shape.setCornerRadii(new float[] {
          radius, radius,
          radius, radius,
          0f, 0f,
          0f, 0f
      });
      headerContainer.setBackground(shape);
    }

    /**
     * Sizes and padding are given in dp and rounded to whole pixels; for example, 8dp at density
     * 2.625 becomes 21px.
     */
    private void applyTextSizeAndPadding(int textSizeSp, int horizontalPaddingDp, int verticalPaddingDp) {
      float density = context.getResources().getDisplayMetrics().density;
      actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
      actionText.setPadding(
          Math.round(horizontalPaddingDp * density),
          Math.round(verticalPaddingDp * density),
          Math.round(horizontalPaddingDp * density),
          Math.round(verticalPaddingDp * density));
    }

    private void onEditProfileClick(View view) {
      listener.onHeaderButtonClick();
    }

    private void onFriendsTap(View view) {
      listener.onFriendsClick();
    }

    private void onRecordsTap(View view) {
      listener.onRecordsClick();
    }

    private void onStatsTap(View view) {
      listener.onStatsClick();
    }

    private void onPassportTap(View view) {
      listener.onPassportClick();
    }

    /**
     * A null summary shows the fallback name and the edit-profile action, and the avatar is bound
     * only when a summary exists.
     */
    void bindProfile(ProfileSummary summary) {
      nameText.setTextColor(colors.primaryTextColor);
      String name = summary != null ? summary.getName() : null;
      // A null or empty name both fall back to the name string resource.
      nameText.setText(name != null && !name.isEmpty() ? name : context.getString(R.string.name));

      // Both branches set the text, color, background, listener and size, so a recycled holder
      // keeps nothing from the other state.
      if (summary != null && summary.isVerified()) {
        actionText.setText(R.string.accredited);
        actionText.setTextColor(context.getResources().getColor(R.color.sgreen));
        actionText.setBackgroundResource(R.drawable.v_circle);
        // The verified badge is made inert. In the other branch, setOnClickListener makes the view
        // clickable again on its own.
        actionText.setOnClickListener(null);
        actionText.setClickable(false);
        applyTextSizeAndPadding(12, 8, 3);
      } else {
        actionText.setText(R.string.edit_profile);
        actionText.setTextColor(Color.WHITE);
        actionText.setBackgroundResource(R.drawable.ic_grey_round_bg);
        actionText.setOnClickListener(this::onEditProfileClick);
        applyTextSizeAndPadding(14, 12, 5);
      }

      if (summary != null) {
        avatar.bind(summary.getAvatarSummary());
      }
    }
  }

  /**
   * Card and text colors are fixed when the holder is created, so bindMenuRow only sets content
   * and click state.
   */
  private class MenuViewHolder extends RecyclerView.ViewHolder {
    final MaterialCardView cardView;
    final ImageView iconView;
    final TextView titleText;
    final TextView subtitleText;

    MenuViewHolder(View itemView) {
      super(itemView);
      cardView = itemView.findViewById(R.id.alphaView);
      iconView = itemView.findViewById(R.id.rowIcon);
      titleText = itemView.findViewById(R.id.rowTitle);
      subtitleText = itemView.findViewById(R.id.rowSubtitle);
      cardView.setCardBackgroundColor(colors.cardBackground);
      titleText.setTextColor(colors.primaryTextColor);
      subtitleText.setTextColor(colors.secondaryTextColor);
    }

    private void onMenuRowClick(MenuRow row, View view) {
      listener.onRowClick(row.getType());
    }

    void bindMenuRow(MenuRow row) {
      int titleRes;
      int iconRes;

      // Any type not listed here gets the settings title and icon.
      switch (row.getType()) {
        case SKI_PASSPORT:
          titleRes = R.string.passport;
          iconRes = R.drawable.ski_passport_iv;
          break;
        case RECORDS:
          titleRes = R.string.records;
          iconRes = R.drawable.ic_team;
          break;
        case ACHIEVEMENTS:
          titleRes = R.string.achievements;
          iconRes = R.drawable.trophy;
          break;
        case PHOTOS:
          titleRes = R.string.photos;
          iconRes = android.R.drawable.ic_menu_gallery;
          break;
        default:
          titleRes = R.string.settings;
          iconRes = R.drawable.settings;
          break;
      }

      titleText.setText(titleRes);
      iconView.setImageResource(iconRes);

      // A disabled row shows the "soon" label instead of its subtitle. A null subtitle is bound as
      // an empty string, so text left over from a recycled row is cleared.
      if (!row.isEnabled()) {
        subtitleText.setText(R.string.soon);
      } else {
        subtitleText.setText(row.getSubtitle() != null ? row.getSubtitle() : "");
      }

      // A disabled row is dimmed to 40% opacity, and its listener is removed so taps do nothing.
      cardView.setAlpha(row.isEnabled() ? 1.f : 0.4f);
      cardView.setClickable(row.isEnabled());
      if (row.isEnabled()) {
        // The lambda captures the row bound now; the next bind of this holder replaces it.
        cardView.setOnClickListener(view -> onMenuRowClick(row, view));
      } else {
        cardView.setOnClickListener(null);
      }
    }
  }

  /**
   * Shows the season totals and the activity chart. The whole stats card reports a tap as a SEASON
   * row click.
   */
  private class SeasonViewHolder extends RecyclerView.ViewHolder {
    final TextView countText;
    final TextView distanceText;
    final TextView verticalText;
    final TextView dateText;
    final SeasonActivityChartView chart;

    SeasonViewHolder(View itemView) {
      super(itemView);
      countText = itemView.findViewById(R.id.stat1_tv);
      distanceText = itemView.findViewById(R.id.stat2_tv);
      verticalText = itemView.findViewById(R.id.stat3_tv);
      dateText = itemView.findViewById(R.id.dateTv);
      View statsContainer = itemView.findViewById(R.id.statsContainer);
      statsContainer.setOnClickListener(this::onSeasonClick);
      chart = itemView.findViewById(R.id.gVlayout);
      // Must run after the three stat TextViews are assigned, because it colors them.
      applyTextColors(itemView);
      chart.setAccentColor(colors.surfaceColor);
      chart.setLabelColor(colors.secondaryTextColor);
    }

    private void applyTextColors(View itemView) {
      MaterialCardView cardView = itemView.findViewById(R.id.statsContainer);
      cardView.setCardBackgroundColor(colors.cardBackground);

      countText.setTextColor(colors.primaryTextColor);
      distanceText.setTextColor(colors.primaryTextColor);
      verticalText.setTextColor(colors.primaryTextColor);

      TextView stat1Title = itemView.findViewById(R.id.stat1Title);
      TextView stat2Title = itemView.findViewById(R.id.stat2Title);
      TextView stat3Title = itemView.findViewById(R.id.stat3Title);
      stat1Title.setTextColor(colors.secondaryTextColor);
      stat2Title.setTextColor(colors.secondaryTextColor);
      stat3Title.setTextColor(colors.secondaryTextColor);

      TextView summaryLabel = itemView.findViewById(R.id.summary_tv);
      summaryLabel.setTextColor(colors.surfaceColor);

      ImageView shareIcon = itemView.findViewById(R.id.share_iv);
      shareIcon.setColorFilter(colors.surfaceColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Shows the distance as a whole number followed by the formatter's long distance unit.
     */
    private CharSequence formatDistance(float meters) {
      long value = formatter.toWholeDistance(meters);
      String unit = formatter.getLongDistanceUnit();
      return UnitFormatter.formatValueWithUnit(String.valueOf(value), unit);
    }

    /**
     * Colors the season prefix with the blue_400 resource and the space plus label with the
     * primary text color. For a prefix of length 6, the spans cover [0,6) and [6, end).
     */
    private CharSequence buildSeasonLabel(String label) {
      String prefix = context.getString(R.string.season);
      SpannableStringBuilder builder = new SpannableStringBuilder();
      builder.append(prefix);
      int prefixLength = builder.length();
      builder.append(" ").append(label);
      builder.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_400)),
          0,
          prefixLength,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder.setSpan(
          new ForegroundColorSpan(colors.primaryTextColor),
          prefixLength,
          builder.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      return builder;
    }

    /**
     * The value and the unit come from separate formatter calls and are joined by
     * formatValueWithUnit.
     */
    private CharSequence formatVertical(float meters) {
      String value = formatter.formatTrackDistanceFull(meters, false, false, true).toString();
      String unit = formatter.getDistanceUnitName(false);
      return UnitFormatter.formatValueWithUnit(value, unit);
    }

    private void onSeasonClick(View view) {
      listener.onRowClick(MenuRow.MenuRowType.SEASON);
    }

    void bindSeason(SeasonSummary season) {
      // Without a season, the label still shows the prefix, followed by a dash.
      dateText.setText(buildSeasonLabel(season != null ? season.getTitle() : "-"));
      // With no season, every stat shows a dash and the chart gets a zero time range with null
      // values, replacing whatever a recycled holder showed.
      if (season == null) {
        countText.setText("-");
        distanceText.setText("-");
        verticalText.setText("-");
        chart.setData(0L, 0L, null);
        return;
      }

      // The count is shown with digit grouping.
      countText.setText(UnitFormatter.formatGroupedNumber(season.getCount()));
      distanceText.setText(formatDistance(season.getTotalDistance()));
      verticalText.setText(formatVertical(season.getTotalVertical()));
      chart.setData(season.getStartTime(), season.getEndTime(), season.getValues());
    }
  }

  /**
   * The friends card colors and icon tint are set once; bindFriendsRow only switches between the
   * enabled and disabled states.
   */
  private class FriendsViewHolder extends RecyclerView.ViewHolder {
    final MaterialCardView cardView;
    final TextView labelText;

    FriendsViewHolder(View itemView) {
      super(itemView);
      cardView = itemView.findViewById(R.id.friendsCard);
      TextView headerText = itemView.findViewById(R.id.friendsHeader);
      labelText = itemView.findViewById(R.id.friendsLabel);
      ImageView iconView = itemView.findViewById(R.id.friendsIcon);
      cardView.setCardBackgroundColor(colors.cardBackground);
      headerText.setTextColor(colors.primaryTextColor);
      labelText.setTextColor(colors.secondaryTextColor);
      iconView.setColorFilter(ContextCompat.getColor(context, R.color.dark_sky_blue), PorterDuff.Mode.SRC_IN);
    }

    private void onFriendsRowClick(MenuRow row, View view) {
      listener.onRowClick(row.getType());
    }

    void bindFriendsRow(MenuRow row) {
      // An enabled row clears the label; a disabled one shows the "soon" string, dimmed like a
      // disabled menu row.
      labelText.setText(row.isEnabled() ? "" : context.getString(R.string.soon));
      cardView.setAlpha(row.isEnabled() ? 1.f : 0.4f);
      cardView.setClickable(row.isEnabled());
      if (row.isEnabled()) {
        cardView.setOnClickListener(view -> onFriendsRowClick(row, view));
      } else {
        cardView.setOnClickListener(null);
      }
    }
  }
}
