/*
 * Pairs a table name with the ContentValues for one row, as returned by
 * ITableDBModel.toTableValues, so callers know where each row goes.
 */
package com.dranotia.skitracker.db;

import android.content.ContentValues;

public class TableValues {

    private String tableName;
    private ContentValues tableValues;

    public TableValues(String tableName, ContentValues values) {
        this.tableName = tableName;
        this.tableValues = values;
    }

    public String getTableName() {
        return tableName;
    }

    public ContentValues getValues() {
        return tableValues;
    }
}
