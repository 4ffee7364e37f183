/*
 * Feeds a RecyclerView grid of session statistic cards, one card per list element, with each
 * element's DataCard type choosing the layout. onCreateViewHolder inflates a layout per StatType
 * and wires a click callback. It also adds a one-shot pre-draw pass that sizes the card from
 * computeCardSizes and the container height. onBindViewHolder then dispatches by view type to a
 * bind method, which formats the card's values through UnitFormatter and colours them. Colours
 * come from the adapter-wide theme field, read from the "theme" preference at construction and
 * again in updateTheme, and are applied through the holders' applyTheme and through
 * applyTextColor. Attach events are counted so the completion listener hears when as many cards as
 * items have attached.
 */
package app.session.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.config.AppUtils;
import app.listeners.AltitudeListener;
import app.session.AltitudeCard;
import app.session.DataCard;
import app.session.DistanceCard;
import app.session.FastRideCard;
import app.session.SpeedCard;
import app.session.TimeCard;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.StatType;
import com.dranotia.skitracker.enums.UnitSystem;
import com.dranotia.skitracker.utils.GpsUtils;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.TextScaler;
import com.dranotia.skitracker.utils.UnitFormatter;

import listeners.SensorResetListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Raw RecyclerView.Adapter. onBindViewHolder and onViewAttachedToWindow cast every holder to
 * BaseHolder, so each holder they receive must come from onCreateViewHolder here.
 */
public class StatsAdapter extends RecyclerView.Adapter {

    /**
     * Card models indexed by adapter position. Each element is cast to DataCard for its type and
     * to the matching card class when bound, so a mismatched element fails with
     * ClassCastException.
     */
    private List items;
    /**
     * Number of holder attachments since construction. It is never reset in this class and is
     * compared with items.size() in onHolderRecycled.
     */
    private int recycledCount;
    private final Context context;
    /**
     * Receives the StatType of a tapped card. It may be null, in which case clicks do nothing.
     */
    private final SensorResetListener clickListener;
    /**
     * Base for every card size from computeCardSizes. The results go straight into layout params
     * as pixel sizes.
     */
    private final int containerHeight;
    /**
     * Told via onAllCardsReady once the attach count reaches the item count. It may be null.
     */
    private final AltitudeListener completionListener;
    /**
     * False until the fast-ride card has been styled since construction or the last updateTheme.
     * It is an adapter field, not per holder.
     */
    private boolean bound;
    /**
     * Whether the last fast-ride styling was the in-progress look. bindFastRide restyles only when
     * this or bound disagrees with the card's state.
     */
    private boolean highlighted;
    /**
     * Tracking start in epoch milliseconds, compared with System.currentTimeMillis. A value of 0
     * keeps the altitude card in its waiting state.
     */
    private long startTimeMillis;

    /**
     * Returns {width, height} as truncated fractions of containerHeight, chosen by the
     * vertical-display and fast-ride settings. For a 1000-pixel container: vertical with fast ride
     * gives {300, 450}, non-vertical with fast ride gives {350, 350}, vertical without fast ride
     * {340, 660}, and non-vertical without fast ride {500, 500}.
     */
    public static int[] computeCardSizes(Context context, int containerHeight) {
        int cardHeight = (int) (containerHeight * 0.45);
        int cardWidth = (int) (containerHeight * 0.30);

        // Non-vertical mode makes cards square, replacing the defaults above.
        if (!SettingsPrefs.isShowVertical(context)) {
            cardHeight = cardWidth = (int) (containerHeight * 0.35);
        }

        // Without the fast-ride card, this block replaces both earlier results. In each branch the
        // two fractions add up to the whole height, e.g. 340 + 660 or 500 + 500 for 1000.
        if (!SettingsPrefs.isFastRideEnabled(context)) {
            if (SettingsPrefs.isShowVertical(context)) {
                cardWidth = (int) (containerHeight * 0.34);
                cardHeight = (int) (containerHeight * 0.66);
            } else {
                cardHeight = cardWidth = (int) (containerHeight * 0.50);
            }
        }

        return new int[]{cardWidth, cardHeight};
    }

    /**
     * Stores the collaborators and reads the initial theme from the "theme" preference, defaulting
     * to index 0. The NORMAL initializer on the theme field runs before this body, so this read is
     * what takes effect.
     */
    public StatsAdapter(Context context, List items, int containerHeight,
                        AltitudeListener completionListener, SensorResetListener listener,
                        long startTimeMillis) {
        this.context = context;
        this.items = items;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.theme = ColorTheme.fromIndex(preferences.getInt("theme", 0));
        this.containerHeight = containerHeight;
        this.completionListener = completionListener;
        this.clickListener = listener;
        this.startTimeMillis = startTimeMillis;
    }

    /**
     * Legacy-mode HTML parse, used by bindTime to bold parts of the time text.
     */
    private Spanned parseHtml(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Maps a status code to an icon tint: 0 and 3 give light gray, 2 red, 6 green, and any other
     * value yellow. tintStatusIcons may overwrite the tint afterwards.
     */
    private void tintIcon(ImageView imageView, int status) {
        if (status == 0) {
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.lightgray));
        } else if (status == 2) {
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.red));
        } else if (status == 6) {
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.green));
        } else if (status == 3) {
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.lightgray));
        } else {
            imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), R.color.yellow));
        }
    }

    /**
     * Fills the altitude card. The headline value and the spinner swap visibility on the time
     * rule. The smaller fields depend on vertical mode: screens taller than 800 pixels also get
     * gain and loss, and non-vertical mode writes ascent and descent as distances into the average
     * and minimum views. Status icons are tinted last.
     */
    private void bindAltitude(AltitudeHolder holder, int position, ColorTheme theme) {
        holder.applyTheme(theme);
        AltitudeCard card = (AltitudeCard) items.get(position);
        UnitFormatter formatter = new UnitFormatter(context);

        holder.altitudeText.setText(formatter.formatAltitude(card.getAltitude()));
        // Spinner tint follows the theme: barPrimaryNormal for NORMAL, barPrimary for every other
        // theme.
        holder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(
                ContextCompat.getColor(context,
                        theme == ColorTheme.NORMAL ? R.color.barPrimaryNormal : R.color.barPrimary)));

        // Values are shown once tracking has been running for at least 8 seconds
        boolean longTimePassed = this.startTimeMillis != 0L
                && System.currentTimeMillis() - startTimeMillis >= 8000;
        // An altitude of -9999.0f keeps the spinner up even after the delay, so both conditions
        // are needed to reveal the number.
        if (longTimePassed && card.getAltitude() != -9999.0f) {
            applyTextColor(true, holder.altitudeText, holder);
            holder.altitudeText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            applyTextColor(false, holder.altitudeText, holder);
            holder.altitudeText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        if (SettingsPrefs.isShowVertical(context)) {
            // Before the delay every field shows a formatted zero in the secondary colour, so the
            // card keeps its shape while data arrives.
            if (!longTimePassed) {
                applyTextColor(false, holder.avgAltitude, holder);
                applyTextColor(false, holder.minAltitude, holder);
                applyTextColor(false, holder.currentAltitude, holder);
                applyTextColor(false, holder.gainLabel, holder);
                applyTextColor(false, holder.lossLabel, holder);

                // The same screen-height test as applyLayoutVisibility. Above 800 pixels the gain
                // and loss labels are visible there, so they get zeros too.
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                if (size.y > 800) {
                    holder.gainLabel.setText(formatter.formatAltitudeDelta(0.0f, false));
                    holder.lossLabel.setText(formatter.formatAltitudeDelta(0.0f, false));
                    holder.avgAltitude.setText(formatter.formatAltitudeValue(0.0f, false));
                    holder.minAltitude.setText(formatter.formatAltitudeValue(0.0f, false));
                    holder.currentAltitude.setText(formatter.formatAltitudeValue(0.0f, false));
                } else {
                    holder.avgAltitude.setText(formatter.formatAltitudeValue(0.0f, false));
                    holder.minAltitude.setText(formatter.formatAltitudeValue(0.0f, false));
                    holder.currentAltitude.setText(formatter.formatAltitudeValue(0.0f, false));
                }
            } else {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Primary colour only when the card reports itself active. Inactive cards show
                // their values in the secondary colour.
                if (size.y > 800) {
                    applyTextColor(card.isActive(), holder.avgAltitude, holder);
                    applyTextColor(card.isActive(), holder.minAltitude, holder);
                    applyTextColor(card.isActive(), holder.currentAltitude, holder);
                    applyTextColor(card.isActive(), holder.gainLabel, holder);
                    applyTextColor(card.isActive(), holder.lossLabel, holder);

                    // Unit preference 0 means metric; any other value means imperial.
                    UnitSystem system = PreferenceManager.getDefaultSharedPreferences(context)
                            .getInt("units", 0) == 0
                            ? UnitSystem.METRIC
                            : UnitSystem.IMPERIAL;
                    // large asks formatAltitudeValue for room for more digits: above 9999 in
                    // metric, or above 99999 after the metre-to-foot factor. For example, 10500 in
                    // metric is large, while 10000 in imperial is about 32808 feet and is not.
                    boolean large = (system == UnitSystem.METRIC && card.getCurrentAltitude() > 9999.0f)
                            || (system == UnitSystem.IMPERIAL
                            && (card.getCurrentAltitude() * 3.280839895) > 99999.0);

                    holder.gainLabel.setText(formatter.formatAltitudeDelta(card.getAscent(), false));
                    holder.lossLabel.setText(formatter.formatAltitudeDelta(card.getDescent(), false));
                    holder.minAltitude.setText(formatter.formatAltitudeValue(card.getMinAltitude(), large));
                    holder.avgAltitude.setText(formatter.formatAltitudeValue(card.getAverageAltitude(), large));
                    holder.currentAltitude.setText(formatter.formatAltitudeValue(card.getCurrentAltitude(), large));
                } else {
                    applyTextColor(card.isActive(), holder.avgAltitude, holder);
                    applyTextColor(card.isActive(), holder.minAltitude, holder);
                    applyTextColor(card.isActive(), holder.currentAltitude, holder);

                    UnitSystem subSystem = PreferenceManager.getDefaultSharedPreferences(context)
                            .getInt("units", 0) == 0
                            ? UnitSystem.METRIC
                            : UnitSystem.IMPERIAL;
                    // Same large-number test as above, for the shorter layout without gain and
                    // loss. The flag from the current altitude also governs the minimum and
                    // average text.
                    boolean larger = (subSystem == UnitSystem.METRIC && card.getCurrentAltitude() > 9999.0f)
                            || (subSystem == UnitSystem.IMPERIAL
                            && (card.getCurrentAltitude() * 3.280839895) > 99999.0);
                    holder.minAltitude.setText(formatter.formatAltitudeValue(card.getMinAltitude(), larger));
                    holder.avgAltitude.setText(formatter.formatAltitudeValue(card.getAverageAltitude(), larger));
                    holder.currentAltitude.setText(formatter.formatAltitudeValue(card.getCurrentAltitude(), larger));
                }
            }
        } else if (!longTimePassed) {
            applyTextColor(false, holder.avgAltitude, holder);
            applyTextColor(false, holder.minAltitude, holder);
            holder.avgAltitude.setText(formatter.formatDistanceValue(0.0f));
            holder.minAltitude.setText(formatter.formatDistanceValue(0.0f));
        } else {
            applyTextColor(card.isActive(), holder.avgAltitude, holder);
            applyTextColor(card.isActive(), holder.minAltitude, holder);
            holder.avgAltitude.setText(formatter.formatDistanceValue(card.getAscent()));
            holder.minAltitude.setText(formatter.formatDistanceValue(card.getDescent()));
        }

        // Runs on every bind, so setting changes reach the icons on the next refresh.
        tintStatusIcons(holder, position, theme);
    }

    /**
     * Tints the three icons from the card's GPS, barometer and network codes, then forces light
     * gray where a setting or capability is off. Each later setColorFilter replaces the earlier
     * tint, so a switched-off source ends gray whatever its status code.
     */
    private void tintStatusIcons(AltitudeHolder holder, int position, ColorTheme theme) {
        AltitudeCard card = (AltitudeCard) items.get(position);
        tintIcon(holder.startIcon, card.getGpsStatus());
        tintIcon(holder.endIcon, card.getBarometerStatus());
        tintIcon(holder.midIcon, card.getNetworkStatus());

        if (!AppUtils.isEnabled(context)) {
            holder.midIcon.setColorFilter(context.getResources().getColor(R.color.lightgray));
        }
        // The end icon, tinted from the barometer status, goes gray when GpsUtils.isAvailable is
        // false or barometer altitude is switched off.
        if (!GpsUtils.isAvailable(context)) {
            holder.endIcon.setColorFilter(context.getResources().getColor(R.color.lightgray));
        } else if (!SettingsPrefs.isBarometerAltitude(context)) {
            holder.endIcon.setColorFilter(context.getResources().getColor(R.color.lightgray));
        }
        if (!SettingsPrefs.isGpsAltitudeEnabled(context)) {
            holder.startIcon.setColorFilter(context.getResources().getColor(R.color.lightgray));
        }
        if (!SettingsPrefs.isLocationAltitudeEnabled(context)) {
            holder.midIcon.setColorFilter(context.getResources().getColor(R.color.lightgray));
        }
    }

    /**
     * Writes current, total and session distance and colours all three by the card's active flag.
     * applyTheme runs first because its tintTextViews paints every text with primaryColor, and
     * applyTextColor must then override that.
     */
    private void bindDistance(DistanceHolder holder, int position, ColorTheme theme) {
        holder.applyTheme(theme);
        DistanceCard card = (DistanceCard) items.get(position);
        UnitFormatter formatter = new UnitFormatter(context);

        holder.distanceLabel.setText(formatter.formatLongDistance(card.getDistance()));
        holder.totalDistance.setText(formatter.formatLongDistance(card.getTotalDistance()));
        holder.sessionDistance.setText(formatter.formatLongDistance(card.getSessionDistance()));

        applyTextColor(card.isActive(), holder.distanceLabel, holder);
        applyTextColor(card.isActive(), holder.totalDistance, holder);
        applyTextColor(card.isActive(), holder.sessionDistance, holder);
    }

    /**
     * Styles the fast-ride card by its in-progress state and fills duration, distance, max and
     * average speed. The background is set from the theme on every bind. The full restyle runs
     * only when bound or highlighted disagrees with the current state, e.g. when a ride starts or
     * ends, or after updateTheme clears bound.
     */
    private void bindFastRide(FastRideHolder holder, int position, ColorTheme theme) {
        FastRideCard card = (FastRideCard) items.get(position);
        // GOLD uses the same dark background as DARK here, matching BaseHolder.applyTheme.
        switch (theme) {
            case BLACK:
                ((CardView) holder.itemView).setCardBackgroundColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryBlack));
                break;
            case NORMAL:
                ((CardView) holder.itemView).setCardBackgroundColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
                break;
            case DARK:
                ((CardView) holder.itemView).setCardBackgroundColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                break;
            case GOLD:
                ((CardView) holder.itemView).setCardBackgroundColor(
                        ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryDark));
                break;
            default:
                break;
        }

        UnitFormatter formatter = new UnitFormatter(context);
        if (card.isInProgress()) {
            // Entering the in-progress look: applyTheme resets all text to primaryColor, then the
            // title and the max-speed text turn white, four labels take primaryColor, and three
            // values use the primary bar colour.
            if (!highlighted || !bound) {
                holder.applyTheme(theme);
                highlighted = true;
                bound = true;
                holder.rideTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.rideAverage.setTextColor(holder.primaryColor);
                holder.rideMax.setTextColor(holder.primaryColor);
                holder.rideCount.setTextColor(holder.primaryColor);
                holder.rideTime.setTextColor(holder.primaryColor);
                holder.maxSpeedText.setTextColor(ContextCompat.getColor(context, R.color.white));

                applyTextColor(true, holder.durationText, holder);
                applyTextColor(true, holder.distanceText, holder);
                applyTextColor(true, holder.avgSpeedText, holder);
            }
        } else if (highlighted || !bound) {
            holder.applyTheme(theme);
            highlighted = false;
            bound = true;
            holder.rideTitle.setTextColor(ContextCompat.getColor(context, R.color.gray));

            applyTextColor(false, holder.rideAverage, holder);
            applyTextColor(false, holder.rideMax, holder);
            applyTextColor(false, holder.rideCount, holder);
            applyTextColor(false, holder.rideTime, holder);
            applyTextColor(false, holder.durationText, holder);
            applyTextColor(false, holder.distanceText, holder);
            applyTextColor(false, holder.maxSpeedText, holder);
            applyTextColor(false, holder.avgSpeedText, holder);
        }

        // Values are rewritten on every bind, even when styling was skipped.
        holder.durationText.setText(formatDuration(card.getDuration()));
        holder.distanceText.setText(formatter.formatLongDistance(card.getDistance()));
        holder.maxSpeedText.setText(formatter.formatSpeed(card.getMaxSpeed()));
        holder.avgSpeedText.setText(formatter.formatSpeed(card.getAverageSpeed()));
    }

    /**
     * Writes average, maximum and current speed and colours them by the card's active flag. Under
     * GOLD, the average view is the one applyTextColor treats as the headline.
     */
    private void bindSpeed(SpeedHolder holder, int position, ColorTheme theme) {
        holder.applyTheme(theme);
        SpeedCard card = (SpeedCard) items.get(position);
        UnitFormatter formatter = new UnitFormatter(context);

        holder.avgSpeed.setText(formatter.formatSpeed(card.getAverageSpeed()));
        holder.maxSpeed.setText(formatter.formatSpeed(card.getMaxSpeed()));
        holder.currentSpeed.setText(formatter.formatSpeed(card.getCurrentSpeed()));

        applyTextColor(card.isActive(), holder.avgSpeed, holder);
        applyTextColor(card.isActive(), holder.maxSpeed, holder);
        applyTextColor(card.isActive(), holder.currentSpeed, holder);
    }

    /**
     * Shows total, moving, stopped and elapsed time as hh:mm:ss. With "show_runs_lifts_on_cards"
     * on, moving and stopped time are rebuilt as HTML with the run or lift count in brackets, e.g.
     * the bold time 00:45:10, three non-breaking spaces, then [3] with a bold 3.
     */
    private void bindTime(TimeHolder holder, int position, ColorTheme theme) {
        holder.applyTheme(theme);
        TimeCard card = (TimeCard) items.get(position);

        // Bold is set again on every bind because the branch below switches these views to the
        // plain typeface, and a reused holder would otherwise keep that.
        holder.movingTime.setTypeface(Typeface.DEFAULT_BOLD);
        holder.stoppedTime.setTypeface(Typeface.DEFAULT_BOLD);
        
        holder.totalTime.setText(formatDuration(card.getTotalTime()));
        holder.movingTime.setText(formatDuration(card.getMovingTime()));
        holder.stoppedTime.setText(formatDuration(card.getStoppedTime()));
        holder.elapsedTime.setText(formatDuration(card.getElapsedTime()));

        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("show_runs_lifts_on_cards", false)) {
            // The markup carries its own bold tags, so with the plain typeface only the time and
            // the count are bold and the brackets are not.
            holder.movingTime.setTypeface(Typeface.DEFAULT);
            // getText reads the duration set just above, so this must stay after those setText
            // calls.
            holder.movingTime.setText(parseHtml(
                    "<b>" + holder.movingTime.getText().toString() + "&#160;&#160;&#160;</b>[<b>"
                            + card.getRunCount() + "</b>]"));

            holder.stoppedTime.setTypeface(Typeface.DEFAULT);
            holder.stoppedTime.setText(parseHtml(
                    "<b>" + holder.stoppedTime.getText().toString() + "&#160;&#160;&#160;</b>[<b>"
                            + card.getLiftCount() + "</b>]"));
        }

        applyTextColor(card.isActive(), holder.totalTime, holder);
        applyTextColor(card.isActive(), holder.movingTime, holder);
        applyTextColor(card.isActive(), holder.stoppedTime, holder);
        applyTextColor(card.isActive(), holder.elapsedTime, holder);
    }

    /**
     * Splits milliseconds into whole hours, minutes within the hour and seconds within the minute,
     * each zero-padded to two digits. 3,725,000 ms gives 01:02:05. Hours do not wrap, so
     * 90,000,000 ms gives 25:00:00.
     */
    private String formatDuration(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Chooses the primary or secondary colour for one text view, using the adapter's theme field.
     * Under GOLD, the headline view of a speed, distance, time or altitude card gets whitesmoke or
     * dark gray. NORMAL uses the NORMAL bar colours. Every other case, including GOLD's other
     * views and all fast-ride views, uses barPrimary or barSecondary.
     */
    private void applyTextColor(boolean isPrimary, TextView textView, BaseHolder holder) {
        if (theme == ColorTheme.GOLD && !(holder instanceof FastRideHolder)
                && (holder instanceof SpeedHolder && ((SpeedHolder) holder).avgSpeed == textView
                || holder instanceof DistanceHolder && ((DistanceHolder) holder).totalDistance == textView
                || holder instanceof TimeHolder && ((TimeHolder) holder).totalTime == textView
                || holder instanceof AltitudeHolder && ((AltitudeHolder) holder).altitudeText == textView)) {
            textView.setTextColor(ContextCompat.getColor(context,
                    isPrimary ? R.color.whitesmoke : R.color.darkgray));
        } else if (theme == ColorTheme.NORMAL) {
            textView.setTextColor(ContextCompat.getColor(context,
                    isPrimary ? R.color.barPrimaryNormal : R.color.barSecondaryNormal));
        } else {
            textView.setTextColor(ContextCompat.getColor(context,
                    isPrimary ? R.color.barPrimary : R.color.barSecondary));
        }
    }

    /**
     * Dispatches on the position's view type to the matching bind method, casting the holder to
     * suit. A type with no branch leaves the holder untouched. The cast holds because
     * onCreateViewHolder built the holder for the same type.
     */
    public void bindHolder(BaseHolder holder, int position) {
        if (getItemViewType(position) == StatType.SPEED.ordinal()) {
            bindSpeed((SpeedHolder) holder, position, theme);
        } else if (getItemViewType(position) == StatType.DISTANCE.ordinal()) {
            bindDistance((DistanceHolder) holder, position, theme);
        } else if (getItemViewType(position) == StatType.TIME.ordinal()) {
            bindTime((TimeHolder) holder, position, theme);
        } else if (getItemViewType(position) == StatType.ALTITUDE.ordinal()) {
            bindAltitude((AltitudeHolder) holder, position, theme);
        } else if (getItemViewType(position) == StatType.FAST_RIDE.ordinal()) {
            bindFastRide((FastRideHolder) holder, position, theme);
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final StatType statType = StatType.values()[viewType];
        View view;
        switch (statType) {
            case SPEED:
                view = LayoutInflater.from(context).inflate(R.layout.card_speed, parent, false);
                break;
            case DISTANCE:
                view = LayoutInflater.from(context).inflate(R.layout.card_distance, parent, false);
                break;
            case TIME:
                view = LayoutInflater.from(context).inflate(R.layout.card_time, parent, false);
                break;
            case ALTITUDE:
                view = LayoutInflater.from(context).inflate(R.layout.card_altitude, parent, false);
                break;
            case FAST_RIDE:
                view = LayoutInflater.from(context).inflate(R.layout.card_fast_ride, parent, false);
                // A disabled fast-ride card is still created but set to GONE, so positions keep
                // matching the item list.
                if (!SettingsPrefs.isFastRideEnabled(context)) {
                    view.setVisibility(View.GONE);
                }
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.card_speed, parent, false);
                break;
        }

        // statType is captured at creation, and the click forwards that value to the listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onCardClicked(statType);
                }
            }
        });

        final View cardView = view;
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // One-shot pre-draw pass that sizes the card once it has layout params and a width. It
        // then removes itself and returns true so the frame still draws.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.LayoutParams params = cardView.getLayoutParams();
                // Only staggered-grid params are resized. Under any other layout manager the
                // listener just removes itself.
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) params;
                    // Index 0, which computeCardSizes fills as width, becomes cardHeight here, and
                    // index 1 becomes cardWidth. For a 1000-pixel vertical container with fast
                    // ride, speed and distance cards get height 300, other non-fast-ride cards get
                    // 450, and fast ride gets 1000 - 450 - 300 = 250.
                    int[] sizes = computeCardSizes(cardView.getContext(), containerHeight);
                    int cardHeight = sizes[0];
                    int cardWidth = sizes[1];

                    switch (statType) {
                        case DISTANCE:
                        case SPEED:
                            lp.setFullSpan(false);
                            lp.width = cardView.getWidth();
                            lp.height = cardHeight;
                            break;
                        // The fast-ride card spans all columns and takes the height left by the
                        // other two sizes. With fast ride off, those sizes sum to about the full
                        // height, leaving about zero.
                        case FAST_RIDE:
                            lp.setFullSpan(true);
                            lp.height = containerHeight - cardWidth - cardHeight;
                            break;
                        default:
                            lp.setFullSpan(false);
                            lp.width = cardView.getWidth();
                            lp.height = cardWidth;
                            break;
                    }
                    // After the height and full-span changes, invalidateSpanAssignments makes the
                    // grid recompute which column each card sits in.
                    cardView.setLayoutParams(lp);
                    ((StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager()).invalidateSpanAssignments();
                }
                // Removes through the view's current observer instead of the one captured above,
                // which can be replaced once the view attaches.
                cardView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // The holder class must match statType, because bindHolder casts by the same type.
        switch (statType) {
            case SPEED:
                return new SpeedHolder(view);
            case DISTANCE:
                return new DistanceHolder(view);
            case TIME:
                return new TimeHolder(view);
            case ALTITUDE:
                return new AltitudeHolder(view);
            case FAST_RIDE:
                return new FastRideHolder(view);
        }

        return new SpeedHolder(view);
    }

    /**
     * Called from onViewAttachedToWindow, after passing the holder to the base attach handler.
     * Each call raises recycledCount, and once it reaches items.size() the listener fires. Since
     * the count is never reset, the listener fires again on every later attach: with 5 items, the
     * fifth attach fires it, and so does the sixth.
     */
    public void onHolderRecycled(BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        recycledCount++;
        if (recycledCount >= items.size()) {
            if (completionListener != null) {
                completionListener.onAllCardsReady();
            }
        }
    }

    /**
     * Only swaps the list reference. Nothing is notified here, so the grid shows the new list
     * after the next notify call, and recycledCount keeps its earlier value.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Moves the reference time for the altitude card's delay. It takes effect on the next bind.
     */
    public void setStartTime(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    /**
     * Current colour theme, read by all bind methods, by applyTextColor and by every holder
     * constructor. Its NORMAL initializer runs before the constructor body, which then replaces it
     * with the stored preference.
     */
    private ColorTheme theme = ColorTheme.NORMAL;

    /**
     * Rereads the theme preference and clears bound so the fast-ride card restyles even if its
     * state is unchanged. It then rebinds every item, and each bind applies the new theme to its
     * holder.
     */
    public void updateTheme() {
        if (context != null) {
            theme = ColorTheme.fromIndex(PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getInt("theme", 0));
        }
        bound = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((DataCard) items.get(position)).getType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderRecycled((BaseHolder) holder);
    }

    /**
     * Base holder that keeps the theme's primary and secondary colours and applies the adapter
     * theme in its constructor. That happens before subclass constructors look up their views,
     * which works because applyTheme only touches itemView. itemView must be a CardView for the
     * background casts.
     */
    abstract class BaseHolder extends RecyclerView.ViewHolder {
        /**
         * Start with the NORMAL colours and are replaced by applyTheme.
         */
        int primaryColor, secondaryColor;

        BaseHolder(View view) {
            super(view);
            primaryColor = ContextCompat.getColor(view.getContext(), R.color.cardTextNormal);
            secondaryColor = ContextCompat.getColor(view.getContext(), R.color.barPrimaryNormal);
            applyTheme(theme);
        }

        /**
         * Recursively sets every TextView in the tree to the given colour, skipping the fast-ride
         * title so bindFastRide alone sets its colour. Children that are neither a TextView nor a
         * ViewGroup are left alone.
         */
        private void tintTextViews(ViewGroup container, int color) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof TextView && child.getId() != R.id.fastRideTextViewTitle) {
                    ((TextView) child).setTextColor(color);
                } else if (child instanceof ViewGroup) {
                    tintTextViews((ViewGroup) child, color);
                }
            }
        }

        /**
         * Sets the card background and the holder's two colours for the theme, then paints all
         * text with primaryColor. GOLD and DARK share the dark scheme, and BLACK has its own
         * background with the same text colours. An unmatched theme keeps the earlier colours but
         * still repaints the text with them.
         */
        void applyTheme(ColorTheme theme) {
            switch (theme) {
                case GOLD:
                case DARK:
                    ((CardView) itemView).setCardBackgroundColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.colorPrimaryDark));
                    primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.cardText);
                    secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.barPrimary);
                    break;
                case NORMAL:
                    ((CardView) itemView).setCardBackgroundColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
                    primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.cardTextNormal);
                    secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.barPrimaryNormal);
                    break;
                case BLACK:
                    ((CardView) itemView).setCardBackgroundColor(
                            ContextCompat.getColor(itemView.getContext(), R.color.colorPrimaryBlack));
                    primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.cardText);
                    secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.barPrimary);
                    break;
                default:
                    break;
            }
            tintTextViews((ViewGroup) itemView, primaryColor);
        }
    }

    /**
     * Holds the three speed views and then scales text. Font-size setting 1 passes 0.1f to
     * TextScaler, setting 2 passes 0.2f, and any other value keeps the inflated sizes.
     */
    private class SpeedHolder extends BaseHolder {
        private final TextView avgSpeed;
        private final TextView maxSpeed;
        private final TextView currentSpeed;

        SpeedHolder(View view) {
            super(view);
            avgSpeed = view.findViewById(R.id.speedTextViewAverage);
            maxSpeed = view.findViewById(R.id.speedTextViewMax);
            currentSpeed = view.findViewById(R.id.speedTextViewTop);

            if (SettingsPrefs.getFontSize(view.getContext()) == 1) {
                TextScaler.scaleTextSizes(view, 0.1f);
            } else if (SettingsPrefs.getFontSize(view.getContext()) == 2) {
                TextScaler.scaleTextSizes(view, 0.2f);
            }
        }
    }

    /**
     * Holds the three distance views. totalDistance is the GOLD headline in applyTextColor. Text
     * scaling works as in SpeedHolder.
     */
    private class DistanceHolder extends BaseHolder {
        private final TextView distanceLabel;
        private final TextView totalDistance;
        private final TextView sessionDistance;

        DistanceHolder(View view) {
            super(view);
            totalDistance = view.findViewById(R.id.distanceTextViewTotal);
            sessionDistance = view.findViewById(R.id.distanceTextViewSession);
            distanceLabel = view.findViewById(R.id.distanceTextViewDistance);

            if (SettingsPrefs.getFontSize(view.getContext()) == 1) {
                TextScaler.scaleTextSizes(view, 0.1f);
            } else if (SettingsPrefs.getFontSize(view.getContext()) == 2) {
                TextScaler.scaleTextSizes(view, 0.2f);
            }
        }
    }

    /**
     * Holds the four time views. totalTime is the GOLD headline in applyTextColor. Text scaling
     * works as in SpeedHolder.
     */
    private class TimeHolder extends BaseHolder {
        private final TextView movingTime;
        private final TextView stoppedTime;
        private final TextView totalTime;
        private final TextView elapsedTime;

        TimeHolder(View view) {
            super(view);
            totalTime = view.findViewById(R.id.timeTextViewTotal);
            movingTime = view.findViewById(R.id.timeTextViewMoving);
            stoppedTime = view.findViewById(R.id.timeTextViewStopped);
            elapsedTime = view.findViewById(R.id.timeTextViewElapsed);

            if (SettingsPrefs.getFontSize(view.getContext()) == 1) {
                TextScaler.scaleTextSizes(view, 0.1f);
            } else if (SettingsPrefs.getFontSize(view.getContext()) == 2) {
                TextScaler.scaleTextSizes(view, 0.2f);
            }
        }
    }

    /**
     * Holds the altitude card's views. Visibility and static texts are set once, at creation, from
     * the vertical setting and screen height. bindAltitude repeats the same screen-height test
     * when choosing which fields to fill.
     */
    private class AltitudeHolder extends BaseHolder {
        private final TextView altitudeLabel;
        private final TextView altitudeUnitLabel;
        private final TextView currentAltitude;
        private final TextView altitudeText;
        private final TextView gainLabel;
        private final TextView lossLabel;
        private final TextView minAltitude;
        private final TextView avgAltitude;
        private final TextView noDataLabel;
        private final TextView noDataHint;
        private final TextView statusLabel;
        private final ProgressBar progressBar;

        private final ImageView startIcon;
        private final ImageView midIcon;
        private final ImageView endIcon;

        private final LinearLayout upperRow;
        private final LinearLayout lowerRow;

        AltitudeHolder(View view) {
            super(view);
            altitudeText = view.findViewById(R.id.altitudeTextViewMax);
            minAltitude = view.findViewById(R.id.altitudeTextViewMin);
            avgAltitude = view.findViewById(R.id.altitudeTextViewAverage);
            progressBar = view.findViewById(R.id.altitudeProgressBar);

            startIcon = view.findViewById(R.id.altitudeImageViewStart);
            midIcon = view.findViewById(R.id.altitudeImageViewMid);
            endIcon = view.findViewById(R.id.altitudeImageViewEnd);

            altitudeLabel = view.findViewById(R.id.altitudeTextViewLabel);
            altitudeUnitLabel = view.findViewById(R.id.altitudeTextViewUnit);
            gainLabel = view.findViewById(R.id.altitudeTextViewGain);
            lossLabel = view.findViewById(R.id.altitudeTextViewLoss);
            currentAltitude = view.findViewById(R.id.altitudeTextViewCurrent);

            upperRow = view.findViewById(R.id.altitudeLayoutTop);
            lowerRow = view.findViewById(R.id.altitudeLayoutBottom);
            noDataLabel = view.findViewById(R.id.altitudeTextViewNoData);
            noDataHint = view.findViewById(R.id.altitudeTextViewInfo);
            statusLabel = view.findViewById(R.id.altitudeTextViewStatus);

            // Must come after the lookups above, since it uses those fields.
            applyLayoutVisibility();

            if (SettingsPrefs.getFontSize(view.getContext()) == 1) {
                TextScaler.scaleTextSizes(view, 0.1f);
            } else if (SettingsPrefs.getFontSize(view.getContext()) == 2) {
                TextScaler.scaleTextSizes(view, 0.2f);
            }
        }

        /**
         * Chooses one of three layouts. Vertical mode on a screen over 800 pixels tall shows
         * everything, including gain, loss and the upper row. Vertical mode on a shorter screen
         * hides the unit, gain, loss and upper row. Non-vertical mode also hides those but keeps
         * the lower row's space with INVISIBLE, switches the no-data texts to distance wording and
         * titles the card as a summary.
         */
        private void applyLayoutVisibility() {
            if (SettingsPrefs.isShowVertical(context)) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                if (size.y > 800) {
                    altitudeLabel.setVisibility(View.VISIBLE);
                    altitudeUnitLabel.setVisibility(View.VISIBLE);
                    gainLabel.setVisibility(View.VISIBLE);
                    lossLabel.setVisibility(View.VISIBLE);
                    upperRow.setVisibility(View.VISIBLE);
                    lowerRow.setVisibility(View.VISIBLE);
                    noDataLabel.setText(context.getString(R.string.no_altitude_data));
                    noDataHint.setText(context.getString(R.string.need_3_fixed_satellites));
                    statusLabel.setText(context.getString(R.string.waiting));
                } else {
                    altitudeLabel.setVisibility(View.VISIBLE);
                    altitudeUnitLabel.setVisibility(View.GONE);
                    gainLabel.setVisibility(View.GONE);
                    lossLabel.setVisibility(View.GONE);
                    upperRow.setVisibility(View.GONE);
                    lowerRow.setVisibility(View.VISIBLE);
                    noDataLabel.setText(context.getString(R.string.no_altitude_data));
                    noDataHint.setText(context.getString(R.string.need_3_fixed_satellites));
                    statusLabel.setText(context.getString(R.string.waiting));
                }
            } else {
                altitudeLabel.setVisibility(View.VISIBLE);
                altitudeUnitLabel.setVisibility(View.GONE);
                gainLabel.setVisibility(View.GONE);
                lossLabel.setVisibility(View.GONE);
                upperRow.setVisibility(View.GONE);
                lowerRow.setVisibility(View.INVISIBLE);
                noDataLabel.setText(context.getString(R.string.no_distance_data));
                noDataHint.setText(context.getString(R.string.need_gps_fix));
                altitudeLabel.setText(context.getString(R.string.summary));
            }
        }
    }

    /**
     * Holds the fast-ride card's views. rideTitle has the id that tintTextViews skips, so only
     * bindFastRide sets its colour. Text scaling works as in SpeedHolder.
     */
    private class FastRideHolder extends BaseHolder {
        private final TextView rideTitle;
        private final TextView rideAverage;
        private final TextView rideMax;
        private final TextView rideCount;
        private final TextView rideTime;
        private final TextView durationText;
        private final TextView distanceText;
        private final TextView maxSpeedText;
        private final TextView avgSpeedText;

        FastRideHolder(View view) {
            super(view);
            rideTitle = view.findViewById(R.id.fastRideTextViewTitle);
            rideAverage = view.findViewById(R.id.fastRideTextViewAverage);
            rideMax = view.findViewById(R.id.fastRideTextViewMax);
            rideCount = view.findViewById(R.id.fastRideLabelCount);
            rideTime = view.findViewById(R.id.fastRideTextViewTime);
            durationText = view.findViewById(R.id.fastRideLabelAverage);
            distanceText = view.findViewById(R.id.fastRideLabelMax);
            maxSpeedText = view.findViewById(R.id.fastRideTextViewCount);
            avgSpeedText = view.findViewById(R.id.fastRideLabelTime);

            if (SettingsPrefs.getFontSize(view.getContext()) == 1) {
                TextScaler.scaleTextSizes(view, 0.1f);
            } else if (SettingsPrefs.getFontSize(view.getContext()) == 2) {
                TextScaler.scaleTextSizes(view, 0.2f);
            }
        }
    }
}
