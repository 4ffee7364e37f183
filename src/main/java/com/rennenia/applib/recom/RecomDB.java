/*
 * Static helpers over the SQLite database that RecomDBHelper opens, covering user concepts
 * (phrase, relevance, package) and example apps (id to package, id to concepts). Each method that
 * touches the database opens a helper, runs its queries or inserts, then closes its cursors and
 * the helper, so no connection stays open between calls. selectUserPackages supplies the package
 * list that getUserConcepts turns into summed relevance per phrase, while getAppList builds one
 * AppRank per example app from the example concepts table.
 */
package com.rennenia.applib.recom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecomDB {
	
	/**
	 * Phrase and Relevance are column names shared by the user and example concept tables.
	 */
	public static final String PHRASE_TAG = "Phrase";
	public static final String RELEVANCE_TAG = "Relevance";
	
	public static final String APP_PACKAGE_TAG = "AppPackage";
	public static final String APP_ID_TAG = "AppId";

	public static final String EXA_PACKAGES_TABLE = "ExaAppPackages";
	public static final String EXA_CONCEPTS_TABLE = "ExaAppConcepts";
	public static final String USE_CONCEPTS_TABLE = "UserConcepts";

	public static List<String> selectUserPackages(Context context) {
		RecomDBHelper dbHelper = new RecomDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// GROUP BY on the package column returns each package once, like DISTINCT.
		Cursor cursor = db.rawQuery("SELECT " + APP_PACKAGE_TAG + " FROM "
				+ USE_CONCEPTS_TABLE + " GROUP BY " + APP_PACKAGE_TAG, null);
		List<String> app_packages = new LinkedList<String>();

		while (cursor.moveToNext()) {
			app_packages.add(cursor.getString(0));
		}
		cursor.close();
		dbHelper.close();
		return app_packages;
	}

	/**
	 * Runs one query per package and sums relevance per phrase across all of them; for example
	 * "music" at 0.4 in package A and 0.3 in B yields 0.7. An empty list returns an empty map
	 * without running any query.
	 */
	public static HashMap<String, Float> getUserConcepts(Context context,
			List<String> app_packages) {
		RecomDBHelper dbHelper = new RecomDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor;

		HashMap<String, Float> concepts = new HashMap<String, Float>();
		for (String packg : app_packages) {
			cursor = db.rawQuery("SELECT " + PHRASE_TAG + ", "
					+ RELEVANCE_TAG + " FROM " + USE_CONCEPTS_TABLE + " WHERE "
					+ APP_PACKAGE_TAG + "=?", new String[] { packg });

			while (cursor.moveToNext()) {
				Float value;
				// The first time a phrase appears it stores the row's value, and each later row
				// for the same phrase adds to it.
				if ((value = concepts.get(cursor.getString(0))) == null) {
					value = cursor.getFloat(1);
				} else {
					value += cursor.getFloat(1);
				}
				concepts.put(cursor.getString(0), value);
			}

			cursor.close();
		}

		dbHelper.close();

		return concepts;
	}

	public static String getPackageById(Context context, int id) {
		RecomDBHelper dbHelper = new RecomDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + APP_PACKAGE_TAG + " FROM "
				+ EXA_PACKAGES_TABLE + " WHERE " + APP_ID_TAG + "=" + id + ";",
				null);
		// Reads the package of the first matching row.
		cursor.moveToFirst();
		String pack = cursor.getString(0);
		cursor.close();
		dbHelper.close();

		return pack;
	}

	public static int getLastAppId(Context context) {
		RecomDBHelper dbHelper = new RecomDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// An aggregate with no GROUP BY returns a single row, so last_id is taken from that row
		// unless the cursor comes back empty.
		Cursor cursor = db.rawQuery("SELECT MAX(" + APP_ID_TAG + ") FROM "
				+ EXA_PACKAGES_TABLE + ";", null);
		cursor.moveToFirst();
		int last_id = 0;
		if (cursor.getCount() > 0) {
			last_id = cursor.getInt(0);
		}
		cursor.close();
		dbHelper.close();
		db.close();
		return last_id;
	}

	/**
	 * Issues one query for all app ids, then one more per app for its concepts. Rank is left at
	 * its default of 0.0.
	 */
	public static List<AppRank> getAppList(Context context) {

		RecomDBHelper dbHelper = new RecomDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<AppRank> apps = new LinkedList<AppRank>();
		Cursor appCursor = db.rawQuery("SELECT " + APP_ID_TAG + " FROM "
				+ EXA_PACKAGES_TABLE + ";", null);

		AppRank appRank;
		while (appCursor.moveToNext()) {
			appRank = new AppRank(appCursor.getInt(0));
			Cursor conceptsCursor = db.rawQuery("SELECT " + PHRASE_TAG + ", "
					+ RELEVANCE_TAG + " FROM " + EXA_CONCEPTS_TABLE + " WHERE "
					+ APP_ID_TAG + "=" + appRank.appId, null);
			while (conceptsCursor.moveToNext()) {
				// A phrase repeated for the same app overwrites the earlier value instead of
				// summing, unlike getUserConcepts.
				appRank.concepts.put(conceptsCursor.getString(0),
						conceptsCursor.getFloat(1));
			}
			conceptsCursor.close();
			apps.add(appRank);
		}

		appCursor.close();
		dbHelper.close();
		return apps;
	}

	/**
	 * A null array does nothing and never opens the database. Each row is inserted separately, and
	 * a row that fails makes insert return -1 while the loop goes on to the next one.
	 */
	public static void insert(Context context, String table, ContentValues[] cv) {
		if (cv != null) {
			RecomDBHelper dbHelper = new RecomDBHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			for (ContentValues c : cv) {
				db.insert(table, null, c);
			}
			dbHelper.close();
		}
	}

	/**
	 * Single-row form of the array insert, opening and closing its own helper.
	 */
	public static void insert(Context context, String table, ContentValues cv) {
		RecomDBHelper dbHelper = new RecomDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(table, null, cv);
		dbHelper.close();
	}
}
