/*
 * Does the same fetch and parse as MovieBriefInfo, but appends the entries to the caller's list
 * and returns that same list, for loading a further page. HTTP and JSON errors are logged and not
 * rethrown. If the response never parses, title stays null and the first title.getInt throws a
 * NullPointerException out to the caller. It also clears the static KBM.ScrollFlag when a page is
 * short.
 */
package mobi.elvolor.video.resourse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.KBM;
import mobi.elvolor.video.R;
import mobi.elvolor.video.pojo.MovieBriefPojo;

import org.json.JSONException;
import org.json.JSONObject;

public class newMovieBriefInfo {
	/**
	 * The list is changed in place; new entries go after the existing ones.
	 */
	public List<MovieBriefPojo> findXml(List<MovieBriefPojo> list, String Url) throws ParserConfigurationException, IOException {
		String JsonString = null;
		JSONObject title = null;
		URL url = new URL(Url);
		try {
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(10000);
			urlConn.connect();
			// Any status other than HTTP OK is treated as a failed read.
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				urlConn.disconnect();
				throw new IOException();
			} else {
				InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				JsonString = buffer.readLine();
				System.out.println(urlConn.getResponseCode());
				in.close();
				urlConn.disconnect();
			}
		} catch (IOException e) {
			Log.e("URLERROR", "IOException");
			e.printStackTrace();
		}

		try {
			title = new JSONObject(JsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Declared outside the loop so that after the loop it holds the number of entries
			// read.
			int i;
			for (i = 0; i < title.getInt("ItemCount"); i++) {
				MovieBriefPojo movieBriefPojo = new MovieBriefPojo();
				JSONObject JsonValue = title.getJSONObject("" + i);
				movieBriefPojo.setID(JsonValue.getString("VideoId"));
				movieBriefPojo.setDuration(JsonValue.getString("VideoDuration"));
				movieBriefPojo.setMovieName(JsonValue.getString("VideoName"));
				movieBriefPojo.setImageUrl(JsonValue.getString("VideoImageURL"));
				movieBriefPojo.setSourceName(JsonValue.getString("VideoSource"));
				movieBriefPojo.setVideoPlayUrl(JsonValue.getString("VideoPlayURL"));
				movieBriefPojo.setKeyWord(JsonValue.getString("VideoKeywords"));
				movieBriefPojo.setStarTag("0");
				movieBriefPojo.setStarImage(R.drawable.star_0);
				movieBriefPojo.setAd(JsonValue.getInt("Ad"));
				list.add(movieBriefPojo);
			}
			// A page with fewer than 9 items clears KBM.ScrollFlag.
			if(i<9)
			{	
				// Example: ItemCount 5 ends the loop with i = 5, so the flag is cleared. This code
				// only sets the flag to false, never back to true.
				KBM.ScrollFlag = false;
			}
		} catch (JSONException e) {
			// A JSON error inside the loop skips the ScrollFlag check and keeps the entries
			// appended so far.
			e.printStackTrace();
		}
		return list;
	}
}
