package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/** A scale bar for a Google map: a round length in metres (or feet and miles) at the camera's zoom. */
public class MapScaleView extends View {
    private static final double EARTH_METRES_PER_PIXEL = 156543.03392;
    private static final int[] STEPS = {1, 2, 5};

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsImperial;

    public MapScaleView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setImperial(boolean isImperial) {
        mIsImperial = isImperial;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraPosition camera = map.getCameraPosition();
        if (camera == null) return;
        double metresPerPixel = EARTH_METRES_PER_PIXEL * Math.cos(Math.toRadians(camera.target.latitude)) / Math.pow(2, camera.zoom)
                / getResources().getDisplayMetrics().density;
        double unit = mIsImperial ? 0.3048 : 1.0;
        double maxLength = metresPerPixel * getWidth() / 3 / unit;
        double length = 1;
        for (double magnitude = 1; magnitude <= maxLength; magnitude *= 10) {
            for (int step : STEPS) {
                if (magnitude * step <= maxLength) length = magnitude * step;
            }
        }
        float pixels = (float) (length * unit / metresPerPixel);
        float margin = paint.getTextSize();
        float y = getHeight() - margin;
        canvas.drawLine(margin, y, margin + pixels, y, paint);
        String label = mIsImperial
                ? (length >= 5280 ? Math.round(length / 5280) + " mi" : Math.round(length) + " ft")
                : (length >= 1000 ? Math.round(length / 1000) + " km" : Math.round(length) + " m");
        canvas.drawText(label, margin, y - paint.getStrokeWidth() * 2, paint);
    }
}
