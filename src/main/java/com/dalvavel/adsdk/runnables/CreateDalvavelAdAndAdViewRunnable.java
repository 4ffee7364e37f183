/*
 * Fetches and parses an ad, then builds the view or ad object that matches the parsed ad type.
 * run() first checks that the app's own process is in the foreground and then constructs a
 * DalvavelAd from the request. Only a successful parse leads to creation; otherwise one of two
 * logging hooks fires. In-house banners are built on the thread running run(). Splash screens and
 * AdMob banner or interstitial objects are built in Runnables posted to the main looper, so their
 * hooks fire later on the UI thread. The public on... hooks are overridable callbacks that receive
 * each created object.
 */
package com.dalvavel.adsdk.runnables;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.Pinkamena;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvavel.adsdk.DalvavelAd;
import com.dalvavel.adsdk.DalvavelAdRequest;
import com.dalvavel.adsdk.DalvavelAdView;
import com.dalvavel.adsdk.DalvavelLandingHtml;
import com.dalvavel.adsdk.splashscreen.DalvavelError;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreen;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenListener;
import com.dalvavel.adsdk.splashscreen.DalvavelSplashScreenWithNavigationBar;

import java.util.List;

public class CreateDalvavelAdAndAdViewRunnable implements Runnable{

	private static final String TAG = "Dalvavel - Create Thread";
	private Context context;
	private DalvavelAd dalvavelAd;
	private DalvavelAdRequest dalvavelAdRequest;
	/**
	 * Set either on the thread running run() (in-house banner) or later on the main thread (AdMob
	 * banner), so for AdMob it can still be null right after run() returns.
	 */
	private View adView;
	/**
	 * Compared with equals() in the splash branch, so it must not be null whenever the parsed ad
	 * type is a splash screen.
	 */
	private DalvavelLandingHtml forceLandingHtml;
	
	public CreateDalvavelAdAndAdViewRunnable(Context context, 
			DalvavelAdRequest dalvavelAdRequest, DalvavelLandingHtml forceLandingHtml){
		this.context = context;
		this.dalvavelAdRequest = dalvavelAdRequest;
		this.forceLandingHtml = forceLandingHtml;
	}
	
	/**
	 * Called on the thread running run(), right after a successful parse and before any ad-type
	 * branch; overriding it is the only way this class hands out the parsed DalvavelAd.
	 */
	public void onDalvavelAdCreated(DalvavelAd dalvavelAd){
		
	}
		
	/**
	 * Receives the in-house banner on the calling thread, or the AdMob AdView on the main thread
	 * once the posted Runnable has run.
	 */
	public void onAdViewCreated(View adView){
		if(dalvavelAdRequest.isDebugMode())
			Log.i(TAG, "AdView created");
	}
	
	public void onInterstitialAdCreated(InterstitialAd interstitialAd) {
			if(dalvavelAdRequest.isDebugMode())
				Log.i(TAG, "AdView created");
	}
	
	/**
	 * Reached only through the splash listener's onLoadRequestComplete; load errors go to an empty
	 * handler and never reach here.
	 */
	public void onDalvavelSplashScreenCreated(DalvavelSplashScreen dalvavelSplashScreen){
		if(dalvavelAdRequest.isDebugMode())
			Log.i(TAG, "Dalvavel splash screen created");
	}
	
	/**
	 * Runs when the new DalvavelAd reports an unsuccessful parse; unlike the other hooks it logs
	 * regardless of debug mode.
	 */
	public void onDalvavelAdParseError(){
		Log.e(TAG, "Parse Error! Scheduling re-download after 30 seconds.");
	}
	
	/**
	 * Runs instead of any download when isAppOnForeground() is false, so no DalvavelAd is
	 * constructed in that case.
	 */
	public void onDalvavelAdInBackground(){
		if(dalvavelAdRequest.isDebugMode())
			Log.i(TAG, "App in background. Scheduling re-download after 30 seconds.");
	}

	public void run() {	
		if(isAppOnForeground()){
			// The parse outcome is read from the public isParseCompletedSuccessfully field of the
			// object just built.
			dalvavelAd = new DalvavelAd(context, dalvavelAdRequest);
			
			if(dalvavelAd.isParseCompletedSuccessfully){
				
				onDalvavelAdCreated(dalvavelAd);
				
				/*
				 * Create the corresponding ad 
				 */

				// DalvavelAd
				if(dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_AD_TYPE){
					
					if(dalvavelAdRequest.isDebugMode())
						Log.i(TAG, "Ad type: DalvavelAd");
					
					// Built directly on the thread running run(), unlike the other ad types, so it
					// is created off the UI thread whenever run() is executed off it.
					adView = new DalvavelAdView(context, dalvavelAd.getPortraitUrl(),
												dalvavelAd.getLandscapeUrl(),
												dalvavelAd.getPrelandinglandscapeUrl(),
												dalvavelAd.getPrelandingportraitUrl(),
												dalvavelAd.getLandingHtml(),
												dalvavelAd.isDebugMode());
					
					onAdViewCreated(adView);
					
				// Dalvavel splash screen
				} else if(dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_SPLASHSCREEN_TYPE){				
					
					if(dalvavelAdRequest.isDebugMode())
						Log.i(TAG, "Ad type: Dalvavel Splash Screen Ad");
					
					// The splash screen is created on the main looper, and the posted Runnable
					// runs only after run() has returned.
					Handler mainThreadHandler = new Handler( Looper.getMainLooper() );
				    mainThreadHandler.post( new Runnable() {

						public void run() {
							
							DalvavelSplashScreenListener dalvavelSplashScreenListener = 
									new DalvavelSplashScreenListener() {
								
								// Load errors are dropped: no hook is called and nothing is
								// logged.
								public void onLoadRequestError(DalvavelSplashScreen dalvavelSplashScreen, DalvavelError error) {
									
								}
								
								public void onLoadRequestComplete(DalvavelSplashScreen dalvavelSplashScreen) {
									CreateDalvavelAdAndAdViewRunnable.this.onDalvavelSplashScreenCreated(dalvavelSplashScreen);
								}
							};
							
							// force landing html browser config
							// [default] - don't force browser (will use values from ad config)
							if( !forceLandingHtml.equals(DalvavelLandingHtml.SHOW_DEFAULT) ){
								
								// show with navigation bar
								if(forceLandingHtml.equals(DalvavelLandingHtml.SHOW_INSIDE_APP_BROWSER)){
		
									// An explicit SHOW_INSIDE_APP_BROWSER overrides the ad's own
									// landingHtml setting; any other non-default value picks the
									// plain splash screen in the else.
									new DalvavelSplashScreenWithNavigationBar(
											context, 
											dalvavelAd, 
											dalvavelSplashScreenListener, 
											dalvavelAdRequest.isDebugMode());
									Pinkamena.DianePie();
								
								// show without navigation bar
								}else {						
															
									new DalvavelSplashScreen(
											context, 
											dalvavelAd, 
											dalvavelSplashScreenListener, 
											dalvavelAdRequest.isDebugMode());
									Pinkamena.DianePie();
								}
							}
							// don't force browser (use values from ad config)
							else {
									// [show/hide] navigation bar
									int landingHtml = dalvavelAd.getLandingHtml();
									// show with navigation bar
									if(landingHtml == 3){
										
										// Default mode defers to the ad: a landingHtml value of 3
										// selects the navigation-bar variant, and every other
										// value selects the plain one.
										new DalvavelSplashScreenWithNavigationBar(
												context, 
												dalvavelAd, 
												dalvavelSplashScreenListener, 
												dalvavelAdRequest.isDebugMode());
										Pinkamena.DianePie();
										
									// show without navigation bar
									} else {
										
										new DalvavelSplashScreen(
												context, 
												dalvavelAd, 
												dalvavelSplashScreenListener, 
												dalvavelAdRequest.isDebugMode());
										Pinkamena.DianePie();
									}
									
							}
						}
				    });	
				
				// AdMob
				} else if(dalvavelAd.getAdType() == DalvavelAd.ADMOB_AD_TYPE){		
							
					if(dalvavelAdRequest.isDebugMode())
						Log.i(TAG, "Ad type: AdMob");
					
					Handler mainThreadHandler = new Handler( Looper.getMainLooper() );
				    mainThreadHandler.post( new Runnable() {	
						
						// The context is cast to Activity, so an AdMob ad type needs the runnable
						// to have been built with an Activity; otherwise this throws
						// ClassCastException on the main thread. The size comes from the request
						// and the unit id from the parsed ad.
						public void run() {
							
							// create the AdView
							adView = new AdView((Activity)context);
							// set the size
							((AdView) adView).setAdSize(dalvavelAdRequest.getAdSize().getAdmobSize());
							// publisher id
							((AdView) adView).setAdUnitId(dalvavelAd.getPublisherId());
							
							onAdViewCreated(adView);
						}
				    });	
				    
			    // AdMob Interstitial
				} else if(dalvavelAd.getAdType() == DalvavelAd.ADMOB_INTERSTITIAL_TYPE) {
					
					if(dalvavelAdRequest.isDebugMode())
						Log.i(TAG, "Ad type: AdMob Interstitial");
					
					Handler mainThreadHandler = new Handler( Looper.getMainLooper() );
				    mainThreadHandler.post( new Runnable() {	
						
						// Builds the interstitial with a request from a fresh builder, starts
						// loading it, and then hands it to onInterstitialAdCreated, all on the
						// main thread.
						public void run() {
							// create the Interstitial
							InterstitialAd interstitialAd = new InterstitialAd(context);
							// publisher id
			    			interstitialAd.setAdUnitId(dalvavelAd.getPublisherId());
			    			// create ad request
			    			AdRequest.Builder builder = new AdRequest.Builder();		    			
			    			dalvavelAdRequest.isAdMobTestMode();
			    				            
			    			AdRequest adRequest = builder.build();
							
			    			Pinkamena.DianePie();
			    			interstitialAd.loadAd(adRequest);
							
							// send the interstitial ad
							onInterstitialAdCreated(interstitialAd);
						}
				    });	
					
				}
		
			} else onDalvavelAdParseError();		
			
		} else onDalvavelAdInBackground();

	}

	/**
	 * True only if some running process has exactly this app's package name as its process name
	 * and foreground importance. A null process list counts as background, and processes with
	 * suffixed names such as pkg:service never match.
	 */
	private boolean isAppOnForeground() {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null) {
	    	return false;
	    }
	    
	    final String packageName = context.getPackageName();
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	        		&& appProcess.processName.equals(packageName)) {
	        	return true;
	        }
	    }	    
	    return false;
	}
}
