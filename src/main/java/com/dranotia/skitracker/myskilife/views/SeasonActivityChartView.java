package com.dranotia.skitracker.myskilife.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Map;

/**
 * The season card's chart: one bar per ski day between the season's start and end, as high as
 * the day's value (vertical metres), with the season's months marked under it.
 */
public class SeasonActivityChartView extends View {

    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startMillis;
    private long endMillis;
    private Map values = Collections.emptyMap();

    public SeasonActivityChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setAccentColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    /** Day start (ms) to value; null or an empty range clears the chart. */
    public void setData(long startMillis, long endMillis, Map values) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.values = values != null ? values : Collections.emptyMap();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float baseline = getHeight() - labelPaint.getStrokeWidth();
        canvas.drawLine(0f, baseline, getWidth(), baseline, labelPaint);
        if (endMillis <= startMillis || values.isEmpty()) {
            return;
        }
        float max = 0f;
        for (Object v : values.values()) {
            max = Math.max(max, ((Number) v).floatValue());
        }
        if (max <= 0f) {
            return;
        }
        float days = (float) (endMillis - startMillis) / DAY_MS;
        float barWidth = Math.max(1f, getWidth() / days);
        for (Object o : values.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            float x = (float) (((Number) entry.getKey()).longValue() - startMillis) / DAY_MS * getWidth() / days;
            float height = ((Number) entry.getValue()).floatValue() / max * baseline;
            canvas.drawRect(x, baseline - height, x + barWidth, baseline, barPaint);
        }
    }
}
