/*
 * Stores word reminders, lesson bookmarks and vocabulary reminders in a local SQLite database, and
 * copies the stored flags back onto freshly loaded entry lists. The constructor opens one writable
 * connection into the shared db field, and every read and write goes through it; once
 * closeDatabase clears it, reads return empty lists or false and writes return -1. Each save
 * deletes the existing row for the entry's key and then inserts a new one, so every key keeps a
 * single row. The remove methods rewrite that row with the flag cleared instead of deleting it.
 * All database work is serialized on the TAG object, and table names and schema come from
 * DefDataName.
 */
package com.jalnotia.englishreading.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.englishreading.entry.GeneralEntry;
import com.jalnotia.englishreading.entry.PhraseEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
    /**
     * Also the monitor for every synchronized block; as a static field it is one object shared by
     * all instances, so operations from separate BookMarkDB objects exclude each other too.
     */
    public static final String TAG = BookMarkDB.class.getCanonicalName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates all three tables and so discards every stored bookmark.
     */
    public static final int DATABASE_VERSION = 4;

    public static final String DATABASE_NAME = "bookmark.db";

    Context context;
    /**
     * Null when opening failed in the constructor or after closeDatabase; each data method checks
     * it before touching the database.
     */
    SQLiteDatabase db = null;

    public BookMarkDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        synchronized (TAG) {
            try {
                // The first open of the file is what triggers SQLiteOpenHelper's own onCreate or
                // onUpgrade call.
                db = getWritableDatabase();
            } catch (Exception e) {

            }
            // Runs the CREATE statements again on an already opened file; because they use IF NOT
            // EXISTS this is harmless and ensures the tables exist, while a null db (failed open)
            // makes onCreate return at once.
            onCreate(db);
        }
    }

    /**
     * Returns the compile-time constant, not the version recorded in the opened database file.
     */
    public int getCurrentVersion() {
        return DATABASE_VERSION;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Covers the constructor path, where db stays null if getWritableDatabase threw.
        if (db == null) {
            return;
        }
        synchronized (TAG) {
            db.execSQL(STR_CREATE_REMIND_TABLE);
            db.execSQL(STR_CREATE_LESSON_TABLE);
            db.execSQL(STR_CREATE_VOCABULARY_TABLE);
        }
    }

    /**
     * oldVersion and newVersion are ignored: any version change drops all three tables and
     * rebuilds them empty through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null)
            return;
        synchronized (TAG) {
            db.execSQL(STR_DROP_REMIND_TABLE);
            db.execSQL(STR_DROP_LESSON_TABLE);
            db.execSQL(STR_DROP_VOCABULARY_TABLE);
        }
        onCreate(db);
    }

    public void closeDatabase() {
        try {
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {
        }
        // Cleared even when close threw, so later calls take their no-connection branch.
        db = null;
    }

    /*BOOK MARK WORDS AND LESSONS*/
    public long addBookmarkEntry(GeneralEntry entry) {
        // Returns 0 for a null entry, -1 without a connection, otherwise the result of insert,
        // which is the new row id or -1 if the insert failed.
        if (entry == null)
            return 0;
        if (db == null)
            return -1;
        ContentValues val = new ContentValues();
        val.put("word_id", entry.getId());
        val.put("name", entry.getWord());
        val.put("trans", entry.getDescription());
        val.put("mp3", entry.getMp3());
        val.put("imageUrl", entry.getImageUrl());
        val.put("star", entry.getStar());
        // A Boolean put into ContentValues is stored as 1 or 0, which is why the readers test
        // is_remind == 1.
        val.put("is_remind", entry.isFavorite());
        synchronized (TAG) {
            // Deleting by word_id first keeps one row per word; the reinserted row gets a new
            // autoincrement id, so a re-saved word moves to the end of getAllBookMarkEntry's id
            // order.
            db.delete(REMIND_TABLE, "word_id = " + entry.getId(), null);
            return db.insert(REMIND_TABLE, null, val);
        }
    }

    /**
     * Returns -1 without a connection, otherwise the row id from insert.
     */
    public long addLessonBookmark(GeneralEntry entry) {
        if (db == null)
            return -1;
        ContentValues val = new ContentValues();
        val.put("lesson_id", entry.getId());
        val.put("title", entry.getTitle());
        val.put("description", entry.getDescription());
        val.put("date_post", entry.getDatePosted());
        val.put("image_url", entry.getImageUrl());
        val.put("audio_url", entry.getUrlAudio());
        // The date column is the sort key for both lesson queries, newest first.
        val.put("date", entry.getDate());
        val.put("transcript", entry.getTranscript());
        val.put("is_favorite", entry.isFavorite());
        val.put("is_downloaded", entry.isDownloaded());
        synchronized (TAG) {
            // Same replace pattern as the word table, keyed on lesson_id.
            db.delete(LESSON_TABLE, "lesson_id = " + entry.getId(), null);
            return db.insert(LESSON_TABLE, null, val);
        }
    }


    /**
     * Marks every listed entry as not favorite, then copies favorite and star from stored rows
     * with the same id. Example: list ids 3 and 5, stored row 5 with is_remind 1 and star 2: entry
     * 5 becomes favorite with star 2, and entry 3 becomes non-favorite with its star untouched.
     */
    public void setBookmark(ArrayList<GeneralEntry> listBook) {
        if (listBook == null || listBook.size() == 0)
            return;
        ArrayList<GeneralEntry> allBookMark = getAllBookMarkEntry();
        for (GeneralEntry e : listBook) {
            e.setFavorite(false);
        }
        for (GeneralEntry myEntry : allBookMark) {
            for (GeneralEntry entry : listBook) {
                if (entry.getId() == myEntry.getId() ) {
                    entry.setFavorite(myEntry.isFavorite());
                    entry.setStar(myEntry.getStar());
                }
            }
        }
    }

    /**
     * Resets favorite and downloaded on every listed lesson, then restores both from stored rows
     * whose lesson_id matches; lessons with no stored row stay false for both.
     */
    public void setLessonBookMark(ArrayList<GeneralEntry> listLesson) {
        if (listLesson == null || listLesson.size() == 0)
            return;
        for (GeneralEntry e : listLesson) {
            e.setFavorite(false);
            e.setDownloaded(false);
        }
        ArrayList<GeneralEntry> mLessonBook = getAllLessonBookMark();
        for (GeneralEntry mylesson : mLessonBook) {
            for (GeneralEntry entry : listLesson) {
                if (entry.getId() == mylesson.getId() ) {
                    entry.setFavorite(mylesson.isFavorite());
                    entry.setDownloaded(mylesson.isDownloaded());
                }
            }
        }
    }

    /**
     * Returns every stored lesson row, including ones whose favorite flag was cleared by
     * removeFavoriteLesson, newest date first; the date field itself is not copied back onto the
     * entries.
     */
    public ArrayList<GeneralEntry> getAllLessonBookMark() {
        ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + LESSON_TABLE + " order by date DESC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(c.getInt(c.getColumnIndex("lesson_id")));
                    entry.setTitle(c.getString(c.getColumnIndex("title")));
                    entry.setUrlAudio(c.getString(c.getColumnIndex("audio_url")));
                    entry.setDescription(c.getString(c.getColumnIndex("description")));
                    entry.setImageUrl(c.getString(c.getColumnIndex("image_url")));
                    entry.setDatePosted(c.getString(c.getColumnIndex("date_post")));
                    entry.setTranscript(c.getString(c.getColumnIndex("transcript")));
                    if (c.getInt(c.getColumnIndex("is_favorite")) == 1) {
                        entry.setFavorite(true);
                    } else {
                        entry.setFavorite(false);
                    }
                    if (c.getInt(c.getColumnIndex("is_downloaded")) == 1) {
                        entry.setDownloaded(true);
                    } else {
                        entry.setDownloaded(false);
                    }
                    list.add(entry);
                } while (c.moveToNext());
            }
            // The cursor is closed here before the list is returned, inside the lock.
            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }

    /**
     * Favorite is set true directly because the where clause already limits rows to is_favorite=1.
     */
    public ArrayList<GeneralEntry> getFavoriteLessonList() {
        ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + LESSON_TABLE + " where is_favorite=1 order by date DESC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(c.getInt(c.getColumnIndex("lesson_id")));
                    entry.setTitle(c.getString(c.getColumnIndex("title")));
                    entry.setUrlAudio(c.getString(c.getColumnIndex("audio_url")));
                    entry.setDescription(c.getString(c.getColumnIndex("description")));
                    entry.setImageUrl(c.getString(c.getColumnIndex("image_url")));
                    entry.setDatePosted(c.getString(c.getColumnIndex("date_post")));
                    entry.setTranscript(c.getString(c.getColumnIndex("transcript")));
                    entry.setFavorite(true);
                    if (c.getInt(c.getColumnIndex("is_downloaded")) == 1) {
                        entry.setDownloaded(true);
                    } else {
                        entry.setDownloaded(false);
                    }
                    list.add(entry);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }

    /**
     * Only words with is_remind=1, lowest star first; favorite is set true because the query
     * guarantees it.
     */
    public ArrayList<GeneralEntry> getAllRemindEntry() {
        ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + REMIND_TABLE + " where is_remind=1 order by star ASC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(c.getInt(c.getColumnIndex("word_id")));
                    entry.setWord(c.getString(c.getColumnIndex("name")));
                    entry.setDescription(c.getString(c.getColumnIndex("trans")));
                    entry.setMp3(c.getString(c.getColumnIndex("mp3")));
                    entry.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
                    entry.setStar(c.getInt(c.getColumnIndex("star")));
                    entry.setFavorite(true);
                    list.add(entry);
                } while (c.moveToNext());
            }

            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }

    /**
     * Returns all word rows in insertion order, both reminded and cleared, with is_remind mapped
     * onto the favorite flag.
     */
    public ArrayList<GeneralEntry> getAllBookMarkEntry() {
        ArrayList<GeneralEntry> list = new ArrayList<GeneralEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + REMIND_TABLE + " order by id ASC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    GeneralEntry entry = new GeneralEntry();
                    entry.setId(c.getInt(c.getColumnIndex("word_id")));
                    entry.setWord(c.getString(c.getColumnIndex("name")));
                    entry.setDescription(c.getString(c.getColumnIndex("trans")));
                    entry.setMp3(c.getString(c.getColumnIndex("mp3")));
                    entry.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
                    entry.setStar(c.getInt(c.getColumnIndex("star")));
                    if (c.getInt(c.getColumnIndex("is_remind")) == 1) {
                        entry.setFavorite(true);
                    } else {
                        entry.setFavorite(false);
                    }
                    list.add(entry);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }

    /**
     * Changes the caller's entry and rewrites its row rather than deleting it, so the lesson still
     * appears in getAllLessonBookMark with favorite false and its downloaded flag kept.
     */
    public long removeFavoriteLesson(GeneralEntry entry) {
        if (entry == null)
            return 0;
        entry.setFavorite(false);
        return addLessonBookmark(entry);
    }

    /**
     * Like removeFavoriteLesson: the word row stays with is_remind 0 and drops out of
     * getAllRemindEntry.
     */
    public long removeRemindEntry(GeneralEntry entry) {
        if (entry == null)
            return 0;
        entry.setFavorite(false);
        return addBookmarkEntry(entry);
    }

    /**
     * Reports whether any row with this word_id exists in the word table, whatever its is_remind
     * value; a query exception leaves the result false.
     */
    public boolean isRemind(int id) {
        if (db == null) {
            return false;
        }
        boolean result = false;
        synchronized (TAG) {
            try {
                Cursor c = db.rawQuery(String.format("select 1 from " + REMIND_TABLE + " where word_id=%d", id), null);
                if (c != null) {
                    result = c.moveToFirst();
                    c.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /*BOOK MARK VOCABULARY*/
    public long addBookmarkEntryVocabulary(PhraseEntry data) {
        // Returns 0 for null data, -1 without a connection, otherwise the row id from insert.
        if (data == null)
            return 0;
        if (db == null)
            return -1;
        ContentValues val = new ContentValues();
        val.put("word_id", data.getId());
        val.put("name", data.getTitle());
        val.put("trans", data.getTranslate());
        val.put("mp3", data.getMp3());
        val.put("example", data.getExample());

        val.put("example_mean", data.getExampleMean());
        val.put("pronounce", data.getPronounce());
        val.put("type_word", data.getTypeWord());
        val.put("type", data.getType());
        val.put("star", data.getStar());
        val.put("star_example", data.getStarExample());
        val.put("is_remind", data.isRemind());
        synchronized (TAG) {
            // entries of type 13 are matched by name instead of id
            if (data.getType() == 13) {
                db.delete(VOCABULARY_TABLE, "name = ? and type = " + data.getType(), new String[]{data.getTitle()});
            } else {
                // For other types a row is identified by word_id and type together, so the same
                // word_id stored under two types keeps two separate rows.
                db.delete(VOCABULARY_TABLE, "word_id = " + data.getId() + " and type = " + data.getType(), null);
            }
            return db.insert(VOCABULARY_TABLE, null, val);
        }
    }

    /**
     * Reminded vocabulary, lowest star first and newest insertion first among equal stars;
     * star_example is not read here, so it keeps PhraseEntry's default.
     */
    public ArrayList<PhraseEntry> getAllRemindEntryVocabulary() {
        ArrayList<PhraseEntry> list = new ArrayList<PhraseEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + VOCABULARY_TABLE + " where is_remind=1 order by star ASC, id DESC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    PhraseEntry data = new PhraseEntry();
                    data.setId(c.getInt(c.getColumnIndex("word_id")));
                    data.setTitle(c.getString(c.getColumnIndex("name")));
                    data.setTranslate(c.getString(c.getColumnIndex("trans")));
                    data.setMp3(c.getString(c.getColumnIndex("mp3")));
                    data.setStar(c.getInt(c.getColumnIndex("star")));
                    data.setType(c.getInt(c.getColumnIndex("type")));
                    data.setExample(c.getString(c.getColumnIndex("example")));
                    data.setExampleMean(c.getString(c.getColumnIndex("example_mean")));
                    data.setPronounce(c.getString(c.getColumnIndex("pronounce")));
                    data.setTypeWord(c.getString(c.getColumnIndex("type_word")));
                    data.setRemind(true);
                    list.add(data);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }

    /**
     * A stored row matches only when id, title and type all agree; it then supplies remind, star
     * and starExample. Translate and pronounce are filled from storage only when the entry's own
     * value is the empty string, so non-empty values loaded elsewhere win.
     */
    public void setBookMarkListVocabulary(ArrayList<PhraseEntry> listBook) {
        if (listBook == null || listBook.size() == 0)
            return;
        ArrayList<PhraseEntry> mBook = getAllBookMarkEntryVocabulary();
        for (PhraseEntry p : listBook) {
            p.setRemind(false);
        }
        for (PhraseEntry myEntry : mBook) {
            for (PhraseEntry entry : listBook) {
                if (entry.getId() == myEntry.getId() && entry.getTitle().equals(myEntry.getTitle()) && entry.getType() == myEntry.getType()) {
                    entry.setRemind(myEntry.isRemind());
                    entry.setStar(myEntry.getStar());
                    entry.setStarExample(myEntry.getStarExample());
                    if (entry.getTranslate().equals(""))
                        entry.setTranslate(myEntry.getTranslate());
                    if (entry.getPronounce().equals(""))
                        entry.setPronounce(myEntry.getPronounce());
                }
            }
        }
    }

    /**
     * All vocabulary rows in insertion order, with star_example and the is_remind flag read back
     * as well.
     */
    public ArrayList<PhraseEntry> getAllBookMarkEntryVocabulary() {
        ArrayList<PhraseEntry> list = new ArrayList<PhraseEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + VOCABULARY_TABLE + " order by id ASC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    PhraseEntry data = new PhraseEntry();
                    data.setId(c.getInt(c.getColumnIndex("word_id")));
                    data.setTitle(c.getString(c.getColumnIndex("name")));
                    data.setTranslate(c.getString(c.getColumnIndex("trans")));
                    data.setMp3(c.getString(c.getColumnIndex("mp3")));
                    data.setStar(c.getInt(c.getColumnIndex("star")));
                    data.setStarExample(c.getInt(c.getColumnIndex("star_example")));
                    data.setType(c.getInt(c.getColumnIndex("type")));
                    data.setExample(c.getString(c.getColumnIndex("example")));
                    data.setExampleMean(c.getString(c.getColumnIndex("example_mean")));
                    data.setPronounce(c.getString(c.getColumnIndex("pronounce")));
                    data.setTypeWord(c.getString(c.getColumnIndex("type_word")));
                    if (c.getInt(c.getColumnIndex("is_remind")) == 1) {
                        data.setRemind(true);
                    } else {
                        data.setRemind(false);
                    }
                    list.add(data);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }

    /**
     * Rewrites the row with remind cleared; for type 13 the row is matched by name, for other
     * types by word_id and type.
     */
    public long removeRemindEntryVocabulary(PhraseEntry entry) {
        if (entry == null)
            return 0;
        entry.setRemind(false);
        return addBookmarkEntryVocabulary(entry);
    }

    /**
     * Runs the same query and field mapping as getAllRemindEntryVocabulary and returns a new list.
     */
    public ArrayList<PhraseEntry> getAllRemindEntryWord() {
        ArrayList<PhraseEntry> list = new ArrayList<PhraseEntry>();
        if (db == null) {
            return list;
        }
        synchronized (TAG) {
            final Cursor c = db.rawQuery("select * from " + VOCABULARY_TABLE + " where is_remind=1 order by star ASC, id DESC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    PhraseEntry data = new PhraseEntry();
                    data.setId(c.getInt(c.getColumnIndex("word_id")));
                    data.setTitle(c.getString(c.getColumnIndex("name")));
                    data.setTranslate(c.getString(c.getColumnIndex("trans")));
                    data.setMp3(c.getString(c.getColumnIndex("mp3")));
                    data.setStar(c.getInt(c.getColumnIndex("star")));
                    data.setType(c.getInt(c.getColumnIndex("type")));
                    data.setExample(c.getString(c.getColumnIndex("example")));
                    data.setExampleMean(c.getString(c.getColumnIndex("example_mean")));
                    data.setPronounce(c.getString(c.getColumnIndex("pronounce")));
                    data.setTypeWord(c.getString(c.getColumnIndex("type_word")));
                    data.setRemind(true);
                    list.add(data);
                } while (c.moveToNext());
            }
            if (!c.isClosed()) {
                c.close();
            }
            return list;
        }
    }
}
