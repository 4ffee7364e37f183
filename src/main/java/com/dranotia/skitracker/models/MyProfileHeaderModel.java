/*
 * Models an expandable profile group: a row type, a title and a list of data rows, plus an
 * expanded flag that setExpanded changes while the other fields stay fixed. getDataModels returns
 * the stored list itself, so edits through it change this header's rows.
 */
package com.dranotia.skitracker.models;

import java.util.ArrayList;

public class MyProfileHeaderModel {

    private RowType rowType;
    private String title;
    private ArrayList<MyProfileDataModel> dataModels;
    private boolean isExpanded;

    public enum RowType {
        SEPARATOR,
        DATA
    }

    public MyProfileHeaderModel(RowType rowType, String title, ArrayList<MyProfileDataModel> dataModels, boolean isExpanded) {
        this.rowType = rowType;
        this.title = title;
        this.dataModels = dataModels;
        this.isExpanded = isExpanded;
    }

    public RowType getRowType() {
        return rowType;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<MyProfileDataModel> getDataModels() {
        return dataModels;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }
}
