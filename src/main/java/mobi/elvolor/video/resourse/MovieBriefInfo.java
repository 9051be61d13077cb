/*
 * Fetches one line of JSON from the given URL and turns its ItemCount entries, keyed "0", "1", and
 * so on, into a new list of MovieBriefPojo with starTag "0". When SearchFlag is true it also
 * stores the response's VideoTotal into the static KBM.VideoNum.
 */
package mobi.elvolor.video.resourse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.KBM;
import mobi.elvolor.video.R;
import mobi.elvolor.video.pojo.MovieBriefPojo;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieBriefInfo {
	public List<MovieBriefPojo> findXml(String Url, boolean SearchFlag) throws ParserConfigurationException, IOException {
		String JsonString = null;
		JSONObject title = null;
		// Set by an HTTP or JSON failure; while set, no items are parsed. After an HTTP failure
		// JsonString stays null and the JSONObject constructor throws, which KBM shows as a failed
		// fetch; after a JSON failure the list comes back empty.
		boolean IOerr = false;
		List<MovieBriefPojo> result = new ArrayList<MovieBriefPojo>();
		// A malformed Url throws MalformedURLException out to the caller, unlike the network
		// errors caught below.
		URL url = new URL(Url);
		try {
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 10000 ms, which is 10 seconds.
			urlConn.setConnectTimeout(10000);
			urlConn.connect();
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				urlConn.disconnect();
				throw new IOException();
			} else {
				InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
				BufferedReader buffer = new BufferedReader(in);
				// Only the first line is read, so the whole JSON body must come on one line;
				// anything after it is ignored.
				JsonString = buffer.readLine();
				in.close();
				urlConn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			IOerr = true;
		}

		try {
			title = new JSONObject(JsonString);
			if (SearchFlag == true) {
				// Set before any item is parsed, so the total is stored even if parsing an item
				// fails later.
				KBM.VideoNum =title.getString("VideoTotal");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			IOerr = true;
		}
		if (IOerr == false) {
			try {
				// Example: ItemCount 3 reads the keys "0", "1" and "2".
				for (int i = 0; i < title.getInt("ItemCount"); i++) {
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
					result.add(movieBriefPojo);
				}
			} catch (JSONException e) {
				// A JSON error partway through keeps the entries already added; a failure at key
				// "2" returns the first two.
				e.printStackTrace();
			}
		}
		return result;
	}
}
