/*
 * Models one app as the sync service returns it: id, package and version, plus any translation
 * rows added afterwards. The sync code builds it from JSON, deletes the old Apps row with
 * getDeleteAppsSql and inserts toContentValues. It then replaces translation rows with
 * getDeleteTranslationsSql and getTranslationValues. parseAppIdList turns a packed id string into
 * ids for picture downloads.
 */
package app.recommend;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecord {

	private final String translationDeleteSql= "DELETE FROM Translations WHERE AppId=";
	
	private int appId;
	private String packageName;
	private String version;
	
	private ArrayList<TranslationRecord> translations;
	
	/**
	 * Matches either the id or the package, so a row stored under the same package with another id
	 * is removed too. The package goes through sqlEscapeString, and a null package becomes the
	 * text null.
	 */
	private String buildDeleteAppsSql(int appId, String pack) {
		StringBuilder b = new StringBuilder("DELETE FROM ");
		b.append("Apps").append(" WHERE ").append("AppId")
			.append("=\"").append(appId).append("\" OR ")
			.append("Package").append("=")
			.append(DatabaseUtils.sqlEscapeString(String.valueOf(pack))).append(";");
		return b.toString();
	}
	
	/**
	 * Parses a list of 3-digit hex app ids, skipping the current app.
	 */
	public static int[] parseAppIdList(String list, int currentAppId) {
		// Reads whole 3-character groups only and ignores leftover characters. Example: "00A0FF"
		// with currentAppId 10 gives groups 10 and 255 and returns {255}. Returns null when the
		// string is under 3 characters or every id equals the current one. A non-hex group throws
		// NumberFormatException.
		int count = list.length() / 3;
		int[] ids = null;
		if (count == 0)
			return null;
		int left = 0;
		int right = 3;
		ArrayList<Integer> ints = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			int id = Integer.parseInt(
					list.substring(left, right), 16);
			if (id != currentAppId)
				ints.add(id);
			left = left + 3;
			right = right + 3;
		}
		if (ints.size() > 0) {
			ids = new int[ints.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ints.get(i);
			}
		}
		return ids;
	}
	
	public static int getCurrentAppId(Context context) {
		return AdUnitLoader.getOwnAppId(context);
	}

	public static AppRecord fromSyncJson(JSONObject source) throws JSONException {
		return new AppRecord(source);
	}
	public static AppRecord fromJson(JSONObject source) throws JSONException {
		return new AppRecord(source);
	}
	
	private AppRecord(JSONObject jsonobj) throws JSONException {
		this.appId= jsonobj.getInt("AppId");
		this.packageName= jsonobj.getString("Package");
		this.version=jsonobj.getString("Version");
		
	}
	
	/**
	 * Each row keeps the AppId from the translation JSON, not this record's id. A missing key
	 * throws JSONException to the caller, while an encoding failure is only logged and that
	 * translation is dropped.
	 */
	public void addTranslation(JSONObject jsonobj) throws JSONException {
		if (translations==null)
			translations=new ArrayList<>();
		
		try {
			TranslationRecord tr= new TranslationRecord(jsonobj.getInt("AppId"), 
					jsonobj.getString("Lang"), 
					jsonobj.getString("Title"), 
					jsonobj.getString("Description"), 
					jsonobj.getString("AppList"));
			translations.add(tr);
		} catch (UnsupportedEncodingException e) {
			Log.e("Translation", "Error encoding translation: "+e.getLocalizedMessage());
		}
		
	}
	
	public ContentValues toContentValues() {
		ContentValues vals= new ContentValues();
		vals.put("AppId", appId);
		vals.put("Package", packageName);
		vals.put("Version", version);
		return vals;
	}
	
	public String getDeleteAppsSql() {
		return buildDeleteAppsSql(appId, packageName);
	}
	
	public String getDeleteTranslationsSql() {
		// Clears rows for the id and for id plus 4096, e.g. 5 and 4101. The sync task uses the
		// same offset for its second picture set.
		return translationDeleteSql+"\""+appId+"\" OR "+"AppId"+"=\""+(appId+4096)+"\";";
	}
	
    /**
     * Returns null rather than an empty array when no translation was added, and the caller checks
     * for that.
     */
    public ContentValues[] getTranslationValues() {
        if (translations!=null && translations.size()>0) {
            ContentValues[] vals= new ContentValues[translations.size()];
            for (int i=0;i<translations.size();i++) {
                vals[i]=translations.get(i).toContentValues();
            }
            return vals;
        } else {
            return null;
        }
    }
}
