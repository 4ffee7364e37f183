package app.recommend;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;

public class TranslationRecord {
    int appId;
    String lang;
    String title;
    String description;
    String appList;
    
    public TranslationRecord(int app, String lang, 
            String sztitle, String szdescription, 
            String appList) throws UnsupportedEncodingException {
        appId=app;
        this.lang=lang;
        title=new String(sztitle.getBytes(), "UTF-8");
        description=new String(szdescription.getBytes(), "UTF-8");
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
