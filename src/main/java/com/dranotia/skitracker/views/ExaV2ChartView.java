package com.dranotia.skitracker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotia.skitracker.enums.ColorTheme;

import listeners.PositionListener;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The elevation/speed chart under the map: the plot (ExaV2GraphView) with the top and bottom values of its
 * range beside it.
 */
public class ExaV2ChartView extends FrameLayout {

    public enum ChartMode {ELEVATION, SPEED}

    public enum RangeMode {DISTANCE, TIME}

    private final ExaV2GraphView graphView;
    private final TextView topLabel;
    private final TextView bottomLabel;
    private ChartMode chartMode = ChartMode.ELEVATION;
    private int unit;
    private float topPoint, bottomPoint, maxSpeed, minSpeed;

    public ExaV2ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        graphView = new ExaV2GraphView(context, null);
        graphView.setExaChartView(this);
        graphView.setChartMode(chartMode);
        graphView.setRangeMode(RangeMode.DISTANCE);
        graphView.reset();
        addView(graphView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        topLabel = addLabel(context, Gravity.TOP | Gravity.END);
        bottomLabel = addLabel(context, Gravity.BOTTOM | Gravity.END);
    }

    private TextView addLabel(Context context, int gravity) {
        TextView label = new TextView(context);
        label.setTextSize(10);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    public void setChartMode(ChartMode mode) {
        chartMode = mode;
        graphView.setChartMode(mode);
        updateLabels();
        graphView.invalidate();
    }

    public void setRangeMode(RangeMode mode) {
        graphView.setRangeMode(mode);
        graphView.invalidate();
    }

    public void setUnit(int unit) {
        this.unit = unit;
        graphView.setUnit(unit);
        updateLabels();
    }

    public void setTheme(ColorTheme theme) {
        int color = theme == ColorTheme.NORMAL ? Color.BLACK : Color.WHITE;
        topLabel.setTextColor(color);
        bottomLabel.setTextColor(color);
    }

    public void setCallbacks(PositionListener callbacks) {
        graphView.setCallbacks(callbacks);
    }

    /** Shows the points (oldest first when forward) on the chart. */
    public void setData(LinkedList points, boolean forward) {
        graphView.setTrackData(points, forward);
    }

    public void clearData() {
        graphView.reset();
        topLabel.setText("");
        bottomLabel.setText("");
    }

    /** The plot's range: elevation top and bottom (m), speed max and min (km/h). */
    public void setValueRange(float topPoint, float bottomPoint, float maxSpeed, float minSpeed) {
        this.topPoint = topPoint;
        this.bottomPoint = bottomPoint;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        post(this::updateLabels);
    }

    private void updateLabels() {
        if (graphView.getElevationValues() == null || graphView.getElevationValues().isEmpty()) {
            return;
        }
        if (chartMode == ChartMode.ELEVATION) {
            double factor = unit == 1 ? 3.2808 : 1;
            topLabel.setText(String.format(Locale.getDefault(), "%d", Math.round(topPoint * factor)));
            bottomLabel.setText(String.format(Locale.getDefault(), "%d", Math.round(bottomPoint * factor)));
        } else {
            double factor = unit == 1 ? 0.621371192 : 1;
            topLabel.setText(String.format(Locale.getDefault(), "%.1f", maxSpeed * factor));
            bottomLabel.setText(String.format(Locale.getDefault(), "%.1f", minSpeed * factor));
        }
    }
}
