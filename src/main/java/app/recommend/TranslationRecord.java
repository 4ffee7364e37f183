/*
 * Holds one translated title and description for an app in one language, together with its app
 * list, as a row for the Translations table.
 */
package app.recommend;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;

public class TranslationRecord {
    int appId;
    String lang;
    String title;
    String description;
    String appList;
    
    public TranslationRecord(int appId, String lang, 
            String title, String description, 
            String appList) throws UnsupportedEncodingException {
        this.appId=appId;
        this.lang=lang;
        // Encodes with the default charset and decodes as UTF-8. On Android the default is UTF-8,
        // so the text normally comes back unchanged.
        this.title=new String(title.getBytes(), "UTF-8");
        this.description=new String(description.getBytes(), "UTF-8");
        this.appList=appList;
    }
    
    public ContentValues toContentValues() {
        ContentValues vals=new ContentValues();
        vals.put("AppId", appId);
        vals.put("Lang", lang);
        vals.put("Title", title);
        vals.put("Description", description);
        vals.put("AppList", appList);
        return vals;
    }
    
}
