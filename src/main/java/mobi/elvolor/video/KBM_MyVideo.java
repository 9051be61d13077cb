/*
 * Shows the starred videos held in the local tMyVideo table and lets the user open one in
 * KBM_WebView, toggle its star, or go back to the online list in KBM. showall reads the table on
 * the calling thread through DBMovieBriefInfo into aList and attaches MyAdapter, which draws rows
 * from aList the same way as the list in KBM. The refresh button reruns showall with a new
 * adapter, so rows unstarred since the last load disappear.
 */
package mobi.elvolor.video;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.asyncimage.AsyncImage;
import mobi.elvolor.video.db.DataBaseOperate;
import mobi.elvolor.video.entitys.ViewHolder;
import mobi.elvolor.video.pojo.MovieBriefPojo;
import mobi.elvolor.video.resourse.DBMovieBriefInfo;

public class KBM_MyVideo extends ListActivity {
	/**
	 * Loaded in full by showall; there is no paging here.
	 */
	public List<MovieBriefPojo> aList;
	private Button btNew_my, btMyVideo_my;
	MovieBriefPojo mbp;
	/**
	 * Counts back presses for onKeyDown.
	 */
	private int exit = 0;
	private ListView listView;
	private MyAdapter myAdapter;
	AsyncImage asyncImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myvideo);
		btNew_my = (Button) findViewById(R.id.btNew_my);
		btMyVideo_my = (Button) findViewById(R.id.btMyVideo_my);
		btNew_my.setOnClickListener(new btNew_my());
		btMyVideo_my.setOnClickListener(new btMyVideo_my());
		mbp = new MovieBriefPojo();
		myAdapter = new MyAdapter();
		showall();
	}

	/**
	 * Loading is synchronous, so the list is complete when setAdapter is called and no background
	 * thread or handler is involved.
	 */
	public void showall() {
		try {
			aList = new DBMovieBriefInfo().findXml(this);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		listView = this.getListView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(myAdapter);
	}

	/**
	 * 监听--我爱的视频
	 */
	private class btMyVideo_my implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dropping the old list and adapter forces a full reload from the table.
			aList = null;
			mbp = new MovieBriefPojo();
			myAdapter = new MyAdapter();
			showall();
		}
	}

	/**
	 * 监听--新发布视频
	 */
	private class btNew_my implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(KBM_MyVideo.this, KBM.class);
			startActivity(intent);
			// This activity closes, so only the online list remains.
			finish();
		}
	}

	/**
	 * Unlike KBM, no ad check is made and no star flag is stored; the origin flag recorded in the
	 * "xxx" preferences is "MyVideo".
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mbp = aList.get(position);
		Intent intent = new Intent();
		SharedPreferences settings = getSharedPreferences("xxx", Context.MODE_PRIVATE);
		settings.edit().putString("Flag", "MyVideo").putString("VideoInfo", "http://video.clipstream.example/play.asp?playurl=" + mbp.getVideoPlayUrl() + "&n="
				+ URLEncoder.encode(mbp.getMovieName()) + "&k=" + URLEncoder.encode(mbp.getKeyWord()) + "&vid=" + URLEncoder.encode(mbp.getID())).commit();
		intent.setClass(this, KBM_WebView.class);
		startActivity(intent);
	}

	/**
	 * 
	 * 双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// exit is never reset, so the first back press only warns and the second finishes;
		// held-key repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exit++;
			switch (exit) {
			case 1:
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_LONG).show();
				break;
			case 2:
				finish();
				break;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Reads aList on every call; a new instance is made on each refresh.
	 */
	public class MyAdapter extends BaseAdapter {
		public int getCount() {
			return aList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			asyncImage = new AsyncImage();
			// convertView is not reused; each call inflates a new row and creates a new
			// AsyncImage.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.allmovieshow, null);
			final ViewHolder vh = new ViewHolder();
			vh.iv = (ImageView) view.findViewById(R.id.allimageview);
			vh.tv = (TextView) view.findViewById(R.id.allname);
			vh.tvDuration = (TextView) view.findViewById(R.id.tvDuration);
			vh.tvSource = (TextView) view.findViewById(R.id.tvSource);
			vh.ivStar = (ImageView) view.findViewById(R.id.alllove);
			view.setTag(vh);
			// mbp is shared with the click handlers and is overwritten by every row drawn.
			mbp = aList.get(position);
			// Tagging with the URL lets the async callback find the row still showing that image;
			// otherwise the bitmap is dropped.
			vh.iv.setTag(mbp.getImageUrl());
			try {
				Bitmap bmp = asyncImage.loadBitmap(mbp.getImageUrl(), mbp.getID(), new AsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bmp, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(bmp);
						}
					}
				});
				// A null result means the image is not ready yet; the placeholder shows until
				// imageLoaded runs.
				if (bmp == null) {
					vh.iv.setImageResource(android.R.drawable.ic_menu_upload);
				} else {
					vh.iv.setImageBitmap(bmp);
				}
				vh.tvDuration.setText(mbp.getDuration());
				vh.tvSource.setText("来源:" + mbp.getSourceName());
				vh.tv.setText(mbp.getMovieName());
				vh.tv.setTextColor(Color.WHITE);
				vh.ivStar.setBackgroundResource(mbp.getStarImage());
				vh.ivStar.setTag(mbp.getStarTag());
			} catch (Exception e) {
				e.printStackTrace();
			}
			vh.ivStar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is read again because later getView calls have since overwritten
					// mbp.
					mbp = aList.get(position);
					if (vh.ivStar.getTag().equals("0")) {
						vh.ivStar.setBackgroundResource(R.drawable.star_1);
						vh.ivStar.setTag("1");
						mbp.setStarImage(R.drawable.star_1);
						mbp.setStarTag("1");
						// Builds a tMyVideo row from the item's fields and inserts it; the item's
						// own star fields are updated first so a redrawn row keeps the state.
						ContentValues values = new ContentValues();
						values.put("VideoId", mbp.getID());
						values.put("VideoDuration", mbp.getDuration());
						values.put("VideoName", mbp.getMovieName());
						values.put("VideoImageURL", mbp.getImageUrl());
						values.put("VideoSource", mbp.getSourceName());
						values.put("VideoPlayURL", mbp.getVideoPlayUrl());
						values.put("VideoKeywords", mbp.getKeyWord());
						DataBaseOperate.Insert(KBM_MyVideo.this, "tMyVideo", values);
					} else {
						vh.ivStar.setBackgroundResource(R.drawable.star_0);
						vh.ivStar.setTag("0");
						mbp.setStarImage(R.drawable.star_0);
						mbp.setStarTag("0");
						// Unstarring deletes the row at once, but the item stays in aList and on
						// screen until showall reloads.
						DataBaseOperate.Delete(KBM_MyVideo.this, "tMyVideo", "VideoId=?", new String[] { mbp.getID() });
					}
				}
			});
			return view;
		}
	}
}
