/*
 * Reads lessons and vocabulary from a prepared SQLite file whose path comes from Util. Each query
 * method opens its own handle through getWritableDatabase, runs one query, maps the rows to
 * GeneralEntry objects and closes both cursor and database before returning, so no connection is
 * kept between calls. A failure anywhere yields an empty or shorter list rather than an exception.
 * Queries run while holding a lock on the object that Util.getDatabaseCommunicateName() returns.
 */
package com.jalnotia.englishlistening.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.englishlistening.common.Util;
import com.jalnotia.englishlistening.entry.GeneralEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ListeningDB {
    protected Context context;
    protected String  filePath;

    // database handle
    protected SQLiteDatabase sqlLiteDB = null;


    public ListeningDB(Context context) {
        // The path is read once here; if it is null, every query returns an empty list.
        this.filePath = Util.getDatabaseCommunicatePath(context);
        this.context = context;
    }

    /**
     * Opens the file only if it already exists, so a missing file is never created empty. Returns
     * null when the path is null, the existence check throws, or opening fails. Without
     * OPEN_READONLY in the flags the file opens for reading and writing, and
     * NO_LOCALIZED_COLLATORS skips setting up the locale collator.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (filePath == null)
            return null;
        File file = new File(filePath);
        boolean isExist = false;
        try {
            isExist = file.exists();
        } catch (Exception err) {
            return null;
        }
        if (!isExist)
            return null;
        synchronized (Util.getDatabaseCommunicateName()) {
            SQLiteDatabase database;
            try {
                database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                database = null;
            }
            return database;
        }
    }

    /**
     * Returns the lessons of one level, highest _id first.
     */
    public ArrayList<GeneralEntry> getLessonList(final int level) {

        ArrayList<GeneralEntry> lessonList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return lessonList;
        }

        // Locale.ENGLISH keeps %d as ASCII digits on devices whose default locale uses other
        // numerals, so the SQL stays valid.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM lesson where level = %d order by _id desc", level);
        synchronized (Util.getDatabaseCommunicateName()) {
            // execute query
            Cursor cur = null;
            try {
                // A failed query leaves cur null; the list stays empty, but the database is still
                // closed below.
                cur = db.rawQuery(sql, null);
            } catch (Exception err) {}

            if (cur != null) {
                // On a fresh cursor, moveToNext moves to the first row, so this loop also handles
                // an empty result without a separate moveToFirst.
                while (cur.moveToNext()) {
                    GeneralEntry entry    = new GeneralEntry();
                    entry.setId(cur.getInt(cur.getColumnIndex("_id")));
                    entry.setTitle(cur.getString(cur.getColumnIndex("title")));
                    // Media URLs are built from the row id rather than read from the table. For
                    // example, id 42 gives an audio path ending in mp3/42.mp3 and an image path
                    // ending in image/42.jpg on the same fixed server.
                    entry.setUrlAudio("http://203.0.113.10/data/app/englishreading/mp3/" + entry.getId() + ".mp3");
                    entry.setImageUrl("http://203.0.113.10/data/app/englishreading/image/" + entry.getId() + ".jpg");
                    entry.setTranscript(cur.getString(cur.getColumnIndex("transcript")));
                    try {
                        // If reading date fails, for example because the column is absent and its
                        // index is -1, the entry gets an empty date instead of the whole list
                        // being aborted.
                        entry.setDatePosted(cur.getString(cur.getColumnIndex("date")));
                    }catch (Exception e){
                        entry.setDatePosted("");
                    }
                    lessonList.add(entry);
                }
            }
            if (cur != null) {
                try {
                    cur.close();
                }
                catch (Exception err) {}
            }
            // close database
            try {
                // The database is closed whenever it was opened, because each call opens a new
                // handle.
                db.close();
            }
            catch(Exception err){}
        }

        return lessonList;
    }

    /**
     * Uses the same mapping as getLessonList without the level filter, so every lesson is
     * returned, highest _id first.
     */
    public ArrayList<GeneralEntry> getAllLesson() {

        ArrayList<GeneralEntry> lessonList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return lessonList;
        }

        String sql = String.format(Locale.ENGLISH, "SELECT * FROM lesson order by _id desc");
        synchronized (Util.getDatabaseCommunicateName()) {
            // execute query
            Cursor cur = null;
            try {
                cur = db.rawQuery(sql, null);
            } catch (Exception err) {}

            if (cur != null) {
                while (cur.moveToNext()) {
                    GeneralEntry entry    = new GeneralEntry();
                    entry.setId(cur.getInt(cur.getColumnIndex("_id")));
                    entry.setTitle(cur.getString(cur.getColumnIndex("title")));
                    entry.setUrlAudio("http://203.0.113.10/data/app/englishreading/mp3/" + entry.getId() + ".mp3");
                    entry.setImageUrl("http://203.0.113.10/data/app/englishreading/image/" + entry.getId() + ".jpg");
                    entry.setTranscript(cur.getString(cur.getColumnIndex("transcript")));
                    try {
                        entry.setDatePosted(cur.getString(cur.getColumnIndex("date")));
                    }catch (Exception e){
                        entry.setDatePosted("");
                    }
                    lessonList.add(entry);
                }
            }
            if (cur != null) {
                try {
                    cur.close();
                }
                catch (Exception err) {}
            }
            // close database
            try {
                db.close();
            }
            catch(Exception err){}
        }

        return lessonList;
    }

    public ArrayList<GeneralEntry> getVocabList(int lessonId) {

        ArrayList<GeneralEntry> vocabList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return vocabList;
        }

        // Returns the words of one lesson in ascending _id order. word goes into title, mean into
        // description and type into typeWord, and no media URLs are set.
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM words where lesson = %d order by _id asc", lessonId);

        synchronized (Util.getDatabaseCommunicateName()) {
            // execute query
            Cursor cur = null;
            try {
                cur = db.rawQuery(sql, null);
            } catch (Exception err) {}

            if (cur != null) {
                while (cur.moveToNext()) {
                    GeneralEntry entry    = new GeneralEntry();
                    entry.setId(cur.getInt(cur.getColumnIndex("_id")));
                    entry.setTitle(cur.getString(cur.getColumnIndex("word")));
                    entry.setDescription(cur.getString(cur.getColumnIndex("mean")));
                    entry.setTypeWord(cur.getString(cur.getColumnIndex("type")));
                    vocabList.add(entry);
                }
            }
            if (cur != null) {
                try {
                    cur.close();
                }
                catch (Exception err) {}
            }
            // close database
            try {
                // As in the lesson queries, the handle opened for this call is closed here even
                // when the query failed.
                db.close();
            }
            catch(Exception err){}
        }

        return vocabList;
    }

}
