package app.recommend;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rennenia.applib.fa4u.FrontApp4You;
import com.rennenia.applib.db.DBHelper;
import reports.ActionRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * Every method opens its own DBHelper and closes it before returning, so no connection is held
 * between calls.
 */
public abstract class AdUnitLoader {
    /**
     * Deletes all the action reports.
     *
     * @param context The context.
     */
    public static void clearActionReports(Context context) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        // The statement has no WHERE clause, so it removes every row of ActionsReports.
        sqLiteOpenHelper.getWritableDatabase().execSQL("delete from ActionsReports");
        sqLiteOpenHelper.close();
    }

    /**
     * Executes the given SQL statement on the application's database.
     *
     * @param context The context.
     * @param sql The statement.
     */
    public static void executeSql(Context context, String sql) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        // The statement runs as given and returns no data, so it is not usable for SELECT.
        sqLiteOpenHelper.getWritableDatabase().execSQL(sql);
        sqLiteOpenHelper.close();
    }

    /**
     * Inserts multiple rows into a table.
     * Does nothing if the rows array is null.
     *
     * @param context The context.
     * @param tableName The destination table name.
     * @param rows The rows to insert.
     */
    public static void insertRows(Context context, String tableName, ContentValues[] rows) {

        // A null array returns before the database is opened. An empty array opens and closes it
        // with no inserts.
        if (rows == null) {
            return;
        }

        int itemCount = rows.length;
        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();

        // No transaction wraps these inserts. If one row fails, the rows inserted before it stay
        // stored.
        for (int index = 0; index < itemCount; index++) {
            database.insert(tableName, null, rows[index]);
        }

        sqLiteOpenHelper.close();
    }

    /**
     * Inserts an action report record.
     *
     * @param context The context.
     * @param method The method.
     * @param action The action performed.
     * @param appPackage The package name of that application.
     */
    public static void insertActionReport(Context context, int method, String action, String appPackage) {

        ContentValues actionReport =
                new ContentValues();

        // These column names must match the ones getActionReports reads back: Method, Action,
        // Package.
        actionReport.put("Method", method);
        actionReport.put("Action", action);
        actionReport.put("Package", appPackage);

        insertRow(context, "ActionsReports", actionReport);
    }

    /**
     * Values are placed in the SQL text inside double quotes. For example, appId 7 and lang "DE"
     * give SELECT AppList, Lang FROM Translations WHERE AppId="7" AND Lang="DE";
     */
    public static String buildTranslationQueryForLang(int appId, String lang) {

        return "SELECT " +
                "AppList, Lang" +
                " FROM Translations WHERE " +
                "AppId=" +
                '\"' +
                appId +
                '\"' +
                " AND " +
                "Lang=" +
                '\"' +
                lang +
                '\"' +
                ";";
    }

    /**
     * Inserts a row to a table of the application's database, which has tables such as Apps,
     * Translations, Advertisments, ActionsReports.
     *
     * @param context The context.
     * @param tableName The table name.
     * @param row The row as a {@link ContentValues}
     * @see DBHelper
     */
    public static void insertRow(Context context, String tableName, ContentValues row) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();

        database.insert(tableName, null, row);
        sqLiteOpenHelper.close();
    }

    /**
     * Queries the database and returns an array of {@link ActionRecord}
     * entries.
     *
     * @param context The context.
     * @return The action reports, or null if there are none.
     */
    public static ActionRecord[] getActionReports(Context context) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
        String query = "SELECT Method, Action, Package FROM ActionsReports";
        Cursor cursor = database.rawQuery(query, null);
        // On an empty result moveToFirst returns false and the count check skips the loop. The
        // caller gets null, not an empty array.
        cursor.moveToFirst();
        ActionRecord[] reports;

        if (cursor.getCount() > 0) {
            reports = new ActionRecord[cursor.getCount()];

            // The loop is bounded by the row count, so the cursor is never read past the last row.
            for (int index = 0; index < reports.length; index++) {
                reports[index] = new ActionRecord(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2));
                cursor.moveToNext();
            }
        } else {
            reports = null;
        }

        cursor.close();
        sqLiteOpenHelper.close();

        return reports;
    }

    /**
     * Returns the app id stored for the package of this application.
     *
     * @param context The context.
     * @return The app id, or 0 if none is stored.
     */
    public static int getOwnAppId(Context context) {

        int appId;
        // Looks up this application's own package. If several rows match, only the first one is
        // used.
        String appPackage = context.getPackageName();
        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        Cursor cursor = sqLiteOpenHelper.getWritableDatabase()
                .rawQuery(
                        "SELECT " +
                                "AppId" +
                                " FROM " +
                                "Apps" +
                                " WHERE " +
                                "Package=" +
                                '\"' +
                                appPackage +
                                '\"' +
                                ";",
                        null
                );
        cursor.moveToFirst();
        appId = (cursor.getCount() > 0) ? cursor.getInt(0) : 0;

        sqLiteOpenHelper.close();

        return appId;
    }

    /**
     * Returns the app id stored for the given package.
     *
     * @param context The context.
     * @param appPackage The package name of that app.
     * @return The app id, or 0 if none is stored.
     */
    public static int getAppIdByPackage(Context context, String appPackage) {

        // The package is bound as a parameter. A null package becomes the text "null" through
        // String.valueOf and matches no real package.
        int appId;

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        Cursor cursor = sqLiteOpenHelper.getWritableDatabase()
                .rawQuery(
                        "SELECT " +
                            "AppId" +
                            " FROM " +
                            "Apps" +
                            " WHERE " +
                            "Package=?" +
                            ";",
                        new String[]{String.valueOf(appPackage)}
                );
        cursor.moveToFirst();

        appId = (cursor.getCount() > 0) ? cursor.getInt(0) : 0;
        sqLiteOpenHelper.close();
        return appId;
    }

    public static String buildTranslationsQuery(int appId) {

        return "SELECT " +
                "AppList, Lang" +
                " FROM Translations WHERE " +
                "AppId=" +
                '\"' +
                appId +
                '\"' +
                ";";
    }

    /**
     * For example, appId 12 gives SELECT Version FROM Apps WHERE AppId="12";
     */
    public static String buildVersionQuery(int appId) {

        return "SELECT " +
                "Version" +
                " FROM Apps WHERE AppId=" +
                '\"' +
                appId +
                '\"' +
                ";";
    }

    /**
     * Returns the stored version of the app with this appId.
     *
     * @param context The context.
     * @param appId The app id.
     * @return The version, or 0 if none is stored.
     */
    public static int getAppVersion(Context context, int appId) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
        String query = buildVersionQuery(appId);

        Cursor cursor = database.rawQuery(query, null);

        int version;
        // A missing row and a stored version of 0 both return 0. hasAllPictures treats 0 as
        // missing.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            version = cursor.getInt(0);
        } else {
            version = 0;
        }

        cursor.close();
        sqLiteOpenHelper.close();
        return version;
    }

    /**
     * Returns the app list ids stored for this app in the given language.
     * If there is no translation in that language it uses the English (EN) one, and if there is
     * none either it uses a translation in any language.
     *
     * @param context The context.
     * @param appId The app id.
     * @param lang The language.
     * @return The list of app ids, or null if none is found.
     */
    public static int[] getAppListIds(Context context, int appId, String lang) {

        // The lookup order is the requested language, then "EN", then any row. The next step is
        // tried only when no row matches. A matching row with a NULL AppList ends the search with
        // null.
        int[] appListIds = null;

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
        String query1 = buildTranslationQueryForLang(appId, lang);

        Cursor cursor = database.rawQuery(query1, null);
        String appListNumbers;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            appListNumbers = cursor.getString(0);
            if (appListNumbers != null) {
                appListIds = AppRecord.parseAppIdList(appListNumbers, appId);
            }
            sqLiteOpenHelper.close();
            return appListIds;
        }

        Cursor cursor2 =
                database.rawQuery(
                        buildTranslationQueryForLang(appId, "EN"),
                        null
                );

        if (cursor2.getCount() > 0) {
            cursor2.moveToFirst();
            appListNumbers = cursor2.getString(0);
            if (appListNumbers != null) {
                appListIds = AppRecord.parseAppIdList(appListNumbers, appId);
            }
            sqLiteOpenHelper.close();
            return appListIds;
        }

        // There is no ORDER BY, so which translation counts as "first" depends on the order SQLite
        // returns.
        Cursor cursor3 = database.rawQuery(buildTranslationsQuery(appId), null);
        if (cursor3.getCount() > 0) {
            cursor3.moveToFirst();
            appListNumbers = cursor3.getString(0);
            if (appListNumbers != null) {
                appListIds = AppRecord.parseAppIdList(appListNumbers, appId);
            }
        }

        sqLiteOpenHelper.close();
        return appListIds;
    }

    /**
     * Loads an {@link FrontApp4You} object that contains the app's package, description and picture
     * of a single application's id.
     *
     * @param context The context.
     * @param appId The app id.
     * @return The app info.
     */
    public static FrontApp4You getAppInfo(Context context, int appId) {

        String appDescription;
        // Apps is looked up with appId minus 4096, but Translations and the picture file use appId
        // unchanged. For example, 4100 reads Apps row 4, Translations row 4100 and file pic4100.
        int decodedAppId = appId - 4096;
        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();

        String query =
                "SELECT " +
                        "Package" +
                        " FROM Apps WHERE AppId=" +
                        '\"' +
                        decodedAppId +
                        '\"' +
                        ";";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();

        String appPackage;

        // The method returns null if the package, the description or the picture file is missing.
        if (cursor.getCount() > 0) {
            appPackage = cursor.getString(0);
        } else {
            cursor.close();
            sqLiteOpenHelper.close();
            return null;
        }

        cursor.close();

        query = "SELECT " +
                "Description" +
                " FROM Translations WHERE AppId=" +
                '\"' +
                appId +
                '\"' +
                ";";

        Cursor cursor2 = database.rawQuery(query, null);
        cursor2.moveToFirst();

        if (cursor2.getCount() > 0) {
            appDescription = cursor2.getString(0);
        } else {
            cursor2.close();
            sqLiteOpenHelper.close();
            return null;
        }

        cursor2.close();
        sqLiteOpenHelper.close();

        File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
        // Pictures are stored as "pic" plus the app id inside the private "apps4u" directory, for
        // example pic12. hasAllPictures uses the same naming.
        File picture = new File(dir, "pic" + appId);

        if (!picture.exists()) {
            return null;
        }

        Bitmap appBitmap;

        try {
            // decodeFile returns null for an undecodable file instead of throwing, so FrontApp4You
            // can receive a null bitmap.
            appBitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
        } catch (Exception e) {
            Log.d("FACTORY ERR", "" + e.getMessage());
            e.printStackTrace();
            sqLiteOpenHelper.close();
            return null;
        }

        return new FrontApp4You(appPackage, appDescription, appBitmap);
    }

    /**
     * Returns a {@link RecommendedApp}
     *
     * @param context The context.
     * @param appId The app id.
     * @param sellerCode The seller app store: 1 selects the Samsung store, anything else the market.
     * @param language The language.
     * @return The details.
     */
    public static RecommendedApp getAppDetails(Context context, int appId, byte sellerCode,
                                               String language) {

        String deliveryURL;
        String title, description;

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
        Cursor cursor =
            database.rawQuery
                    (
                            "SELECT " +
                            "Package" +
                            " FROM " +
                            "Apps" +
                            " WHERE " +
                            "AppId=" +
                            '\"' +
                            appId +
                            '\"' +
                            ";",
                            null
                    );
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            deliveryURL =
                    (sellerCode == 1) ?
                    "samsungapps://ProductDetail/" + cursor.getString(0) :
                    "market://details?id=" + cursor.getString(0);
        } else {
            cursor.close();
            sqLiteOpenHelper.close();
            return null;
        }
        cursor.close();

        cursor =
                database.rawQuery
                (
                        "SELECT " +
                        "Lang, Title, Description" +
                        " FROM " +
                        "Translations" +
                        " WHERE " +
                        "AppId=" +
                        '\"' +
                        appId +
                        '\"' +
                        ";",
                        null
                );
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            // language needs at least two characters, or substring throws. For example, "en_US"
            // gives "EN". Matching uses contains, so a stored Lang such as "EN-GB" also matches.
            String langCountry = language.toUpperCase().substring(0, 2);
            while (true) {
                if (cursor.getString(0).contains(langCountry)) {
                    title = cursor.getString(1);
                    description = cursor.getString(2);
                    break;
                }
                if (!cursor.moveToNext()) {
                    title = "";
                    description = "";
                    break;
                }
            }

            // An empty title marks "not found". A row whose stored title is empty is therefore
            // treated as missing, and the search moves on to the next fallback.
            if (title.equals("")) {
                cursor.moveToFirst();
                do {
                    if (cursor.getString(0).contains("EN")) {
                        title = cursor.getString(1);
                        description = cursor.getString(2);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // Last fallback: the first row is used, whatever its language.
            if (title.equals("")) {
                cursor.moveToFirst();
                title = cursor.getString(1);
                description = cursor.getString(2);
            }

            cursor.close();
            sqLiteOpenHelper.close();

            File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
            File picture = new File(dir, "pic" + appId);

            if (!picture.exists()) {
                sqLiteOpenHelper.close();
                return null;
            }

            Bitmap bitmap;

            try {
                bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
            } catch (Exception e) {
                Log.d("FACTORY ERR", "" + e.getMessage());
                e.printStackTrace();
                sqLiteOpenHelper.close();
                return null;
            }

            // An undecodable picture makes the whole result null rather than a RecommendedApp
            // without an image.
            if (bitmap == null) {
                return null;
            }
            RecommendedApp recommendedApp = new RecommendedApp
                    (
                            title,
                            description,
                            deliveryURL,
                            bitmap
                    );

            sqLiteOpenHelper.close();
            return recommendedApp;

        } else {
            sqLiteOpenHelper.close();
        }
        return null;
    }

    /**
     * Returns one AdRecord per row with AdType "BA", or null when there are none. The array is
     * sized from the row count before the cursor is walked.
     */
    public static AdRecord[] getBannerAds(Context context) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
        String query = "SELECT " +
                "AdProvider, PubId, timeout" +
                " FROM Advertisments WHERE " +
                "AdType=" +
                "\"BA\"" +
                ";";

        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        AdRecord[] bannerAds;

        if (c.getCount() > 0) {
            bannerAds = new AdRecord[c.getCount()];

            int index = 0;
            while (!c.isAfterLast()) {
                bannerAds[index] = new AdRecord(c.getString(0), "BA",
                        c.getString(1), c.getLong(2));
                c.moveToNext();
                index += 1;
            }
        } else {
            bannerAds = null;
        }
        c.close();
        sqLiteOpenHelper.close();
        return bannerAds;
    }

    /**
     * Returns one AdRecord per row with AdType "IN", or null when there are none. Apart from the
     * type, this matches getBannerAds.
     */
    public static AdRecord[] getInterstitialAds(Context context) {

        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
        String query = "SELECT " +
                "AdProvider, PubId, timeout" +
                " FROM Advertisments WHERE " +
                "AdType=" +
                "\"IN\"" +
                ";";

        Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        AdRecord[] interstitialAds;

        if (c.getCount() > 0) {
            interstitialAds = new AdRecord[c.getCount()];
            int index = 0;

            while (!c.isAfterLast()) {
                interstitialAds[index] = new AdRecord(c.getString(0), "IN",
                        c.getString(1), c.getLong(2));

                c.moveToNext();
                index += 1;
            }
        } else {
            interstitialAds = null;
        }

        sqLiteOpenHelper.close();
        return interstitialAds;
    }

    /**
     * Returns the package names stored for each of these IDs.
     *
     * @param context The context
     * @param appIds The app ids
     * @return The package names.
     */
    public static ArrayList getPackageNames(Context context, int[] appIds) {

        // Ids with no row are skipped, so the list can be shorter than appIds and positions need
        // not line up. appIds must not be null, because the for-each loop dereferences it.
        SQLiteOpenHelper sqLiteOpenHelper = new DBHelper(context);
        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
        ArrayList list = new ArrayList();
        String packageName;

        for (int appId : appIds) {
            Cursor cursor = database.rawQuery(
                            "SELECT " +
                                "Package" +
                                " FROM Apps WHERE AppId=" +
                                '\"' +
                                appId +
                                '\"' +
                                ";",
                                null
                    );
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                packageName = cursor.getString(0);
                list.add(packageName);
            }
            cursor.close();
        }
        sqLiteOpenHelper.close();
        return list;
    }

    /**
     * Checks that every app id in {@code appIds} has a stored version and a picture file
     * inside the private "apps4u" directory.
     *
     * @param context The context.
     * @param appIds The app ids.
     * @return True if it has all pictures, otherwise false.
     */
    public static boolean hasAllPictures(Context context, int[] appIds) {

        // A null or empty id list counts as incomplete.
        if (appIds == null || appIds.length == 0) {
            return false;
        }

        for (int appId : appIds) {
            // Each id opens and closes its own helper through getAppVersion. A version of 0 means
            // the app is treated as not stored.
            if (getAppVersion(context, appId) == 0) {
                return false;
            } else {
                File dir = context.getDir("apps4u", Context.MODE_PRIVATE);

                File picture = new File(dir, "pic" + appId);

                if (!picture.exists()) {
                    return false;
                }
            }
        }

        return true;
    }
}
