/*
 * Runs a background thread that reads the best speed, altitude and total-distance records from
 * DBManager and submits each one to its Play Games leaderboard. Each score can carry a tag built
 * from a hex timestamp and, if the user allows it, a country code and locality found by reverse
 * geocoding. When the location lookup comes back incomplete, the submission can be put off for a
 * limited number of runs. Those per-leaderboard retry counters live in SharedPreferences and are
 * written back by a single commit at the end. Records that were sent are marked in the database so
 * that later runs skip them.
 */
package com.dranotia.skitracker.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;

import com.rennenia.applib.logic.Settings;
import com.rennenia.games.basegameutils.GameHelper;
import com.dranotia.skitracker.R;
import com.dranotia.skitracker.db.DBManager;
import com.google.android.gms.games.Games;

import java.io.IOException;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;

public class LeaderboardsManager {
	/**
	 * As a maxRetries value, zero makes run() submit on the first incomplete location lookup
	 * instead of putting it off.
	 */
	public static final int MAX_SEND_RETRIES = 0;

	/**
	 * Preference keys that count how many runs in a row each leaderboard's submission has been put
	 * off; run() resets a counter to 0 after every submission.
	 */
	private static final String SPEED_RETRIES_TAG = "LeaderboardsSpeedSendRetries";
	private static final String ALTITUDE_RETRIES_TAG = "LeaderboardsAltitudeSendRetries";
	private static final String DISTANCE_RETRIES_TAG = "LeaderboardsDistanceSendRetries";
	
	public static void syncLeaderboards(Context context, GameHelper gamesHelper, int maxRetries) {
		syncLeaderboards(context, gamesHelper, null, maxRetries);		
	}
	
	public static void syncLeaderboards(Context context, GameHelper gamesHelper) {
		syncLeaderboards(context, gamesHelper, null);		
	}
	
	/**
	 * Uses a maxRetries of 0 through the three-argument synchroniser constructor.
	 */
	public static void syncLeaderboards(Context context, GameHelper gamesHelper, SynchronisationListener listener) {
		new LeaderboardSynchroniser(context, gamesHelper, listener).start();
	}
	
	public static void syncLeaderboards(Context context, GameHelper gamesHelper, SynchronisationListener listener, int maxRetries) {
		new LeaderboardSynchroniser(context, gamesHelper, listener, maxRetries).start();
	}
	

	private static void sendMaxSpeed(Context context, GameHelper gamesHelper, float speed, String timestamp, String countryCode, String location)
	{
		if (context != null)
		{
			String leaderboardID = context.getString(R.string.leaderboard_speed);
			// Speed is multiplied by 10 so one decimal place survives the cast to long, e.g. 12.37
			// becomes 123.
			submitWithTag(context, gamesHelper, leaderboardID, (long)(speed*10), timestamp, countryCode, location);
		}
	}

	private static void sendMaxAltitude(Context context, GameHelper gamesHelper, float altitude, String timestamp, String countryCode, String location)
	{
		if (context != null)
		{
			String leaderboardID = context.getString(R.string.leaderboard_altitude);
			// The cast truncates toward zero, e.g. 2450.9 becomes 2450.
			submitWithTag(context, gamesHelper, leaderboardID, (long)altitude, timestamp, countryCode, location);
		}
	}

	private static void sendMaxDistance(Context context, GameHelper gamesHelper, float distance, String timestamp, String countryCode, String location)
	{
		if (context != null)
		{
			String leaderboardID = context.getString(R.string.leaderboard_distance);
			submitWithTag(context, gamesHelper, leaderboardID, (long)distance, timestamp, countryCode, location);
		}
	}
	
	
	
	/**
	 * Tries shorter and shorter score tags until one submit call does not throw:
	 * timestamp+country+"_"+locality, then timestamp+country, then timestamp alone, then no tag. A
	 * tag is skipped when any part it needs is null. Nothing is sent unless the score is positive
	 * and the helper is signed in.
	 */
	private static void submitWithTag(Context context, GameHelper gamesHelper, String leaderboardID, long scoreVal, String timestamp, String countryCode, String location)
	{
		if (context!=null && gamesHelper!=null && gamesHelper.isSignedIn())
		{
			if (scoreVal > 0)
			{
				// try to submit with timestamp
				if (timestamp != null && countryCode != null && location != null)
				{
					try {
						Games.Leaderboards.submitScore(gamesHelper.getApiClient(), leaderboardID, scoreVal, timestamp+countryCode+"_"+location);
						return;
						}
					catch (Exception e) {} // ignore submitting with tag and proceed to submit with a shorter tag
				}
				if (timestamp != null && countryCode != null)
				{
					try {
						Games.Leaderboards.submitScore(gamesHelper.getApiClient(), leaderboardID, scoreVal, timestamp+countryCode);
						return;
						}
					catch (Exception e) {} // ignore submitting with tag and proceed to submit with a shorter tag
				}
				if (timestamp != null)
				{
					try {
						Games.Leaderboards.submitScore(gamesHelper.getApiClient(), leaderboardID, scoreVal, timestamp);
						return;
					}
					catch (Exception e) {} // ignore submitting with tag and proceed to submit without tag
				}
				// This last attempt is not wrapped in a try, so its exception reaches run(), where
				// the catch also skips marking the sessions as sent.
				Games.Leaderboards.submitScore(gamesHelper.getApiClient(), leaderboardID, scoreVal);
			}
		}
	}

	private static void submit(Context context, GameHelper gamesHelper, String leaderboardID, long scoreVal)
	{
		if (context!=null && gamesHelper!=null && gamesHelper.isSignedIn())
		{
			if (scoreVal > 0)
				Games.Leaderboards.submitScore(gamesHelper.getApiClient(), leaderboardID, scoreVal);
		}
	}

	/**
	 * Returns null for a null record, which run() treats as an incomplete lookup.
	 */
	private static String getTime(LeaderboardRecord record)
	{
		if (record==null) return null;
	
		// Formats the timestamp as uppercase hex, left-padded with zeros to a fixed width of 16,
		// so 255 becomes "00000000000000FF".
		StringBuilder timeText = new StringBuilder(Long.toHexString(record.timestamp).toUpperCase());
		while (timeText.length() < 16) timeText.insert(0,'0');
		return timeText.toString();
	}
	
	@SuppressWarnings("deprecation")
	private static String[] getLocationName(Context context, float lat, float lng)
	{		
		List<Address> matchedAddresses = null;
		
		try {
			Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
			matchedAddresses = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	
		if (matchedAddresses == null || matchedAddresses.size() <= 0) return null;
		
		Address address = matchedAddresses.get(0);
		
		// The literal text "null" is treated the same as a missing value.
		if (address.getLocality()!=null && !address.getLocality().isEmpty() && !address.getLocality().equalsIgnoreCase("null"))
		{
			String locality = flattenToAscii(address.getLocality());
			// The country code is not checked on this branch, so it can be null; run() then counts
			// the lookup as incomplete.
			String[] result = {address.getCountryCode(), locality.replace(" ", "-")};
			return result;
		}
		else if (address.getCountryCode()!=null && !address.getCountryCode().isEmpty() && !address.getCountryCode().equalsIgnoreCase("null"))
		{
			String locality = null;
			String[] result = {address.getCountryCode(), locality};
			return result;
		}
		
		return null;
	}
	
	/**
	 * NFD splits accented letters into a base letter plus combining marks, and every char above
	 * 0x7F is dropped, so "é" keeps only "e". A null argument throws NullPointerException.
	 */
	public static String flattenToAscii(String string) {
		char[] out = new char[string.length()];
		String norm = Normalizer.normalize(string, Normalizer.Form.NFD);
		int j = 0;
		for (int i = 0, n = norm.length(); i < n; ++i) {
			char c = norm.charAt(i);
			if (c <= '\u007F')
				out[j++] = c;
		}
		return new String(out, 0, j);
	}
	
	public static interface SynchronisationListener
	{
		void onSynchronisationFinished();
	}

	public static class LeaderboardRecord
	{
		/**
		 * The units depend on the leaderboard; lat and lng are only used for reverse geocoding.
		 */
		float value;
		long timestamp;
		float lat, lng;

		public LeaderboardRecord(float value, long timestamp, float lat, float lng)
		{
			this.value = value;
			this.timestamp = timestamp;
			this.lat = lat;
			this.lng = lng;
		}

	}
	
	
	private static class LeaderboardSynchroniser extends Thread
	{
		private GameHelper gamesHelper;
		private SynchronisationListener listener;
		private Context context;
		/**
		 * How many runs a submission may be put off while the location lookup stays incomplete.
		 */
		private int max_retries;
		
		LeaderboardSynchroniser(Context context, GameHelper gamesHelper, SynchronisationListener listener)
		{
			this(context, gamesHelper, listener, 0);
		}
		
		LeaderboardSynchroniser(Context context, GameHelper gamesHelper, SynchronisationListener listener, int maxRetries)
		{
			this.context = context;
			this.gamesHelper = gamesHelper;
			this.listener = listener;
			this.max_retries = maxRetries;
		}
		
		
		@Override
		public void run() {
			// The thread was created without a Runnable, so Thread.run() does nothing here.
			super.run();
			if (context!=null && gamesHelper!=null && gamesHelper.isSignedIn())
			{
				final DBManager dbManager = DBManager.getInstance(context);
				final SharedPreferences prefs = Settings.getPrefs(context);
				final SharedPreferences.Editor edit = prefs.edit();
				// Location sharing is on unless the user turned it off.
				final boolean sendlocation = prefs.getBoolean("share_location_in_leaderboard", true);

				// Each leaderboard has its own try, so a failure in one does not stop the others.
				// After a failure, that leaderboard's sessions stay unmarked and are picked up
				// again on the next sync.
				try {
					LeaderboardRecord spdr = dbManager.getMaxSpeedFromSessions();
					if (spdr!=null)
					{
						final String timeStamp = getTime(spdr);
						if (sendlocation)
						{
							String[] localizations = getLocationName(context, spdr.lat, spdr.lng);
							// Example with max_retries 2 and a lookup that keeps failing: the
							// first run moves the counter from 0 to 1, the second from 1 to 2, and
							// the third submits with whatever parts it has and resets the counter
							// to 0.
							if (localizations==null || timeStamp==null || localizations.length<2 || localizations[0]==null || localizations[1]==null)
							{
								int retries = prefs.getInt(SPEED_RETRIES_TAG, 0);
								if (retries < max_retries)
								{
									retries += 1;
									edit.putInt(SPEED_RETRIES_TAG, retries);
								}
								else
								{
									String countryCode = null, location = null;
									// When only the country was found, the country code is still
									// passed on, so the tag becomes timestamp+country.
									if (localizations!=null && localizations.length==2)
									{
										countryCode = localizations[0];
										location = localizations[1];
									}
									sendMaxSpeed(context, gamesHelper, spdr.value, timeStamp, countryCode, location);
									edit.putInt(SPEED_RETRIES_TAG, 0);
									// Sessions are marked only after sendMaxSpeed returns, so a
									// submission that throws leaves them to be sent again.
									dbManager.markSessionsSpeedAsSent();
								}
							}
							else
							{
								sendMaxSpeed(context, gamesHelper, spdr.value, timeStamp, localizations[0], localizations[1]);
								edit.putInt(SPEED_RETRIES_TAG, 0);
								dbManager.markSessionsSpeedAsSent();
							}
						}
						else
						{
							// With sharing off, the richest tag that can be used is the timestamp
							// alone.
							sendMaxSpeed(context, gamesHelper, spdr.value, timeStamp, null, null);
							edit.putInt(SPEED_RETRIES_TAG, 0);
							dbManager.markSessionsSpeedAsSent();
						}
					}
				} catch (Exception ex) {ex.getMessage();}
	
				try {
					// Follows the same flow as the speed block, but uses the altitude counter and
					// marking.
					LeaderboardRecord altr = dbManager.getMaxAltitudeFromSessions();
					if (altr!=null)
					{
						final String timeStamp = getTime(altr);
						if (sendlocation)
						{
							String[] localizations = getLocationName(context, altr.lat, altr.lng);
							if (localizations==null || timeStamp==null || localizations.length<2 || localizations[0]==null || localizations[1]==null)
							{
								int retries = prefs.getInt(ALTITUDE_RETRIES_TAG, 0);
								if (retries < max_retries)
								{
									retries += 1;
									edit.putInt(ALTITUDE_RETRIES_TAG, retries);
								}
								else
								{
									String countryCode = null, location = null;
									if (localizations!=null && localizations.length==2)
									{
										countryCode = localizations[0];
										location = localizations[1];
									}
									sendMaxAltitude(context, gamesHelper, altr.value, timeStamp, countryCode, location);
									dbManager.markSessionsAltitudeAsSent();
									edit.putInt(ALTITUDE_RETRIES_TAG, 0);
								}
							}
							else
							{
								sendMaxAltitude(context, gamesHelper, altr.value, timeStamp, localizations[0], localizations[1]);
								dbManager.markSessionsAltitudeAsSent();
								edit.putInt(ALTITUDE_RETRIES_TAG, 0);
							}
						}
						else
						{
							sendMaxAltitude(context, gamesHelper, altr.value, timeStamp, null, null);
							dbManager.markSessionsAltitudeAsSent();
							edit.putInt(ALTITUDE_RETRIES_TAG, 0);
						}
					}
				} catch (Exception ex) {ex.getMessage();}
	
				try {
					// Follows the same flow as the speed block, but uses the distance counter and
					// marking.
					LeaderboardRecord disr = dbManager.getMaxTotalDistanceFromSessions();
					if (disr!=null)
					{
						final String timeStamp = getTime(disr);
						if (sendlocation)
						{
							String[] localizations = getLocationName(context, disr.lat, disr.lng);
							if (localizations==null || timeStamp==null || localizations.length<2 || localizations[0]==null || localizations[1]==null)
							{
								int retries = prefs.getInt(DISTANCE_RETRIES_TAG, 0);
								if (retries < max_retries)
								{
									retries += 1;
									edit.putInt(DISTANCE_RETRIES_TAG, retries);
								}
								else
								{
									String countryCode = null, location = null;
									if (localizations!=null && localizations.length==2)
									{
										countryCode = localizations[0];
										location = localizations[1];
									}
									sendMaxDistance(context, gamesHelper, disr.value, timeStamp, countryCode, location);
									dbManager.markSessionsDistancesAsSent();
									edit.putInt(DISTANCE_RETRIES_TAG, 0);
								}
							}
							else
							{
								sendMaxDistance(context, gamesHelper, disr.value, timeStamp, localizations[0], localizations[1]);
								dbManager.markSessionsDistancesAsSent();
								edit.putInt(DISTANCE_RETRIES_TAG, 0);
							}
						}
						else
						{
							sendMaxDistance(context, gamesHelper, disr.value, timeStamp, null, null);
							dbManager.markSessionsDistancesAsSent();
							edit.putInt(DISTANCE_RETRIES_TAG, 0);
						}
					}									
				} catch (Exception ex) {ex.getMessage();}		
				
				// All counter changes from this run are written together, synchronously, in this
				// single commit.
				edit.commit();
			}
			
			// Runs on the worker thread, even when the user is not signed in or nothing was sent.
			if (listener!=null)
				listener.onSynchronisationFinished();
		}
	}
	
}
