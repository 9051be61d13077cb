/*
 * Loads the saved videos from the tMyVideo table into MovieBriefPojo entries and marks each one as
 * starred. It runs on the caller's thread. When the table is empty it shows a Toast and returns an
 * empty list, so it needs a thread that can show a Toast, such as the UI thread.
 */
package mobi.elvolor.video.resourse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.R;
import mobi.elvolor.video.db.DatabaseHelper;
import mobi.elvolor.video.entitys.ViewHolder;
import mobi.elvolor.video.pojo.MovieBriefPojo;

public class DBMovieBriefInfo {
	public List<MovieBriefPojo> findXml(Context context) throws ParserConfigurationException {
		List<MovieBriefPojo> result = new ArrayList<MovieBriefPojo>();
		DatabaseHelper dbHelper = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Reads seven named columns, with higher PK_ID values first. The loop looks up each column
		// index by name, so the projection order does not matter.
		Cursor cursor = db.query(ViewHolder.MYVIDEO_TABLE_NAME, new String[] { "VideoId", "VideoDuration", "VideoName", "VideoImageURL", "VideoSource", "VideoKeywords", "VideoPlayURL" }, null, null, null, null, "PK_ID DESC");
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				MovieBriefPojo movieBriefPojo = new MovieBriefPojo();
				movieBriefPojo.setID(cursor.getString(cursor.getColumnIndex("VideoId")));
				movieBriefPojo.setDuration(cursor.getString(cursor.getColumnIndex("VideoDuration")));
				movieBriefPojo.setMovieName(cursor.getString(cursor.getColumnIndex("VideoName")));
				movieBriefPojo.setImageUrl(cursor.getString(cursor.getColumnIndex("VideoImageURL")));
				movieBriefPojo.setSourceName(cursor.getString(cursor.getColumnIndex("VideoSource")));
				movieBriefPojo.setKeyWord(cursor.getString(cursor.getColumnIndex("VideoKeywords")));
				movieBriefPojo.setVideoPlayUrl(cursor.getString(cursor.getColumnIndex("VideoPlayURL")));
				// Saved entries get starTag "1" with the star_1 image; the network readers use "0"
				// with star_0.
				movieBriefPojo.setStarTag("1");
				movieBriefPojo.setStarImage(R.drawable.star_1);
				result.add(movieBriefPojo);
			}
		} else {
			Toast.makeText(context, "您还未选中最爱视频。", Toast.LENGTH_LONG).show();
		}
		// The cursor is closed before the database that owns it.
		cursor.close();
		db.close();

		return result;
	}
}
