/*
 * Sizes and positions views relative to the screen. getDisplaySize stores the default display's
 * pixel width and height in fields, and fitView and getScreenHeight read those fields.
 * getDisplaySize must therefore be called first on the same instance, because until then both
 * values are 0. addMargins works apart from that state.
 */
package com.rennenia.applib.scaling;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ScaleUIElement {

	private int screenWidth;
	private int screenHeight;

	/**
	 * Funkcja przypisuje marginesy do View. Wartość -1 pozostawia dany
	 * margines bez zmian.
	 */
	public void addMargins(View imageView, int left, int top, int right,
			int bot) {
		// The cast requires RelativeLayout.LayoutParams, so a view with any other layout params
		// throws ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// Because -1 is the "leave unchanged" marker, this method cannot set a margin of exactly
		// -1 pixel.
		if (bot != -1) {

			params.bottomMargin = bot;
		}
		if (top != -1) {
			params.topMargin = top;
		}

		if (left != -1) {
			params.leftMargin = left;
		}
		if (right != -1) {
			params.rightMargin = right;
		}

		// The params are assigned back so the view picks up the changed margins on its next
		// layout.
		imageView.setLayoutParams(params);
	}

	public int[] getDisplaySize(Activity activity, int realWidth, int realHeight) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int widthOfScreen = metrics.widthPixels;
		int heightOfScreen = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		Log.d("SLEEP_SHEEP", "width: " + widthOfScreen);
		Log.d("SLEEP_SHEEP", "height: " + heightOfScreen);

		return new int[] { widthOfScreen, heightOfScreen };
	}
	
	/**
	 * Returns 0 until getDisplaySize has run on this instance.
	 */
	public int getScreenHeight() {
		return screenHeight;
	}



	/**
	 * Funkcja dopasowuje zdjecie do szerokości ekranu.
	 * 
	 * @param resources
	 *            zasoby aplikacji
	 * @param view
	 *            {@link View} do którego mają byc przypisane parametry
	 * @param value
	 *            ułamek szerokości ekranu, do którego ma być dopasowane
	 *            zdjęcie
	 * @param resourceId
	 *            id nalezy do bitmapy
	 * @return szerokość przypisana do widoku
	 */
	public int fitView(Resources resources, View view, double value,
			int resourceId, final boolean fullScreen,
			final boolean byScreenSize, final boolean userHeightToScale) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel data
		// is allocated.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resourceId, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;

		// Example: screenWidth 1080, value 0.5 and bitmap width 270 give a ratio of 2.0, so a
		// height of 100 becomes 200 unless userHeightToScale keeps it at 100.
		double ratio = ((double) screenWidth * value) / ((double) width);
		if (!userHeightToScale)
			height = (int) ((double) height * ratio);

		// With fullScreen the full screen width is used and value is ignored here, though it still
		// shaped the height above; otherwise 1080 * 0.5 = 540.
		int viewWidth;
		if (!fullScreen)
			viewWidth = (int) (screenWidth * value);
		else
			viewWidth = screenWidth;
		// Uses the scaled size when the bitmap is wider than the target or byScreenSize is set;
		// otherwise it uses the bitmap's own size. For example, 270 is not above 540, so without
		// byScreenSize the view gets 270x100.
		if (opts.outWidth > viewWidth || byScreenSize) {
			params.height = height;
			params.width = viewWidth;
			view.setLayoutParams(params);
		} else {
			params.height = opts.outHeight;
			params.width = opts.outWidth;
			view.setLayoutParams(params);
		}
		// Returns the target width even when the view was given the bitmap's own width.
		return viewWidth;
	}
}
