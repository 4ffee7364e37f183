/*
 * Main-screen activity base that wires up to four optional buttons to inherited actions (ad-block
 * purchase, sharing, like, other apps). Subclasses supply the view IDs, and the class passes a
 * fixed value to the parent's two-argument onCreate.
 */
package com.rennenia.applib.activity;

import android.os.Bundle;
import android.view.View;

public abstract class EasyMainActivity extends ParentMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 247);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are reattached on every resume, so the views must already be in the layout set
		// during onCreate.
		initButtons();
	}

	private void initButtons() {
		View shopButton = findViewById(getShopButtonID());
		// A null lookup, meaning the ID is not in the current layout, skips that button, so a
		// subclass may leave out any of the four.
		if (shopButton != null) {
			shopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyAdblock();
				}
			});
		}
		View shareButton = findViewById(getShareButtonID());
		if (shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
		View facebookLikeButton = findViewById(getFacebookLikeButtonID());
		if (facebookLikeButton != null) {
			facebookLikeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fblike();
				}
			});
		}
		View otherAppsButton = findViewById(getOtherAppsButtonID());
		if (otherAppsButton != null) {
			otherAppsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					otherApps();
				}
			});
		}
	}

	protected abstract int getShopButtonID();

	protected abstract int getShareButtonID();

	protected abstract int getFacebookLikeButtonID();

	protected abstract int getOtherAppsButtonID();

}
