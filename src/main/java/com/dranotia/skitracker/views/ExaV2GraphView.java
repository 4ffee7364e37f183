/*
 * A custom Android view that plots a track's TrackPoint samples as an elevation or speed profile,
 * with distance or elapsed time on the horizontal axis, six axis tick labels, a unit label, a
 * selection circle and a header line giving the selected sample's value. setTrackData copies the
 * samples and finds their altitude and speed ranges, which it passes to the companion
 * ExaV2ChartView, so setExaChartView must be called before it receives non-empty data.
 * onSizeChanged caches the size and margins that onDraw and the touch-to-index step depend on.
 * Touches store an x position, and onDraw turns it into the nearest plotted point, reports that
 * sample to the PositionListener and draws the header for it.
 */
package com.dranotia.skitracker.views;

import android.util.Pair;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dranotia.skitracker.R;

import listeners.PositionListener;

import app.session.TrackPoint;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drawing state is kept in fields that onDraw rewrites on every pass, so values such as topOffset,
 * gradientHeight, points and useSmallUnits hold whatever the last pass left in them; the mode
 * setters other than setUnit do not redraw, so callers must invalidate after changing modes.
 */
public class ExaV2GraphView extends View {
    private Context context;
    /**
     * Synchronized LinkedList of TrackPoint in display order; reset and setTrackData replace it
     * with a new list instead of clearing it, and it is reversed when the track is not shown
     * forward.
     */
    private List samples;

    /**
     * Speed range of the loaded track; -1 means unset, and setTrackData pins minSpeed to 0 once
     * any non-null point is seen, so the speed curve always starts from zero.
     */
    private float minSpeed, maxSpeed;
    /**
     * Mean speed, where null entries still count in the divisor, so 3 points with speeds 10, 20
     * and a null give 30 / 3 = 10.
     */
    private float averageValue;
    /**
     * Altitude range used to scale the elevation curve; -1 means unset, and setTrackData widens it
     * to span at least 100.
     */
    private float topPoint, bottomPoint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private final Paint gridPaint;
    private final Paint axisPaint;
    private final Paint labelPaint;
    private final Paint textPaint;
    private final Paint pointPaint;
    private final Paint markerPaint;
    private final Paint speedFillPaint;
    /**
     * Plot width divided by the number of gaps between samples; handleTouch uses it to turn a
     * touch x into a sample index.
     */
    private double pixelsPerStep;
    private int viewWidth, viewHeight;
    private int rightMargin;
    private int bottomMargin;
    /**
     * Distance from the baseline to the lowest curve point; onDraw sets it to one sixth of the
     * plot height, and the speed pass lowers it to 0.
     */
    private float topOffset;
    /**
     * Horizontal touch position in pixels; when idle outside history mode onDraw sets it to
     * viewWidth so the selection lands on the rightmost sample.
     */
    private float touchX;
    /**
     * Vertical span between the lowest and highest curve points, four sixths of the plot height
     * for elevation and five sixths during the speed pass.
     */
    private float gradientHeight;
    private boolean paramsSet;
    private boolean isTouching;
    private float totalDistance;
    private long totalTime;
    private boolean isForward;
    private PositionListener callbacks;
    /**
     * Pairs of (x, height above the baseline) built by onDraw, one per sample, in sample order;
     * the second value is not a screen y, which is viewHeight - bottomMargin - height.
     */
    private ArrayList points;
    /**
     * selectedIndex is set to the last sample when idle and to the touched index in handleTouch;
     * onDraw uses it to guard the callback and to choose between the selected and default header.
     */
    private int selectedIndex, lastIndex, touchIndex;

    private ExaV2ChartView.ChartMode chartMode;
    private ExaV2ChartView.RangeMode rangeMode;
    private NumberFormat numberFormat;
    /**
     * 0 selects metric labels and 1 imperial ones; the header methods test for 1 while the tick
     * and unit-label methods test for 0.
     */
    private int unitMode;
    /**
     * Index and x of the point chosen on the last draw; drawSelectedInfo reads it and
     * needsReselect reuses its index.
     */
    private Pair<Integer, Float> selectedPoint;
    /**
     * Number of samples from the selected one to the end, counting the selected one, recomputed on
     * each draw.
     */
    private int selectedOffset;
    private ExaV2ChartView chartView;
    /**
     * Set by drawAxisTicks when the track is shorter than 1 km or 1 mile, and read later in the
     * same draw by drawUnitLabels to choose metres or feet.
     */
    private boolean useSmallUnits;
    /**
     * Set by setChartMode so the next draw keeps the previous selection index instead of searching
     * near touchX, since the curve heights change with the mode.
     */
    private boolean needsReselect;

    /**
     * When true, lifting the finger keeps the touched selection instead of returning to the last
     * sample.
     */
    private boolean historyMode;

    /**
     * Paints are created once here; onDraw later resets the stroke, point and fill colours and
     * shaders per mode, so the colours chosen here only matter until the first draw with data.
     */
    public ExaV2GraphView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(Color.TRANSPARENT);

        this.context = context;
        points = new ArrayList();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);

        // Theme 0 uses colorChart; a non-zero theme uses colorDefault only when the theme is 1 and
        // the hasCustomTheme resource is true, and colorChart in every other case.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
            strokePaint.setColor(getResources().getColor(R.color.colorChart));
        } else {
            if (getResources().getBoolean(R.bool.hasCustomTheme)) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
                    strokePaint.setColor(getResources().getColor(R.color.colorDefault));
                } else {
                    strokePaint.setColor(getResources().getColor(R.color.colorChart));
                }
            } else {
                strokePaint.setColor(getResources().getColor(R.color.colorChart));
            }
        }
        // One density-independent pixel converted to device pixels, so the line keeps the same
        // physical width on every screen density.
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        speedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        speedFillPaint.setDither(true);
        speedFillPaint.setStyle(Paint.Style.FILL);
        speedFillPaint.setStrokeJoin(Paint.Join.ROUND);
        speedFillPaint.setStrokeCap(Paint.Cap.ROUND);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        pointPaint.setDither(true);
        pointPaint.setStyle(Paint.Style.FILL);

        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
            pointPaint.setColor(getResources().getColor(R.color.colorChart));
        } else {
            if (getResources().getBoolean(R.bool.hasCustomTheme)) {
                if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
                    pointPaint.setColor(getResources().getColor(R.color.colorDefault));
                } else {
                    pointPaint.setColor(getResources().getColor(R.color.colorChart));
                }
            } else {
                pointPaint.setColor(getResources().getColor(R.color.colorChart));
            }
        }

        pointPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        // Locale-aware formatter for the selected distance, fixed at exactly one decimal digit.
        numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
        // Rounds toward zero, so 2.39 km is shown as 2.3 rather than 2.4.
        numberFormat.setRoundingMode(RoundingMode.DOWN);

        gridPaint = new Paint();
        gridPaint.setDither(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.colorGrid));
        gridPaint.setStrokeWidth(1);

        axisPaint = new Paint();
        axisPaint.setDither(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(getResources().getColor(R.color.colorSensorText));
        axisPaint.setStrokeWidth(1);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.hugeTextSize));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(getResources().getColor(R.color.colorSensorText));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.hugeTextSize));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.colorSensorText));

        markerPaint = new Paint();
        markerPaint.setColor(getResources().getColor(R.color.colorSensorText));

        // An empty list makes onDraw return right after the axis ticks until data arrives.
        samples = Collections.synchronizedList(new LinkedList());

        needsReselect = false;
    }

    /**
     * Clears the samples and ranges back to their -1 sentinels; totalDistance of 0 also hides the
     * axis ticks and the unit label, while totalTime and touch state are left as they were.
     */
    public void reset() {
        samples = Collections.synchronizedList(new LinkedList());
        bottomPoint = -1f;
        topPoint = -1f;
        minSpeed = -1f;
        maxSpeed = -1f;
        totalDistance = 0f;
        invalidate();
    }

    public float getBottomPoint() {
        return bottomPoint;
    }

    /**
     * Returns the live synchronized list itself, so changes through it affect what the next draw
     * shows.
     */
    public List<TrackPoint> getElevationValues() {
        return samples;
    }

    public float getTopPoint() {
        return topPoint;
    }

    /**
     * An empty list is ignored and the previous data stays on screen; otherwise the ranges, totals
     * and step width are rebuilt and a redraw is posted.
     */
    public void setTrackData(final LinkedList pointList, final boolean forward) {
        if (pointList.size() == 0)
            return;

        isForward = forward;

        // The last point's cumulative distance, divided by 1000 and treated as kilometres by the
        // axis and header code; it is read before any reversal, from the caller's order.
        totalDistance = ((TrackPoint) pointList.getLast()).getDistance() / 1000F;

        if (pointList.size() > 0)
            totalTime = Math.abs(((TrackPoint) pointList.getLast()).getTime() - ((TrackPoint) pointList.getFirst()).getTime());

        // Copying into a new list keeps the reversal below from touching the caller's list.
        samples = Collections.synchronizedList(new LinkedList(pointList));

        // Reversed display puts the caller's last point at the left edge, which is why onDraw and
        // drawSelectedInfo handle durations and distances differently when isForward is false.
        if (forward == false)
            Collections.reverse(samples);

        // With width 1000, right margin 40 and 97 points this is 960 / 96 = 10 px per sample; the
        // max keeps a single point from dividing by zero, and onSizeChanged repeats this once the
        // real width is known.
        pixelsPerStep = (viewWidth - rightMargin) * 1.0 / Math.max(1.0 * pointList.size() - 1.0, 1.0) * 1.0;

        bottomPoint = -1;
        topPoint = -1;
        minSpeed = -1;
        maxSpeed = -1;

        // Sum of all non-null speeds, divided below by the full list size.
        double speed = 0;

        Iterator it = pointList.iterator();

        while (it.hasNext()) {
            TrackPoint pd = (TrackPoint) it.next();

            if (pd != null)
                speed += pd.getSpeed();
        }

        averageValue = (float) (speed / pointList.size());

        it = pointList.iterator();

        while (it.hasNext()) {
            final TrackPoint pd = (TrackPoint) it.next();

            if (pd != null) {
                // Using -1 as the unset marker lets the first non-null point seed both altitude
                // bounds.
                if (this.bottomPoint == -1f || pd.getAltitude() < this.bottomPoint) {
                    this.bottomPoint = pd.getAltitude();
                }

                if (this.topPoint == -1f || pd.getAltitude() > this.topPoint) {
                    this.topPoint = pd.getAltitude();
                }

                // The speed axis always starts at zero, so zero speed is drawn on the baseline.
                minSpeed = 0;

                if (maxSpeed == -1 || pd.getSpeed() > maxSpeed) {
                    maxSpeed = pd.getSpeed();
                }
            }
        }

        // Pad the elevation range to span at least 100 units
        float diff = topPoint - bottomPoint;

        // Keeps a nearly flat track from filling the whole height: top 1520 and bottom 1480 differ
        // by 40, so each side moves by 30 to 1550 and 1450.
        if (diff < 100.0f) {
            float add = (100f - diff) / 2f;

            topPoint += add;
            bottomPoint -= add;
        }

        // The companion chart receives the padded altitude range and the speed range; this call
        // needs chartView to be set already.
        chartView.setValueRange(topPoint, bottomPoint, maxSpeed, minSpeed);

        // postInvalidate rather than invalidate lets this method be called off the UI thread.
        postInvalidate();
    }

    /**
     * Draws the elevation curve with a filled area, or for speed the altitude area as a backdrop
     * plus the speed curve, then the selection circle, unit labels and header text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Tick labels come first so they appear even when there are no samples; drawAxisTicks
        // itself skips when totalDistance is 0.
        drawAxisTicks(canvas);

        if (samples.isEmpty()) {
            return;
        }

        // Recomputed on every pass because the speed pass below overwrites both values; with
        // height 700 and bottom margin 100 the plot is 600 px, topOffset 100 and gradientHeight
        // 400.
        topOffset = ((float) (viewHeight - bottomMargin)) / 6.0f;
        gradientHeight = ((float) (viewHeight - bottomMargin)) / 6.0f * 4f;

        // Outside a touch and outside history mode the selection snaps to the last sample at the
        // right edge.
        if (isTouching == false && historyMode == false) {
            touchX = viewWidth;
            selectedIndex = samples.size() - 1;
            lastIndex = samples.size() - 1;
        }

        if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {

                strokePaint.setColor(getResources().getColor(R.color.colorChart));
                pointPaint.setColor(getResources().getColor(R.color.colorChart));
            } else {

                if (getResources().getBoolean(R.bool.hasCustomTheme)) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {

                        strokePaint.setColor(getResources().getColor(R.color.colorDefault));
                        pointPaint.setColor(getResources().getColor(R.color.colorDefault));
                    } else {

                        strokePaint.setColor(getResources().getColor(R.color.colorChart));
                        pointPaint.setColor(getResources().getColor(R.color.colorChart));
                    }
                } else {

                    strokePaint.setColor(getResources().getColor(R.color.colorChart));
                    pointPaint.setColor(getResources().getColor(R.color.colorChart));
                }

            }

            // The fill fades from the theme fill colour at topOffset to fully transparent at the
            // baseline, clamped beyond those rows.
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 0) {
                fillPaint.setShader(new LinearGradient(0.0f, this.topOffset, 0.0f, this.viewHeight - this.bottomMargin, getResources().getColor(R.color.colorGraphFill), 0, Shader.TileMode.CLAMP));
            } else {
                if (getResources().getBoolean(R.bool.hasCustomTheme)) {
                    if (PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0) == 1) {
                        fillPaint.setShader(new LinearGradient(0.0f, this.topOffset, 0.0f, this.viewHeight - this.bottomMargin, getResources().getColor(R.color.colorDefaultDark), 0, Shader.TileMode.CLAMP));
                    } else {
                        fillPaint.setShader(new LinearGradient(0.0f, this.topOffset, 0.0f, this.viewHeight - this.bottomMargin, getResources().getColor(R.color.colorGraphFill), 0, Shader.TileMode.CLAMP));
                    }
                } else {
                    fillPaint.setShader(new LinearGradient(0.0f, this.topOffset, 0.0f, this.viewHeight - this.bottomMargin, getResources().getColor(R.color.colorGraphFill), 0, Shader.TileMode.CLAMP));
                }
            }
        } else {
            strokePaint.setColor(getResources().getColor(R.color.colorSpeed));
            pointPaint.setColor(getResources().getColor(R.color.colorSpeed));
            fillPaint.setShader(new LinearGradient(0.0f, this.topOffset, 0.0f, this.viewHeight - this.bottomMargin, getResources().getColor(R.color.colorSpeedFill), 0, Shader.TileMode.CLAMP));
            speedFillPaint.setShader(new LinearGradient(0.0f, this.topOffset, 0.0f, this.viewHeight - this.bottomMargin, getResources().getColor(R.color.colorSpeedFill2), 0, Shader.TileMode.CLAMP));
        }

        final Path filledPath = new Path();
        final Path path = new Path();
        // The area path starts on the baseline at the left edge so that closing it at the end
        // encloses the region under the curve.
        path.moveTo(0.0f, (float) (this.viewHeight - bottomMargin));

        float y = 0;

        // Reading the first sample is guarded; any failure is printed and the curve is not drawn
        // for this pass.
        try {
            y = ((TrackPoint) samples.get(0)).getAltitude();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The altitude is normalised into 0..1 and lifted by topOffset: with range 1450 to 1550,
        // altitude 1500 gives 0.5, so 100 + 400 * 0.5 = 300 px above the baseline; the zero case
        // gives the same result as the formula.
        if (this.topPoint != this.bottomPoint) {
            float tY = ((y - bottomPoint) * 1.0f) / ((topPoint - bottomPoint) * 1.0f);

            if (tY != 0) {
                y = this.topOffset + this.gradientHeight * tY;
            } else {
                y = this.topOffset;
            }
        } else {
            y = this.topOffset;
        }

        points.clear();

        // The area path rises from the baseline to the first curve point, while filledPath, used
        // for the stroked line, starts at that point.
        path.lineTo(0.0f, (float) (this.viewHeight - bottomMargin - y));

        if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
            filledPath.moveTo(0.0f, (float) (this.viewHeight - bottomMargin - y));
        }

        double currentStep = 0;

        // Builds the x position cumulatively, so each sample's x depends on every step before it
        // and the last x lands near the plot width when the steps sum to the totals.
        for (int i = 0; i < samples.size(); i++) {
            final TrackPoint pd = (TrackPoint) samples.get(i);

            if (i == 0) {
                currentStep = 0;
            } else {
                // Each step is the sample's share of the total distance: with a 960 px plot, 2 km
                // total and 50 m between samples, x advances 50 / 2000 * 960 = 24 px; samples at
                // the same distance add nothing.
                if (rangeMode == ExaV2ChartView.RangeMode.DISTANCE) {
                    float distanceDiff = (((TrackPoint) samples.get(i - 1)).getDistance() - pd.getDistance());

                    float scale = 0.0f;

                    if (distanceDiff != 0) {
                        scale = (Math.abs(distanceDiff) / (totalDistance * 1000.0f));
                    }

                    currentStep += (viewWidth - rightMargin) * 1.0 * scale;
                } else {
                    // In time mode forward, each sample's own segment duration sets the width of
                    // the gap before it, as a share of totalTime.
                    if (isForward) {
                        double scale = (1.0 * Math.abs(((TrackPoint) samples.get(i)).getSegmentDuration())) / (totalTime * 1.0);

                        currentStep += scale * (viewWidth - rightMargin) * 1.0;
                    } else {
                        // In reversed order the duration stored on the previous sample is used,
                        // since reversal moves each gap's duration one sample away from where it
                        // is drawn.
                        double scale = (1.0 * Math.abs(((TrackPoint) samples.get(i - 1)).getSegmentDuration())) / (totalTime * 1.0);

                        currentStep += scale * (viewWidth - rightMargin) * 1.0;
                    }
                }
            }

            y = pd.getAltitude();

            if (this.topPoint != this.bottomPoint) {
                float tY = ((y - bottomPoint) * 1.0f) / ((topPoint - bottomPoint) * 1.0f);

                if (tY != 0) {
                    y = this.topOffset + this.gradientHeight * tY;
                } else {
                    y = this.topOffset;
                }
            } else {
                y = this.topOffset;
            }

            path.lineTo((float) currentStep, (float) (this.viewHeight - bottomMargin - y));

            if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
                filledPath.lineTo((float) currentStep, (float) (this.viewHeight - bottomMargin - y));
            }

            // Storing the height above the baseline lets the circle code rebuild the screen y the
            // same way the paths do.
            points.add(new Pair<>(new Float(currentStep), y));
        }

        final boolean isElevationMode = chartMode == ExaV2ChartView.ChartMode.ELEVATION;

        if (isElevationMode) {
            Pair<Integer, Float> point = null;

            // After a mode change the previous index is reused and touchX is moved to that
            // sample's x, so the selection stays on the same sample.
            if (needsReselect && selectedPoint != null) {
                int offset = ((Integer) selectedPoint.first).intValue();

                Pair<Float, Float> secondPoint = (Pair<Float, Float>) points.get(offset);

                point = new Pair<>(Integer.valueOf(offset), secondPoint.first);

                needsReselect = false;

                touchX = point.second;
            } else {
                point = findNearestPoint(touchX, points);
            }

            selectedPoint = point;
            // Counts from the end of the list: with 100 samples and index 97, selectedOffset is 3.
            selectedOffset = samples.size() - point.first;

            float recordX = point.second;

            if (callbacks != null && samples.size() > 1 && selectedIndex < samples.size()) {
                callbacks.onPointSelected((TrackPoint) samples.get((int) point.first));
            }

            canvas.drawCircle(recordX, (float) (this.viewHeight - bottomMargin - ((Float) ((Pair<Float, Float>) points.get(point.first)).second).floatValue()), 10, pointPaint);
        }

        // Dropping to the baseline at the last x closes the area under the curve.
        path.lineTo((float) currentStep, (float) (this.viewHeight - bottomMargin));
        if (isElevationMode) {
            // In elevation mode filledPath holds only the line and is stroked, while path is the
            // closed area filled with the gradient.
            canvas.drawPath(filledPath, strokePaint);
            canvas.drawPath(path, fillPaint);
        } else {
            // In speed mode the altitude area is filled in the second speed colour as a backdrop
            // behind the speed curve drawn next.
            canvas.drawPath(path, speedFillPaint);
        }

        // Second pass over the same samples, with speed on the vertical axis and a taller band
        // from the baseline up.
        if ((chartMode == ExaV2ChartView.ChartMode.SPEED)) {
            // With topOffset 0 and minSpeed 0, zero speed sits on the baseline; on a 600 px plot
            // the band is 500 px, so 20 km/h out of a 40 km/h maximum is drawn 250 px up.
            topOffset = 0f;
            gradientHeight = ((float) (viewHeight - bottomMargin)) / 6.0f * 5f;

            final Path path2 = new Path();
            path2.moveTo(0.0f, (float) (this.viewHeight - bottomMargin));

            // Unlike the elevation pass, this read is not guarded; the empty check at the top of
            // onDraw keeps index 0 valid.
            y = ((TrackPoint) samples.get(0)).getSpeed();

            if (this.maxSpeed != this.minSpeed) {
                float tY = ((y - minSpeed) * 1.0f) / ((maxSpeed - minSpeed) * 1.0f);

                if (tY != 0) {
                    y = this.topOffset + this.gradientHeight * tY;
                } else {
                    y = this.topOffset;
                }
            } else {
                y = this.topOffset;
            }

            points.clear();

            path2.lineTo(0.0f, (float) (this.viewHeight - bottomMargin - y));
            // In speed mode filledPath received no elevation segments, so this starts its only
            // subpath: the speed line.
            filledPath.moveTo(0.0f, (float) (this.viewHeight - bottomMargin - y));

            currentStep = 0;

            for (int i = 0; i < samples.size(); i++) {
                final TrackPoint pd = (TrackPoint) samples.get(i);

                if (i == 0) {
                    currentStep = 0;
                } else {
                    if (rangeMode == ExaV2ChartView.RangeMode.DISTANCE) {
                        float distanceDiff = (((TrackPoint) samples.get(i - 1)).getDistance() - pd.getDistance());

                        float scale = 0.0f;

                        if (distanceDiff != 0) {
                            scale = (Math.abs(distanceDiff) / (totalDistance * 1000.0f));
                        }

                        currentStep += (viewWidth - rightMargin) * 1.0 * scale;
                    } else {
                        if (isForward) {
                            double scale = (1.0 * Math.abs(((TrackPoint) samples.get(i)).getSegmentDuration())) / (totalTime * 1.0);

                            currentStep += scale * (viewWidth - rightMargin) * 1.0;
                        } else {
                            double scale = (1.0 * Math.abs(((TrackPoint) samples.get(i - 1)).getSegmentDuration())) / (totalTime * 1.0);

                            currentStep += scale * (viewWidth - rightMargin) * 1.0;
                        }
                    }
                }

                y = ((TrackPoint) samples.get(i)).getSpeed();

                if (this.maxSpeed != this.minSpeed) {
                    float tY = ((y - minSpeed) * 1.0f) / ((maxSpeed - minSpeed) * 1.0f);

                    if (tY != 0) {
                        y = this.topOffset + this.gradientHeight * tY;
                    } else {
                        y = this.topOffset;
                    }
                } else {
                    y = this.topOffset;
                }

                path2.lineTo((float) currentStep, (float) (this.viewHeight - bottomMargin - y));
                filledPath.lineTo((float) currentStep, (float) (this.viewHeight - bottomMargin - y));

                points.add(new Pair<>(new Float(currentStep), y));
            }

            path2.lineTo((float) currentStep, (float) (this.viewHeight - bottomMargin));

            canvas.drawPath(path2, fillPaint);
            canvas.drawPath(filledPath, strokePaint);

            Pair<Integer, Float> point = null;

            if (needsReselect && selectedPoint != null) {
                int offset = ((Integer) selectedPoint.first).intValue();

                Pair<Float, Float> secondPoint = (Pair<Float, Float>) points.get(offset);

                point = new Pair<>(Integer.valueOf(offset), secondPoint.first);

                needsReselect = false;

                touchX = point.second;
            } else {
                point = findNearestPoint(touchX, points);
            }

            selectedPoint = point;
            selectedOffset = samples.size() - point.first;

            float recordX = point.second;

            if (callbacks != null && samples.size() > 1 && selectedIndex < samples.size()) {
                // The index is clamped to the last sample before it is passed to the listener.
                callbacks.onPointSelected((TrackPoint) samples.get(Math.min(point.first, samples.size() - 1)));
            }

            canvas.drawCircle(recordX, (float) (this.viewHeight - bottomMargin - ((Float) ((Pair<Float, Float>) points.get(point.first)).second).floatValue()), 10, pointPaint);
        }

        // The unit labels rely on useSmallUnits, which drawAxisTicks set earlier in this same
        // draw.
        drawUnitLabels(canvas);

        // The default header, built from the first sample with zero distance or time, appears only
        // when selectedIndex is -1; otherwise the header describes selectedPoint.
        if (selectedIndex != -1) {
            drawSelectedInfo(canvas);
        } else {
            drawDefaultInfo(canvas);
        }
    }

    /**
     * Margins come from dimension resources, and the band sizes match what onDraw recomputes for
     * elevation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();

        bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.bottom_margin);
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.right_margin);

        gradientHeight = ((float) (viewHeight - bottomMargin)) / 6.0f * 4f;
        topOffset = ((float) (viewHeight - bottomMargin)) / 6.0f;

        // setTrackData may run before layout, when the width is still 0, so the step width is
        // rebuilt here from the size it now has.
        if (samples != null && samples.size() > 0) {
            pixelsPerStep = (viewWidth - rightMargin) * 1.0 / Math.max(1.0 * samples.size() - 1.0, 1.0) * 1.0;
        }
    }

    /**
     * Every event is consumed, returning true, so that the view keeps receiving the move and up
     * events of the same gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("AltimeterMap", "ACTION_DOWN");
                handleTouch(event);
                return true;

            case MotionEvent.ACTION_MOVE:
                Log.d("AltimeterMap", "ACTION_MOVE");
                handleTouch(event);
                return true;

            // Up and cancel only clear the flag without redrawing, so the touched selection stays
            // until the next draw, which returns it to the last sample unless history mode is on.
            case MotionEvent.ACTION_UP:
                Log.d("AltimeterMap", "ACTION_UP");
                isTouching = false;
                return true;

            case MotionEvent.ACTION_CANCEL:
                Log.d("AltimeterMap", "ACTION_CANCEL");
                isTouching = false;
                return true;

            default:
                return true;
        }
    }

    public void setCallbacks(PositionListener callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * No redraw here; the flag makes the next draw keep the selected index rather than search near
     * touchX.
     */
    public void setChartMode(ExaV2ChartView.ChartMode mode) {
        chartMode = mode;
        needsReselect = true;
    }

    public void setExaChartView(ExaV2ChartView chartView) {
        this.chartView = chartView;
    }

    /**
     * Controls whether onDraw moves the selection back to the last sample when no touch is active.
     */
    public void setHistory(boolean isHistory) {
        historyMode = isHistory;
    }

    public void setParamsSet(boolean paramsSet) {
        this.paramsSet = paramsSet;
    }

    public void setRangeMode(ExaV2ChartView.RangeMode mode) {
        rangeMode = mode;
    }

    /**
     * The only mode setter that redraws, since the labels and header depend on the unit.
     */
    public void setUnit(int unitType) {
        unitMode = unitType;

        invalidate();
    }

    /**
     * Draws six labels along the bottom margin, from the full total at the right edge down to one
     * sixth of it on the left; zero is never labelled.
     */
    private void drawAxisTicks(Canvas canvas) {
        if (totalDistance == 0f)
            return;

        // Distance and time are each split into six equal intervals, one per label.
        float step = totalDistance / 6f;
        double timeStep = totalTime / 6.0;

        if (rangeMode == ExaV2ChartView.RangeMode.DISTANCE) {
            labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.hugeTextSize));
        } else {
            labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.extraHugeTextSize));
        }

        // Metric under 1 km switches to metres: 0.6 km gives a step of 0.1 * 1000 = 100, so labels
        // read 600, 500 and so on down to 100.
        if (unitMode == 0) {
            if (totalDistance < 1) {
                step *= 1000f;

                useSmallUnits = true;
            } else {
                useSmallUnits = false;
            }
        } else {
            float miles = (float) toMiles(totalDistance);

            step = miles / 6f;

            if (miles < 1) {
                step *= 5280f;

                useSmallUnits = true;
            } else {
                useSmallUnits = false;
            }
        }

        // Label value at the right edge; each loop turn subtracts one step from it.
        float distance2 = step * 6f;

        long timeStep2 = (long) (timeStep * 6.0);

        // Labels are centred on x, spaced one sixth of the plot width apart, and the loop ends
        // after six labels or when x is no longer positive.
        float x = viewWidth - rightMargin;

        // Labels are drawn from the right edge towards the left
        for (int i = 0; x > 0 && i < 6; x -= (viewWidth - rightMargin) / 6f, i++) {
            Rect bounds = new Rect();

            String text;

            if (rangeMode == ExaV2ChartView.RangeMode.DISTANCE) {
                if (useSmallUnits) {
                    text = String.format("%d", (int) distance2);
                } else {
                    text = String.format("%.1f", distance2);
                }

                labelPaint.getTextBounds(text, 0, text.length(), bounds);
                // The baseline puts the text's middle halfway down the bottom margin; both halves
                // use integer division.
                canvas.drawText(text, x, (viewHeight - bottomMargin / 2 + bounds.height() / 2), labelPaint);
                distance2 -= step;
            } else {
                // Under ten minutes the format is m:ss, under an hour mm:ss, under ten hours
                // h:mm:ss and beyond that hh:mm:ss; 754000 ms is 12 minutes 34 seconds, which
                // shows as 12:34.
                if (timeStep2 < 60000) {
                    text = String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeStep2) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeStep2) % TimeUnit.MINUTES.toSeconds(1));
                } else if (timeStep2 < TimeUnit.MINUTES.toMillis(10)) {
                    text = String.format("%01d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeStep2) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeStep2) % TimeUnit.MINUTES.toSeconds(1));
                } else if (timeStep2 < TimeUnit.HOURS.toMillis(1)) {
                    text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeStep2) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeStep2) % TimeUnit.MINUTES.toSeconds(1));
                } else if (timeStep2 < TimeUnit.HOURS.toMillis(10)) {
                    text = String.format("%01d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeStep2),
                            TimeUnit.MILLISECONDS.toMinutes(timeStep2) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeStep2) % TimeUnit.MINUTES.toSeconds(1));
                } else {
                    text = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeStep2),
                            TimeUnit.MILLISECONDS.toMinutes(timeStep2) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(timeStep2) % TimeUnit.MINUTES.toSeconds(1));
                }

                labelPaint.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawText(text, x, (viewHeight - bottomMargin / 2 + bounds.height() / 2), labelPaint);

                // Compound subtraction of a double from a long narrows the result back to a long,
                // dropping any fractional milliseconds each turn.
                timeStep2 -= timeStep;
            }
        }
    }

    /**
     * Returns the index and x of the plotted point whose x is closest to touchX, or null when
     * points is empty; onDraw only calls it after adding one entry per sample.
     */
    private Pair<Integer, Float> findNearestPoint(float touchX, ArrayList points) {
        Map<Float, Float> map = new HashMap<Float, Float>();

        Iterator it = points.iterator();

        while (it.hasNext()) {
            final Pair<Float, Float> next = (Pair<Float, Float>) it.next();

            // Keyed by distance from the touch, so points at equal distance overwrite each other
            // and the one later in the list wins.
            map.put(Math.abs((next.first) - touchX), next.first);
        }

        // Sorting the distances puts the smallest first: for xs 0, 24 and 48 with touch 30, the
        // distances 30, 6 and 18 pick x 24.
        List<Float> list = new ArrayList<>(map.keySet());
        Collections.sort(list);


        // A second scan turns the winning x back into an index, and when several samples share
        // that x the first one is returned; in the example above that is index 1.
        for (int i = 0; i < points.size(); i++) {
            final Pair plotPoint = (Pair<Float, Float>) points.get(i);

            if (Float.compare(((Float) plotPoint.first).floatValue(), ((Float) map.get(list.get(0))).floatValue()) == 0) {
                return new Pair(i, map.get(list.get(0)));
            }

        }

        return null;
    }

    /**
     * Formats a whole number with US grouping and a space as separator, so 12345 becomes "12 345".
     */
    private String formatWithSpaces(long total) {
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');

        df.setDecimalFormatSymbols(symbols);

        return df.format(total);
    }

    /**
     * Uses the default locale, so the decimal mark may be a comma.
     */
    private String formatOneDecimal(float value) {
        return String.format("%.1f", value);
    }

    /**
     * Header line with the first sample's altitude or speed and a zero distance or time
     * placeholder.
     */
    private void drawDefaultInfo(Canvas canvas) {
        Rect text = new Rect();

        double value;

        if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
            // Index 0 is the left edge of the display, so when the track is reversed this is the
            // caller's last point.
            value = ((TrackPoint) samples.get(0)).getAltitude();
        } else {
            value = ((TrackPoint) samples.get(0)).getSpeed();
        }

        String distance = "   I   00h:00m:00s";

        if (rangeMode == ExaV2ChartView.RangeMode.DISTANCE) {
            distance = "   I   0.0 " + ((unitMode == 0) ? context.getString(R.string.text_km) : context.getString(R.string.text_mile));
        }

        String defaultText;

        if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
            if (unitMode == 1) {
                defaultText = formatWithSpaces(Math.round(toFeet(value))) + " " + context.getString(R.string.text_ft) + " " + context.getString(R.string.text_medium_point) + distance;
            } else {
                defaultText = formatWithSpaces(Math.round(value)) + " " + context.getString(R.string.text_m) + " " + context.getString(R.string.text_medium_point) + distance;
            }
        } else {
            if (unitMode == 1) {
                defaultText = formatOneDecimal((float) (value * 0.621371192)) + " " + context.getString(R.string.text_mill_hour) + distance;
            } else {
                defaultText = formatOneDecimal((float) value) + " " + context.getString(R.string.text_k_hour) + distance;
            }
        }

        textPaint.getTextBounds(defaultText, 0, defaultText.length(), text);

        // With centred text, centring at viewWidth - 40 - width / 2 puts the right edge 40 px from
        // the view's right side; the baseline sits half the text height plus 24 px from the top.
        canvas.drawText(defaultText, (viewWidth - 40 - text.width() / 2), (text.height() / 2 + 24), textPaint);
    }

    /**
     * Header line for the selected sample: its value, then its distance from the left edge or the
     * time elapsed since the first displayed sample.
     */
    private void drawSelectedInfo(Canvas canvas) {
        Rect t = new Rect();

        int index;

        // The stored index is clamped into 0..size-1 before the value is read.
        if ((int) selectedPoint.first >= samples.size()) {
            index = samples.size() - 1;
        } else if ((int) selectedPoint.first <= 0) {
            index = 0;
        } else {
            index = (int) selectedPoint.first;
        }

        double value = -1;

        if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
            value = ((TrackPoint) samples.get(index)).getAltitude();
        } else {
            value = ((TrackPoint) samples.get(index)).getSpeed();
        }

        String distanceText = "   I   00h:00m:00s";

        if (rangeMode == ExaV2ChartView.RangeMode.DISTANCE) {
            double metres = ((TrackPoint) samples.get((int) selectedPoint.first >= samples.size() ? samples.size() - 1 : (int) selectedPoint.first)).getDistance();

            // For a reversed track, distance is measured from the first displayed sample: a first
            // sample at 2000 m and a selected one at 1500 m give 500 m, shown as 0.5 km.
            if (isForward == false) {
                metres = ((TrackPoint) samples.get(0)).getDistance() - metres;
            }

            float km = (float) metres / 1000f;

            if (unitMode == 0) {
                distanceText = numberFormat.format(km) + " " + context.getString(R.string.text_km);
            } else {
                distanceText = numberFormat.format(toMiles(km)) + " " + context.getString(R.string.text_mile);
            }
        } else {
            // Elapsed time is the absolute gap from the first displayed sample, so 3725000 ms
            // shows as 01h:02m:05s.
            long elapsed = Math.abs(((TrackPoint) samples.get((int) selectedPoint.first >= samples.size() ? samples.size() - 1 : (int) selectedPoint.first)).getTime()
                    - ((TrackPoint) samples.get(0)).getTime());

            distanceText = String.format("%02dh:%02dm:%02ds", TimeUnit.MILLISECONDS.toHours(elapsed),
                    TimeUnit.MILLISECONDS.toMinutes(elapsed) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(elapsed) % TimeUnit.MINUTES.toSeconds(1));
        }

        String defaultText;

        if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
            if (unitMode == 1) {
                defaultText = formatWithSpaces(Math.round(toFeet(value))) + " " + context.getString(R.string.text_ft) + " " + context.getString(R.string.text_medium_point) + "   I   " + distanceText;
            } else {
                defaultText = formatWithSpaces(Math.round(value)) + " " + context.getString(R.string.text_m) + " " + context.getString(R.string.text_medium_point) + "   I   " + distanceText;
            }
        } else {
            if (unitMode == 1) {
                defaultText = formatOneDecimal((float) (value * 0.621371192)) + " " + context.getString(R.string.text_mill_hour) + "   I   " + distanceText;
            } else {
                defaultText = formatOneDecimal((float) value) + " " + context.getString(R.string.text_k_hour) + "   I   " + distanceText;
            }
        }

        textPaint.getTextBounds(defaultText, 0, defaultText.length(), t);

        canvas.drawText(defaultText, (viewWidth - 40 - t.width() / 2), (t.height() / 2 + 24), textPaint);
    }

    /**
     * Draws the quantity label at the top left and the horizontal-axis unit at the bottom right.
     */
    private void drawUnitLabels(Canvas canvas) {
        Rect rect = new Rect();

        Rect t = new Rect();

        String unit;
        String point;

        if (unitMode == 0) {
            if (useSmallUnits) {
                unit = context.getString(R.string.text_m2);
            } else {
                unit = context.getString(R.string.text_km2);
            }

            if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
                point = context.getString(R.string.text_height);
            } else {
                point = context.getString(R.string.text_speed);
            }
        } else {
            if (useSmallUnits) {
                unit = context.getString(R.string.text_ft2);
            } else {
                unit = context.getString(R.string.text_mile2);
            }

            if (chartMode == ExaV2ChartView.ChartMode.ELEVATION) {
                point = context.getString(R.string.text_height_ft);
            } else {
                point = context.getString(R.string.text_mill_hour2);
            }
        }

        // In time mode the distance unit is replaced by the empty_distance resource string.
        if (rangeMode == ExaV2ChartView.RangeMode.TIME) {
            unit = context.getResources().getString(R.string.empty_distance);
        }

        textPaint.getTextBounds(unit, 0, unit.length(), rect);
        textPaint.getTextBounds(point, 0, point.length(), t);

        // Centring at 20 + width / 2 puts the left edge of the quantity label 20 px in; the unit
        // label is shown only when a track distance is known.
        canvas.drawText(point, (20 + t.width() / 2), (20 + t.height() / 2), textPaint);
        if (totalDistance != 0)
            canvas.drawText(unit, (viewWidth - 40 - rect.width() / 2), (viewHeight - bottomMargin - 20), textPaint);
    }

    /**
     * Kilometres to miles, and likewise km/h to mph: 10 km gives about 6.21 miles.
     */
    private double toMiles(double value) {
        return value * 0.621371192;
    }

    /**
     * Metres to feet: 100 m gives 328.08 ft.
     */
    private double toFeet(double value) {
        return value * 3.2808;
    }

    /**
     * Stores the touch x, sets the selected index and flags an active touch; the sample actually
     * highlighted is chosen in onDraw by nearest plotted x.
     */
    private void handleTouch(MotionEvent event) {
        if (callbacks == null) {
            return;
        }

        // With no listener or fewer than two samples the touch changes nothing.
        if (samples.size() <= 1) {
            return;
        }

        try {
            touchX = event.getX();

            // Map the touch position to the nearest sample index
            int position = (int) Math.round(touchX / pixelsPerStep);

            // Both expressions reduce to the rounded position: at 10 px per step a touch at 237 px
            // gives round(23.7) = 24; this index assumes equal spacing, unlike the distance or
            // time spacing onDraw uses.
            selectedIndex = samples.size() - (samples.size() - position);
            lastIndex = samples.size() - position;
            touchIndex = samples.size() - (samples.size() - position);

            isTouching = true;

            // Only requests a redraw; onDraw does the nearest-point lookup and calls the listener.
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
