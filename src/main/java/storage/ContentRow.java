package storage;

import android.content.ContentValues;

import com.dranotia.skitracker.db.TableValues;

/** One row of values for one table, as the session and store records hand them to SkiDatabase. */
public class ContentRow extends TableValues {

    public ContentRow(String tableName, ContentValues values) {
        super(tableName, values);
    }
}
