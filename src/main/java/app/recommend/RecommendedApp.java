/*
 * Holds one recommended app for display: title, subtitle, store URL and an icon given either as a
 * bitmap or as a resource id.
 */
package app.recommend;

import android.graphics.Bitmap;

public class RecommendedApp {
	/**
	 * Stays true only with the no-argument constructor; both other constructors set it to false.
	 */
	public boolean enabled=true;
	public int iconResId;
	public String title;
	public String subtitle;
	public String url;
	public Bitmap icon;

	
	public RecommendedApp() {
	}
	
	public String resolveId() {
		int pos;
		String result;
		try {
			// Takes the text after ?id=, e.g. details?id=com.x gives com.x. When the marker is
			// absent or at position 0, or url is null, the title is returned instead.
			pos = url.indexOf("?id=");
			if (pos > 0) {
				result = url.substring(pos + 4);
			} else {
				result = title;
			}
		} catch (Exception e) {
			result = title;
		}
		return result;
	}

	/**
	 * @param title	-title
	 * @param subtitle - secondary text
	 * @param url - app URL
	 * @param icon - store bitmap icon here
	 */
	public RecommendedApp(String title, String subtitle, String url, Bitmap icon) {
		super();
		this.enabled = false;
		this.title = title;
		this.subtitle = subtitle;
		this.url = url;
		this.icon = icon;
	}
	
	public RecommendedApp(String title, String subtitle, String url, int iconId) {
		super();
		this.enabled = false;
		this.title = title;
		this.subtitle = subtitle;
		this.url = url;
		this.iconResId = iconId;
	}
	
	

}
