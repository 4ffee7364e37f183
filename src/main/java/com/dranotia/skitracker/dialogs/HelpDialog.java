/*
 * Runs a step-by-step help overlay on top of the host screen. A ViewPager of tip pages drives the
 * steps, and each page index picks a target view id and a mask shape. HelpMaskView then cuts a
 * highlight around that view inside the root view passed in. Swipes and the Next button both lead
 * to onPageSelected, which moves the pulsing hint between Next and Done and calls updateStep.
 * updateStep polls for target views that aren't laid out yet.
 */
package com.dranotia.skitracker.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.adapters.HelpTipPager;
import com.dranotia.skitracker.views.HelpMaskView;

/**
 * Class handles animate tip windows
 */
public class HelpDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Index into viewsIds and modes, kept equal to the pager position by onPageSelected and the
     * Next button.
     */
    private int currentStep = 0;
    /**
     * One entry per help step. The array length sets the last step, so the Done and Next logic and
     * the crossfade in onPageScrolled all depend on it.
     */
    private int[] viewsIds = new int[] {
            R.id.action_play,
            R.id.fast_ride_btn,
            -1,     // step without a target view
            R.id.ski_photo_btn,
            R.id.ski_share_btn,
            R.id.action_map,
            R.id.action_history,
    };

    /**
     * Mask shape for each step, read with the same index as viewsIds.
     */
    private HelpMaskView.MaskMode[] modes = new HelpMaskView.MaskMode[]
    {
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND,
        HelpMaskView.MaskMode.ROUND
    };

    private HelpMaskView maskView;
    private View parentView;
    private View nextStep;
    private View doneHelp;
    private View skipHelp;

    private ViewPager pager;
    private HelpTipPager adapter;

    private Handler handler;
    private AnimationSet pulseAnim;
    private View pulseNext;
    private View pulseDone;
    private int prevStep;
    /**
     * Only stored here and handed back through getFragmentBeforeHelpId.
     */
    private int fragmentBeforeHelp;

    /**
     * rootView must be a ViewGroup that contains bottom_navigation and the target ids, because
     * initDots and highlightView cast it and measure offsets inside it.
     */
    public HelpDialog(Activity context, View rootView, int fragmentBeforeHelp) {
        super(context, R.style.HelpDialog);
        // A transparent window background lets the mask view draw over the host screen instead of
        // over a dialog panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_help);
        // With cancel turned off, the back key does not close the help; only the close button and
        // the Done button on the last step do.
        setCancelable(false);
        setOnDismissListener(this);
        handler = new Handler();

        pulseAnim = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.pulse);
        pulseNext = findViewById(R.id.pulse_next);
        // The pulse starts on Next because the help always opens on step 0.
        pulseNext.startAnimation(pulseAnim);
        pulseDone = findViewById(R.id.pulse_done);


        this.fragmentBeforeHelp = fragmentBeforeHelp;
        pager = (ViewPager) findViewById(R.id.help_view_pager);
        adapter = new HelpTipPager(context);
        pager.setAdapter(adapter);
        // Pages fade and shrink to 75% as they leave the center. At position -0.5 alpha is
        // 1.2*-0.5+1 = 0.4 and scale is 0.75+0.25*0.5 = 0.875. At position 0.25 alpha is 1-0.5 =
        // 0.5, and it reaches 0 at 0.5.
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private static final float MIN_SCALE = 0.75f;
            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);
                } else if (position <= 0) { // [-1,0]
                      view.setAlpha(1);
                      view.setAlpha(1.2f * position + 1);
                      float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                      view.setScaleX(scaleFactor);
                      view.setScaleY(scaleFactor);


                } else if (position <= 1) { // (0,1]
                    // Fade the page out.
                    view.setAlpha(1 - (position * 2));

                    // Scale the page down (between MIN_SCALE and 1)
                    float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Crossfades Next and Done while the user drags between the last two pages, where
                // position is the left page's index. At position 5 with offset 0.3, Done gets
                // alpha 0.3 and Next gets 0.7. On the last page the offset is 0, so Done stays
                // opaque and Next is made visible but fully transparent.
                if(position >= viewsIds.length - 2)
                {
                    if(position == viewsIds.length - 2)
                    {
                        doneHelp.setVisibility(View.VISIBLE);
                        doneHelp.setAlpha(positionOffset);
                        pulseNext.setVisibility(View.INVISIBLE);
                        nextStep.setAlpha(1f - positionOffset);
                    }else{
                        doneHelp.setAlpha(1.0f - positionOffset);
                        pulseDone.setVisibility(View.INVISIBLE);
                        nextStep.setVisibility(View.VISIBLE);
                        nextStep.setAlpha(positionOffset);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The last page moves the pulse from Next to Done. One AnimationSet is shared by
                // both pulse views, so it is cleared and reset before it starts on the other view.
                if(position >= viewsIds.length - 1)
                {
                    pulseNext.clearAnimation();
                    pulseNext.setVisibility(View.INVISIBLE);
                    pulseAnim.reset();
                    nextStep.setAlpha(0f);
                    nextStep.setVisibility(View.GONE);
                    doneHelp.setAlpha(1.0f);
                    doneHelp.setVisibility(View.VISIBLE);
                    pulseDone.setVisibility(View.VISIBLE);
                    pulseDone.startAnimation(pulseAnim);
                }else{
                    pulseDone.clearAnimation();
                    pulseDone.setVisibility(View.INVISIBLE);
                    pulseAnim.reset();
                    doneHelp.setAlpha(0f);
                    doneHelp.setVisibility(View.GONE);
                    nextStep.setAlpha(1f);
                    nextStep.setVisibility(View.VISIBLE);
                    pulseNext.setVisibility(View.VISIBLE);
                    pulseNext.startAnimation(pulseAnim);
                }

                // Syncing currentStep here means swipes highlight the right target just as button
                // presses do.
                currentStep = position;
                updateStep();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // initDots gets rootView as a parameter because parentView is only assigned below.
        initDots(context, rootView);
        maskView = (HelpMaskView) findViewById(R.id.help_mask_view);
        this.parentView = rootView;
        nextStep = findViewById(R.id.help_next_step);
        nextStep.setOnClickListener(this);
        skipHelp = findViewById(R.id.help_close);
        skipHelp.setOnClickListener(this);
        doneHelp = findViewById(R.id.help_done);
        doneHelp.setOnClickListener(this);
        // Draws the highlight for the first step.
        updateStep();
    }

    /**
     * Places the dot indicator above the main ski pager. The top margin is the bottom navigation's
     * top in root coordinates, minus the pager height, minus 1.5 dot heights. For example, with
     * the nav top at 1800, a pager of 600 and dots of 40, the margin is 1800-600-60 = 1140.
     */
    private void initDots(Context context, View rootView) {
        CoordinatorLayout dotsContainer = (CoordinatorLayout) findViewById(R.id.dotsContainer);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager, true);
        int mainSkiPagerHeight = context.getResources().getDimensionPixelSize(R.dimen.ski_pager_height);
        int dotsHeight  = context.getResources().getDimensionPixelSize(R.dimen.dots_layout_size);


        View bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        // With an empty rect, offsetDescendantRectToMyCoords leaves top and left at the
        // descendant's offset inside rootView.
        Rect posI = new Rect();
        ((ViewGroup)rootView).offsetDescendantRectToMyCoords(bottomNavigation, posI);



        int tabTopPosition = (posI.top - mainSkiPagerHeight - (int)(1.5f * dotsHeight));
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(tabLayout.getLayoutParams());
        params.topMargin = tabTopPosition;
        dotsContainer.updateViewLayout(tabLayout, params);
    }

    public int getFragmentBeforeHelpId()
    {
        return fragmentBeforeHelp;
    }

    /**
     * Looks up the id for currentStep in rootView. For the -1 step, findViewById with View.NO_ID
     * returns null.
     */
    public View getViewForStep(View rootView, int step)
    {
        return rootView.findViewById(viewsIds[currentStep]);
    }

    /**
     * Shared retry counter that limits polling for a missing target to 10 attempts.
     */
    private int retries = 0;

    private void updateStep()
    {
        View targetView = getViewForStep(parentView, currentStep);
        // A null result for a real id means the target isn't laid out yet. updateStep retries
        // every 500 ms up to 10 times (about 5 seconds), then resets the counter and gives up with
        // the mask unchanged. Each retry reads currentStep when it runs, so a page change in
        // between retargets it.
        if(targetView == null && viewsIds[currentStep] != -1) {
            // target not laid out yet, try again later
            if(retries < 10) {
                retries++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateStep();
                    }
                }, 500);
            }else{
                retries = 0;
            }
            return;
        }
        Log.d("LadingHelp", "retries: " + retries);
        retries = 0;
        // An empty rect clears the previous highlight, so a -1 step, or a target that
        // highlightView skips, shows no cutout.
        maskView.setMask(new RectF(0,0,0,0), HelpMaskView.MaskMode.RECT);
        if(viewsIds[currentStep] == -1)
        {
            maskView.setMask(new RectF(0,0,0,0), HelpMaskView.MaskMode.RECT);
        }else{
            targetView = parentView.findViewById(viewsIds[currentStep]);
        }
        // For the -1 step targetView is null, so highlightView does nothing and the mask stays
        // empty.
        highlightView(targetView, modes[currentStep]);
    }

    /**
     * Turns the view's offset into parentView coordinates, clamps the left edge to 0, and sizes
     * the rect from the measured width and height.
     */
    private void highlightView(View view, HelpMaskView.MaskMode mode)
    {
        if(view != null) {
            Rect r = new Rect();
            ((ViewGroup)parentView).offsetDescendantRectToMyCoords(view, r);
            int[] position = new int[]{r.left, r.top};
            position[0] = position[0] < 0 ? 0 : position[0];
            RectF pos;
            // The fast ride button's rect reaches half its width further left. With left 100 and
            // width 80 it spans 60 to 180.
            if (view.getId() == R.id.fast_ride_btn)
                pos = new RectF(position[0] - (view.getMeasuredWidth() / 2), position[1],position[0] + view.getMeasuredWidth(), position[1] + view.getMeasuredHeight());
            else
                pos = new RectF(position[0], position[1], position[0] + view.getMeasuredWidth(), position[1] + view.getMeasuredHeight());


            maskView.setMask(pos, mode);
        }
    }


    @Override
    public void onClick(View v) {
        // Close works on any step. Done only closes on the last step. Next moves the pager, which
        // fires onPageSelected and so calls updateStep.
        switch (v.getId()) {
            case R.id.help_close:
                dismiss();
                break;
            case R.id.help_done:
                if(currentStep == viewsIds.length - 1)
                    dismiss();
                break;
            case R.id.help_next_step:
                if(currentStep < viewsIds.length - 1) {
                    currentStep++;
                    pager.setCurrentItem(currentStep);
                }

                break;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }
}
