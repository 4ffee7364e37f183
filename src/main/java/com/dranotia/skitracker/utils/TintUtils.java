/*
 * Applies a single color to views, drawables, toolbars and menus. Each of the four view methods
 * follows one pattern: a view of the target type is colored, and when recursive is true any other
 * ViewGroup is walked depth first so that every matching descendant is colored; null views are
 * ignored. tintToolbar combines findNavButton, tintOverflowIcon and tintMenuItems, and the menu
 * helpers tint each item's icon and an image inside its action view.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dranotia.skitracker.R;

public abstract class TintUtils {

    public static void tintTextViews(View view, int color, boolean recursive) {
        if (view == null) {
            return;
        }
        // Any TextView subclass, buttons and check boxes included, matches here and gets its text
        // color set.
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            t.setTextColor(color);
        } else if (recursive && view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i=0; i < vg.getChildCount(); ++i) {
                tintTextViews(vg.getChildAt(i), color, recursive);
            }
        }
    }

    public static void tintCheckBoxes(View view, int color, boolean recursive) {
        if (view == null) {
            return;
        }
        if (view instanceof CheckBox) {
            CheckBox iv = (CheckBox) view;
            // Only the check box's button drawable is tinted; its text color is left unchanged.
            iv.setButtonTintList(ColorStateList.valueOf(color));
        } else if (recursive && view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i=0; i < vg.getChildCount(); ++i) {
                tintCheckBoxes(vg.getChildAt(i), color, recursive);
            }
        }
    }

    public static void tintRadioButtons(View view, int color, boolean recursive) {
        if (view == null) {
            return;
        }
        // Only AppCompatRadioButton instances match; a plain RadioButton is not a ViewGroup
        // either, so it is skipped.
        if (view instanceof AppCompatRadioButton) {
            AppCompatRadioButton iv = (AppCompatRadioButton) view;
            iv.setButtonTintList(ColorStateList.valueOf(color));
        } else if (recursive && view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i=0; i < vg.getChildCount(); ++i) {
                tintRadioButtons(vg.getChildAt(i), color, recursive);
            }
        }
    }

    public static void tintImageViews(View view, int color, boolean recursive) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            // ImageButton extends ImageView, so image buttons are tinted here as well.
            iv.setColorFilter(color);
        } else if (recursive && view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i=0; i < vg.getChildCount(); ++i) {
                tintImageViews(vg.getChildAt(i), color, recursive);
            }
        }
    }

    /**
     * Returns false when the toolbar has no overflow icon; otherwise the icon is replaced by a
     * tinted wrapper and true is returned.
     */
    public static boolean tintOverflowIcon(Toolbar toolbar, int color) {
        final Drawable originalOverflowIcon = toolbar.getOverflowIcon();
        if (originalOverflowIcon == null) {
            return false;
        }
        final Drawable wrapped = tintDrawable(toolbar.getContext(), originalOverflowIcon, color);
        toolbar.setOverflowIcon(wrapped);
        return true;
    }


    /** Tints a toolbar's navigation button, overflow icon and menu icons. */
    public static void tintToolbar(Toolbar toolbar, int color) {
        // The navigation button is taken to be the first ImageButton child of the toolbar.
        ImageButton navButton = findNavButton(toolbar);
        if (navButton != null) navButton.setColorFilter(color);
        tintOverflowIcon(toolbar, color);
        // Passing false for iconTinting means every menu icon, including the favourite item, is
        // tinted.
        tintMenuItems(toolbar.getMenu(), color, false);
    }

    public static ImageButton findNavButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return  (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }
    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint.
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
        final Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }


    /**
     * Each item is handled in index order, first its icon and then any image inside its action
     * view.
     */
    public static void tintMenuItems(Menu menu, int color, boolean iconTinting) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            tintMenuItemIcon(color, menuItem, iconTinting);
            tintActionViewIcon(color, menuItem);
        }
    }

    private static void tintMenuItemIcon(int color, MenuItem menuItem, boolean iconTinting) {
        Drawable drawable = menuItem.getIcon();
        if (drawable != null) {
            final Drawable wrapped = DrawableCompat.wrap(drawable);
            // When iconTinting is true, the item with id child_favourite keeps its own colors;
            // mutate keeps the tint from reaching other users of the same drawable resource.
            if (menuItem.getItemId() != R.id.child_favourite || !iconTinting) {
                drawable.mutate();
                DrawableCompat.setTint(wrapped, color);
            }
            menuItem.setIcon(drawable);
        }
    }

    /**
     * Looks for an ImageView with id menu_item_image_view inside the view with id action_menu_item
     * in the item's action view; nothing changes if either view is missing.
     */
    private static void tintActionViewIcon(int color, MenuItem menuItem) {
        if (menuItem.getActionView() != null) {
            View actionView = menuItem.getActionView().findViewById(R.id.action_menu_item);
            if (actionView != null) {
                ImageView menuItemImageView = actionView.findViewById(R.id.menu_item_image_view);
                if (menuItemImageView != null) {
                    Drawable actionViewIcon = menuItemImageView.getDrawable();
                    final Drawable wrapped = DrawableCompat.wrap(actionViewIcon);
                    actionViewIcon.mutate();
                    DrawableCompat.setTint(wrapped, color);
                    menuItemImageView.setImageDrawable(actionViewIcon);
                }
            }
        }
    }
}
