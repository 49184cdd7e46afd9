/*
 * Stores the user's saved words and lessons in a local SQLite file with two tables, keyed by
 * word_id and lesson_id. The constructor opens a single writable handle, kept in db, and makes
 * sure both tables exist. Every read and write then goes through that handle, and each one returns
 * a neutral value (0, -1, false or an empty list) once the handle is null. Saves replace any
 * earlier row for the same id, and the remove methods rewrite the row with its flag cleared rather
 * than deleting it. setBookmark and setLessonBookMark copy the stored flags onto lists loaded
 * elsewhere, and all database work is serialized by locking on the shared TAG string.
 */
package com.jalnotia.englishlistening.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.englishlistening.entry.GeneralEntry;

import java.util.ArrayList;

/**
 * Implements DefDataName only to use its table names and SQL statements without qualifying them.
 */
public class BookMarkDB  extends SQLiteOpenHelper implements DefDataName {


    /**
     * One static object shared by every instance, so locking on it serializes database work across
     * all BookMarkDB objects in the process.
     */
    public static final String TAG = BookMarkDB.class.getCanonicalName();
    public static final String DATABASE_NAME = "bookmark.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops both
     * tables and so erases every saved word and lesson.
     */
    public static final int DATABASE_VERSION = 3;
    Context context;

    /**
     * Set only in the constructor, and null if that open failed or after closeDatabase; each
     * method checks it before use.
     */
    SQLiteDatabase db = null;

    //Constructor//

    public BookMarkDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        synchronized (TAG) {
            try {
                // If opening throws, the error is ignored and db stays null, so onCreate below
                // returns at once and later calls return their fallback values.
                db = this.getWritableDatabase(); //get singleton handle of database
            } catch (Exception e) {
            }
            // Called directly because the helper runs onCreate only when the file is first
            // created; CREATE TABLE IF NOT EXISTS makes the repeat harmless and restores a table
            // missing from an existing file.
            this.onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        if (database == null)
            return;
        synchronized (TAG){
            database.execSQL(STR_CREATE_REMIND_TABLE);
            database.execSQL(STR_CREATE_LESSON_TABLE);
        }
    }

    /**
     * When the stored version is lower than DATABASE_VERSION, both tables are dropped and
     * recreated empty, so no rows survive the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (database == null)
            return;
        synchronized (TAG) {
            database.execSQL(STR_DROP_REMIND_TABLE);
            database.execSQL(STR_DROP_LESSON_TABLE);
        }
        onCreate(database);
    }

    public int getCurrentVersion(){
        return DATABASE_VERSION;
    }

    /**
     * db is never reassigned after this, so every later call on this instance returns 0, -1, false
     * or an empty list; a new instance is needed to reopen the file.
     */
    public void closeDatabase() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
        db = null;
    }

    /**
     * Returns 0 for a null word and -1 when there is no open database; otherwise it returns
     * insert's result, which is the new row id or -1 if the insert fails.
     */
    public long addBookmarkEntry(GeneralEntry word) {
        if (word == null) {
            return 0;
        }

        if (db == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("word_id", word.getId());
        cv.put("name", word.getKorean());
        cv.put("trans", word.getDescription());
        cv.put("mp3", word.getMp3());
        cv.put("imageUrl", word.getImageUrl());
        cv.put("star", word.getStar());
        // is_remind holds the favorite flag, stored as 1 or 0, which is what the is_remind=1
        // filter in getAllRemindEntry and the comparison in getAllBookMarkEntry expect.
        cv.put("is_remind", word.isFavorite());
        synchronized (TAG) {
            // Deleting first leaves exactly one row for this word_id, so saving a word again
            // replaces it. The new row gets a larger autoincrement id, which moves it to the end
            // of getAllBookMarkEntry's order.
            db.delete(REMIND_TABLE, "word_id = " + word.getId(), null);
            return db.insert(REMIND_TABLE, null, cv);
        }
    }

    /**
     * Uses the same replace-by-id save for lessons, returning -1 without a database and otherwise
     * insert's result; unlike addBookmarkEntry there is no null check on lesson.
     */
    public long addLessonBookmark(GeneralEntry lesson) {

        if (db == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("lesson_id", lesson.getId());
        cv.put("title", lesson.getTitle());
        cv.put("description", lesson.getDescription());
        cv.put("date_post", lesson.getDatePosted());
        cv.put("image_url", lesson.getImageUrl());
        cv.put("audio_url", lesson.getUrlAudio());
        // date is used only to order the lesson queries; it is not read back into the entries they
        // return.
        cv.put("date", lesson.getDate());
        cv.put("transcript", lesson.getTranscript());
        cv.put("is_favorite", lesson.isFavorite());
        cv.put("is_downloaded", lesson.isDownloaded());

        synchronized (TAG) {
            db.delete(LESSON_TABLE, "lesson_id = " + lesson.getId(), null);
            return db.insert(LESSON_TABLE, null, cv);
        }
    }

    /**
     * Marks each entry in a list loaded elsewhere with the saved state of the word that has the
     * same id. Example: given entries with ids 5 and 7, and a stored row with word_id 7, is_remind
     * 1 and star 3, entry 5 ends up not favorite and entry 7 ends up favorite with star 3.
     */
    public void setBookmark(ArrayList<GeneralEntry> entries){
        if(entries == null || entries.size() == 0){
            return;
        }
        ArrayList<GeneralEntry> listFavorite = getAllBookMarkEntry();
        //clear all is_favorite to false
        for(GeneralEntry generalEntry:entries){
            // Resetting first means entries with no stored row end up not favorite; entries that
            // do have a row take that row's flag, which is false after removeRemindEntry.
            generalEntry.setFavorite(false);
        }

        //set is_favorite true if entry is bookmarked
        for(GeneralEntry generalEntry : listFavorite){
            for(GeneralEntry entry : entries){
                if(entry.getId() == generalEntry.getId()){
                    entry.setFavorite(generalEntry.isFavorite());
                    entry.setStar(generalEntry.getStar());
                }
            }
        }
    }

    /**
     * Applies the same merge to lessons, copying both the favorite flag and the downloaded flag;
     * star is not copied here.
     */
    public void setLessonBookMark(ArrayList<GeneralEntry> entries){
        if(entries == null || entries.size() == 0){
            return;
        }

        //clear all is_favorite to false
        for(GeneralEntry generalEntry:entries){
            generalEntry.setFavorite(false);
            generalEntry.setDownloaded(false);
        }

        ArrayList<GeneralEntry> listFavorite = getAllLessonBookMark();

        //set is_favorite true if entry is bookmarked
        for(GeneralEntry generalEntry : listFavorite){
            for(GeneralEntry entry : entries){
                if(entry.getId() == generalEntry.getId()){
                    entry.setFavorite(generalEntry.isFavorite());
                    entry.setDownloaded(generalEntry.isDownloaded());
                }
            }
        }
    }

    /**
     * Returns every stored lesson row, including rows cleared by removeFavoriteLesson, with the
     * newest date first; a flag reads as true only when its column equals 1.
     */
    public ArrayList<GeneralEntry> getAllLessonBookMark() {
        ArrayList<GeneralEntry> entries = new ArrayList<>();
        if (db == null) {
            return entries;
        }

        synchronized (TAG) {
            String sql = "select * from " + LESSON_TABLE + " order by date DESC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry lesson = new GeneralEntry();
                    lesson.setId(cursor.getInt(cursor.getColumnIndex("lesson_id")));
                    lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    lesson.setUrlAudio(cursor.getString(cursor.getColumnIndex("audio_url")));
                    lesson.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    lesson.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    lesson.setDatePosted(cursor.getString(cursor.getColumnIndex("date_post")));
                    lesson.setTranscript(cursor.getString(cursor.getColumnIndex("transcript")));

                    if (cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1) {
                        lesson.setFavorite(true);
                    } else lesson.setFavorite(false);

                    if (cursor.getInt(cursor.getColumnIndex("is_downloaded")) == 1){
                        lesson.setDownloaded(true);
                    }else lesson.setDownloaded(false);

                    entries.add(lesson);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close(); //close cursor
            }
        }
        return entries;
    }

    /**
     * Uses the same mapping as getAllLessonBookMark but keeps only rows with is_favorite=1, so
     * favorite is set to true without reading the column.
     */
    public ArrayList<GeneralEntry> getFavoriteLessonList(){
        ArrayList<GeneralEntry> entries = new ArrayList<>();
        if (db == null) {
            return entries;
        }

        synchronized (TAG) {
            String sql = "select * from " + LESSON_TABLE + " where is_favorite=1 order by date DESC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry lesson = new GeneralEntry();
                    lesson.setId(cursor.getInt(cursor.getColumnIndex("lesson_id")));
                    lesson.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    lesson.setUrlAudio(cursor.getString(cursor.getColumnIndex("audio_url")));
                    lesson.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    lesson.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                    lesson.setDatePosted(cursor.getString(cursor.getColumnIndex("date_post")));
                    lesson.setTranscript(cursor.getString(cursor.getColumnIndex("transcript")));
                    lesson.setFavorite(true);

                    if (cursor.getInt(cursor.getColumnIndex("is_downloaded")) == 1) lesson.setDownloaded(true);
                    else lesson.setDownloaded(false);

                    entries.add(lesson);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close(); //close cursor
            }
        }
        return entries;
    }

    /**
     * Lists only words whose is_remind is 1, lowest star first; rows cleared by removeRemindEntry
     * are left out.
     */
    public ArrayList<GeneralEntry> getAllRemindEntry() {

        ArrayList<GeneralEntry> entries = new ArrayList<>();
        if (db == null) {
            return entries;
        }

        synchronized (TAG) {
            String sql = "select * from " + REMIND_TABLE + " where is_remind=1 order by star ASC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry word = new GeneralEntry();
                    word.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                    word.setKorean(cursor.getString(cursor.getColumnIndex("name")));
                    word.setDescription(cursor.getString(cursor.getColumnIndex("trans")));
                    word.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
                    word.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                    word.setStar(cursor.getInt(cursor.getColumnIndex("star")));
                    word.setFavorite(true);
                    entries.add(word);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close(); //close cursor
            }
        }
        return entries;
    }

    /**
     * Get all bookmark entries
     *
     * return list of all bookmark entries
     */
    public ArrayList<GeneralEntry> getAllBookMarkEntry() {
        ArrayList<GeneralEntry> words = new ArrayList<>();
        if (db == null) {
            return words;
        }

        synchronized (TAG) {
            // Ordering by the autoincrement id gives the order in which rows were last saved,
            // because each save deletes and reinserts its row. Rows with is_remind 0 are included,
            // which lets setBookmark still copy their star.
            String sql = "select * from " + REMIND_TABLE + " order by id ASC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    GeneralEntry word = new GeneralEntry();
                    word.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
                    word.setKorean(cursor.getString(cursor.getColumnIndex("name")));
                    word.setDescription(cursor.getString(cursor.getColumnIndex("trans")));
                    word.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
                    word.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                    word.setStar(cursor.getInt(cursor.getColumnIndex("star")));

                    if(cursor.getInt(cursor.getColumnIndex("is_remind")) == 1){
                        word.setFavorite(true);
                    }else word.setFavorite(false);

                    words.add(word);
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close(); //close cursor
            }
        }
        return words;
    }

    /**
     * Unfavorites a lesson by rewriting its row with is_favorite 0 instead of deleting it, so the
     * downloaded flag and other stored values stay. The caller's object is changed too. Returns 0
     * for null, otherwise addLessonBookmark's result.
     */
    public long removeFavoriteLesson(GeneralEntry lesson){
        if (lesson == null) {
            return 0;
        }
               lesson.setFavorite(false);
        return addLessonBookmark(lesson);
    }

    /**
     * Clears a word the same way, rewriting its row with is_remind 0 so its star is kept and the
     * caller's object is changed. Returns 0 for null, otherwise addBookmarkEntry's result.
     */
    public long removeRemindEntry(GeneralEntry word) {
        if (word == null) {
            return 0;
        }
               word.setFavorite(false);
        return addBookmarkEntry(word);
    }


    /**
     * The argument is matched against word_id. Returns true when any row exists for that id,
     * whatever its is_remind value, so a word cleared by removeRemindEntry still counts. Returns
     * false without a database or when the query throws.
     */
    public boolean isRemind(int index) {
        if (db == null) {
            return false;
        }
        synchronized (TAG) {
            String selectString = "select 1 from " + REMIND_TABLE + " where word_id=%d";
            Cursor cursor = null;
            boolean ret = false;
            try {
                cursor = db.rawQuery(String.format(selectString, index), null);
                ret = (cursor != null) && cursor.moveToFirst();
            } catch (Exception e) {
                ret = false;
            }
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            return ret;
        }
    }
}
