/*
 * Keeps a ranked HiScores table of at most a configurable number of rows, held in ascending Score
 * order with _id equal to the rank starting at 0. One shared instance wraps the open helper.
 * addTopScore and getScores each open the database, work through getTopScoresCursor and
 * getScorePosition, and then close it. A new score is placed by rewriting the rows below its rank,
 * each moved down one _id, so the code relies on the query returning rows in _id order.
 */
package com.rennenia.applib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HighScoresHelper implements TableTopScores {

  private static HighScoresHelper instance = null;
  private SQLiteOpenHelper repo;
  private SQLiteDatabase database;
  private int hscores_max_rows = 10; 
  
  private HighScoresHelper(SQLiteOpenHelper repo) {
    this.repo = repo;
  }
  
  /**
   * The helper passed on the first call is kept, and later arguments are ignored.
   */
  public static HighScoresHelper getInstance(SQLiteOpenHelper repo)
  {
    HighScoresHelper db = null;
    if (instance == null)
    {
      db = new HighScoresHelper(repo);
      instance = db;  
    } else db = instance;
    return db;
  }
  
  /**
   * Used when the table is full: it shifts rows pos..count-2 down one _id, so the last row is
   * overwritten and lost, then writes the new score at pos. For 10 rows and pos 7, rows is 3: row
   * 7 moves to 8, row 8 moves to 9, and id 7 gets the new score.
   */
  private void insertTopScore(int pos, int score_new, String player) 
  {
    Cursor mCursor = getTopScoresCursor();
    final int rows = mCursor.getCount() - pos;
    String sql_scores[] = new String[rows+1];
    mCursor.moveToPosition(pos);
    for (int i = 0; i < rows-1; ++i)
    {
      if (mCursor.isAfterLast()) break;
      final int score = mCursor.getInt(1);
      final String player_sc = mCursor.getString(2);
      sql_scores[i] = "UPDATE HiScores SET " + "Score=" + score 
          + ", Player=" + DatabaseUtils.sqlEscapeString(String.valueOf(player_sc)) + " WHERE _id=" + 
          (pos + i + 1) + ";";
      mCursor.moveToNext();
    }
    sql_scores[rows] ="UPDATE HiScores SET " + "Score=" + score_new 
                 + ", Player=" + DatabaseUtils.sqlEscapeString(String.valueOf(player)) + " WHERE _id=" + pos + ";";
    for(String sql : sql_scores)
    {
      if (sql != null) database.execSQL(sql);
    }
    mCursor.close();
  }
  
  /**
   * A score enters only if fewer than the maximum number of stored scores are less than or equal
   * to it; otherwise the table is left unchanged.
   */
  public void addTopScore(int score, String player)
  {
    open();
    Cursor mCursor = getTopScoresCursor();
    int rows = mCursor.getCount();
    int pos = getScorePosition(score);
    if (pos < hscores_max_rows)
    {
      if (rows < hscores_max_rows)
      {
        if (rows <= pos)
        {
          String sql = "INSERT INTO HiScores VALUES (" + pos + ", " + score + ", " 
                + DatabaseUtils.sqlEscapeString(String.valueOf(player)) + ");";
          database.execSQL(sql);
        } else
        {
          // With 3 rows and pos 1, rows becomes 2: row 1 moves to id 2, the last row is inserted
          // again as id 3, and then id 1 gets the new score.
          rows = rows - pos;
          mCursor.moveToPosition(pos);
          String sql_scores[] = new String[rows+2];
          for (int i = 0; i < rows-1; ++i)
          {
            if (mCursor.isAfterLast()) break;
            final int score_sc = mCursor.getInt(1);
            final String player_sc = mCursor.getString(2);
            sql_scores[i] = "UPDATE HiScores SET " + "Score=" + score_sc 
                + ", Player=" + DatabaseUtils.sqlEscapeString(String.valueOf(player_sc)) + " WHERE _id=" + 
                (pos + i + 1) + ";";
            mCursor.moveToNext();
          }
          sql_scores[rows+1] ="UPDATE HiScores SET " + "Score=" + score 
                       + ", Player=" + DatabaseUtils.sqlEscapeString(String.valueOf(player)) + " WHERE _id=" + pos + ";";
          // rows + pos is the original row count
          sql_scores[rows] ="INSERT INTO HiScores VALUES (" + 
                  (rows+pos) + ", " + mCursor.getInt(1) +", " + DatabaseUtils.sqlEscapeString(String.valueOf(mCursor.getString(2))) + ");";
          for(String sql : sql_scores)
          {
            if (sql != null) database.execSQL(sql);
          }
        }
      } else insertTopScore(pos, score, player);
    }
    close();
  }
  
  public void close()
  {
    repo.close();
  }
  
  public int getMaxScores()
  {
    return this.hscores_max_rows;
  }
  
  /**
   * Counts the stored scores that are not above the given one, which is the rank the new score
   * takes; open() must be called first.
   */
  public int getScorePosition(int score)
  {
    Cursor mCursor = database.rawQuery("SELECT * FROM HiScores WHERE Score <= " + score, null);
    return mCursor.getCount();
  }
  
  public Score[] getScores()
  {
    open();
    Cursor mCursor = getTopScoresCursor();
    int rows = mCursor.getCount();
    Score[] scores = new Score[rows];
    mCursor.moveToFirst();
    for (int i = 0; i < rows; ++i)
    {
      scores[i] = new Score(i, mCursor.getInt(1), mCursor.getString(2));
      mCursor.moveToNext();
    }
    close();
    return scores;
  }
  
  public Cursor getTopScoresCursor() {
    return database.rawQuery("SELECT * FROM HiScores", null);
  }
  
  public void open() {
    database = repo.getWritableDatabase();
  }
  
  public void setMaxScores(int maxScores)
  {
    hscores_max_rows = maxScores;
  }

}
