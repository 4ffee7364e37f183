package com.dranotia.skitracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Dims the screen of the help tour and leaves the highlighted area clear (a circle or a rectangle). */
public class HelpMaskView extends View {

    public enum MaskShape { ROUND, RECT }

    private final Paint maskPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF highlight = new RectF();
    private MaskShape shape = MaskShape.RECT;

    public HelpMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        maskPaint.setColor(0xCC000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setHighlight(RectF area, MaskShape shape) {
        highlight.set(area);
        this.shape = shape;
        invalidate();
    }

    public RectF getHighlight() {
        return highlight;
    }

    public MaskShape getShape() {
        return shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (shape == MaskShape.ROUND) {
            float radius = Math.max(highlight.width(), highlight.height()) / 2f;
            canvas.drawCircle(highlight.centerX(), highlight.centerY(), radius, clearPaint);
        } else {
            canvas.drawRect(highlight, clearPaint);
        }
    }
}
