/*
 * Holds the table names and the DROP and CREATE statements for the word, lesson and vocabulary
 * tables, which BookMarkDB reads by implementing this interface. The CREATE statements use IF NOT
 * EXISTS, so running them against existing tables changes nothing.
 */
package com.jalnotia.englishreading.database;

public interface DefDataName {
    String REMIND_TABLE = "remind_tbl_v2";
    String LESSON_TABLE = "lesson_tbl_v0";
    String VOCABULARY_TABLE = "remind_tbl_v1";

    String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS " + REMIND_TABLE;
    String STR_DROP_LESSON_TABLE = "DROP TABLE IF EXISTS " + LESSON_TABLE;
    String STR_DROP_VOCABULARY_TABLE = "DROP TABLE IF EXISTS " + VOCABULARY_TABLE;

    /**
     * The autoincrement id gives the insertion order used by "order by id"; word_id is not unique,
     * so BookMarkDB deletes matching rows before inserting.
     */
    String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS " + REMIND_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, word_id INTEGER, "
            + "name TEXT, trans TEXT, pinyin TEXT, type_word TEXT, lang_code TEXT, star INTEGER, is_remind INTEGER," 
            + " is_record INTEGER, is_passed INTEGER, type INTEGER, imageUrl TEXT, mp3 TEXT );";

    /**
     * lesson_id holds the entry's own id and date is the INTEGER sort key for lesson queries.
     */
    String STR_CREATE_LESSON_TABLE = "CREATE TABLE IF NOT EXISTS " + LESSON_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, lesson_id INTEGER, "
            + "title TEXT, description " + "TEXT, transcript TEXT, date_post TEXT, image_url TEXT, audio_url TEXT, lang_code TEXT, "
            + "date INTEGER, is_favorite INTEGER, is_downloaded INTEGER, "
            + "star INTEGER, percent INTEGER, num_correct INTEGER, pos_passed INTEGER, is_passed INTEGER, type INTEGER);";

    /**
     * Rows are told apart by word_id and type, or by name and type for type 13, as BookMarkDB's
     * delete conditions require.
     */
    String STR_CREATE_VOCABULARY_TABLE = "CREATE TABLE IF NOT EXISTS " + VOCABULARY_TABLE + "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, " +
            "word_id INTEGER, is_remind INTEGER, name TEXT, trans TEXT, mp3 TEXT, mp3_example TEXT, example TEXT, " +
            "example_mean TEXT, pronounce TEXT, type_word TEXT, star INTEGER, star_example INTEGER, type INTEGER);";
}
