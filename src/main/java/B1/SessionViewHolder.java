/*
 * Binds one ski session to a list row and routes the row's clicks to overridable callbacks. The
 * constructor looks up every child view once, scales text from the font-size setting, and wires
 * the click listeners; bindItem then fills the metrics and applies the colour theme each time a
 * session is shown. The listeners read the shared item field when the click happens, so they act
 * on whatever session was last bound or flagged. The flag and cut buttons follow the same active
 * and finished rule in bindItem, updateFlags and the row click. Subclasses must handle row and
 * details clicks; share, edit and warning clicks do nothing unless overridden.
 */
package B1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.SessionCutActivity;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.SkiType;
import com.dranotia.skitracker.enums.UnitSystem;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.dranotia.skitracker.utils.TextScaler;

import app.session.ListItem;
import app.session.SkiSession;

import app.subscription.FeatureFlags;

/**
 * Subclasses supply onItemClick and onDetailsClick. They may override the three empty click hooks
 * near the end.
 */
public abstract class SessionViewHolder extends BaseViewHolder {

    /**
     * Row background, which bindItem recolours per theme. Its section_metrics and section_bar
     * children are also looked up through it to receive the accent colour.
     */
    public RelativeLayout container;
    public RelativeLayout menuLayout;

    private TextView headerView;
    private TextView nameView;
    private TextView maxAltitudeView;
    private TextView minAltitudeView;
    private TextView skiTimeView;
    private TextView ascentTimeView;
    private TextView restTimeView;
    private TextView skiDistanceView;
    private TextView ascentDistanceView;
    private TextView maxSpeedView;
    private TextView runCountView;
    private TextView liftCountView;
    private TextView slopeView;
    private TextView labelView;
    private ImageView sportIcon;
    private ImageView thumbnailView;
    private ImageView warningView;

    // ── Vertical metrics ──────────────────────────────────────────────────────
    private TextView downhillView;
    private TextView uphillView;
    private TextView verticalTotalView;
    // ─────────────────────────────────────────────────────────────────────────

    public View checkView;

    private View cutButton;
    private View flagView;

    public ImageButton editButton;

    public ImageButton shareButton;

    private TextView detailsLinkView;

    /**
     * The constructor's context, kept for starting activities and reading preferences and colours
     * in bindItem and openCutSession.
     */
    private Context context;

    // Tints icons recursively, skipping the warning icon
    private void tintIcons(View view, int color) {
        // A null view, such as a layout missing the button row, ends the recursion quietly.
        if (view == null) {
            return;
        }
        // The match is by id, so the warning icon and anything nested under it keep their own
        // drawable colours while the rest of the subtree is tinted.
        if (view.getId() == R.id.warning) {
            // Skip tinting warning icon
            return;
        }
        // An ImageButton is an ImageView, so the edit and share buttons take the colour filter
        // too.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintIcons(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Recursively sets the text color of all TextViews in a view hierarchy.
     */
    private void tintText(View view, int color) {
        if (view == null) {
            return;
        }
        // Anything extending TextView, buttons included, is coloured here and not searched
        // further.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintText(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Every view lookup and listener setup happens once per holder. The findViewById results are
     * dereferenced without checks, so the layout must contain each id used here.
     */
    public SessionViewHolder(final View itemView, SessionListCallbacks callbacks, UnitFormatter formatter, final Context context) {
        super(itemView, callbacks, formatter);
        this.context = context;

        container = itemView.findViewById(R.id.bg);
        // A font-size setting of 1 passes 0.1f and 2 passes 0.2f to the scaler; any other value
        // leaves sizes unchanged. This runs only at construction, so a changed setting reaches new
        // holders only.
        if (SettingsPrefs.getFontSize(context) == 1) TextScaler.scaleTextSizes(container, 0.1f);
        else if (SettingsPrefs.getFontSize(context) == 2) TextScaler.scaleTextSizes(container, 0.2f);

        menuLayout = itemView.findViewById(R.id.expandable);

        headerView = itemView.findViewById(R.id.date_text);

        nameView = itemView.findViewById(R.id.entry_name);

        maxAltitudeView = itemView.findViewById(R.id.entry_up);
        minAltitudeView = itemView.findViewById(R.id.entry_down);

        skiTimeView = itemView.findViewById(R.id.altitude_max);
        ascentTimeView = itemView.findViewById(R.id.altitude_min);

        restTimeView = itemView.findViewById(R.id.altitude_avg);

        skiDistanceView = itemView.findViewById(R.id.altitude_cum_up);
        ascentDistanceView = itemView.findViewById(R.id.altitude_cum_down);

        maxSpeedView = itemView.findViewById(R.id.distance_horizontal);
        runCountView = itemView.findViewById(R.id.distance_duration);
        liftCountView = itemView.findViewById(R.id.distance_between);
        slopeView = itemView.findViewById(R.id.slope);

        labelView = itemView.findViewById(R.id.session_label);
        sportIcon = itemView.findViewById(R.id.icon);
        thumbnailView = itemView.findViewById(R.id.session_img);
        warningView = itemView.findViewById(R.id.warning);

        // ── Vertical metric views ─────────────────────────────────────────────
        downhillView = itemView.findViewById(R.id.metric_one);
        uphillView = itemView.findViewById(R.id.metric_two);
        verticalTotalView = itemView.findViewById(R.id.metric_three);

        checkView = itemView.findViewById(R.id.menu_trigger);

        cutButton = itemView.findViewById(R.id.toggle_cut);
        flagView = itemView.findViewById(R.id.toogle_flag);

        // Item click notifies the subclass and refreshes the flag and cut buttons
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass runs first, so if it changes the session's active or finished
                // state, the two visibility lines below show the new state at once.
                onItemClick((SkiSession) item, v);
                flagView.setVisibility(((SkiSession) item).isActive() ? View.VISIBLE : View.INVISIBLE);
                cutButton.setVisibility(((SkiSession) item).isFinished() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // The flag view forwards to the item click
        flagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole row view, not the flag view, so subclasses see the same view as
                // for a direct row click.
                onItemClick((SkiSession) item, itemView);
            }
        });

        editButton = itemView.findViewById(R.id.edit);

        shareButton = itemView.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick((SkiSession) item);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick((SkiSession) item);
            }
        });

        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session comes from the bound item at click time, not from construction.
                openCutSession((SkiSession) item);
            }
        });

        menuLayout.findViewById(R.id.feature_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the purchase intent from the feature flags helper and starts it from the
                // stored context.
                context.startActivity(FeatureFlags.getPurchaseIntent(context));
            }
        });

        // Expandable details link: click → onDetailsClick
        detailsLinkView = menuLayout.findViewById(R.id.details_link);
        detailsLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDetailsClick();
            }
        });

        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWarningClick((SkiSession) item);
            }
        });

    }

    /**
     * The receiving activity gets only the session id under the "session_id" extra, not the
     * session object.
     */
    public void openCutSession(SkiSession session) {
        Intent intent = new Intent(context, SessionCutActivity.class);
        intent.putExtra("session_id", session.getSessionId());
        context.startActivity(intent);
    }

    @Override
    void bindItem(ListItem item) {
        // Each getter result is passed through the inherited formatters, so unit handling for
        // altitude, time, distance and speed lives there.
        nameView.setText(((SkiSession) item).getSessionName());

        maxAltitudeView.setText(formatAltitude(((SkiSession) item).getMaxAltitude()));
        minAltitudeView.setText(formatAltitude(((SkiSession) item).getMinAltitude()));

        skiTimeView.setText(formatTime(((SkiSession) item).getSkiTime()));
        ascentTimeView.setText(formatTime(((SkiSession) item).getAscentTime()));

        restTimeView.setText(formatTime(((SkiSession) item).getRestTime()));

        skiDistanceView.setText(formatDistanceValue(((SkiSession) item).getSkiDistance()));
        ascentDistanceView.setText(formatDistanceValue(((SkiSession) item).getAscentDistance()));
        maxSpeedView.setText(formatSpeedValue(((SkiSession) item).getMaxSpeed()));

        // ── Vertical metrics ─────────────────────────────────────────────────
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored "units" value other than 0 counts as imperial.
        UnitSystem unitSystem = sharedPreferences.getInt("units", 0) == 0 ? UnitSystem.METRIC : UnitSystem.IMPERIAL;
        // One flag for all three vertical values keeps them in the same format. Metric: a total of
        // 10000 is large and 9999 is not. Imperial: the total is multiplied by 3.280839895 and
        // compared with 999999, so 304800 gives about 1000000 and counts as large. The final false
        // branch is never reached, because unitSystem is always one of the two values.
        boolean verticalIsLarge = unitSystem == UnitSystem.METRIC
                ? ((SkiSession) item).getVerticalTotal() > 9999f
                : (unitSystem == UnitSystem.IMPERIAL
                ? (((SkiSession) item).getVerticalTotal() * 3.280839895) > 999999.0
                : false);
        downhillView.setText(formatVerticalValue(((SkiSession) item).getVerticalDownhill(), verticalIsLarge));
        uphillView.setText(formatVerticalValue(((SkiSession) item).getVerticalUphill(), verticalIsLarge));
        verticalTotalView.setText(formatVerticalValue(((SkiSession) item).getVerticalTotal(), verticalIsLarge));
        // ─────────────────────────────────────────────────────────────────────
        runCountView.setText(String.valueOf(((SkiSession) item).getNumOfRuns()));
        liftCountView.setText(String.valueOf(((SkiSession) item).getNumOfLifts()));
        // The warning icon shows only when the history-warnings setting is on and the session has
        // track samples; otherwise it is GONE and takes no space.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_show_warnings_in_history", false)) {
            if (!((SkiSession) item).getTrackSamples().isEmpty()) {
                warningView.setVisibility(View.VISIBLE);
                boolean hasWarning = false;
                for (int sample : ((SkiSession) item).getTrackSamples()) {
                    // A sample counts as a warning if bit value 1 or bit value 4 is set, so 5
                    // matches and 2 does not. The first match stops the scan.
                    if (((sample & (1)) > 0) || ((sample & (4)) > 0)) {
                        hasWarning = true;
                        break;
                    }
                }
                warningView.setImageResource(hasWarning ? R.drawable.warning_new : R.drawable.warning_unknown_grey);
            } else {
                warningView.setVisibility(View.GONE);
            }
        } else {
            warningView.setVisibility(View.GONE);
        }
        // Slope units 0 show the raw slope with a degree sign. Any other value shows it through
        // gradePercent.
        if (PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("slope_units", 0) == 0) {
            slopeView.setText(((SkiSession) item).getSlope() + "°");
        } else {
            String slopeValue = "" + UnitFormatter.gradePercent(((SkiSession) item).getSlope());

            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(slopeValue);

            spannableString.append("%");

            // The span runs from the end of the number to the end of the text, so only the percent
            // sign is half size. For "12%" that is from 2 to 3.
            spannableString.setSpan(
                    new RelativeSizeSpan(0.5f),
                    slopeValue.length(),
                    spannableString.length(),
                    0
            );
            slopeView.setText(spannableString);
            // These overrides exist only in the percent branch; in degree mode a slope of 90 still
            // prints as a number.
            if (((SkiSession) item).getSlope() >= 90)
                slopeView.setText("∞");
            if (((SkiSession) item).getSlope() <= -90)
                slopeView.setText("-∞");
        }
        ColorTheme theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getInt("theme", 0));
        int iconColor;
        // DARK and BLACK share the default label, so every theme except GOLD gets the light grey
        // icon tint.
        switch (theme) {
            case DARK:
            case BLACK:
            default:
                iconColor = ContextCompat.getColor(itemView.getContext(), R.color.grey_light);
                break;
            case GOLD:
                iconColor = ContextCompat.getColor(itemView.getContext(), R.color.material_yellow);
                break;
        }
        // Icons and texts inside the button row are tinted recursively because they are reached
        // only through this container, not through fields.
        View btnRow = itemView.findViewById(R.id.session_btn_row);
        tintIcons(btnRow, iconColor);
        int cardTextColor, accentColor;
        // Each case sets the card text colour, background and accent together. Adding a theme
        // means giving it all three, or it falls into the light default.
        switch (theme) {
            case DARK:
                cardTextColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_text_dark));
                tintText(btnRow, cardTextColor);
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.session_card_bg_dark));
                accentColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_accent_dark));
                break;
            case BLACK:
                cardTextColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_text_dark));
                tintText(btnRow, cardTextColor);
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.session_card_bg_black));
                accentColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_accent_dark));
                break;
            case GOLD:
                cardTextColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_text_dark));
                tintText(btnRow, cardTextColor);
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.session_card_bg_dark));
                accentColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_accent_gold));
                break;
            default:
                cardTextColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_text_light));
                tintText(btnRow, cardTextColor);
                container.setBackgroundColor(ContextCompat.getColor(context, R.color.session_card_bg_light));
                accentColor = (ContextCompat.getColor(itemView.getContext(), R.color.session_card_accent_orange));
                break;
        }
        // The same accent colour fills both sections, so they always match the card theme.
        container.findViewById(R.id.section_metrics).setBackgroundColor(accentColor);
        container.findViewById(R.id.section_bar).setBackgroundColor(accentColor);

        // A type outside these three cases leaves the icon unchanged, so a recycled row can keep
        // the previous session's icon.
        switch (SkiType.fromIndex(((SkiSession) item).getSkiType())) {
            case SKI:
                sportIcon.setImageResource(R.drawable.ski);
                break;
            case SNOWBOARD:
                sportIcon.setImageResource(R.drawable.snowboard);
                break;
            case CROSS_COUNTRY:
                sportIcon.setImageResource(R.drawable.skitouring);
                break;
        }
        // ── Update UI based on session state ────────────────────────────────
        flagView.setVisibility(((SkiSession) item).isActive() ? View.VISIBLE : View.INVISIBLE);
        // Visible here means shown, and invisible keeps the view's space, so the row layout does
        // not shift between active and finished sessions.
        cutButton.setVisibility(((SkiSession) item).isFinished() ? View.VISIBLE : View.INVISIBLE);

        Log.d("SkiTracker", "ViewHolder is premium");
        // The expandable menu is collapsed on every bind, so a recycled row never shows a menu
        // opened for another session.
        menuLayout.setVisibility(View.GONE);

        // Dark themes give the metric fields one shared text colour, and the default theme uses
        // black. The default branch leaves nameView's colour as it was.
        switch (theme) {
            case DARK:
            case BLACK:
            case GOLD:
                int textColor = ContextCompat.getColor(context, R.color.session_card_text_dark);
                nameView.setTextColor(textColor);
                maxAltitudeView.setTextColor(textColor);
                minAltitudeView.setTextColor(textColor);
                skiTimeView.setTextColor(textColor);
                ascentTimeView.setTextColor(textColor);
                restTimeView.setTextColor(textColor);
                skiDistanceView.setTextColor(textColor);
                ascentDistanceView.setTextColor(textColor);
                maxSpeedView.setTextColor(textColor);
                labelView.setTextColor(textColor);
                runCountView.setTextColor(textColor);
                liftCountView.setTextColor(textColor);
                slopeView.setTextColor(textColor);
                verticalTotalView.setTextColor(textColor);
                uphillView.setTextColor(textColor);
                downhillView.setTextColor(textColor);
                break;
            default:
                maxAltitudeView.setTextColor(Color.BLACK);
                minAltitudeView.setTextColor(Color.BLACK);
                skiTimeView.setTextColor(Color.BLACK);
                ascentTimeView.setTextColor(Color.BLACK);
                restTimeView.setTextColor(Color.BLACK);
                skiDistanceView.setTextColor(Color.BLACK);
                ascentDistanceView.setTextColor(Color.BLACK);
                maxSpeedView.setTextColor(Color.BLACK);
                labelView.setTextColor(Color.BLACK);
                runCountView.setTextColor(Color.BLACK);
                liftCountView.setTextColor(Color.BLACK);
                slopeView.setTextColor(Color.BLACK);
                verticalTotalView.setTextColor(Color.BLACK);
                uphillView.setTextColor(Color.BLACK);
                downhillView.setTextColor(Color.BLACK);
                break;
        }
    }

    @Override
    public void updateFlags(ListItem item) {
        // The base class runs first; only the two visibility flags are refreshed here, without
        // rebinding the metrics.
        super.updateFlags(item);
        flagView.setVisibility(((SkiSession) item).isActive() ? View.VISIBLE : View.INVISIBLE);
        cutButton.setVisibility(((SkiSession) item).isFinished() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called from both the row and the flag view, each time with the row view.
     */
    public abstract void onItemClick(SkiSession session, View view);

    public abstract void onDetailsClick();

    /**
     * Default no-op; the share button calls it with the bound session.
     */
    public void onShareClick(SkiSession session) {
    }

    public void onEditClick(SkiSession session) {
    }

    public void onWarningClick(SkiSession session) {
    }

}
