package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for com.github.chrisbanes:PhotoView (not served): an ImageView that fits the picture
 * and reports taps on the picture and beside it. No pinch zoom.
 */
public class PhotoView extends androidx.appcompat.widget.AppCompatImageView {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    public interface OnOutsidePhotoTapListener {
        void onOutsidePhotoTap(ImageView view);
    }

    private OnPhotoTapListener photoTapListener;
    private OnOutsidePhotoTapListener outsideTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsideTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Where the fitted picture lies in the view
        android.graphics.drawable.Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            float left = values[2];
            float top = values[5];
            float width = drawable.getIntrinsicWidth() * values[0];
            float height = drawable.getIntrinsicHeight() * values[4];
            float x = (event.getX() - left) / width;
            float y = (event.getY() - top) / height;
            if (x >= 0f && x <= 1f && y >= 0f && y <= 1f) {
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(this, x, y);
                }
                return true;
            }
        }
        if (outsideTapListener != null) {
            outsideTapListener.onOutsidePhotoTap(this);
        }
        return true;
    }
}
