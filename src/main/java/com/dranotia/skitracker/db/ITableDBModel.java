/*
 * Lets a model report its table name and the rows it writes.
 */
package com.dranotia.skitracker.db;

public interface ITableDBModel {

    String getTableName();

    TableValues[] toTableValues();
}
