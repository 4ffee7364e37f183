/*
 * Holds the schema and parsing for cross-promoted app data: table names and CREATE/DROP
 * statements, a codec for three-hex-digit app ids, and instances that wrap one app's JSON record.
 * An instance comes from myself or otherApp and is filled by addTranslations once per translation
 * object. It then yields ContentValues for the Apps and Translations tables, plus delete queries
 * that remove the rows the new ones replace.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDescription
{
    /**
     * Width of one encoded id in hex digits; AppList strings are these fixed-width fields joined
     * end to end.
     */
    public static final int APP4U_ID_LENGTH = 3;
    public static final String APP_TAG = "app";
    public static final String APP_ID_TAG = "AppId";
    public static final String APP_FEATURES = "Feat";
    public static final String PACKAGE_TAG = "Package";
    public static final String VERSION_TAG = "Version";
    public static final String TRANSLATIONS_TAG = "trans";
    public static final String LANGUAGE_TAG = "Lang";
    public static final String TITLE_TAG = "Title";
    public static final String DESCRIPTION_TAG = "Description";
    public static final String APPS_LIST_TAG = "AppList";
    public static final String ADS_TAG = "ads";
    public static final String APP_AUTO_RECOM_TIMEOUT = "AutoRecomTimeout";
    public static final String APP_A4U_UPDATE_DELAY = "UpdateDelay";

    /**
     * These statements spell out the column names, while queries and ContentValues use the tag
     * constants, so both must stay equal.
     */
    public static final String CREATE_APPS_QUERRY = "CREATE TABLE Apps (AppId int,Package TEXT,Version TEXT);";
    public static final String CREATE_TRANSLATIONS_QUERRY = "CREATE TABLE Translations (AppId int,Lang TEXT, Title TEXT, Description TEXT, AppList TEXT);";
    public static final String CREATE_ADS_QUERRY = "CREATE TABLE Advertisments (AdProvider TEXT, AdType TEXT, PubId TEXT,timeout INT);";

    public static final String APPS_TABLE_NAME = "Apps";
    public static final String TRANSLATIONS_TABLE_NAME = "Translations";
    public static final String ADS_TABLE_NAME = "Advertisments";
    public static final String ADS_PROVIDER = "AdProvider";
    public static final String ADS_AD_TYPE = "AdType";
    public static final String ADS_PUB_ID = "PubId";
    public static final String ADS_PUB_TIMEOUT = "timeout";
    public static final String DROP_APPS_TABLE = "DROP TABLE IF EXISTS " + APPS_TABLE_NAME;
    public static final String DROP_TRANSLATIONS_TABLE = "DROP TABLE IF EXISTS " + TRANSLATIONS_TABLE_NAME;
    public static final String DROP_ADS_TABLE = "DROP TABLE IF EXISTS " + ADS_TABLE_NAME;

    /**
     * getDeleteTranslationsQuerry appends the quoted id to this prefix.
     */
    private final String DELETE_TRANSLATIONS_QUERRY = "DELETE FROM Translations WHERE AppId=";
    private ArrayList<Translation> translations;
    private int appID;
    private String packagename;
    private String version;

    /**
     * Matches by id or by package, so an Apps row for the same package under another id is removed
     * too; the package is escaped with sqlEscapeString.
     */
    private String DELETE_APP_QUERRY(int id, String packagename)
    {
        return "DELETE FROM Apps WHERE " + AppDescription.APP_ID_TAG + "=\"" + id + "\" OR " + AppDescription.PACKAGE_TAG + "=" + DatabaseUtils.sqlEscapeString(packagename) + ";";
    }

    /**
     * Reads the first three characters as hex, e.g. "01a..." gives 26. Strings shorter than three
     * characters give 0, and non-hex characters throw NumberFormatException.
     */
    public static int getID(String s)
    {
        int res = 0;
        if (s.length() >= APP4U_ID_LENGTH)
            res = Integer.parseInt(s.substring(0, 3), 16);
        return res;

    }

    /**
     * Produces lower-case hex padded to three digits: 5 gives "005", 26 gives "01a", 4095 gives
     * "fff". Larger ids produce more than three digits and no longer fit the fixed width that
     * getIDs reads.
     */
    public static String getID(int id)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(Integer.toHexString(id));

        if (builder.length() < 2)
            builder.insert(0, "00");
        else if (builder.length() < 3)
            builder.insert(0, '0');

        return builder.toString();
    }

    /**
     * Splits s into three-digit hex ids, dropping any equal to myId and ignoring characters after
     * the last full group. Example: "00a01f00b" with myId 31 gives {10, 11}. Null comes back when
     * s has fewer than three characters or every id equals myId.
     */
    public static int[] getIDs(String s, int myId)
    {
        int num = s.length() / APP4U_ID_LENGTH;
        int[] res = null;
        if (num != 0)
        {
            int temp;
            int from = 0, to = APP4U_ID_LENGTH;
            ArrayList<Integer> list = new ArrayList<Integer>();

            for (int i = 0; i < num; i++)
            {
                temp = Integer.parseInt(s.substring(from, to), 16);
                if (temp != myId) list.add(temp);
                from += APP4U_ID_LENGTH;
                to += APP4U_ID_LENGTH;
            }
            if (list.size() > 0)
            {
                res = new int[list.size()];
                for (int i = 0; i < res.length; i++)
                    res[i] = list.get(i);
            }
        }
        return res;
    }

    public static int getIdFromPackage(Context c)
    {
        return A4UDatabase.getAppIdFromPackage(c);
    }

    /**
     * Both factories build the same object from APP_ID_TAG, PACKAGE_TAG and VERSION_TAG; a missing
     * key throws JSONException.
     */
    public static AppDescription myself(JSONObject jobject) throws JSONException
    {
        return new AppDescription(jobject);
    }

    public static AppDescription otherApp(JSONObject jobject) throws JSONException
    {
        return new AppDescription(jobject);
    }

    private AppDescription(JSONObject jobject) throws JSONException
    {
        appID = jobject.getInt(APP_ID_TAG);
        packagename = jobject.getString(PACKAGE_TAG);
        version = jobject.getString(VERSION_TAG);
    }

    /**
     * Each call appends one translation and creates the list on first use. The translation keeps
     * the AppId from pobject, not this object's appID. A missing key throws JSONException, while
     * an encoding failure is logged and that translation is dropped.
     */
    public void addTranslations(JSONObject pobject) throws JSONException
    {
        if (translations == null)
            translations = new ArrayList<Translation>();
        try
        {
            translations.add(new Translation(
                    pobject.getInt(APP_ID_TAG),
                    pobject.getString(LANGUAGE_TAG),
                    pobject.getString(TITLE_TAG),
                    pobject.getString(DESCRIPTION_TAG),
                    pobject.getString(APPS_LIST_TAG)));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("Translation", "Error encoding translation: " + e.getLocalizedMessage());
        }
    }

    public int getAppID()
    {
        return appID;
    }

    public ContentValues getContentValues()
    {
        ContentValues res = new ContentValues();
        res.put(APP_ID_TAG, appID);
        res.put(PACKAGE_TAG, packagename);
        res.put(VERSION_TAG, version);
        return res;
    }

    public String getDeleteAppQuerry()
    {
        return DELETE_APP_QUERRY(appID, packagename);
    }

    /**
     * Example: appID 26 gives DELETE FROM Translations WHERE AppId="26" OR AppId="4122";.
     */
    public String getDeleteTranslationsQuerry()
    {
        // also removes the front app translation, stored under the id offset by 4096
        return DELETE_TRANSLATIONS_QUERRY + "\"" + appID + "\" OR " + APP_ID_TAG + "=\"" + (appID + 4096) + "\";";
    }

    /**
     * Returns null rather than an empty array when no translations were added; A4UDatabase.insert
     * with an array treats null as nothing to insert.
     */
    public ContentValues[] getTranslationcContentValues()
    {
        ContentValues[] res = null;
        if (translations != null && translations.size() > 0)
        {
            res = new ContentValues[translations.size()];
            for (int i = 0; i < translations.size(); i++)
                res[i] = translations.get(i).getContentValues();
        }
        return res;
    }
}
