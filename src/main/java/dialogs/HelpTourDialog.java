/*
 * Runs a step-by-step help tour in a transparent full-screen dialog, where a ViewPager of tips
 * drives a mask that highlights one view inside the supplied anchor view per step. Swiping and the
 * Next button both go through onPageSelected, which copies the page index into step and calls
 * updateHighlight. updateHighlight resolves the step's target from stepViewIds, offsets its bounds
 * into anchor coordinates and hands them to the mask view. On the last page Next gives way to
 * Done, and Done or Skip closes the dialog. If a target view cannot be found yet, the highlight
 * lookup is retried every half second, up to ten times.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.dranotia.skitracker.adapters.HelpTipPager;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.views.HelpMaskView;
import com.google.android.material.tabs.TabLayout;

public class HelpTourDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private View anchorView;
    private View nextButton;
    private View skipButton;
    private View doneButton;
    private HelpMaskView maskView;
    private int step = 0;
    /**
     * One entry per tour page, in page order; -1 means the step targets the anchor view itself
     * rather than a child. The array length fixes the last step index (length - 1, here 6), which
     * the button, paging and fade logic all test against.
     */
    private int[] stepViewIds = { R.id.theme_black, R.id.icon, -1, R.id.record_switch, R.id.sensor_switch, R.id.gallery_button, R.id.preferences_button };
    /**
     * Indexed by step in updateHighlight.
     */
    private HelpMaskView.MaskShape[] maskShapes = { HelpMaskView.MaskShape.ROUND, HelpMaskView.MaskShape.ROUND, HelpMaskView.MaskShape.ROUND,
                            HelpMaskView.MaskShape.ROUND, HelpMaskView.MaskShape.ROUND, HelpMaskView.MaskShape.ROUND, HelpMaskView.MaskShape.ROUND,
                            HelpMaskView.MaskShape.ROUND, HelpMaskView.MaskShape.ROUND};
    private ViewPager pager;
    private HelpTipPager adapter;
    /**
     * Only stored here and returned by getAnchorIndex.
     */
    private int anchorIndex;
    private Handler handler;
    /**
     * A single animation instance is shared by slideOutView and slideInView; onPageSelected clears
     * it from one view and resets it before starting it on the other.
     */
    private AnimationSet animation;
    private View slideOutView;
    private View slideInView;
    /**
     * Counts consecutive failed lookups in updateHighlight; set back to 0 on success or after the
     * tenth retry.
     */
    private int retryCount = 0;

    /**
     * setContentView must come before any findViewById call here. Because the dialog is not
     * cancelable, the back key does not close it; only Skip or Done on the last step dismiss it.
     */
    public HelpTourDialog(Activity context, View anchorView, int anchorIndex) {
        super(context, R.style.Theme_Design_Light_NoActionBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_layout);
        setCancelable(false);
        setOnDismissListener(this);
        handler = new Handler();
        // The cast requires the root element of the slide_out_and_hide animation resource to be a
        // set.
        animation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.slide_out_and_hide);
        slideOutView = findViewById(R.id.slideOutView);
        // The hint animation starts at once because page 0 is never the last page.
        slideOutView.startAnimation(animation);
        slideInView = findViewById(R.id.slideInView);
        this.anchorIndex = anchorIndex;
        // The ViewPager and TabLayout
        pager = findViewById(R.id.pager);
        adapter = new HelpTipPager(context);
        pager.setAdapter(adapter);
        // Worked example: at position -0.5 alpha is 1 - 0.6 = 0.4 and scale is 0.75 + 0.5 * 0.25 =
        // 0.875; at position 0.25 alpha is 1 - 0.5 = 0.5 and scale is 0.9375.
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.getWidth();
                if (position < -1.0F) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    page.setAlpha(0);
                } else if (position <= 0.0F) { // [-1,0]
                    // Fade and scale the page in
                    page.setAlpha(1);
                    page.setAlpha(1 + (position * 1.2f));
                    float scale = 0.75F + (1 - Math.abs(position)) * 0.25F;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                } else if (position <= 1.0F) { // (0,1]
                    // Fade the page out.
                    page.setAlpha(1 - (position * 2));
                    // Scale the page down (between 0.75 and 1)
                    float scale = 0.75F + (1 - Math.abs(position)) * 0.25F;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    page.setAlpha(0);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cross-fade runs only around the last two pages. With 7 steps, position 5
                // means pages 5 and 6 are both visible, so an offset of 0.3 gives Done an alpha of
                // 0.3 and Next an alpha of 0.7.
                if (position >= stepViewIds.length - 2) {
                    if (position == stepViewIds.length - 2) {
                        doneButton.setVisibility(View.VISIBLE);
                        doneButton.setAlpha(positionOffset);
                        slideOutView.setVisibility(View.INVISIBLE);
                        nextButton.setAlpha(1 - positionOffset);
                    }
                    else {
                        // position is the leftmost visible page, so on the last page this branch
                        // runs with offset 0: Done stays fully opaque and Next is visible but
                        // transparent.
                        doneButton.setAlpha(1 - positionOffset);
                        slideInView.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setAlpha(positionOffset);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the last page the hint switches from slideOutView to slideInView, and Next is
                // swapped for Done.
                if (position >= stepViewIds.length - 1) {
                    slideOutView.clearAnimation();
                    slideOutView.setVisibility(View.INVISIBLE);
                    // Resetting rewinds the shared animation so it replays from its start on the
                    // newly shown view.
                    animation.reset();
                    nextButton.setAlpha(0);
                    nextButton.setVisibility(View.GONE);
                    doneButton.setAlpha(1);
                    doneButton.setVisibility(View.VISIBLE);
                    slideInView.setVisibility(View.VISIBLE);
                    slideInView.startAnimation(animation);
                }
                else {
                    slideInView.clearAnimation();
                    slideInView.setVisibility(View.INVISIBLE);
                    animation.reset();
                    doneButton.setAlpha(0);
                    doneButton.setVisibility(View.GONE);
                    nextButton.setAlpha(1);
                    nextButton.setVisibility(View.VISIBLE);
                    slideOutView.setVisibility(View.VISIBLE);
                    slideOutView.startAnimation(animation);
                }
                // Swipes and the Next button both end here, so step and the highlight always
                // follow the page that is actually shown.
                step = position;
                updateHighlight();
            }
        });
        // Give the TabLayout the ViewPager
        adjustTabLayout(context, anchorView);
        maskView = findViewById(R.id.maskView);
        this.anchorView = anchorView;
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        skipButton = findViewById(R.id.skipButton);
        skipButton.setOnClickListener(this);
        doneButton = findViewById(R.id.doneButton);
        doneButton.setOnClickListener(this);
        // Draws the highlight for step 0; maskView and anchorView must already be assigned,
        // because updateHighlight reads both.
        updateHighlight();
    }

    /**
     * offsetDescendantRectToMyCoords shifts an empty Rect by v's offset inside anchorView, so
     * bounds.left and bounds.top become v's position in anchor coordinates. v must be a descendant
     * of anchorView, and anchorView must be a ViewGroup. A negative x is clamped to 0.
     */
    private void highlightView(View v, HelpMaskView.MaskShape shape) {
        if (v != null) {
            Rect bounds = new Rect();
            ((ViewGroup) anchorView).offsetDescendantRectToMyCoords(v, bounds);
            int[] loc = new int[2];
            loc[0] = bounds.left;
            loc[1] = bounds.top;
            final int x = loc[0] < 0 ? 0 : loc[0];
            final int y = loc[1];
            RectF area;
            // The icon's area is widened by half its width to the left; with x = 100 and a width
            // of 40 it spans 80 to 140.
            if (v.getId() == R.id.icon) {
                area = new RectF(x - v.getMeasuredWidth() / 2, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
            } else {
                area = new RectF(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
            }
            this.maskView.setHighlight(area, shape);
        }
    }

    /**
     * Places the tab dots just above the anchor's app_name title. For example, with a title top of
     * 600, a tab height of 48 and padding of 16, the top margin is 600 - 48 - 24 = 528.
     */
    private void adjustTabLayout(Context context, View anchorView) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.activity_main);
        TabLayout tabLayout = findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager, true);
        int tabLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.tab_layout_height);
        int spaceForText = context.getResources().getDimensionPixelSize(R.dimen.items_padding);
        View titleView = anchorView.findViewById(R.id.app_name);
        Rect bounds = new Rect();
        ((ViewGroup) anchorView).offsetDescendantRectToMyCoords(titleView, bounds);
        int newTabLayoutMargin = bounds.top - tabLayoutHeight - (int) (spaceForText * 1.5F);
        // The existing layout params are copied so that only the top margin changes.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(tabLayout.getLayoutParams());
        params.topMargin = newTabLayoutMargin;
        coordinatorLayout.updateViewLayout(tabLayout, params);
    }

    private void updateHighlight() {
        // Returns null while the target view is not yet present in the anchor's hierarchy, which
        // triggers the retry path.
        View anchorView = findStepView(this.anchorView, step);
        if (anchorView == null) {
            if (retryCount < 10) {
                retryCount++;
                // Try again in half a second if the view isn't available yet
                final Handler handler = new Handler();
                // Each retry calls updateHighlight again, so ten misses span about five seconds
                // before the lookup gives up.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateHighlight();
                    }
                }, 500);
            } else {
                // After the tenth miss the mask is left as it was, and the counter is cleared for
                // later steps.
                retryCount = 0;
            }
        } else {
            Log.d("LadingHelp", "retries: " + retryCount);
            retryCount = 0;
            // Clears the previous highlight first, so if highlightView receives null the mask
            // stays empty rather than showing the old step.
            maskView.setHighlight(new RectF(0, 0, 0, 0), HelpMaskView.MaskShape.RECT);
            int stepViewId = stepViewIds[step];
            View stepView;
            if (stepViewId == -1) {
                stepView = anchorView;
                maskView.setHighlight(new RectF(0, 0, 0, 0), HelpMaskView.MaskShape.RECT);
            }
            else {
                stepView = this.anchorView.findViewById(stepViewId);
            }
            highlightView(stepView, maskShapes[step]);
        }
    }

    public int getAnchorIndex() {
        return anchorIndex;
    }

    /**
     * Uses the dialog's step field to pick the ID. For -1 it returns the anchor itself; otherwise
     * it returns the matching descendant, which may be null.
     */
    public View findStepView(View anchor, final int step) {
        int stepViewId = stepViewIds[this.step];
        View stepView;
        stepView = stepViewId == -1 ? anchor : anchor.findViewById(stepViewId);
        return stepView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.nextButton) {
            // The bound keeps step within stepViewIds. setCurrentItem triggers onPageSelected,
            // which sets step again and redraws the highlight.
            if (step < stepViewIds.length - 1) {
                step++;
                pager.setCurrentItem(step);
            }
        }
        else if (viewId == R.id.skipButton) {
            dismiss();
        }
        else if (viewId == R.id.doneButton) {
            // Done dismisses only on the last step, even though it can be faded in while the user
            // is still swiping.
            if (step == stepViewIds.length - 1)
                dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
