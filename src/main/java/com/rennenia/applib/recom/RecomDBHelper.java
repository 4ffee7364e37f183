package com.rennenia.applib.recom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The recommendation concepts: Exa apps and their concepts, and the concepts of the user's own apps. */
public class RecomDBHelper extends SQLiteOpenHelper {

  public static final int DATABASE_VERSION = 1;
  public static final String DATABASE_NAME = "Recom_db";

  public RecomDBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + RecomDB.EXA_PACKAGES_TABLE + " (AppId INTEGER PRIMARY KEY, AppPackage TEXT);");
    db.execSQL("CREATE TABLE " + RecomDB.EXA_CONCEPTS_TABLE + " (AppId INTEGER, Phrase TEXT, Relevance REAL);");
    db.execSQL("CREATE TABLE " + RecomDB.USE_CONCEPTS_TABLE + " (AppPackage TEXT, Phrase TEXT, Relevance REAL);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS " + RecomDB.EXA_PACKAGES_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + RecomDB.EXA_CONCEPTS_TABLE);
    db.execSQL("DROP TABLE IF EXISTS " + RecomDB.USE_CONCEPTS_TABLE);
    onCreate(db);
  }
}
