package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Enlarges the text of every TextView under a view by a fraction (font-size setting). */
public class TextScaler {

    public static void scaleTextSizes(View view, float fraction) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * (1f + fraction));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scaleTextSizes(group.getChildAt(i), fraction);
            }
        }
    }

    /** Keeps the system font size at most normal on a screen whose layout is a picture (share screen). */
    public static void limitFontScale(Context context, Configuration configuration) {
        if (configuration.fontScale > 1f) {
            configuration.fontScale = 1f;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }
}
