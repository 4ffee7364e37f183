/*
 * Static helpers over the SQLite database that DBHelper opens. They read and write the Apps,
 * Translations and Advertisments tables, whose schema AppDescription defines, plus an
 * ActionsReports log defined here. Each method builds its own DBHelper, runs its queries and
 * closes the helper before returning, so no connection outlives a call and calls can come in any
 * order. Lookups by app id feed getApp and getFrontApp4You, which combine a package, localized
 * text and a bitmap read from the private "apps4u" directory as "pic" plus the id. Missing rows
 * give null or 0 rather than an exception.
 */
package com.rennenia.applib.a4u;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rennenia.applib.db.DBHelper;
import com.rennenia.applib.fa4u.FrontApp4You;
import com.rennenia.applib.recom.Action;

import java.io.File;
import java.util.ArrayList;

public class A4UDatabase
{
    /**
     * report adds one row to this table per call, getActionReport reads all rows back as Action
     * objects, and clearReports empties it.
     */
    public static final String REPORTS_TABLE = "ActionsReports";
    public static final String ACTION_TAG = "Action";
    public static final String PACKAGE_TAG = "Package";
    public static final String METHOD_TAG = "Method";

    /**
     * The id column is filled by SQLite and is not read back; the other three columns are the ones
     * report writes and getActionReport reads.
     */
    public static final String CREATE_REPORTS_TABLE = "CREATE TABLE " + REPORTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + METHOD_TAG + " INTEGER, "
            + ACTION_TAG + " TEXT, "
            + PACKAGE_TAG + " TEXT );";
    public static final String DROP_REPORTS_TABLE = "DROP TABLE IF EXISTS " + REPORTS_TABLE;

    /**
     * Each query prefix ends in "AppId=", so callers append the quoted id and a semicolon, e.g. id
     * 26 gives ...WHERE AppId="26";. getApp reads this one's columns by index: 0 Lang, 1 Title, 2
     * Description.
     */
    private static final String GET_A4UAPP_QUERRY = "SELECT " + AppDescription.LANGUAGE_TAG + ", " + AppDescription.TITLE_TAG + ", " + AppDescription.DESCRIPTION_TAG
            + " FROM " + AppDescription.TRANSLATIONS_TABLE_NAME + " WHERE " + AppDescription.APP_ID_TAG + "=";

    /**
     * Only Description is selected; getFrontApp4You runs it with the unshifted front id.
     */
    private static final String GET_FA4ULINK_QUERRY = "SELECT " + AppDescription.DESCRIPTION_TAG
            + " FROM " + AppDescription.TRANSLATIONS_TABLE_NAME + " WHERE " + AppDescription.APP_ID_TAG + "=";

    /**
     * Package lookup shared by getApp and getAppsPackages.
     */
    private static final String GET_PACKAGE_QUERRY = "SELECT " + AppDescription.PACKAGE_TAG
            + " FROM " + AppDescription.APPS_TABLE_NAME + " WHERE " + AppDescription.APP_ID_TAG + "=";

    public static final String GET_VERSION_QUERRY = "SELECT " + AppDescription.VERSION_TAG
            + " FROM " + AppDescription.APPS_TABLE_NAME + " WHERE " + AppDescription.APP_ID_TAG + "=";

    /**
     * getApps4Ulist reads only column 0, the AppList string; getAppListQuerry appends the id and,
     * optionally, a language filter.
     */
    public static final String GET_APPLIST_QUERRY = "SELECT " + AppDescription.APPS_LIST_TAG + ", " + AppDescription.LANGUAGE_TAG
            + " FROM " + AppDescription.TRANSLATIONS_TABLE_NAME + " WHERE " + AppDescription.APP_ID_TAG + "=";

    /**
     * Dumps the three content tables to the debug log in the order Translations, Apps, Ads;
     * ActionsReports is not included.
     */
    public static void PrintDatabase(Context c)
    {
        PrintTranslationsTable(c);
        PrintAppsTable(c);
        PrintAdsTable(c);
    }

    public static void PrintAppsTable(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        android.database.Cursor cur = db.rawQuery("SELECT * FROM Apps", null);
        cur.moveToFirst();
        int count = cur.getColumnCount();
        String text = "==========================APPS===============================\n";
        // The header lists every column name, while each data row below prints only fixed column
        // positions.
        for (int i = 0; i < count; i++)
            text += "|\t" + cur.getColumnName(i) + "\t|";

        // On an empty table moveToFirst leaves the cursor after the last row, so this guard logs
        // just the header.
        if (!cur.isAfterLast())
            do
            {
                // Row layout follows the Apps schema: column 0 is the int AppId, then Package and
                // Version.
                text += "\n" + "|\t" + cur.getInt(0) + "\t|" + "|\t" + cur.getString(1) + "\t|" + "|\t" + cur.getString(2) + "\t|";
            }
            while (cur.moveToNext());
        Log.d("A4UDatabase", text);

        cur.close();
        mDBHelper.close();
    }

    public static void PrintTranslationsTable(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        android.database.Cursor cur = db.rawQuery("SELECT * FROM Translations", null);
        cur.moveToFirst();
        int count = cur.getColumnCount();
        String text = "=================TRANSLATIONS========================\n";
        for (int i = 0; i < count; i++)
            text += "|\t" + cur.getColumnName(i) + "\t|";

        if (!cur.isAfterLast())
            do
            {
                // Prints all five Translations columns: AppId, Lang, Title, Description, AppList.
                text += "\n" + "|\t" + cur.getInt(0) + "\t|" + "|\t" + cur.getString(1) + "\t|" + "|\t" + cur.getString(2) + "\t|" + "|\t" + cur.getString(3) + "\t|" + cur.getString(4) + "\t|";
            }
            while (cur.moveToNext());
        Log.d("A4UDatabase", text);

        cur.close();
        mDBHelper.close();
    }

    public static void PrintAdsTable(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        android.database.Cursor cur = db.rawQuery("SELECT * FROM " + AppDescription.ADS_TABLE_NAME, null);
        cur.moveToFirst();
        int count = cur.getColumnCount();
        String text = "==========================ADS===============================\n";
        for (int i = 0; i < count; i++)
            text += "|\t" + cur.getColumnName(i) + "\t|";

        if (!cur.isAfterLast())
            do
            {
                // Prints the first three Advertisments columns as strings; the timeout column
                // shows only in the header.
                text += "\n" + "|\t" + cur.getString(0) + "\t|" + "|\t" + cur.getString(1) + "\t|" + "|\t" + cur.getString(2) + "\t|";
            }
            while (cur.moveToNext());
        Log.d("A4UDatabase", text);

        cur.close();
        mDBHelper.close();
    }

    /**
     * Removes every report row but keeps the table.
     */
    public static void clearReports(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL("delete from " + REPORTS_TABLE);
        mDBHelper.close();
    }

    /**
     * Runs any statement that returns no rows on a fresh writable connection; delete strings like
     * those AppDescription builds can be passed here.
     */
    public static void execSQL(Context c, String query)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.execSQL(query);
        mDBHelper.close();
    }

    /**
     * Returns one Action per report row in cursor order, or null when the table is empty, never a
     * zero-length array.
     */
    public static Action[] getActionReport(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        android.database.Cursor cur = db.rawQuery("SELECT " + METHOD_TAG + ", " + ACTION_TAG + ", " + PACKAGE_TAG + " FROM " + REPORTS_TABLE, null);
        cur.moveToFirst();
        Action[] res = null;
        if (cur.getCount() > 0)
        {
            res = new Action[cur.getCount()];
            for (int i = 0; i < res.length; i++)
            {
                // Indexes follow the SELECT: 0 is Method read as int, 1 Action, 2 Package.
                res[i] = new Action(cur.getInt(0), cur.getString(1), cur.getString(2));
                cur.moveToNext();
            }
        }
        cur.close();
        mDBHelper.close();
        return res;
    }

    /*
    this function should be called is Apps4u table is not empty and app data is already saved in database
     */
    @SuppressLint("DefaultLocale")
    public static App4You getApp(Context context, int id, byte store_code, String lang)
    {
        // The package is looked up first; if the id has no Apps row, null comes back before any
        // translation is read.
        DBHelper mDBHelper = new DBHelper(context);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cur = db.rawQuery(GET_PACKAGE_QUERRY + "\"" + id + "\";", null);
        cur.moveToFirst();
        App4You res = null;
        String link = "";
        if (cur.getCount() > 0)
        {
            // store code 1 means the Samsung store, anything else Google Play
            if (store_code == 1)
                link = "samsungapps://ProductDetail/" + cur.getString(0);
            else
                link = "market://details?id=" + cur.getString(0);
        }
        else
        {
            cur.close();
            mDBHelper.close();
            return res;
        }
        cur.close();
        // The second query reuses the same connection and fetches every translation row of the id.
        cur = db.rawQuery(GET_A4UAPP_QUERRY + "\"" + id + "\";", null);
        cur.moveToFirst();

        if (cur.getCount() > 0)
        {
            // Only the first two letters of lang are used, upper-cased, e.g. "de_DE" gives "DE".
            // lang must have at least two characters, or substring throws.
            String country_code = lang.toUpperCase().substring(0, 2);
            String title = "";
            String description = "";
            do
            {
                // Matching uses contains, so a Lang value such as "DE-AT" also matches "DE"; the
                // first matching row wins.
                if (cur.getString(0).contains(country_code))
                {
                    title = cur.getString(1);
                    description = cur.getString(2);
                    break;
                }
            }
            while (cur.moveToNext());

            // An empty title counts as no match, so a row whose title is "" drops through to the
            // English search and then to the first-row fallback.
            if (title.equals(""))
            {
                cur.moveToFirst();
                do
                {
                    if (cur.getString(0).contains("EN"))
                    {
                        title = cur.getString(1);
                        description = cur.getString(2);
                        break;
                    }
                }
                while (cur.moveToNext());
            }

            // Last resort: the first translation row in cursor order, whatever its language.
            if (title.equals(""))
            {
                cur.moveToFirst();
                title = cur.getString(1);
                description = cur.getString(2);
            }

            cur.close();
            mDBHelper.close();

            // The bitmap must already be saved as "pic" plus the id in the private apps4u folder.
            // If the file is missing, decodes to null or throws, null is returned even though text
            // was found.
            File appsFolder = context.getDir("apps4u", Context.MODE_PRIVATE);
            File picture = new File(appsFolder, "pic" + id);
            if (!picture.exists())
            {
                mDBHelper.close();
                return res;
            }
            Bitmap image = null;
            try
            {
                image = BitmapFactory.decodeFile(picture.getAbsolutePath());

                if (image == null)
                    return res;
            }
            catch (Exception e)
            {
                Log.d("FACTORY ERR", e.getMessage() + "");
                e.printStackTrace();
                mDBHelper.close();
                return null;
            }
            // Reached only with a package row, a translation and a decoded image.
            res = new App4You(title, description, link, image);
            mDBHelper.close();
            return res;
        }
        else
        {
            mDBHelper.close();
            return res;
        }

    }

    /**
     * Finds 4u apps id from package name of calling app
     *
     * @param context - context of calling app
     */
    public static int getAppIdFromPackage(Context context)
    {
        // Same lookup as the two-argument overload, but for the calling app's own package. 0 means
        // no Apps row, so a stored id of 0 reads the same as a missing app.
        String packageName = context.getPackageName();
        DBHelper mDBHelper = new DBHelper(context);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String querry = "SELECT " + AppDescription.APP_ID_TAG + " FROM " + AppDescription.APPS_TABLE_NAME + " WHERE " + AppDescription.PACKAGE_TAG + "=\"" + packageName + "\";";
        Cursor cur = db.rawQuery(querry, null);
        cur.moveToFirst();
        int res = 0;
        if (cur.getCount() > 0)
            res = cur.getInt(0);
        mDBHelper.close();
        return res;
    }

    /**
     * Finds 4u apps id from specified package name
     *
     * @param context - context of calling app
     * @param packageName - package name of application to be checked
     */
    public static int getAppIdFromPackage(Context context, String packageName)
    {
        // The package is bound as a selection argument; returns the first matching AppId, or 0 if
        // none.
        DBHelper mDBHelper = new DBHelper(context);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String querry = "SELECT " + AppDescription.APP_ID_TAG + " FROM " + AppDescription.APPS_TABLE_NAME + " WHERE " + AppDescription.PACKAGE_TAG + "=?;";
        Cursor cur = db.rawQuery(querry, new String[]{packageName});
        cur.moveToFirst();
        int res = 0;
        if (cur.getCount() > 0)
            res = cur.getInt(0);
        mDBHelper.close();
        return res;
    }

    /**
     * No language filter, so this matches every translation row of the id.
     */
    public static String getAppListQuerry(int appID)
    {
        return GET_APPLIST_QUERRY + "\"" + appID + "\";";
    }

    public static String getAppListQuerry(int appID, String lang)
    {
        // Example: appID 26 and lang "EN" give ...WHERE AppId="26" AND Lang="EN";.
        return GET_APPLIST_QUERRY + "\"" + appID + "\"" + " AND " + AppDescription.LANGUAGE_TAG + "=\"" + lang + "\";";
    }

    /**
     * Version is stored as TEXT and read with getInt. A missing row gives 0, which
     * isAppsDataAvailable treats as data not downloaded.
     */
    public static int getAppVersion(Context c, int id)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cur = db.rawQuery(getVersionQuerry(id), null);
        int version = 0;
        if (cur.getCount() > 0)
        {
            cur.moveToFirst();
            version = cur.getInt(0);
        }
        cur.close();
        mDBHelper.close();
        return version;
    }

    /**
     * Picks one AppList string through a fallback chain: the row for ID and LanguageCode, else the
     * "EN" row, else the first row of ID in any language. It decodes that string with
     * AppDescription.getIDs, which drops ID itself; e.g. "00a01f00b" for ID 31 yields {10, 11}. A
     * matching row whose AppList is null ends the chain with null and does not fall back further.
     * Null also comes back when no row exists at all.
     */
    public static int[] getApps4Ulist(Context c, int ID, String LanguageCode)
    {
        int[] IDs = null;
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Cursor cur = db.rawQuery(getAppListQuerry(ID, LanguageCode), null);

        if (cur.getCount() > 0)//if there is record with both ID and language code specified
        {
            String list = "";
            cur.moveToFirst();
            list = cur.getString(0);
            if (list != null)
                IDs = AppDescription.getIDs(list, ID);
        }
        else//if there isn't any record with both ID and language code specified - find english record
        {
            cur = db.rawQuery(getAppListQuerry(ID, "EN"), null);
            if (cur.getCount() > 0)
            {
                String list = "";
                cur.moveToFirst();
                list = cur.getString(0);
                if (list != null)
                    IDs = AppDescription.getIDs(list, ID);
            }
            else//if there isn't any record in english - take any first record
            {
                cur = db.rawQuery(getAppListQuerry(ID), null);
                if (cur.getCount() > 0)
                {
                    String list = "";
                    cur.moveToFirst();
                    list = cur.getString(0);
                    if (list != null)
                        IDs = AppDescription.getIDs(list, ID);
                }
            }
        }
        mDBHelper.close();
        return IDs;
    }

    /**
     * Returns packages in the order of IDs, skipping ids with no Apps row, so the list can be
     * shorter than IDs. IDs must not be null.
     */
    public static ArrayList<String> getAppsPackages(Context c, int[] IDs)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        ArrayList<String> packages = new ArrayList<String>();
        for (int id : IDs)
        {
            Cursor cur = db.rawQuery(GET_PACKAGE_QUERRY + "\"" + id + "\";", null);
            cur.moveToFirst();
            if (cur.getCount() > 0)
                packages.add(cur.getString(0));
            cur.close();
        }
        mDBHelper.close();
        return packages;
    }

    /**
     * Selects providers whose AdType is "BA". Returns null when there are none; otherwise one
     * AdProvider per row, with the type fixed to "BA" and the timeout read as a long.
     */
    public static AdProvider[] getBannerProviders(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT " + AppDescription.ADS_PROVIDER + ", " + AppDescription.ADS_PUB_ID + ", " + AppDescription.ADS_PUB_TIMEOUT + " FROM " + AppDescription.ADS_TABLE_NAME + " WHERE " + AppDescription.ADS_AD_TYPE + "=\"" + "BA" + "\";", null);
        cur.moveToFirst();
        AdProvider[] res = null;
        if (cur.getCount() > 0)
        {
            res = new AdProvider[cur.getCount()];
            int i = 0;
            // isAfterLast stops after the last row, so i stays below cur.getCount() and inside
            // res.
            while (!cur.isAfterLast())
            {
                res[i] = new AdProvider(cur.getString(0), "BA", cur.getString(1), cur.getLong(2));
                cur.moveToNext();
                i++;
            }
        }
        cur.close();
        mDBHelper.close();
        return res;
    }

    public static FrontApp4You getFrontApp4You(Context context, int id)
    {
        // Combines three sources: the package from Apps, the Description from Translations and the
        // bitmap file "pic" plus the id. Null comes back when either row is missing or the picture
        // file does not exist.
        DBHelper mDBHelper = new DBHelper(context);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // front app ids are offset by 4096 from the ids in the Apps table
        Cursor cur = db.rawQuery("SELECT " + AppDescription.PACKAGE_TAG + " FROM " + AppDescription.APPS_TABLE_NAME + " WHERE " + AppDescription.APP_ID_TAG + "=\"" + (id - 4096) + "\";", null);
        cur.moveToFirst();
        FrontApp4You res = null;
        String packagename;
        if (cur.getCount() > 0)
        {
            packagename = cur.getString(0);
        }
        else
        {
            cur.close();
            mDBHelper.close();
            return res;
        }
        cur.close();

        // This query uses the unshifted id: id 4122 reads Apps row 26 but Translations row 4122,
        // and the picture file pic4122.
        cur = db.rawQuery(GET_FA4ULINK_QUERRY + "\"" + id + "\";", null);
        cur.moveToFirst();

        if (cur.getCount() > 0)
        {
            String description = cur.getString(0);
            cur.close();
            mDBHelper.close();

            File appsFolder = context.getDir("apps4u", Context.MODE_PRIVATE);
            File picture = new File(appsFolder, "pic" + id);
            if (picture.exists())
            {
                Bitmap image = null;

                try
                {
                    image = BitmapFactory.decodeFile(picture.getAbsolutePath());
                }
                catch (Exception e)
                {
                    Log.d("FACTORY ERR", e.getMessage() + "");
                    e.printStackTrace();
                    mDBHelper.close();
                    return null;
                }

                res = new FrontApp4You(packagename, description, image);
            }
            return res;
        }
        else
        {
            cur.close();
            mDBHelper.close();
            return res;
        }
    }

    /**
     * Same as getBannerProviders, but for AdType "IN".
     */
    public static AdProvider[] getInterstitialProviders(Context c)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT " + AppDescription.ADS_PROVIDER + ", " + AppDescription.ADS_PUB_ID + ", " + AppDescription.ADS_PUB_TIMEOUT + " FROM " + AppDescription.ADS_TABLE_NAME + " WHERE " + AppDescription.ADS_AD_TYPE + "=\"" + "IN" + "\";", null);
        cur.moveToFirst();
        AdProvider[] res = null;
        if (cur.getCount() > 0)
        {
            res = new AdProvider[cur.getCount()];
            int i = 0;
            while (!cur.isAfterLast())
            {
                res[i] = new AdProvider(cur.getString(0), "IN", cur.getString(1), cur.getLong(2));
                cur.moveToNext();
                i++;
            }
        }
        mDBHelper.close();
        return res;
    }

    /**
     * Example: appId 26 gives SELECT Version FROM Apps WHERE AppId="26";.
     */
    public static String getVersionQuerry(int appId)
    {
        return GET_VERSION_QUERRY + "\"" + appId + "\";";
    }

    /**
     * Single-row insert on its own connection; the new row id is not passed back.
     */
    public static void insert(Context c, String tableName, ContentValues data)
    {
        DBHelper mDBHelper = new DBHelper(c);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.insert(tableName, null, data);
        mDBHelper.close();
    }

    /**
     * A null array does nothing. Each ContentValues is inserted separately without a transaction,
     * so a row that fails does not undo the others.
     */
    public static void insert(Context c, String tableName, ContentValues[] data)
    {
        if (data != null)
        {
            DBHelper mDBHelper = new DBHelper(c);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            for (ContentValues newapp : data)
                db.insert(tableName, null, newapp);
            mDBHelper.close();
        }
    }

    /**
     * Checks if application data of all listed apps are available
     *
     * @param c    - context of calling app
     * @param IDs - list of listed apps IDs
     * @return - true if all listed apps data is already dowloaded, false if any of applications data is not available
     */
    public static boolean isAppsDataAvailable(Context c, int[] IDs)
    {
        // A null or empty list counts as not available.
        if (IDs == null || IDs.length == 0)
        {
            return false;
        }

        for (int id : IDs)
        {
            // Each id needs both an Apps row with a non-zero version and its picture file; the
            // first gap returns false.
            if (A4UDatabase.getAppVersion(c, id) == 0)
                return false;

            File appsFolder = c.getDir("apps4u", Context.MODE_PRIVATE);
            File picture = new File(appsFolder, "pic" + id);
            if (!picture.exists())
                return false;
        }

        return true;
    }

    /**
     * Appends one ActionsReports row whose columns getActionReport later reads back into an
     * Action.
     */
    public static void report(Context c, int method, String action, String packagename)
    {
        ContentValues data = new ContentValues();
        data.put(METHOD_TAG, method);
        data.put(ACTION_TAG, action);
        data.put(PACKAGE_TAG, packagename);
        A4UDatabase.insert(c, REPORTS_TABLE, data);
    }
}
