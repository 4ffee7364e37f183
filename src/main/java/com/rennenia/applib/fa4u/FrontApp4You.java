/*
 * Holds one promoted app: its package name, the link opened on click and the image shown in the
 * dialog.
 */
package com.rennenia.applib.fa4u;

import android.graphics.Bitmap;

public class FrontApp4You {

	private Bitmap image;
	private String link, packageName;
	
	public FrontApp4You(String pkgName, String link, Bitmap image) {
		packageName = pkgName;
		this.link = link;
		this.image = image;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getLink() {
		return link;
	}
	
	public Bitmap getImage() {
		return image;
	}
}
