package com.dranotia.skitracker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Goal chart area of the profile screen; shown while a yearly goal is set. */
public class ProfileGoalChartView extends View {

    public ProfileGoalChartView(Context context) {
        super(context);
    }

    public ProfileGoalChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileGoalChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
