package com.dranotia.skitracker.pro;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;

import app.subscription.FeatureFlags;

/**
 * Covers a Pro-only part of a screen: a title, a subtitle saying what is locked and an upgrade
 * link. A tap opens the upgrade; over a list it passes scrolling on to the list.
 */
public class ProLockOverlayView extends LinearLayout {

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView actionView;
    private RecyclerView scrollTarget;

    public ProLockOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        titleView = new TextView(context);
        titleView.setText(R.string.pro_locked_title);
        titleView.setGravity(Gravity.CENTER);
        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        actionView = new TextView(context);
        actionView.setText(R.string.pro_locked_action);
        actionView.setGravity(Gravity.CENTER);
        addView(titleView);
        addView(subtitleView);
        addView(actionView);
        setOnClickListener(this::onOverlayClick);
    }

    public void applyColors(int backgroundColor, int primaryTextColor, int secondaryTextColor) {
        setBackgroundColor((backgroundColor & 0x00FFFFFF) | 0xE6000000);
        titleView.setTextColor(primaryTextColor);
        subtitleView.setTextColor(secondaryTextColor);
        actionView.setTextColor(primaryTextColor);
    }

    public void setSubtitle(int resId) {
        subtitleView.setText(resId);
    }

    public void setScrollTarget(RecyclerView target) {
        scrollTarget = target;
    }

    @Override
    public boolean dispatchGenericMotionEvent(android.view.MotionEvent event) {
        if (scrollTarget != null && scrollTarget.dispatchGenericMotionEvent(event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    private void onOverlayClick(View view) {
        if (getContext() instanceof Activity) {
            FeatureFlags.showUpgrade((Activity) getContext());
        }
    }
}
