/*
 * Shows one promoted app in a full-screen dialog with a transparent background, fading its image
 * in before the image and close button are made visible. Tapping the image opens the app's link
 * with a view intent, records a click event, starts an install check through A4UInstallVerifier
 * and closes the dialog, while the close button only dismisses. The display event is recorded when
 * the dialog is constructed, not when it is shown.
 */
package com.rennenia.applib.fa4u;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.rennenia.applib.R;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.logic.AppLibTracker;

public class FrontApp4YouDialog extends Dialog{

	/**
	 * Category and action names sent with every tracker event from this dialog.
	 */
	private final String ANALITICS_FA4U_CATHEGORY = "FrontApps4You";
	private final String ANALITICS_FA4U_CLICK_APP_ACTION = "click_app";
	private final String ANALITICS_FA4U_DISPLAY_ACTION = "display";
	
	ImageView ad;
	Handler handler;
	View closeButton;
	AppLibTracker tracker;
	FrontApp4You appDesc;
	
	public FrontApp4YouDialog(Context context, FrontApp4You appDesc) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applib_dialog_frontapps4u);
		this.appDesc = appDesc;
		tracker = AppLibTracker.getInstance(getContext());
		closeButton = (View) findViewById(R.id.applib_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FrontApp4YouDialog.this.dismiss();
			}
		});
		ad = (ImageView) findViewById(R.id.applib_fa4u_ad_image);
		ad.setImageBitmap(appDesc.getImage());
		ad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(FrontApp4YouDialog.this.appDesc.getLink()));
				try {
					getContext().startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					// With no activity able to open the link, the dialog closes without recording
					// a click or starting the install check.
					dismiss();
					return;
				}
				tracker.send(ANALITICS_FA4U_CATHEGORY, ANALITICS_FA4U_CLICK_APP_ACTION, FrontApp4YouDialog.this.appDesc.getPackageName() + "", 1L);
				A4UInstallVerifier.checkInstalled(getContext(), FrontApp4YouDialog.this.appDesc.getPackageName(), "METHOD_FA4U");
				dismiss();
			}
		});
		
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(600L);
		// Keeps the image at full opacity once the 600 ms fade ends instead of snapping back.
		animation.setFillAfter(true);
		handler = new Handler();
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Posts through the handler created on the constructing thread, so the visibility
				// changes run on that thread's looper.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						closeButton.setVisibility(View.VISIBLE);
						ad.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		ad.startAnimation(animation);
		tracker.send(ANALITICS_FA4U_CATHEGORY, ANALITICS_FA4U_DISPLAY_ACTION, this.appDesc.getPackageName() + "", 1L);
	}
}
