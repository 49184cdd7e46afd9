/*
 * Holds the table names and the SQL that BookMarkDB uses to create and drop its two tables, so the
 * schema and the code that reads it share one set of names.
 */
package com.jalnotia.englishlistening.database;

public interface DefDataName {
    String LESSON_TABLE = "lesson_tbl_v0";
    String REMIND_TABLE = "remind_tbl_v2";

    /**
     * Each table has its own autoincrement id, separate from word_id or lesson_id, because saves
     * delete and reinsert rows by those ids. IF NOT EXISTS lets creation run again on every start
     * without failing.
     */
    String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " + REMIND_TABLE +
            "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
            + "word_id INTEGER, "
            + "name TEXT, "
            + "trans TEXT, "
            + "pinyin TEXT, "
            + "type_word TEXT, "
            + "lang_code TEXT, "
            + "star INTEGER, "
            + "is_remind INTEGER, "
            + "is_record INTEGER, "
            + "is_passed INTEGER, "
            + "type INTEGER, "
            + "imageUrl TEXT, "
            + "mp3 TEXT "
            + ");";


    String STR_CREATE_LESSON_TABLE = "CREATE TABLE IF NOT EXISTS " + LESSON_TABLE +
            "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
            + "lesson_id INTEGER, "
            + "title TEXT, "
            + "description TEXT, "
            + "transcript TEXT, "
            + "date_post TEXT, "
            + "image_url TEXT, "
            + "audio_url TEXT, "
            + "lang_code TEXT, "
            + "date INTEGER, "
            + "is_favorite INTEGER, "
            + "is_downloaded INTEGER, "
            + "star INTEGER, "
            + "percent INTEGER, "
            + "num_correct INTEGER, "
            + "pos_passed INTEGER, "
            + "is_passed INTEGER, "
            + "type INTEGER"
            + ");";

    /**
     * Used by onUpgrade; IF EXISTS keeps the drop from failing when a table was never created.
     */
    String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;

    String STR_DROP_LESSON_TABLE = "DROP TABLE IF EXISTS " + LESSON_TABLE;
}
