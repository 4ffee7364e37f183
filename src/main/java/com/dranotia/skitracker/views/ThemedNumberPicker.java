/*
 * Wraps the context in a picker style picked from the stored theme preference before NumberPicker
 * builds itself, so the BLACK theme gets the dark picker style and every other theme the standard
 * one.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

public class ThemedNumberPicker extends NumberPicker {
	public ThemedNumberPicker(Context context, AttributeSet attrs) {
	    super(new ContextThemeWrapper(context, ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0)) == ColorTheme.BLACK ? R.style.PickerDark : R.style.Picker), attrs);
	}

}
