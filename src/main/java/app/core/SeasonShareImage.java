/*
 * Renders a season summary as an off-screen card image and shares it as a PNG. shareSeasonImage
 * calls renderSeasonCard, which inflates the layout without a parent and fills it through
 * bindSeasonCard and bindStatCard using the theme colors and unit formatter. The card is measured
 * at a fixed pixel width with free height, laid out, and drawn into a bitmap. saveAndShare then
 * writes the bitmap to a cache subfolder, turns the file into a content Uri via FileProvider, and
 * opens the system share chooser. A zero-size layout shares nothing, and any failure while saving
 * or sharing is only logged.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.utils.UnitFormatter;
import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.resort.model.SeasonSummary;

/**
 * Generates a shareable {@code skitracker_season_<timestamp>.png} card for a
 * ski season and opens the share chooser for it.
 */
public abstract class SeasonShareImage {

    /**
     * A subfolder of the cache dir. FileProvider.getUriForFile throws when this path is not
     * covered by the provider's configured paths, and the catch in saveAndShare then only logs it.
     */
    private static final String SHARE_SEASON_IMAGE_FOLDER = "images";
    private static final String TAG = "SeasonShareImage";
    /**
     * The output width is fixed in pixels on every device. The height follows the content.
     */
    private static final int SHARE_SEASON_WIDTH_PX = 1080;

    private static void bindSeasonCard(final View root, final SeasonSummary summary,
                                       final ThemeColors themeColors,
                                       final UnitFormatter formatter,
                                       final Activity activity) {
        root.setBackgroundColor(themeColors.backgroundColor);

        View topGradient = root.findViewById(R.id.share_season_top_gradient);
        int mountainColor = ContextCompat.getColor(activity, R.color.hint);
        // Evenly spaced stops at 0, 1/3, 2/3 and 1, so the hint color peaks a third of the way
        // down. The lower half stays plain background.
        topGradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{themeColors.backgroundColor, mountainColor,
                        themeColors.backgroundColor, themeColors.backgroundColor}));

        View bottomGradient = root.findViewById(R.id.share_season_bottom_gradient);
        // Fades from the background's own RGB at alpha 0 to the opaque background. Going through
        // the same hue avoids the darkening that a plain transparent (black) start color would
        // give.
        bottomGradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{withAlpha(themeColors.backgroundColor, 0f), themeColors.backgroundColor}));

        TextView seasonTitle = root.findViewById(R.id.share_season_title);
        seasonTitle.setText(activity.getString(R.string.season_share_title, summary.getTitle()));

        Locale locale = Locale.getDefault();
        // Built per call with the default locale, so month abbreviations follow the device
        // language.
        Format dateFormat = new SimpleDateFormat("d MMM yyyy", locale);
        TextView dateRange = root.findViewById(R.id.share_season_date_range);
        String start = dateFormat.format(summary.getStartTime());
        String end = dateFormat.format(summary.getEndTime());
        dateRange.setText(start + " - " + end);

        TextView totalVertical = root.findViewById(R.id.share_season_total_vertical);
        // The cast drops any fractional part before grouping, e.g. 12345.9 becomes 12345.
        totalVertical.setText(UnitFormatter.formatGroupedNumber((long) summary.getTotalVertical()));

        float density = activity.getResources().getDisplayMetrics().density;
        // The sizes are given in pixels, so dp are converted by hand. At density 2.75, 28 becomes
        // 77 px. The user's font scale is not applied.
        totalVertical.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28f * density);
        TextView verticalUnit = root.findViewById(R.id.share_season_vertical_unit);
        verticalUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * density);

        // toString flattens whatever CharSequence the formatter returns before formatValueWithUnit
        // combines the value with its unit text.
        CharSequence totalDistance = UnitFormatter.formatValueWithUnit(
                formatter.formatLongDistanceWithUnit(summary.getTotalDistance(), false).toString(),
                formatter.getLongDistanceUnit());
        CharSequence trackDistance = UnitFormatter.formatValueWithUnit(
                formatter.formatTrackDistanceFull(summary.getTrackDistance(), false, false, true).toString(),
                formatter.getDistanceUnitName(false));
        CharSequence maxSpeed = UnitFormatter.formatValueWithUnit(
                formatter.formatSpeedWithUnit(summary.getTopSpeed(), false).toString(),
                formatter.getSpeedUnit());
        String sessions = UnitFormatter.formatGroupedNumber(summary.getSessionCount());
        String days = UnitFormatter.formatGroupedNumber(summary.getCount());
        CharSequence longestRun = UnitFormatter.formatValueWithUnit(
                formatter.formatLongDistanceWithUnit(summary.getLongestRun(), false).toString(),
                formatter.getLongDistanceUnit());

        // Every stat card holds the same inner view ids. bindStatCard looks them up inside each
        // card, so the six cards do not clash.
        bindStatCard(root, R.id.share_season_card_sliding_distance, R.string.sliding_distance,
                totalDistance, themeColors);
        bindStatCard(root, R.id.share_season_card_piste_distance, R.string.share_piste_distance,
                trackDistance, themeColors);
        bindStatCard(root, R.id.share_season_card_max_speed, R.string.total_max_speed,
                maxSpeed, themeColors);
        bindStatCard(root, R.id.share_season_card_total_sessions, R.string.total_sessions,
                sessions, themeColors);
        bindStatCard(root, R.id.share_season_card_distinct_days, R.string.distinct_days,
                days, themeColors);
        bindStatCard(root, R.id.share_season_card_longest_run, R.string.longest_run,
                longestRun, themeColors);
    }

    private static void bindStatCard(View root, int cardId, int labelRes, CharSequence value,
                                     ThemeColors colors) {
        MaterialCardView card = root.findViewById(cardId);
        card.setCardBackgroundColor(colors.cardBackground);
        TextView valueView = card.findViewById(R.id.share_stat_value);
        valueView.setText(value);
        valueView.setTextColor(colors.primaryTextColor);
        TextView labelView = card.findViewById(R.id.share_stat_label);
        // The int overload resolves a string resource id.
        labelView.setText(labelRes);
        labelView.setTextColor(colors.secondaryTextColor);
    }

    private static Bitmap renderSeasonCard(final Activity activity, final SeasonSummary summary,
                                           final ThemeColors themeColors,
                                           final UnitFormatter formatter) {
        // With a null parent the root's layout_* attributes are dropped. This is harmless here
        // because the view is never attached to a window.
        View root = LayoutInflater.from(activity).inflate(R.layout.season_share_screen, null);
        bindSeasonCard(root, summary, themeColors, formatter, activity);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(SHARE_SEASON_WIDTH_PX, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // EXACTLY pins the width. UNSPECIFIED lets the content choose its full height.
        root.measure(widthSpec, heightSpec);
        // Bitmap.createBitmap throws for a zero width or height, so an empty layout returns null
        // instead. The caller then silently skips sharing.
        if (root.getMeasuredWidth() <= 0 || root.getMeasuredHeight() <= 0) {
            return null;
        }
        // The layout pass is needed before drawing, otherwise the children have no positions.
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 card needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        return bitmap;
    }

    public static void shareSeasonImage(Activity activity, SeasonSummary summary,
                                        ThemeColors themeColors,
                                        UnitFormatter formatter) {
        Bitmap bitmap = renderSeasonCard(activity, summary, themeColors, formatter);
        if (bitmap != null) {
            saveAndShare(activity, bitmap);
        }
    }

    private static void saveAndShare(Activity activity, Bitmap bitmap) {
        try {
            File file = new File(activity.getCacheDir(), SHARE_SEASON_IMAGE_FOLDER);
            // A failed mkdirs is only logged. The following FileOutputStream then throws, which
            // the catch below logs.
            if (!file.exists() && !file.mkdirs()) {
                Log.d(TAG, "Error while creating folder");
            }
            // The millisecond timestamp keeps names distinct between shares. Nothing here removes
            // earlier files.
            String fileName = "skitracker_season_" + System.currentTimeMillis() + ".png";
            File imageFile = new File(file, fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The authority string must match the provider authority declared in the app manifest,
            // or this call throws.
            Uri imageUri = FileProvider.getUriForFile(activity,
                    "com.dranotia.skitracker.skiprovider", imageFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/png");
            // Lets the app chosen in the chooser read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent,
                    activity.getString(R.string.share_season_stats)));
        } catch (Exception e) {
            Log.e(TAG, "Failed to share season summary image", e);
        }
    }

    private static int withAlpha(int color, float alphaFraction) {
        // Maps the fraction onto 0..255 with rounding, e.g. 0.5f gives 127.5, which rounds to 128.
        int alpha = Math.round(255f * alphaFraction);
        // Keeps the RGB bits and replaces the top byte with the new alpha, discarding the color's
        // previous alpha.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
