/*
 * Colors the content root's background, which shows behind the system bars, and installs an insets
 * listener on it. With setStatusBarColor the listener pads the content by the system bar, cutout
 * and keyboard insets; with setFullscreenColor it removes all padding. Both listeners record the
 * status bar height and set insetsApplied, which is static state shared across activities.
 * ensureStatusBarView creates its tagged "status_bar" view only after that flag is set, and it
 * reuses the view on later calls. The light-bar helpers switch the icon appearance of the status
 * and navigation bars.
 */
package com.dranotia.skitracker.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public abstract class StatusBarHelper {

    /**
     * Set by either insets listener and never cleared, so after any activity has received insets,
     * ensureStatusBarView will create views in every window.
     */
    private static boolean insetsApplied = false;
    /**
     * Top status bar inset in pixels from the latest insets pass; it is passed on to
     * ensureStatusBarView when a shim is created.
     */
    private static int statusBarHeight;

    public static void setStatusBarColor(Activity activity, int color, boolean forceInsets) {
        // Target the content root
        View content = activity.findViewById(android.R.id.content);
        if (content == null) return;

        content.setBackgroundColor(color);

        // forceInsets reaches applyStatusBarInsets as simActive: when true the listener shows or
        // adds the shim in the decor view, and when false it hides any shim found there.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> applyStatusBarInsets(forceInsets, activity, color, v, insets));

    }

    public static void setFullscreenColor(Activity activity, int color) {
        View content = activity.findViewById(android.R.id.content);
        if (content == null) return;

        content.setBackgroundColor(color);

        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> applyFullscreenInsets(v, insets));
    }

    // Shows and recolors the tagged status bar view, or creates it once the insets are known
    public static View ensureStatusBarView(Window window, int color, boolean simActive, int statusBarHeight) {
        // The shim goes into the decor view or into the content view
        ViewGroup parent = simActive ? (ViewGroup) window.getDecorView() : (ViewGroup) window.findViewById(android.R.id.content);


        // Only direct children of parent are searched, so a shim nested deeper is not found and a
        // second one could be added.
        View statusView = findChildByTag(parent, "status_bar");

        if (statusView != null) {
            if (statusView.getVisibility() == View.GONE) {
                statusView.setVisibility(View.VISIBLE);
            }

            statusView.setBackgroundColor(color);
        } else {

            // Before any insets have arrived no view is created, and the method returns null,
            // which callers must handle.
            if (insetsApplied) {
                statusView = createStatusBarView(window.getContext(), color, statusBarHeight);

                parent.addView(statusView);

            }

        }
        return statusView;
    }


    private static View createStatusBarView(Context context, int color, int height) {
        View statusView = new View(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(color);
        statusView.setTag("status_bar");
        return statusView;
    }

    private static View findChildByTag(ViewGroup parent, String tag) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The tag is compared by equals on the tag string, so children without a tag (null)
            // simply fail to match.
            if (tag.equals(child.getTag())) return child;
        }
        return null;
    }


    public static void setLightStatusBar(Window window, boolean lightIcons) {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // Passing true gives dark icons, for use over a light status bar color.
        controller.setAppearanceLightStatusBars(lightIcons);
    }

    public static void setLightNavigationBar(Window window, boolean lightIcons) {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // Passing true gives dark navigation bar icons, for use over a light background.
        controller.setAppearanceLightNavigationBars(lightIcons);
    }

    private static WindowInsetsCompat applyStatusBarInsets(boolean simActive, Activity activity, int color, View v, WindowInsetsCompat insets) {
        // Nothing to apply without platform insets
        if (insets.toWindowInsets() == null) {
            // Without platform insets nothing is measured or padded, and insetsApplied keeps its
            // previous value.
            return WindowInsetsCompat.CONSUMED;
        }

        WindowInsetsCompat windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets());
        // Insets applied as padding to the content container
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());

        // The height comes from the insets rebuilt from the platform object.
        statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        insetsApplied = true;

        if (simActive) {
            // Passes the freshly read height, so a newly created shim matches the current status
            // bar.
            ensureStatusBarView(activity.getWindow(), color, true, statusBarHeight);
        } else {
            // This branch searches only the decor view, so a shim that ensureStatusBarView placed
            // in the content view is left visible.
            View statusView = findChildByTag((ViewGroup) activity.getWindow().getDecorView(), "status_bar");
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }
        }

        // The padding includes the keyboard inset, so the content shrinks above an open keyboard
        // instead of sitting under it.
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // Returning CONSUMED stops child views from receiving these insets and padding themselves
        // a second time.
        return WindowInsetsCompat.CONSUMED;
    }

    private static WindowInsetsCompat applyFullscreenInsets(View v, WindowInsetsCompat insets) {
        // Nothing to apply without platform insets
        if (insets.toWindowInsets() == null) {
            return WindowInsetsCompat.CONSUMED;
        }

        WindowInsetsCompat windowInsets = WindowInsetsCompat.toWindowInsetsCompat(insets.toWindowInsets());
        insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());

        // The height is recorded even in fullscreen, so a later ensureStatusBarView call can size
        // a shim correctly.
        statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        insetsApplied = true;

        // No padding and no status bar shim in fullscreen
        v.setPadding(0, 0, 0, 0);
        return WindowInsetsCompat.CONSUMED;
    }
}
