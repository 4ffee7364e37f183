/*
 * Opens the app library's SQLite database, creating four tables for apps, their translations, ad
 * settings and logged actions on first use. Any version change discards all four tables and
 * rebuilds them empty.
 */
package com.rennenia.applib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

  /**
   * Raising this value makes the framework call onUpgrade on existing installs, which wipes all
   * stored rows.
   */
  public static final int DATABASE_VERSION = 3;
  public static final String DATABASE_NAME = "AppLib_db";

  public DBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE Apps (AppId int,Package TEXT,Version TEXT);");
    db.execSQL("CREATE TABLE Translations (AppId int,Lang TEXT, Title TEXT, Description TEXT, AppList TEXT);");
    db.execSQL("CREATE TABLE Advertisments (AdProvider TEXT, AdType TEXT, PubId TEXT,timeout INT);");
    db.execSQL("CREATE TABLE ActionsReports (id INTEGER PRIMARY KEY AUTOINCREMENT, Method INTEGER, Action TEXT, Package TEXT );");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // There is no migration: every upgrade, whatever oldVersion is, drops the tables and recreates
    // them with the same schema as onCreate.
    db.execSQL("DROP TABLE IF EXISTS Apps");
    db.execSQL("DROP TABLE IF EXISTS Translations");
    db.execSQL("DROP TABLE IF EXISTS Advertisments");
    db.execSQL("DROP TABLE IF EXISTS ActionsReports");
    db.execSQL("CREATE TABLE Apps (AppId int,Package TEXT,Version TEXT);");
    db.execSQL("CREATE TABLE Translations (AppId int,Lang TEXT, Title TEXT, Description TEXT, AppList TEXT);");
    db.execSQL("CREATE TABLE Advertisments (AdProvider TEXT, AdType TEXT, PubId TEXT,timeout INT);");
    db.execSQL("CREATE TABLE ActionsReports (id INTEGER PRIMARY KEY AUTOINCREMENT, Method INTEGER, Action TEXT, Package TEXT );");
  }
}
