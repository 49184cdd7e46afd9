/*
 * Reads lessons, lesson vocabulary and three other content tables from an existing SQLite file and
 * turns each row into a GeneralEntry. Each public reader opens its own connection through
 * getWritableDatabase, runs one SELECT while holding the lock on databaseName, copies every row
 * into a new list, then closes the cursor and the connection. The readers can be called in any
 * order. A missing file, a failed open or a failed query gives an empty list instead of an
 * exception.
 */
package com.jalnotia.englishreading.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.englishreading.common.Contants;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.entry.GeneralEntry;

import java.io.File;
import java.util.ArrayList;

public class ListeningDB
{
	/**
	 * The literal is always replaced in the constructor. The string object is also the monitor
	 * that getWritableDatabase and every reader synchronize on, so opening and reading through one
	 * instance happen one at a time.
	 */
	private String databaseName = "english_reading_v1.db";
	protected Context context;
	/**
	 * Resolved once in the constructor; when it is null, every reader returns an empty list.
	 */
	private String filePath;
	
	public ListeningDB(Context context, String databaseName)
	{
		filePath = Util.getDatabasePath(context, databaseName);
		this.databaseName = databaseName;
		this.context = context;
	}

	
	/**
	 * Returns null when the path is null, the file is absent, the existence check throws or the
	 * open fails. CREATE_IF_NECESSARY is not passed, so a missing file is never created. The
	 * caller owns the connection and must close it.
	 */
	private SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase mDatabase = null;
		if(filePath == null)
			return mDatabase;
		File f = new File(filePath);
		try
		{
			if(!f.exists())
				return mDatabase;
		}
		catch (Exception e)
		{
			return mDatabase;
		}
		synchronized(databaseName)
		{
			try
			{
				mDatabase = SQLiteDatabase.openDatabase(filePath, null , SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} 
			catch (Exception e)
			{
			}
		}
		return mDatabase;
	}
	

	/**
	 * Returns one level's lessons, highest _id first. For level 2 the query is SELECT * FROM
	 * lesson where level = 2 order by _id desc, and Locale.ENGLISH keeps the number in ASCII
	 * digits on any device locale.
	 */
	public ArrayList<GeneralEntry>	 getLessonList(int level)
	{
		ArrayList<GeneralEntry>	ret_list = new ArrayList<GeneralEntry>();
		SQLiteDatabase mDatabase = getWritableDatabase(); 

		if(mDatabase == null)
			return ret_list;
		String query =  String.format(java.util.Locale.ENGLISH,
				"SELECT * FROM lesson where level = %d order by _id desc", level);
		synchronized(databaseName)
		{
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.rawQuery(query, null);
			}catch(Exception e)
			{
			}
			// If rawQuery failed, the cursor stays null, so the list stays empty but the
			// connection is still closed below.
			if(cursor!=null)
			{
				while(cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					// Media URLs are built from the row id rather than read from the table: id 42
					// gives URL_SERVER + /media/mp3/42.mp3 and /media/image/42.jpg.
					entry.setUrlAudio(Contants.URL_SERVER + "/media/mp3/" + entry.getId() + ".mp3");
					entry.setImageUrl(Contants.URL_SERVER + "/media/image/" + entry.getId() + ".jpg");
					entry.setTranscript(cursor.getString(cursor.getColumnIndex("transcript")));
					try
					{
						// If the date column is absent, getColumnIndex gives -1 and getString
						// throws. The catch then stores an empty date and keeps the row.
						entry.setDatePosted(cursor.getString(cursor.getColumnIndex("date")));
					}catch(Exception e)
					{
						entry.setDatePosted("");
					}
					ret_list.add(entry);
				}
			}
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}catch(Exception e)
				{
				}
			}
			try
			{
				// Each call closes its connection, so the next reader opens a fresh one; the
				// returned entries hold only values already read.
				mDatabase.close();
			}catch(Exception e)
			{
			}
		}
		return ret_list;		
	}
	/**
	 * Same mapping as getLessonList, across all levels.
	 */
	public ArrayList<GeneralEntry>	 getAllLesson()
	{
		ArrayList<GeneralEntry>	ret_list = new ArrayList<GeneralEntry>();
		SQLiteDatabase mDatabase = getWritableDatabase(); 

		if(mDatabase == null)
			return ret_list;
		String query =  String.format(java.util.Locale.ENGLISH,
				"SELECT * FROM lesson order by _id desc");
		synchronized(databaseName)
		{
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.rawQuery(query, null);
			}catch(Exception e)
			{
			}
			if(cursor!=null)
			{
				while(cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					entry.setUrlAudio(Contants.URL_SERVER + "/media/mp3/" + entry.getId() + ".mp3");
					entry.setImageUrl(Contants.URL_SERVER + "/media/image/" + entry.getId() + ".jpg");
					entry.setTranscript(cursor.getString(cursor.getColumnIndex("transcript")));
					try
					{
						entry.setDatePosted(cursor.getString(cursor.getColumnIndex("date")));
					}catch(Exception e)
					{
						entry.setDatePosted("");
					}
					ret_list.add(entry);
				}
			}
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}catch(Exception e)
				{
				}
			}
			try
			{
				mDatabase.close();
			}catch(Exception e)
			{
			}
		}
		return ret_list;		
	}
	/**
	 * Returns one lesson's words in ascending _id order. Each word, mean and type is stored as
	 * title, description and word type, and no media URLs are set.
	 */
	public ArrayList<GeneralEntry>	 getVocabList(int lessonId)
	{
		ArrayList<GeneralEntry>	ret_list = new ArrayList<GeneralEntry>();
		SQLiteDatabase mDatabase = getWritableDatabase(); 

		if(mDatabase == null)
			return ret_list;
		String query =  String.format(java.util.Locale.ENGLISH,
				"SELECT * FROM words where lesson = %d order by _id asc", lessonId);
		synchronized(databaseName)
		{
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.rawQuery(query, null);
			}catch(Exception e)
			{
			}
			if(cursor!=null)
			{
				while(cursor.moveToNext())
				{
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					entry.setTitle(cursor.getString(cursor.getColumnIndex("word")));
					entry.setDescription(cursor.getString(cursor.getColumnIndex("mean")));
					entry.setTypeWord(cursor.getString(cursor.getColumnIndex("type")));
					ret_list.add(entry);
				}
			}
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}catch(Exception e)
				{
				}
			}
			try
			{
				mDatabase.close();
			}catch(Exception e)
			{
			}
		}
		return ret_list;		
	}
	/**
	 * Reads the reading table, highest value in the no column first. The loop sits inside the try,
	 * so a failure partway through keeps the entries already added and still closes both
	 * resources.
	 */
	public ArrayList<GeneralEntry>	 getTodayLesson() {
		ArrayList<GeneralEntry>	ret_list = new ArrayList<GeneralEntry>();
		SQLiteDatabase mDatabase = getWritableDatabase();

		if(mDatabase == null)
			return ret_list;
		String query =  String.format(java.util.Locale.ENGLISH,
				"SELECT * FROM reading order by no desc");
		synchronized(databaseName)
		{
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.rawQuery(query, null);
				if(cursor!=null)
				{
					while(cursor.moveToNext())
					{
						GeneralEntry entry = new GeneralEntry();
						entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						entry.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
						// Entries from this table carry type 3, against 1 in getTodayVideo and 2
						// in getLifeScience.
						entry.setType(3);

						ret_list.add(entry);
					}
				}
			}catch(Exception e)
			{
			}
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}catch(Exception e)
				{
				}
			}
			try
			{
				mDatabase.close();
			}catch(Exception e)
			{
			}
		}
		return ret_list;
	}
	public ArrayList<GeneralEntry>	 getTodayVideo() {
		ArrayList<GeneralEntry>	ret_list = new ArrayList<GeneralEntry>();
		SQLiteDatabase mDatabase = getWritableDatabase();

		if(mDatabase == null)
			return ret_list;
		String query =  String.format(java.util.Locale.ENGLISH,
				"SELECT * FROM new order by no desc");
		synchronized(databaseName)
		{
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.rawQuery(query, null);
				if(cursor!=null)
				{
					while(cursor.moveToNext())
					{
						GeneralEntry entry = new GeneralEntry();
						entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						// In this table the descript column fills the transcript field.
						entry.setTranscript(cursor.getString(cursor.getColumnIndex("descript")));
						entry.setTime(cursor.getString(cursor.getColumnIndex("time")));
						// A missing video_id column gives that row an empty video id instead of
						// ending the read.
						try {
							entry.setVideoId(cursor.getString(cursor.getColumnIndex("video_id")));
						}catch (Exception e) {
							entry.setVideoId("");
						}
						entry.setType(1);

						ret_list.add(entry);
					}
				}
			}catch(Exception e)
			{
			}
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}catch(Exception e)
				{
				}
			}
			try
			{
				mDatabase.close();
			}catch(Exception e)
			{
			}
		}
		return ret_list;
	}
	/**
	 * Same steps as getTodayVideo, but over the data table, taking the transcript from a
	 * transcript column and tagging entries with type 2.
	 */
	public ArrayList<GeneralEntry>	 getLifeScience() {
		ArrayList<GeneralEntry>	ret_list = new ArrayList<GeneralEntry>();
		SQLiteDatabase mDatabase = getWritableDatabase();

		if(mDatabase == null)
			return ret_list;
		String query =  String.format(java.util.Locale.ENGLISH,
				"SELECT * FROM data order by no desc");
		synchronized(databaseName)
		{
			Cursor cursor = null;
			try
			{
				cursor = mDatabase.rawQuery(query, null);
				if(cursor!=null)
				{
					while(cursor.moveToNext())
					{
						GeneralEntry entry = new GeneralEntry();
						entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						entry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						entry.setTranscript(cursor.getString(cursor.getColumnIndex("transcript")));
						entry.setTime(cursor.getString(cursor.getColumnIndex("time")));
						try {
							entry.setVideoId(cursor.getString(cursor.getColumnIndex("video_id")));
						}catch (Exception e) {
							entry.setVideoId("");
						}
						entry.setType(2);

						ret_list.add(entry);
					}
				}
			}catch(Exception e)
			{
			}
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}catch(Exception e)
				{
				}
			}
			try
			{
				mDatabase.close();
			}catch(Exception e)
			{
			}
		}
		return ret_list;
	}
}
