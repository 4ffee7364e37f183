/*
 * Binds one session row in the history list. The constructor looks up the row's views once and
 * routes clicks to the overridable hooks, passing the inherited current element. onAttachContent
 * then fills in the session's formatted statistics and picks colours from the stored theme
 * preference. It also shows or hides a free-version overlay, depending on full-version status or
 * an active one-hour temporary premium. Subclasses supply behaviour only by overriding the empty
 * hooks.
 */
package com.dranotia.skitracker.viewholders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.activities.PremiumActivity;
import com.dranotia.skitracker.enums.ActivityType;
import com.dranotia.skitracker.models.AbstractHistoryElement;
import com.dranotia.skitracker.models.SkiInfoDbModel;
import com.dranotia.skitracker.utils.Settings;
import com.dranotia.skitracker.utils.UnitsFormatter;

public abstract class SessionViewHolder extends HistoryElementViewHolder {

    /**
     * Kept for resources, preferences and starting the premium screen, since the click listeners
     * and onAttachContent run after construction.
     */
    private Context context;

    //ui
    public RelativeLayout container;
    public RelativeLayout freeOverlay;
    private TextView freeOverlayTv;
    private TextView sessionName;
    private TextView maxAltitude;
    private TextView minAltitude;
    private TextView totalSkiTime;
    private TextView totalAscendTime;
    private TextView totalRestTime;
    private TextView totalSkiDistance;
    private TextView totalAscendDistance;
    private TextView maxSpeed;
    private TextView runs;
    private TextView lifts;
    private TextView slope;
    private ImageView activityTypeIcon;
    private ImageView activityTimeIcon;
    public View freeOverlayContent;
    private View fastRidesButton;
    public ImageButton shareBtn;
    public ImageButton mapBtn;
    private TextView watchAd;


    /**
     * All findViewById lookups happen here once, so onAttachContent can rebind a recycled row
     * without searching the layout again.
     */
    public SessionViewHolder(final View itemView, HistoryExpandToggleListener listener, UnitsFormatter formatter, final Context context) {
        super(itemView, listener, formatter);

        this.context = context;

        container = (RelativeLayout) itemView.findViewById(R.id.list_row_history_session_container);
        freeOverlay = (RelativeLayout) itemView.findViewById(R.id.history_free_overlay);
        freeOverlayTv = (TextView) itemView.findViewById(R.id.history_free_overlay_tv);
        sessionName = (TextView) itemView.findViewById(R.id.list_row_history_session_name_tv);
        maxAltitude = (TextView) itemView.findViewById(R.id.history_max_altitude);
        minAltitude = (TextView) itemView.findViewById(R.id.history_min_altitude);
        totalSkiTime = (TextView) itemView.findViewById(R.id.history_ski_total_time);
        totalAscendTime = (TextView) itemView.findViewById(R.id.history_ascent_total_time);
        totalRestTime = (TextView) itemView.findViewById(R.id.history_rest_total_time);
        totalSkiDistance = (TextView) itemView.findViewById(R.id.history_ski_total_dist);
        totalAscendDistance = (TextView) itemView.findViewById(R.id.history_ascend_total_dist);
        maxSpeed = (TextView) itemView.findViewById(R.id.history_max_speed);
        runs = (TextView) itemView.findViewById(R.id.history_runs_tv);
        lifts = (TextView) itemView.findViewById(R.id.history_lifts_tv);
        slope = (TextView) itemView.findViewById(R.id.history_slope_tv);
        activityTypeIcon = (ImageView) itemView.findViewById(R.id.list_row_history_session_ico_img_view);
        activityTimeIcon = (ImageView) itemView.findViewById(R.id.activity_total_time_ico);
        freeOverlayContent = itemView.findViewById(R.id.history_free_overlay_content);

        // The listeners read element when they are clicked, not when they are created, so each one
        // acts on whatever session the holder was last bound to.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSessionClick((SkiInfoDbModel) element, v);
            }
        });

        fastRidesButton = itemView.findViewById(R.id.history_fast_ride_button);
        // Passes the whole row view rather than the button, so onSessionClick gets the same view
        // as a tap on the row itself.
        fastRidesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSessionClick((SkiInfoDbModel) element, itemView);
            }
        });

        shareBtn = (ImageButton) itemView.findViewById(R.id.history_session_share_button);
        mapBtn = (ImageButton) itemView.findViewById(R.id.history_session_map_button);


        // The map and share buttons only forward the current session to their hooks and do nothing
        // else here.
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMapClick((SkiInfoDbModel) element);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick((SkiInfoDbModel) element);
            }
        });

        // The buy-premium button opens PremiumActivity directly instead of going through a hook.
        freeOverlay.findViewById(R.id.history_free_overlay_buy_premium_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PremiumActivity.class));
            }
        });

        // The watch-ad button sits inside freeOverlay, so it can only be tapped while the overlay
        // is visible.
        watchAd = (TextView) freeOverlay.findViewById(R.id.history_free_overlay_watch_ad_btn);
        watchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWatchAdClicked();
            }
        });
    }

    /**
     * Every text, colour and visibility is set again on each bind, because a recycled holder still
     * carries the previous session's state.
     */
    @SuppressLint("SetTextI18n")
    @Override
    void onAttachContent(AbstractHistoryElement element) {
        SkiInfoDbModel session = (SkiInfoDbModel) element;

        sessionName.setText(session.getSessionName());
        maxAltitude.setText(formatAltitude(session.getMaxAltitude()));
        minAltitude.setText(formatAltitude(session.getMinAltitude()));
        totalSkiTime.setText(formatActivityDuration(session.getSkiTime()));
        totalAscendTime.setText(formatActivityDuration(session.getAscentTime()));
        totalRestTime.setText(formatActivityDuration(session.getRestTime()));
        totalSkiDistance.setText(formatDistance(session.getSkiDistance()));
        totalAscendDistance.setText(formatDistance(session.getAscentDistance()));
        maxSpeed.setText(formatSpeed(session.getMaxSpeed()));
        // Appending an empty string turns the int counts into text, which is the concatenation the
        // SuppressLint annotation allows.
        runs.setText(session.getNumOfRuns() + "");
        lifts.setText(session.getNumOfLifts() + "");

        slope.setText(session.getSlope() + "°");
        // theme 0 is light, 1 is dark
        boolean isLight = PreferenceManager
                .getDefaultSharedPreferences(itemView.getContext())
                .getInt("theme", 0) ==
                0;

        // The light colour is used unless the theme is non-zero on a build whose is_gold resource
        // is true and whose theme is exactly 1. For example, theme 1 with is_gold false still
        // gives the light colour, and theme 2 with is_gold true also gives the light colour. The
        // inner check reads the preference again through the stored context.
        int color = isLight ? ContextCompat.getColor(itemView.getContext(), R.color.colorHistorySessionLightTheme) :
                context.getResources().getBoolean(R.bool.is_gold)
                ? (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0)
                == 1 ? ContextCompat.getColor(itemView.getContext(), R.color.colorHistorySessionDarkTheme) :
                ContextCompat.getColor(itemView.getContext(), R.color.colorHistorySessionLightTheme))
                : ContextCompat.getColor(itemView.getContext(), R.color.colorHistorySessionLightTheme);

        // temporary premium lasts one hour from its start time
        boolean tempPremium = System.currentTimeMillis()
                -
                PreferenceManager.getDefaultSharedPreferences(context).getLong("temporary_premium_start_time", 0) < 3600000L;

        // The foreground tint and text colour are applied to every descendant of this inner
        // container.
        View chContainer = itemView.findViewById(R.id.list_row_history_session_inside_container);
        changeForegroundColor(chContainer, color);
        // This sets a base text colour first. The per-field colours set further down come later,
        // so they override it for any of those views inside this container.
        changeTextColor(chContainer, ContextCompat.getColor(itemView.getContext(), isLight ? R.color.colorTextDark : R.color.colorTextDarkTheme));

        container.setBackgroundColor(ContextCompat.getColor(context, isLight ? R.color.colorCardBgLight : R.color.colorCardBgDark));
        // Follows the same branch shape as color, but the fallbacks use the DarkDark month colour
        // instead of the light one. For example, theme 2 on a gold build gives
        // colorHistoryMonthDarkDarkTheme.
        int lineColor = isLight ? ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthLightTheme) :
                context.getResources().getBoolean(R.bool.is_gold) ?
                        (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0)
                                == 1 ? ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthDarkTheme) :
                                ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthDarkDarkTheme))
                        : ContextCompat.getColor(itemView.getContext(), R.color.colorHistoryMonthDarkDarkTheme);
        // The footer and the lower separator share one line colour.
        container.findViewById(R.id.history_fast_ride_footer).setBackgroundColor(lineColor);

        container.findViewById(R.id.history_below_separator).setBackgroundColor(lineColor);

        // Only these three types set an icon, so any other value keeps whatever icon the recycled
        // view last showed.
        switch (ActivityType.fromInt(session.getSkiType())) {
            case SKI:
                activityTypeIcon.setImageResource(R.drawable.history_activity_ski);
                break;
            case SNOWBOARD:
                activityTypeIcon.setImageResource(R.drawable.history_activity_snowboard);
                break;
            case CROSS_COUNTRY:
                activityTypeIcon.setImageResource(R.drawable.history_activity_cross_country);
                break;
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout, so rows with and
        // without fast rides line up.
        fastRidesButton.setVisibility(session.hasFastRides() ? View.VISIBLE : View.INVISIBLE);
        watchAd.setText(formatter.getFreeOverlayWatchAdText());

        // tempPremium is true while fewer than 3,600,000 ms have passed since the stored start
        // time. For example, a start 30 minutes ago gives 1,800,000 and counts as premium. A
        // missing start time defaults to 0, so the difference is the full current epoch time and
        // counts as expired. The overlay shows only when both checks fail.
        if ((!Settings.isFullVersion(context)) && !tempPremium) {
            Log.d("SkiTracker", "ViewHolder not premium");

            freeOverlay.setVisibility(View.VISIBLE);
            // Returning false leaves the long press unconsumed after onElementLongPress is called.
            freeOverlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onElementLongPress(SessionViewHolder.this.element);
                    return false;
                }
            });
            // With no connection the watch-ad button is removed from the layout, leaving only the
            // buy-premium option.
            if (!com.rennenia.applib.logic.Settings.isOnline(context))
                watchAd.setVisibility(View.GONE);

            freeOverlay.setBackgroundColor(ContextCompat.getColor(context, isLight ? R.color.HistoryInactiveAlpha : R.color.HistoryInactiveAlphaDark));
            watchAd.setTextColor(Color.WHITE);
            // The overlay's buttons and text are shown only for sessions where isSecondOrOnly is
            // true. Other locked rows get just the tinted cover.
            freeOverlayContent.setVisibility(session.isSecondOrOnly() ? View.VISIBLE : View.GONE);


            // Only the statistics are greyed; sessionName keeps the colour that changeTextColor
            // gave it.
            maxAltitude.setTextColor(Color.LTGRAY);
            minAltitude.setTextColor(Color.LTGRAY);
            totalSkiTime.setTextColor(Color.LTGRAY);
            totalAscendTime.setTextColor(Color.LTGRAY);
            totalRestTime.setTextColor(Color.LTGRAY);
            totalSkiDistance.setTextColor(Color.LTGRAY);
            totalAscendDistance.setTextColor(Color.LTGRAY);
            maxSpeed.setTextColor(Color.LTGRAY);
            runs.setTextColor(Color.LTGRAY);
            lifts.setTextColor(Color.LTGRAY);
            slope.setTextColor(Color.LTGRAY);
        } else {
            Log.d("SkiTracker", "ViewHolder is premium");
            // Hiding the overlay explicitly undoes the VISIBLE state left by an earlier bind of a
            // locked session.
            freeOverlay.setVisibility(View.GONE);

            if (isLight) {
                maxAltitude.setTextColor(Color.BLACK);
                minAltitude.setTextColor(Color.BLACK);
                totalSkiTime.setTextColor(Color.BLACK);
                totalAscendTime.setTextColor(Color.BLACK);
                totalRestTime.setTextColor(Color.BLACK);
                totalSkiDistance.setTextColor(Color.BLACK);
                totalAscendDistance.setTextColor(Color.BLACK);
                maxSpeed.setTextColor(Color.BLACK);
                runs.setTextColor(Color.BLACK);
                lifts.setTextColor(Color.BLACK);
                slope.setTextColor(Color.BLACK);
            } else {
                // The dark branch recolours sessionName as well, which the light branch leaves at
                // its base colour.
                int txtColor = ContextCompat.getColor(context, R.color.colorTextDarkTheme);
                sessionName.setTextColor(txtColor);
                maxAltitude.setTextColor(txtColor);
                minAltitude.setTextColor(txtColor);
                totalSkiTime.setTextColor(txtColor);
                totalAscendTime.setTextColor(txtColor);
                totalRestTime.setTextColor(txtColor);
                totalSkiDistance.setTextColor(txtColor);
                totalAscendDistance.setTextColor(txtColor);
                maxSpeed.setTextColor(txtColor);
                runs.setTextColor(txtColor);
                lifts.setTextColor(txtColor);
                slope.setTextColor(txtColor);
            }
        }
    }


    /**
     * These hooks do nothing here. Subclasses override them to react to row, map, share and
     * watch-ad clicks.
     */
    public void onSessionClick(SkiInfoDbModel model, View SessionView) {
    }

    public void onMapClick(SkiInfoDbModel model) {
    }

    public void onShareClick(SkiInfoDbModel model) {
    }

    public void onWatchAdClicked() {
    }

    /**
     * Walks the view tree depth-first and tints every ImageView found. Other leaf views are
     * skipped, and a null view ends that branch.
     */
    private void changeForegroundColor(View v, int color) {
        if (v != null) {
            if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(color);
            } else if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++)
                    changeForegroundColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Walks the view tree the same way, setting the text colour on every TextView. Because a
     * TextView's children are not visited, the recursion stops at each TextView.
     */
    private void changeTextColor(View v, int color) {
        if (v != null) {
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++)
                    changeTextColor(group.getChildAt(i), color);
            }
        }
    }
}
