/*
 * Holds one ad placement setting (provider, ad type, publisher id, timeout) read from a server
 * JSON entry and turned back into a database row with the same four keys.
 */
package app.recommend;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRecord {
    
    public String provider;
    public String adType;
    public String pubId;
    public long timeout;
    
    /**
     * A missing key, or a timeout that is not a number, makes getString/getLong throw
     * JSONException; the sync loop catches it and skips only that entry.
     */
    public AdRecord(JSONObject jsonobj) throws JSONException {
        provider = jsonobj.getString("AdProvider");
        adType = jsonobj.getString("AdType");
        pubId = jsonobj.getString("PubId");
        timeout = jsonobj.getLong("timeout");
    }
    
    public AdRecord(String provider, String adType, String pubId, long timeout) {
        this.provider = provider;
        this.adType = adType;
        this.pubId = pubId;
        this.timeout = timeout;
    }

    public ContentValues toContentValues() {
        ContentValues vals=new ContentValues();
        vals.put("AdProvider", provider);
        vals.put("AdType", adType);
        vals.put("PubId", pubId);
        vals.put("timeout", timeout);
        return vals;
    }

}
