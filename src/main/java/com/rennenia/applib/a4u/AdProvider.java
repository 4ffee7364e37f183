/*
 * Holds one ad network entry of the Advertisments table. It is built either from a database row,
 * with the type supplied by the caller, or from a JSON object whose keys equal the column names,
 * and it turns back into ContentValues for insertion.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProvider
{
    public String prov;
    public String type;
    public String pubid;
    public long timeout;

    public AdProvider(String prov, String type, String pubid, long timeout)
    {
        this.prov = prov;
        this.type = type;
        this.pubid = pubid;
        this.timeout = timeout;
    }

    /**
     * Throws JSONException if any of the four keys is missing or timeout is not a number.
     */
    public AdProvider(JSONObject data) throws JSONException
    {
        prov = data.getString(AppDescription.ADS_PROVIDER);
        type = data.getString(AppDescription.ADS_AD_TYPE);
        pubid = data.getString(AppDescription.ADS_PUB_ID);
        timeout = data.getLong(AppDescription.ADS_PUB_TIMEOUT);
    }

    public ContentValues getContentValues()
    {
        ContentValues data = new ContentValues();
        data.put(AppDescription.ADS_PROVIDER, prov);
        data.put(AppDescription.ADS_AD_TYPE, type);
        data.put(AppDescription.ADS_PUB_ID, pubid);
        data.put(AppDescription.ADS_PUB_TIMEOUT, timeout);
        return data;
    }
}
