/*
 * A slide-out panel that moves its inflated content sideways with translationX. A translation of
 * zero shows the panel fully open, the width of offsetView is the collapsed resting spot, and the
 * content's own width moves it entirely out to the side. show slides the panel in with an
 * overshoot, hideAnimated slides it out and then sets it GONE, and expand, collapse and toggle
 * keep the expanded flag in step with the position. A tap on the handle toggles the panel, and a
 * tap on the buy button runs the Runnable from setOnBuyClickListener if one is set.
 */
package com.dranotia.skitracker.pro;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;

public class NoAdsSideTabView extends FrameLayout {
    private final View tabContent;
    private final View handleView;
    private final View offsetView;
    private final TextView priceView;

    private boolean expanded;
    private Runnable buyListener;

    public NoAdsSideTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_noads_side_tab, this, true);

        tabContent = findViewById(R.id.tabContent);
        handleView = findViewById(R.id.tabHandle);
        offsetView = findViewById(R.id.offsetView);
        priceView = findViewById(R.id.priceView);

        handleView.setOnClickListener(this::onHandleClick);
        findViewById(R.id.btnBuy).setOnClickListener(this::onBuyClick);

        // Clipping is turned off so the content is still drawn while it is translated outside this
        // frame's bounds, for example during the overshoot.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void animateTranslation(float targetX) {
        tabContent.animate()
                .translationX(targetX)
                .setStartDelay(0)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    private float getHiddenOffset() {
        return offsetView.getWidth();
    }

    private void hideSelf() {
        setVisibility(GONE);
    }

    private void onHandleClick(View v) {
        toggle();
    }

    private void onBuyClick(View v) {
        if (buyListener != null) buyListener.run();
    }

    /**
     * The content is first placed a full width away, so the slide starts from fully off to the
     * side, and the 800 ms start delay holds it there before it moves.
     */
    private void slideInWithOvershoot() {
        expanded = false;
        tabContent.setTranslationX(tabContent.getWidth());

        tabContent.animate()
                .translationX(getHiddenOffset())
                .setStartDelay(800)
                .setDuration(400)
                .setInterpolator(new OvershootInterpolator(0.8f))
                .start();
    }

    public void collapse() {
        expanded = false;
        animateTranslation(getHiddenOffset());
    }

    public int getHandleWidth() {
        return handleView.getLayoutParams().width;
    }

    /**
     * The raw coordinates are truncated to int and tested against the content's globally visible
     * rectangle, and an empty rectangle contains no point.
     */
    public boolean isTouchInside(float rawX, float rawY) {
        Rect bounds = new Rect();
        tabContent.getGlobalVisibleRect(bounds);
        return bounds.contains((int) rawX, (int) rawY);
    }

    public void expand() {
        expanded = true;
        animateTranslation(0f);
    }

    public void hideAnimated() {
        // Calling this on a tab that is not visible does nothing, and once the slide-out ends
        // hideSelf sets GONE, which lets a later show go ahead.
        if (getVisibility() != VISIBLE) return;

        expanded = false;
        tabContent.animate()
                .translationX(tabContent.getWidth())
                .setStartDelay(0)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(this::hideSelf)
                .start();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void show() {
        if (getVisibility() == VISIBLE) return;

        setVisibility(VISIBLE);
        // The slide-in is posted rather than run directly, so it reads the content widths on a
        // later pass than the visibility change.
        post(this::slideInWithOvershoot);
    }

    public void toggle() {
        if (expanded) collapse(); else expand();
    }

    public void setOnBuyClickListener(Runnable listener) {
        this.buyListener = listener;
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }
}
