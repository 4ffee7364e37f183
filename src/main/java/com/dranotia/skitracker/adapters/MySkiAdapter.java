/*
 * Feeds a RecyclerView with ski statistic cards for speed, distance, time and altitude, plus a
 * full-width fast ride card, picking a layout and holder for each item from the ordinal of the
 * model's item type. On each bind the holder first repaints its card background and label colors
 * from the stored "theme" preference and the is_gold resource flag. The bind then writes formatted
 * values and colors them active or inactive through turnTextViewActive. The fast ride card keeps
 * its styling state in two adapter flags and only restyles when its started state flips or after
 * updateTheme clears them. Card heights come from the height given to the constructor and are
 * fixed just before each card first draws, and a listener is notified once the count of attached
 * card views reaches the model count.
 */
package com.dranotia.skitracker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.MySkiItemType;
import com.dranotia.skitracker.enums.Themes;
import com.dranotia.skitracker.interfaces.OnMySkiViewsAttachedListener;
import com.dranotia.skitracker.models.CardAltitudeModel;
import com.dranotia.skitracker.models.CardBaseModel;
import com.dranotia.skitracker.models.CardDistanceModel;
import com.dranotia.skitracker.models.CardFastRideModel;
import com.dranotia.skitracker.models.CardSpeedModel;
import com.dranotia.skitracker.models.CardTimeModel;
import com.dranotia.skitracker.utils.UnitsFormatter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every holder extends MainViewHolder, so binding can cast by view type; the context passed in
 * here is used for inflation, colors, preferences and unit formatting.
 */
public class MySkiAdapter extends RecyclerView.Adapter<MySkiAdapter.MainViewHolder> {

    private Context context;
    private List<CardBaseModel> cardModels;
    /**
     * Total vertical space in pixels shared by the cards: each regular card gets 35% of it and the
     * fast ride card gets what is left below two rows.
     */
    private int height;
    /**
     * Started state the fast ride card was last styled for; each bind compares against it so the
     * card's colors change only when that state flips.
     */
    private boolean isFastRideStarted;
    /**
     * False until the fast ride card has been styled once; updateTheme clears it so the next bind
     * restyles the card even if its started state has not changed.
     */
    private boolean fastRideInitialized;
    private OnMySkiViewsAttachedListener onMySkiViewsAttachedListener;
    /**
     * Counts attach events and only grows, so once it reaches the model count every later attach
     * notifies the listener again.
     */
    private int attachedViews;

    public MySkiAdapter(Context context, List<CardBaseModel> cardModels, int height, OnMySkiViewsAttachedListener onMySkiViewsAttachedListener) {
        this.context = context;
        this.cardModels = cardModels;
        this.height = height;
        this.onMySkiViewsAttachedListener = onMySkiViewsAttachedListener;
    }

    /**
     * Rebinds all cards so their bg color and text color follow the current theme.
     *
     */
    public void updateTheme() {
        // Without this reset the fast ride card would keep its old colors, because
        // setupFastRideHolder only restyles on a state change or while this flag is false.
        fastRideInitialized = false;
        // A full rebind runs every holder's updateTheme, which rereads the stored theme value.
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(MainViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedViews++;
        // The listener is optional; with an empty model list the very first attach already meets
        // the condition.
        if (attachedViews >= cardModels.size() && onMySkiViewsAttachedListener != null) {
            onMySkiViewsAttachedListener.onMySkiViewsAttached();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type, and onCreateViewHolder turns it back with
        // values()[viewType], so both sides always agree on the mapping.
        return cardModels.get(position).getSkiItemType().ordinal();
    }

    @Override
    public int getItemCount() {
        return cardModels.size();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The decoded type picks the layout here and the holder class below, and the pre-draw
        // listener captures it to choose the card size.
        MySkiItemType type = MySkiItemType.values()[viewType];
        switch (type) {
            case SPEED:
                itemView = LayoutInflater.from(context).inflate(R.layout.card_speed_layout, parent, false);
                break;
            case DISTANCE:
                itemView = LayoutInflater.from(context).inflate(R.layout.card_distance_layout, parent, false);
                break;
            case TIME:
                itemView = LayoutInflater.from(context).inflate(R.layout.card_time_layout, parent, false);
                break;
            case ALTITUDE:
                itemView = LayoutInflater.from(context).inflate(R.layout.card_altitude_layout, parent, false);
                break;
            case FAST_RIDE:
                itemView = LayoutInflater.from(context).inflate(R.layout.card_fast_ride_layout, parent, false);
                break;
            // Any other item type falls back to the speed layout, and the holder switch below
            // falls back to SpeedViewHolder to match.
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.card_speed_layout, parent, false);
                break;
        }

        final View card = itemView;
        // The layout params are adjusted once, just before the card's first draw, when the grid
        // has already attached them; the listener then removes itself so later draws keep the set
        // size.
        card.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.LayoutParams cardLp = card.getLayoutParams();
                // Only staggered grid params carry the span setting; under another layout manager
                // the card keeps its inflated size.
                if (cardLp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) cardLp;
                    // Fast ride card spans all columns and takes the height left below two rows of cards
                    int cardHeight = (int) (height * 0.35);
                    switch (type) {
                        case FAST_RIDE:
                            lp.setFullSpan(true);
                            // With height 1000, cardHeight is 350 and this card gets 1000 - 700 =
                            // 300 pixels.
                            lp.height = height - (2 * cardHeight);
                            break;
                        default:
                            lp.setFullSpan(false);
                            // Keeps the width the card was measured with, so for column cards only
                            // the height changes.
                            lp.width = card.getWidth();
                            lp.height = cardHeight;
                            break;
                    }
                    card.setLayoutParams(lp);
                    // The parent is cast to RecyclerView to reach its manager; recalculating span
                    // assignments makes the grid place full-span and column cards again with the
                    // new params.
                    StaggeredGridLayoutManager mgr = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                    mgr.invalidateSpanAssignments();
                }
                card.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning true lets the current frame go on drawing instead of cancelling it.
                return true;
            }
        });

        MainViewHolder vh;
        switch (type) {
            case SPEED:
                vh = new SpeedViewHolder(itemView);
                break;
            case DISTANCE:
                vh = new DistanceViewHolder(itemView);
                break;
            case TIME:
                vh = new TimeViewHolder(itemView);
                break;
            case ALTITUDE:
                vh = new AltitudeViewHolder(itemView);
                break;
            case FAST_RIDE:
                vh = new FastRideViewHolder(itemView);
                break;
            default:
                vh = new SpeedViewHolder(itemView);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // Read on every bind, with 0 when the preference was never stored, so a changed value
        // shows up on the next rebind.
        Themes theme = Themes.fromInt(PreferenceManager.getDefaultSharedPreferences(holder.itemView.getContext()).getInt("theme", 0));
        // Each branch casts the holder to the class onCreateViewHolder built for the same view
        // type; an item type outside these five is not bound at all.
        if (getItemViewType(position) == MySkiItemType.SPEED.ordinal()) {
            setupSpeedHolder((SpeedViewHolder) holder, position, theme);
        } else if (getItemViewType(position) == MySkiItemType.DISTANCE.ordinal()) {
            setupDistanceHolder((DistanceViewHolder) holder, position, theme);
        } else if (getItemViewType(position) == MySkiItemType.TIME.ordinal()) {
            setupTimeHolder((TimeViewHolder) holder, position, theme);
        } else if (getItemViewType(position) == MySkiItemType.ALTITUDE.ordinal()) {
            setupAltitudeHolder((AltitudeViewHolder) holder, position, theme);
        } else if (getItemViewType(position) == MySkiItemType.FAST_RIDE.ordinal()) {
            setupFastRideHolder((FastRideViewHolder) holder, position, theme);
        }
    }

    /**
     * Sets new card models.
     *
     * @param cardModels updated card models
     */
    public void setCardModels(List<CardBaseModel> cardModels) {
        // Only the reference is replaced and no notify call is made, so the caller must trigger a
        // refresh for the list to redraw; getItemCount and later binds read this new list.
        this.cardModels = cardModels;
    }

    /**
     * Turns specific text view active or not active based on parameter.
     *
     * @param active     if text view should be active or not
     * @param tv         text view to change color
     * @param viewHolder holder the text view belongs to
     */
    private void turnTextViewActive(boolean active, TextView tv, MainViewHolder viewHolder) {
        // The Themes value decides between the dark-theme and default color pairs in the branches
        // below.
        Themes theme = Themes.fromInt(PreferenceManager.getDefaultSharedPreferences(tv.getContext()).getInt("theme", 0));

        // The is_gold resource flag switches to logic that also checks the raw stored theme value
        // for 1 and 2.
        if (context.getResources().getBoolean(R.bool.is_gold)) {
            // True only when the stored value is 1 and the text view is the headline value of its
            // card: max speed, ski distance, total time or altitude; such views take their own
            // color pair.
            boolean goldLightLabel = (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) &&
                    (((viewHolder instanceof FastRideViewHolder) && false) ||
                    (viewHolder instanceof SpeedViewHolder && ((SpeedViewHolder) viewHolder).maxSpeedTv == tv) ||
                    (viewHolder instanceof DistanceViewHolder && ((DistanceViewHolder) viewHolder).skiDistanceTv == tv) ||
                    (viewHolder instanceof TimeViewHolder && ((TimeViewHolder) viewHolder).totalTimeTv == tv) ||
                    (viewHolder instanceof AltitudeViewHolder && ((AltitudeViewHolder) viewHolder).altitudeTv == tv));
            if (goldLightLabel) {
                if (active) {
                    tv.setTextColor(ContextCompat.getColor(context, theme.equals(Themes.DARK) ? R.color.colorHistorySessionDarkTheme : R.color.colorTextDark));
                } else {
                    tv.setTextColor(ContextCompat.getColor(context, theme.equals(Themes.DARK) ? R.color.colorHistorySessionDarkThemeAlpha : R.color.FastRideNotActiveColor));
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 2) {
                if (active) {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.colorTextDarkTheme));
                } else {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.FastRideNotActiveColorDarkTheme));
                }
            } else {
                // Remaining gold cases pick the same theme-based colors as the non-gold branch.
                if (active) {
                    tv.setTextColor(ContextCompat.getColor(context, theme.equals(Themes.DARK) ? R.color.colorTextDarkTheme : R.color.colorTextDark));
                } else {
                    tv.setTextColor(ContextCompat.getColor(context, theme.equals(Themes.DARK) ? R.color.FastRideNotActiveColorDarkTheme : R.color.FastRideNotActiveColor));
                }
            }
        } else {
            if (active) {
                tv.setTextColor(ContextCompat.getColor(context, theme.equals(Themes.DARK) ? R.color.colorTextDarkTheme : R.color.colorTextDark));
            } else {
                tv.setTextColor(ContextCompat.getColor(context, theme.equals(Themes.DARK) ? R.color.FastRideNotActiveColorDarkTheme : R.color.FastRideNotActiveColor));
            }
        }
    }

    /**
     * Sets up holder for speed cards.
     *
     * @param holder   view holder
     * @param position position of card model
     * @param theme    day/night theme
     */
    private void setupSpeedHolder(SpeedViewHolder holder, int position, Themes theme) {
        // Must run first: it paints every TextView in the card with the label color, and the
        // turnTextViewActive calls below then recolor the value views; reversing the order would
        // leave the values in the label color.
        holder.updateTheme(theme);

        CardSpeedModel model = (CardSpeedModel) cardModels.get(position);
        UnitsFormatter unitsFormatter = new UnitsFormatter(context);

        if (model.isActive()) {
            holder.maxSpeedTv.setText(unitsFormatter.getFormattedSpeed(model.getMaxSpeed()));
            holder.averageSpeedTv.setText(unitsFormatter.getFormattedSpeed(model.getAverageSpeed()));
            holder.lastSpeedTv.setText(unitsFormatter.getFormattedSpeed(model.getLastSpeed()));
            turnTextViewActive(true, holder.maxSpeedTv, holder);
            turnTextViewActive(true, holder.averageSpeedTv, holder);
            turnTextViewActive(true, holder.lastSpeedTv, holder);
        } else {
            // An inactive card shows a formatted zero instead of stale values, dimmed with the
            // inactive color.
            holder.maxSpeedTv.setText(unitsFormatter.getFormattedSpeed(0f));
            holder.averageSpeedTv.setText(unitsFormatter.getFormattedSpeed(0f));
            holder.lastSpeedTv.setText(unitsFormatter.getFormattedSpeed(0f));
            turnTextViewActive(false, holder.maxSpeedTv, holder);
            turnTextViewActive(false, holder.averageSpeedTv, holder);
            turnTextViewActive(false, holder.lastSpeedTv, holder);
        }
    }

    /**
     * Sets up holder for distance cards.
     *
     * @param holder   view holder
     * @param position position of card model
     * @param theme    day/night theme
     */
    private void setupDistanceHolder(DistanceViewHolder holder, int position, Themes theme) {
        holder.updateTheme(theme);

        CardDistanceModel model = (CardDistanceModel) cardModels.get(position);
        UnitsFormatter unitsFormatter = new UnitsFormatter(context);

        if (model.isActive()) {
            holder.skiDistanceTotalTv.setText(unitsFormatter.getFormattedDistance(model.getTotalDistance()));
            holder.skiDistanceTv.setText(unitsFormatter.getFormattedDistance(model.getSkiDistance()));
            holder.skiDistanceAscentTv.setText(unitsFormatter.getFormattedDistance(model.getAscentDistance()));
            turnTextViewActive(true, holder.skiDistanceTotalTv, holder);
            turnTextViewActive(true, holder.skiDistanceTv, holder);
            turnTextViewActive(true, holder.skiDistanceAscentTv, holder);
        } else {
            // The zero text is formatted once and shared by all three views.
            CharSequence zeroDistance = unitsFormatter.getFormattedDistance(0f);
            holder.skiDistanceTotalTv.setText(zeroDistance);
            holder.skiDistanceTv.setText(zeroDistance);
            holder.skiDistanceAscentTv.setText(zeroDistance);
            turnTextViewActive(false, holder.skiDistanceTotalTv, holder);
            turnTextViewActive(false, holder.skiDistanceTv, holder);
            turnTextViewActive(false, holder.skiDistanceAscentTv, holder);
        }
    }

    /**
     * Sets up holder for time cards.
     *
     * @param holder   view holder
     * @param position position of card model
     * @param theme    day/night theme
     */
    private void setupTimeHolder(TimeViewHolder holder, int position, Themes theme) {
        holder.updateTheme(theme);

        CardTimeModel model = (CardTimeModel) cardModels.get(position);

        // Bold is set on each bind because a recycled holder may still have the plain typeface
        // left by the runs and lifts mode below.
        holder.skiTimeTv.setTypeface(Typeface.DEFAULT_BOLD);
        holder.ascentTimeTv.setTypeface(Typeface.DEFAULT_BOLD);

        if (model.isActive()) {
            holder.totalTimeTv.setText(toHMS(model.getTotalTime()));
            holder.skiTimeTv.setText(toHMS(model.getSkiTime()));
            holder.ascentTimeTv.setText(toHMS(model.getAscentTime()));
            holder.restTimeTv.setText(toHMS(model.getRestTime()));
            // With show_runs_lifts_on_cards on, the time text is rebuilt as HTML: the time and
            // three non-breaking spaces in bold, then the count in brackets, e.g. 00:12:30 then
            // [4] with 4 bold; the view typeface goes plain so only the tagged parts are bold.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_runs_lifts_on_cards", false)) {
                holder.skiTimeTv.setTypeface(Typeface.DEFAULT);
                // The time text set just above is read back and wrapped, so this must stay after
                // those setText calls.
                holder.skiTimeTv.setText(fromHtml("<b>" + holder.skiTimeTv.getText().toString() + "&#160;&#160;&#160;</b>" + "[<b>" + model.getRuns() +  "</b>]"));

                holder.ascentTimeTv.setTypeface(Typeface.DEFAULT);
                holder.ascentTimeTv.setText(fromHtml("<b>" + holder.ascentTimeTv.getText().toString() + "&#160;&#160;&#160;</b>" + "[<b>" + model.getLifts() +  "</b>]"));
            }
        } else {
            String zeroTime = toHMS(0L);
            holder.totalTimeTv.setText(zeroTime);
            holder.skiTimeTv.setText(zeroTime);
            holder.ascentTimeTv.setText(zeroTime);
            holder.restTimeTv.setText(zeroTime);
        }
        // Coloring runs after the texts in both branches, so the active flag alone decides the
        // four colors.
        turnTextViewActive(model.isActive(), holder.totalTimeTv, holder);
        turnTextViewActive(model.isActive(), holder.skiTimeTv, holder);
        turnTextViewActive(model.isActive(), holder.ascentTimeTv, holder);
        turnTextViewActive(model.isActive(), holder.restTimeTv, holder);
    }

    /**
     * Sets up holder for altitude cards.
     *
     * @param holder   view holder
     * @param position position of card model
     * @param theme    day/night theme
     */
    private void setupAltitudeHolder(AltitudeViewHolder holder, int position, Themes theme) {
        holder.updateTheme(theme);

        CardAltitudeModel model = (CardAltitudeModel) cardModels.get(position);
        UnitsFormatter unitsFormatter = new UnitsFormatter(context);

        // The current altitude is shown whether or not the card is active.
        holder.altitudeTv.setText(unitsFormatter.getFormattedAltitude(model.getAltitude()));

        // A reading of exactly 0 is treated as no value and dimmed, independent of the model's
        // active flag.
        if (model.getAltitude() == 0) {
            turnTextViewActive(false, holder.altitudeTv, holder );
        } else {
            turnTextViewActive(true, holder.altitudeTv, holder);
        }

        if (model.isActive()) {
            turnTextViewActive(true, holder.minAltitudeTv, holder);
            turnTextViewActive(true, holder.maxAltitudeTv, holder);
            holder.minAltitudeTv.setText(unitsFormatter.getFormattedAltitude(model.getMinAltitude()));
            holder.maxAltitudeTv.setText(unitsFormatter.getFormattedAltitude(model.getMaxAltitude()));
        } else {
            turnTextViewActive(false, holder.minAltitudeTv, holder);
            turnTextViewActive(false, holder.maxAltitudeTv, holder);
            // Inactive min and max show a formatted zero rather than the model's values.
            holder.minAltitudeTv.setText(unitsFormatter.getFormattedAltitude(0f));
            holder.maxAltitudeTv.setText(unitsFormatter.getFormattedAltitude(0f));
        }
    }

    /**
     * Sets up holder for fast ride card.
     *
     * @param holder   view holder
     * @param position position of card model
     * @param theme    day/night theme
     */
    private void setupFastRideHolder(FastRideViewHolder holder, int position, Themes theme) {
        // Unlike the other setup methods, updateTheme runs here only when the card restyles, so
        // the background block below sets the card color on every bind.
        CardFastRideModel model = (CardFastRideModel) cardModels.get(position);

        // Gold builds use the dark background for stored values 1 and 2 and the light one
        // otherwise; other builds follow the Themes value.
        if (context.getResources().getBoolean(R.bool.is_gold)) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorCardBgDark));
            } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 2) {
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorCardBgDark));
            } else {
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorCardBgLight));
            }
        } else {
            ((CardView) holder.itemView).setCardBackgroundColor(theme.equals(Themes.DARK)
                    ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorCardBgDark)
                    : ContextCompat.getColor(holder.itemView.getContext(), R.color.colorCardBgLight));
        }
        UnitsFormatter unitsFormatter = new UnitsFormatter(context);

        // If it comes to be started or stopped (reseted) fast ride values
        if (model.isStarted()) {
            // Restyles only on a switch from stopped to started or after updateTheme cleared
            // fastRideInitialized; repeated binds while started only refresh the numbers below.
            if (!isFastRideStarted || !fastRideInitialized) {
                // Besides the background, this repaints every text except the title in the label
                // color and refreshes labelTextColor, which the captions below then reuse.
                holder.updateTheme(theme);
                isFastRideStarted = true;
                fastRideInitialized = true;
                // Title and max speed get the active red, while time, distance and average speed
                // get the normal active value color.
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.colorFastRideActiveRed));
                holder.timeTitleTv.setTextColor(holder.labelTextColor);
                holder.distanceTitleTv.setTextColor(holder.labelTextColor);
                holder.maxSpeedTitleTv.setTextColor(holder.labelTextColor);
                holder.avgSpeedTitleTv.setTextColor(holder.labelTextColor);
                holder.maxSpeedTv.setTextColor(ContextCompat.getColor(context, R.color.colorFastRideActiveRed));
                turnTextViewActive(true, holder.timeTv, holder);
                turnTextViewActive(true, holder.distanceTv, holder);
                turnTextViewActive(true, holder.avgSpeedTv, holder);
            }
        } else if (isFastRideStarted || !fastRideInitialized) {
            holder.updateTheme(theme);
            isFastRideStarted = false;
            fastRideInitialized = true;
            holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.colorFastRideNotActiveRed));
            turnTextViewActive(false, holder.timeTitleTv, holder);
            turnTextViewActive(false, holder.distanceTitleTv, holder);
            turnTextViewActive(false, holder.maxSpeedTitleTv, holder);
            turnTextViewActive(false, holder.avgSpeedTitleTv, holder);
            turnTextViewActive(false, holder.timeTv, holder);
            turnTextViewActive(false, holder.distanceTv, holder);
            turnTextViewActive(false, holder.maxSpeedTv, holder);
            turnTextViewActive(false, holder.avgSpeedTv, holder);
        }

        // Values are written on every bind, independent of the restyle checks above; a stopped
        // ride shows zeros.
        if (model.isStarted()) {
            holder.timeTv.setText(toHMS(model.getTime()));
            holder.distanceTv.setText(unitsFormatter.getFormattedDistance(model.getDistance()));
            holder.maxSpeedTv.setText(unitsFormatter.getFormattedSpeed(model.getMaxSpeed()));
            holder.avgSpeedTv.setText(unitsFormatter.getFormattedSpeed(model.getAverageSpeed()));
        } else {
            holder.timeTv.setText(toHMS(0L));
            holder.distanceTv.setText(unitsFormatter.getFormattedDistance(0f));
            holder.maxSpeedTv.setText(unitsFormatter.getFormattedSpeed(0f));
            holder.avgSpeedTv.setText(unitsFormatter.getFormattedSpeed(0f));
        }

    }

    /**
     * Just converts milliseconds value to HH:mm:ss string format.
     *
     * @param time milliseconds
     * @return time in HH:mm:ss
     */
    private String toHMS(long time) {
        // Hours do not wrap at 24: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 =
        // 5 seconds, so 01:02:05, and 90,000,000 ms gives 25:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(time),
                TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
    }

    @SuppressWarnings("deprecation")
    private Spanned fromHtml(String html){
        // Android 7.0 (API 24) and later take the flag argument, and older versions only have the
        // one-argument form, which is why the deprecation warning is suppressed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }

    ///////////////// ViewHolder classes ///////////////////////////////

    class MainViewHolder extends RecyclerView.ViewHolder {
        /**
         * Current caption and value colors; they start with the pair updateTheme uses for the
         * non-dark case and are replaced on each updateTheme call. The fast ride binding reads
         * labelTextColor for its captions.
         */
        int labelTextColor;
        int valueTextColor;

        /**
         * Both colors are read from the view's own context, so they are valid before updateTheme
         * has ever run.
         */
        MainViewHolder(View v) {
            super(v);
            labelTextColor = ContextCompat.getColor(v.getContext(), R.color.colorTextDarkDescription);
            valueTextColor = ContextCompat.getColor(v.getContext(), R.color.colorTextDark);
        }

        /**
         * Sets the card background, recomputes both colors from the is_gold flag, the stored theme
         * value and the Themes value, then paints every TextView in the card with the label color,
         * leaving the caller to recolor the value views.
         */
        void updateTheme(Themes theme) {
            if (context.getResources().getBoolean(R.bool.is_gold)) {
                // In gold builds a stored value of 0 follows the Themes value, while 1 and any
                // other value force the dark background.
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
                    ((CardView)itemView).setCardBackgroundColor(theme.equals(Themes.DARK)
                            ? ContextCompat.getColor(itemView.getContext(), R.color.colorCardBgDark)
                            : ContextCompat.getColor(itemView.getContext(), R.color.colorCardBgLight));
                } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
                    ((CardView)itemView).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorCardBgDark));
                } else {
                    ((CardView)itemView).setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.colorCardBgDark));
                }
            } else {
                ((CardView)itemView).setCardBackgroundColor(theme.equals(Themes.DARK)
                        ? ContextCompat.getColor(itemView.getContext(), R.color.colorCardBgDark)
                        : ContextCompat.getColor(itemView.getContext(), R.color.colorCardBgLight));
            }

            if (context.getResources().getBoolean(R.bool.is_gold)) {
                // In gold builds a stored value of 0 always gets the non-dark caption and value
                // colors, even where the background above follows a dark Themes value; 1 and any
                // other value get the dark-theme pair.
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
                    labelTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkDescription);
                    valueTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDark);
                } else if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1){
                    labelTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkDescriptionTheme);
                    valueTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkTheme);
                } else {
                    labelTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkDescriptionTheme);
                    valueTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkTheme);
                }
            } else {
                if (theme.equals(Themes.DARK)) {
                    labelTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkDescriptionTheme);
                    valueTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkTheme);
                } else {
                    labelTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDarkDescription);
                    valueTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorTextDark);
                }
            }
            // The whole card tree is walked, so captions nested inside inner layouts are recolored
            // too; itemView must be a ViewGroup, as the CardView casts above also require.
            setChildrenTextsColor((ViewGroup) itemView, labelTextColor);
        }

        /**
         * Depth-first walk: TextViews get the color, other ViewGroups are searched recursively,
         * and views that are neither are left alone.
         */
        private void setChildrenTextsColor(ViewGroup parent, int textColor) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // The fast ride title is skipped; setupFastRideHolder sets its color on its own.
                if (child instanceof TextView && !(child.getId() == R.id.ski_fast_ride_title_tv)) {
                    ((TextView) child).setTextColor(textColor);
                } else if (child instanceof ViewGroup) {
                    setChildrenTextsColor((ViewGroup) child, textColor);
                }
            }
        }
    }

    /**
     * Holds the three speed values; turnTextViewActive treats the max speed view as the headline
     * value in gold builds.
     */
    private class SpeedViewHolder extends MainViewHolder {
        private TextView maxSpeedTv, averageSpeedTv, lastSpeedTv;

        SpeedViewHolder(View view) {
            super(view);
            maxSpeedTv = view.findViewById(R.id.ski_max_speed_tv);
            averageSpeedTv = view.findViewById(R.id.ski_avg_speed_tv);
            lastSpeedTv = view.findViewById(R.id.ski_speed_tv);
        }
    }

    /**
     * Holds ski, ascent and total distance; the ski distance view is the headline value for gold
     * coloring.
     */
    private class DistanceViewHolder extends MainViewHolder {
        private TextView skiDistanceTv, skiDistanceAscentTv, skiDistanceTotalTv;

        DistanceViewHolder(View view) {
            super(view);
            skiDistanceTv = view.findViewById(R.id.ski_distance_tv);
            skiDistanceAscentTv = view.findViewById(R.id.ski_distance_ascent_tv);
            skiDistanceTotalTv = view.findViewById(R.id.ski_distance_total_tv);
        }
    }

    /**
     * Holds total, ski, ascent and rest time; the ski and ascent views can also show run and lift
     * counts.
     */
    private class TimeViewHolder extends MainViewHolder {
        private TextView totalTimeTv, skiTimeTv, ascentTimeTv, restTimeTv;

        TimeViewHolder(View view) {
            super(view);
            totalTimeTv = view.findViewById(R.id.ski_time_tv);
            skiTimeTv = view.findViewById(R.id.ski_time_ski_tv);
            ascentTimeTv = view.findViewById(R.id.ski_time_ascent_tv);
            restTimeTv = view.findViewById(R.id.ski_time_rest_tv);
        }
    }

    /**
     * Holds the current, max and min altitude; the current altitude view is the headline value for
     * gold coloring.
     */
    private class AltitudeViewHolder extends MainViewHolder {
        private TextView altitudeTv, maxAltitudeTv, minAltitudeTv;

        AltitudeViewHolder(View view) {
            super(view);
            altitudeTv = view.findViewById(R.id.ski_altitude_tv);
            maxAltitudeTv = view.findViewById(R.id.ski_max_altitude_tv);
            minAltitudeTv = view.findViewById(R.id.ski_min_altitude_tv);
        }
    }

    /**
     * Holds the title, four captions and four values; setupFastRideHolder colors them all, giving
     * the title a red shade for either state.
     */
    private class FastRideViewHolder extends MainViewHolder {
        private TextView titleTv, timeTitleTv, distanceTitleTv, maxSpeedTitleTv, avgSpeedTitleTv,
                timeTv, distanceTv, maxSpeedTv, avgSpeedTv;

        FastRideViewHolder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.ski_fast_ride_title_tv);
            timeTitleTv = view.findViewById(R.id.ski_fast_ride_time_title_tv);
            distanceTitleTv = view.findViewById(R.id.ski_fast_ride_distance_title_tv);
            maxSpeedTitleTv = view.findViewById(R.id.ski_fast_ride_max_speed_title_tv);
            avgSpeedTitleTv = view.findViewById(R.id.ski_fast_ride_avg_speed_title_tv);
            timeTv = view.findViewById(R.id.ski_fast_ride_time_tv);
            distanceTv = view.findViewById(R.id.ski_fast_ride_distance_tv);
            maxSpeedTv = view.findViewById(R.id.ski_fast_ride_max_speed_tv);
            avgSpeedTv = view.findViewById(R.id.ski_fast_ride_avg_speed_tv);
        }
    }

}
