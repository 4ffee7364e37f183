/*
 * Holds one immutable profile row: a row type from the header model's enum, a title and a data
 * string, all set once in the constructor.
 */
package com.dranotia.skitracker.models;

public class MyProfileDataModel {

    private MyProfileHeaderModel.RowType rowType;
    private String title;
    private String data;

    public MyProfileDataModel(MyProfileHeaderModel.RowType rowType, String title, String data) {
        this.rowType = rowType;
        this.title = title;
        this.data = data;
    }

    public MyProfileHeaderModel.RowType getRowType() {
        return rowType;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }
}
