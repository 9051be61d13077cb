/*
 * Holds the views of one list row, and as static constants the database and table names and the
 * base addresses that request URLs are built from.
 */
package mobi.elvolor.video.entitys;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

	public ImageView iv;
	public ImageView ivStar;
	public TextView tv;
	public TextView tvDuration;
	public TextView tvSource;

	public static final String DATABASE = "kbm_db";
	public static final String MYVIDEO_TABLE_NAME = "tMyVideo";
	public static final String RandomUrl = "http://videoapi.sample-video.example/hp.asp";
	public static final String searchUrl = "http://videoapi.sample-video.example/search.asp?k=";
	public static final String PageUrl = "http://videoapi.sample-video.example/?pg=";
	/**
	 * Begins with "&", so it adds a page parameter to a query that is already started, as in
	 * searchUrl.
	 */
	public static final String searchPageUrl = "&pg=";
	public static final String PlayUrl = "http://video.sample-video.example/play.asp?playurl=";

}
