/*
 * LinearLayout whose background is a rectangular GradientDrawable with a 5-pixel corner radius,
 * filled with the color held by its Configuration2. init builds the drawable once in the
 * constructor. setConfiguration swaps the configuration and recolors that same drawable.
 */
package com.rennenia.applib.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.resources.AdColors;

public class MorphView extends LinearLayout {

	private GradientDrawable background;
	private Configuration2 configuration;

	/**
	 * Inner rather than static, because defaultColor resolves a color resource through the
	 * enclosing view's getContext(), so each instance needs a MorphView.
	 */
	public class Configuration2 {
		private int outerWidth = 50;
		private int outerHeight = 50;
		private int innerWidth = 40;
		private int innerHeight = 40;
		private int color = -1;
		private int defaultColor = ContextCompat.getColor(getContext(), AdColors.defaultColor);

		public int getColor() {
			return this.color;
		}
	}

	public interface MorphListener {}

	public MorphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	private void init(Context context) {
		this.configuration = new Configuration2();
		this.background = new GradientDrawable();
		// Shape 0 is GradientDrawable.RECTANGLE.
		this.background.setShape(0);
		this.background.setColor(this.configuration.getColor());
		this.background.setCornerRadius(5.0F);
		this.setBackground(this.background);
	}

	public Configuration2 getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(Configuration2 configuration) {
		this.configuration = configuration;
		this.background.setColor(configuration.getColor());
	}

	public void setMorphListener(MorphListener listener) {}
}
