/*
 * One row of the Translations table, copied from parsed JSON and turned into ContentValues under
 * the column constants that AppDescription defines.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;

public class Translation
{
    int appId;
    String lang;
    String title;
    String descr;
    String applist;

    public Translation(int appId, String lang, String title, String descr, String applist) throws UnsupportedEncodingException
    {
        this.appId = appId;
        this.lang = lang;
        // Encodes with the platform default charset and decodes as UTF-8, so the text is unchanged
        // where the default is UTF-8, as on Android. A null title or descr throws
        // NullPointerException.
        this.title = new String(title.getBytes(), "UTF-8");
        this.descr = new String(descr.getBytes(), "UTF-8");
        this.applist = applist;
    }

    public ContentValues getContentValues()
    {
        ContentValues data = new ContentValues();
        data.put(AppDescription.APP_ID_TAG, appId);
        data.put(AppDescription.LANGUAGE_TAG, lang);
        data.put(AppDescription.TITLE_TAG, title);
        data.put(AppDescription.DESCRIPTION_TAG, descr);
        data.put(AppDescription.APPS_LIST_TAG, applist);
        return data;
    }
}
