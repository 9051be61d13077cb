/*
 * Gives SQLiteOpenHelper the caller's database name and version 1. The helper runs onCreate the
 * first time that database is opened, building the saved-videos table.
 */
package mobi.elvolor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.elvolor.video.entitys.ViewHolder;

/**
 * Opens the named database and creates the tMyVideo table of saved videos on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		// A null factory selects the default cursor factory, and the stored version is compared
		// with VERSION on every open.
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// PK_ID grows with each insert, so DBMovieBriefInfo can list the newest first.
		db.execSQL("create table " + ViewHolder.MYVIDEO_TABLE_NAME + " (PK_ID INTEGER PRIMARY KEY AUTOINCREMENT, VideoId text, VideoDuration text, "
				+ "VideoName text, VideoImageURL text, VideoSource text, VideoPlayURL text, VideoKeywords text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
