/*
 * Draws a smaller, raised, bold, gold unit label after a piece of text, using a custom span that
 * shrinks its characters and lifts them. appendProBadge builds the string and sets the span
 * ranges, and applySuperscript does the measuring and shifting. The span runs for both measuring
 * and drawing, so layout and rendering agree.
 */
package com.dranotia.skitracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;

public class SuperscriptSpan extends MetricAffectingSpan {

  private final float textScale;

  public SuperscriptSpan(float textScale) {
    this.textScale = textScale;
  }

  public static SpannableStringBuilder appendProBadge(Context context, CharSequence text, boolean mustTheme) {
    String unit = context.getString(R.string.unit_metric);

    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
    spannableBuilder.append(text);
    spannableBuilder.append(" ");
    spannableBuilder.append(unit);

    // The unit is the last part of the builder, so its range ends at length(); e.g. a 2-character
    // text and a 2-character unit give length 5, with the unit at indices 3 to 5.
    int superscriptStartIndex = spannableBuilder.length() - unit.length();

    if (mustTheme) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Index 0 is read when no theme was saved; dark, gold and black themes get white text and
      // all others brown-grey, applied to the whole string.
      int index = prefs.getInt("theme", 0);

      ColorTheme theme = ColorTheme.fromIndex(index);
      boolean isDark = (theme == ColorTheme.DARK || theme == ColorTheme.GOLD || theme == ColorTheme.BLACK);

      int colorRes = isDark ? R.color.pure_white : R.color.brown_grey;
      int textColor = ContextCompat.getColor(context, colorRes);

      spannableBuilder.setSpan(
          new ForegroundColorSpan(textColor),
          0,
          spannableBuilder.length(),
          0);
    }

    spannableBuilder.setSpan(
        new SuperscriptSpan(0.70f),
        superscriptStartIndex,
        spannableBuilder.length(),
        0);

    spannableBuilder.setSpan(
        new StyleSpan(Typeface.BOLD),
        superscriptStartIndex,
        spannableBuilder.length(),
        0);

    spannableBuilder.setSpan(
        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gold_fabulous)),
        superscriptStartIndex,
        spannableBuilder.length(),
        0);

    return spannableBuilder;
  }

  private void applySuperscript(TextPaint paint) {
    // Get the ascent of the text
    Rect bounds = new Rect();
    paint.getTextBounds("1A", 0, 2, bounds);
    // bounds.top lies above the baseline, so this is minus the glyph height, e.g. -20 for text 20
    // pixels tall.
    int ascent = bounds.top - bounds.bottom;
    // Change the font size
    paint.setTextSize(paint.getTextSize() * textScale);
    // Get the new ascent of the text
    paint.getTextBounds("1A", 0, 2, bounds);
    // Move down the text
    ascent = (int) (ascent + (bounds.bottom - bounds.top) * 0.60);
    paint.baselineShift += ascent;
  }

  @Override
  public void updateDrawState(TextPaint paint) {
    applySuperscript(paint);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    applySuperscript(paint);
  }
}
