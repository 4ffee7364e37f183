/*
 * Draws a horizontal map scale bar over a GoogleMap. On each draw it takes two screen points a
 * fixed pixel span apart, projects them to coordinates, measures the ground distance between them,
 * and labels a bar of that same span with the formatted length. onDraw delegates to
 * drawScaleBarPicture, which builds four paints (black over white, or white over black with
 * revertColors) and passes them to drawXMetric. drawXMetric does the projection, measurement and
 * drawing, and gets its label from scaleBarLengthText. The setters change shared state and call
 * invalidate; nothing in this class invalidates on camera changes, so the label updates only when
 * something redraws the view.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

public class ScaleBar extends ImageView {
    /**
     * Read on every draw for its current projection; a null projection turns the draw into a
     * no-op.
     */
    private GoogleMap mMap;
    boolean mIsImperial = false;
    boolean mIsNautical = false;
    /**
     * mXdpi is the bar length in pixels, not a dpi: with an xdpi of 320 it is 224 px. mYdpi holds
     * the raw vertical dpi.
     */
    float mXdpi, mYdpi;
    /**
     * Both are 10 dp converted to pixels; mYOffset is the bar's distance above the view's bottom
     * edge.
     */
    float mXOffset, mYOffset;
    /**
     * Thickness of the bar and ticks; the outline paint strokes at three times this.
     */
    float mLineWidth;
    float mTextStrokeWidth;
    float mTextSize;
    boolean mIsLongitudeBar = true;
    /**
     * When true, drawScaleBarPicture swaps black and white, so the bar is white with a black
     * outline.
     */
    private boolean revertColors;

    public ScaleBar(Context context, GoogleMap map){
        super(context);
        // Only the horizontal scale bar is drawn
        mIsLongitudeBar = false;

        // applyDimension turns dp into pixels using the display density, so 10 dp at density 3
        // gives 30 px.
        mXOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  10,   context.getResources().getDisplayMetrics());
        mYOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,   context.getResources().getDisplayMetrics());
        mLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   0.5f, context.getResources().getDisplayMetrics());
        mTextStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   1.5f, context.getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  12,   context.getResources().getDisplayMetrics());
        mMap = map;
        // Bar length in pixels: 70% of one inch on the screen
        mXdpi = context.getResources().getDisplayMetrics().xdpi * 0.7f;
        mYdpi = context.getResources().getDisplayMetrics().ydpi;

        Log.d("SkiTrackerMap", "mXdpi: " + mXdpi);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save/restore keeps canvas state changed while drawing from carrying over. super.onDraw
        // is not called, so any image set on this ImageView is not drawn.
        canvas.save();
        drawScaleBarPicture( canvas);
        canvas.restore();
    }

    public void setRevertColors(boolean revertColors) {
        this.revertColors = revertColors;
        invalidate();
    }

    public void setImperial(boolean mIsImperial){
        this.mIsImperial = mIsImperial;
        invalidate();
    }

    private void drawScaleBarPicture(Canvas canvas)
    {
        Projection projection = mMap.getProjection();
        if (projection != null) {
            // Paints are rebuilt on every draw. The "White" paints form the wider outline layer
            // drawn first, and the others form the thin foreground drawn over it.
            Paint barPaint = new Paint();
            Paint barPaintWhite = new Paint();
            Paint textPaintWhite = new Paint();
            Paint textPaint = new Paint();

            if (revertColors) {
                barPaint.setStyle(Paint.Style.STROKE);
                barPaint.setColor(Color.WHITE);
                barPaint.setAntiAlias(true);
                barPaint.setStrokeWidth(mLineWidth);
                barPaintWhite.setStyle(Paint.Style.STROKE);
                barPaintWhite.setColor(Color.BLACK);
                barPaintWhite.setAntiAlias(true);
                barPaintWhite.setStrokeWidth(mLineWidth * 3);
                textPaintWhite.setStyle(Paint.Style.STROKE);
                textPaintWhite.setColor(Color.BLACK);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(mTextSize);
                textPaintWhite.setStrokeWidth(mTextStrokeWidth);
                textPaint.setColor(Color.WHITE);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(mTextSize);
            } else {
                // Prepare the graphic rendering tools for the lines (ticks, bar, etc)
                barPaint.setStyle(Paint.Style.STROKE);
                barPaint.setColor(Color.BLACK);
                barPaint.setAntiAlias(true);
                barPaint.setStrokeWidth(mLineWidth);
                barPaintWhite.setStyle(Paint.Style.STROKE);
                barPaintWhite.setColor(Color.WHITE);
                barPaintWhite.setAntiAlias(true);
                barPaintWhite.setStrokeWidth(mLineWidth * 3);
                textPaintWhite.setStyle(Paint.Style.STROKE);
                textPaintWhite.setColor(Color.WHITE);
                textPaintWhite.setAntiAlias(true);
                textPaintWhite.setTextSize(mTextSize);
                textPaintWhite.setStrokeWidth(mTextStrokeWidth);
                textPaint.setColor(Color.BLACK);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(mTextSize);
            };

            // Drawing X measurements
            drawXMetric(canvas,
                textPaint, barPaint,
                textPaintWhite, barPaintWhite);
        }
    }

    private void drawXMetric(Canvas canvas,
                             Paint textpaint, Paint linepaint, Paint whitetextpaint, Paint whitelinepaint) {
        Projection projection = mMap.getProjection();
        if (projection != null) {
            // Two points mXdpi pixels apart, centered horizontally at the view's vertical middle.
            // The distance is therefore measured across the map's center, not at the bar's own
            // height near the bottom, which matters where the map scale varies with latitude.
            LatLng p1 = projection.fromScreenLocation(new Point((int) (getWidth() / 2 - mXdpi / 2), getHeight() / 2));
            LatLng p2 = projection.fromScreenLocation(new Point((int) (getWidth() / 2 + mXdpi / 2), getHeight() / 2));

            Location locationP1 = new Location("ScaleBar location p1");
            Location locationP2 = new Location("ScaleBar location p2");
            locationP1.setLatitude(p1.latitude);
            locationP2.setLatitude(p2.latitude);
            locationP1.setLongitude(p1.longitude);
            locationP2.setLongitude(p2.longitude);

            // Get the meters covered by the bar length on the screen
            float xMetersPerInch = locationP1.distanceTo(locationP2);
            // Init metric span in digits and units
            String xMsg = scaleBarLengthText(xMetersPerInch, mIsImperial, mIsNautical);

            Rect x_rect = new Rect();
            // Figure out the size of the text to display
            textpaint.getTextBounds(xMsg, 0, xMsg.length(), x_rect);
            int tickHeight = (int) (x_rect.height() / 20.0);

            // center and halfmXdpi place the bar: a 1080 px wide view with an mXdpi of 224 spans x
            // from 428 to 652.
            int center = getWidth() / 2;
            float halfmXdpi = mXdpi / 2;


            // Draw the bar and the two endpoint ticks as an outline
            canvas.drawRect(center - halfmXdpi, getHeight() - mYOffset,
                    center + halfmXdpi, getHeight() - mYOffset + mLineWidth, whitelinepaint);
            // The left tick rises from the bar's top edge by the label's text height plus one line
            // width, so the tick height follows the text size.
            canvas.drawRect(center - halfmXdpi, getHeight() - mYOffset - x_rect.height() - mLineWidth,
                    center - halfmXdpi + mLineWidth, getHeight() - mYOffset, whitelinepaint);
            // The right tick ends exactly at center + halfmXdpi, because +mLineWidth and
            // -mLineWidth cancel, so it sits inside the end of the bar.
            canvas.drawRect(center + halfmXdpi - mLineWidth, getHeight() - mYOffset - x_rect.height() - mLineWidth,
                    center + halfmXdpi + mLineWidth - mLineWidth, getHeight() - mYOffset, whitelinepaint);

            // Draw the bar and the two endpoint ticks
            canvas.drawRect(center - halfmXdpi, getHeight() - mYOffset,
                    center + halfmXdpi, getHeight() - mYOffset + mLineWidth, linepaint);
            canvas.drawRect(center - halfmXdpi, getHeight() - mYOffset - x_rect.height() - mLineWidth,
                    center - halfmXdpi + mLineWidth, getHeight() - mYOffset, linepaint);
            canvas.drawRect(center + halfmXdpi - mLineWidth, getHeight() - mYOffset - x_rect.height() - mLineWidth,
                    center + halfmXdpi + mLineWidth - mLineWidth, getHeight() - mYOffset, linepaint);



            // Draw the measurement value with an outline, half the text height above the bar
            canvas.drawText(xMsg, center - x_rect.width() / 2, getHeight() - mYOffset - x_rect.height() * .5f, whitetextpaint);
            // The stroked outline text is drawn first and the filled text over it at the same
            // spot, with the baseline half a text height above the bar. x uses integer division of
            // the text width.
            canvas.drawText(xMsg, center - x_rect.width() / 2, getHeight() - mYOffset - x_rect.height() * .5f, textpaint);
        };
    }

    /**
     * Picks units from the fields mIsImperial and then mIsNautical, and imperial wins if both are
     * set. %.1f formats with the default locale, so the decimal separator may be a comma.
     */
    private String scaleBarLengthText(float lengthInMeters, boolean useImperial, boolean useNautical)
    {
        String scaleBarText;
        if (mIsImperial) {
            double miles;
            // Imperial: 2414 m prints 1.5 mi. Between 160.9344 and 1609.344 m it still shows
            // miles, dividing by 160.9344 and then by 10, so 500 m gives 0.3107 and prints 0.3 mi.
            // Below that it shows feet, so 100 m prints 328.1 ft.
            if (lengthInMeters >= 1609.344) {
                miles = lengthInMeters / 1609.344;
                scaleBarText = String.format("%.1f mi", miles);
            } else if (lengthInMeters >= 160.9344) {
                miles = lengthInMeters / 160.9344;
                scaleBarText = String.format("%.1f mi", miles / 10);
            } else {
                double feet = lengthInMeters * 3.2808399;
                scaleBarText = String.format("%.1f ft", feet );
            }
        } else if (mIsNautical) {
            // Nautical: 3704 m prints 2.0 nm. From 185 m the value is divided by 185.2 and then by
            // 10, so exactly 185 m gives 0.0999 and prints 0.1 nm. Shorter spans print feet.
            if (lengthInMeters >= 1852) {
                float nm = lengthInMeters / 1852;
                scaleBarText = String.format("%.1f nm", nm);
            } else if (lengthInMeters >= 185) {
                double nm = lengthInMeters / 185.2;
                scaleBarText = String.format("%.1f nm", nm / 10);
            } else {
                double feet = lengthInMeters * 3.2808399;
                scaleBarText = String.format("%.1f ft", feet);
            }
        } else {
            // Metric: 1000 m and up prints km, so 2500 m shows 2.5 km. Above 100 m it is still km
            // via /100 and then /10, so 420 m prints 0.4 km. Exactly 100 m falls to the last
            // branch and prints 100.0 m.
            if (lengthInMeters >= 1000) {
                float kilometers = lengthInMeters / 1000;
                scaleBarText = String.format("%.1f km", kilometers);
            } else if (lengthInMeters > 100) {
                double kilometers = lengthInMeters / 100.0;
                scaleBarText = String.format("%.1f km", kilometers / 10);
            } else {
                scaleBarText = String.format("%.1f m", lengthInMeters);
            }
        }
        return scaleBarText;

    }

}
