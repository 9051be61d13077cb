/*
 * Shows a paged list of video briefs from a remote service, either the home feed or a keyword
 * search, and lets the user star items into the local tMyVideo table or open one in KBM_WebView.
 * Each fetch runs fetchPage on a new Thread kept in t. The result comes back through handler on
 * the UI thread, which replaces aList, advances page and refreshes MyAdapter. Scrolling to the
 * bottom starts the next page only while MoreFlag is set. The search and new buttons reset page,
 * adapter and URL before calling showall again, and passUrl, page and UrlSearchFlag must be set
 * before the worker starts because it reads them.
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
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.elvolor.video.asyncimage.AsyncImage;
import mobi.elvolor.video.db.DataBaseOperate;
import mobi.elvolor.video.entitys.ViewHolder;
import mobi.elvolor.video.pojo.MovieBriefPojo;
import mobi.elvolor.video.resourse.MovieBriefInfo;
import mobi.elvolor.video.resourse.newMovieBriefInfo;

public class KBM extends ListActivity {
	/**
	 * Backing list for MyAdapter; each successful fetch replaces it whole on the UI thread, and
	 * the adapter is only attached after the first one has set it.
	 */
	public List<MovieBriefPojo> aList;
	private LinearLayout llMore;
	private TextView tvSearch;
	private EditText etSearch;
	private Button btSearch, btNew, btMyVideo, btSearchGo;
	private RelativeLayout rlSearch;
	/**
	 * Address used for page-0 fetches; btSearchGo puts the search address with the encoded key
	 * here and btNew restores the home address.
	 */
	private String passUrl = "http://videoapi.clipstream.example/hp.asp";
	MovieBriefPojo mbp;
	Thread t;
	/**
	 * MoreFlag gates scroll-triggered fetches: it is false while one is in flight and true after a
	 * success. SearchFlag tracks whether the search panel is open, and UrlSearchFlag selects
	 * search paging in fetchPage and the search handling in the handler.
	 */
	private boolean MoreFlag, SearchFlag = false, UrlSearchFlag = false;
	/**
	 * page counts pages loaded successfully for the current list; exit counts back presses for
	 * onKeyDown.
	 */
	private int page = 0, exit = 0;
	private ListView listView;
	private MyAdapter myAdapter;
	/**
	 * Shown as the search result count once the first search page arrives; btSearchGo clears it
	 * before each search.
	 */
	public static String VideoNum;
	/**
	 * Must also be true for scrolling to load more; onCreate and both list buttons set it.
	 */
	public static boolean ScrollFlag = true;
	AsyncImage asyncImage;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		MoreFlag = false;
		mbp = new MovieBriefPojo();
		myAdapter = new MyAdapter();
		ScrollFlag = true;

		btNew = (Button) findViewById(R.id.btNew);
		btMyVideo = (Button) findViewById(R.id.btMyVideo);
		btSearch = (Button) findViewById(R.id.btSearch);
		btSearchGo = (Button) findViewById(R.id.btSearchGo);
		btNew.setOnClickListener(new btNew());
		btMyVideo.setOnClickListener(new btMyVideo());
		btSearch.setOnClickListener(new btSearch());
		btSearchGo.setOnClickListener(new btSearchGo());
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		etSearch = (EditText) findViewById(R.id.etSearch);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
		// Runs on the UI thread and receives the fetched list or "err" from fetchPage. A fetch that
		// search or new has replaced since it began is dropped. Page is incremented here on success,
		// so page == 1 means a fresh first page and the new adapter must be attached.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.arg1 != t.getId()) {
					return;
				}
				if (!"err".equals(msg.obj)) {
					try {
						aList = (List<MovieBriefPojo>) msg.obj;
						page = page + 1;
						if (page == 1) {
							listView.setAdapter(myAdapter);
						}
						myAdapter.notifyDataSetChanged();
						// Scrolling may load again only after a success; on "err" MoreFlag stays
						// false, so no more pages load by scrolling until search or new is
						// pressed.
						MoreFlag = true;
						// On the first page of a search, hide the keyboard if it is up, close the
						// search panel and report the count.
						if (UrlSearchFlag && page == 1) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
							}
							btSearch.setBackgroundResource(R.drawable.search);
							rlSearch.setVisibility(View.GONE);
							SearchFlag = false;
							tvSearch.setText(VideoNum + "条");
							Toast.makeText(KBM.this, "搜索结果：" + VideoNum + "条", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						// Any exception while applying the result shows the same network toast as
						// an "err" message.
						Toast.makeText(KBM.this, "获取数据失败,请检查网络连接！", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(KBM.this, "获取数据失败,请检查网络连接！", Toast.LENGTH_LONG).show();
				}
				// The loading footer is hidden whatever the outcome.
				llMore.setVisibility(View.GONE);
			}
		};
		page = 0;
		showall();
	}

	/**
	 * Starts a fetch with the current passUrl and page, shows the loading footer and installs a
	 * fresh scroll listener. Because t is reassigned before start, the handler accepts only this
	 * thread's message from then on.
	 */
	public void showall() {
		t = new Thread(fetchPage);
		t.start();
		llMore.setVisibility(View.VISIBLE);
		// listView is assigned after the thread starts; this is enough because the handler that
		// uses it runs later on this same UI thread.
		listView = this.getListView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is visible: with 20 rows and 6 visible, first visible 14
				// gives 14 == 20 - 6. An empty list also matches (0 == 0 - 0), so MoreFlag is what
				// stops a fetch then.
				if (firstVisibleItem == totalItemCount - visibleItemCount) {
					if (MoreFlag && ScrollFlag) {
						// Cleared before the thread starts so that repeated onScroll callbacks
						// start only one fetch.
						MoreFlag = false;
						t = new Thread(fetchPage);
						t.start();
						llMore.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * 监听--搜索电影
	 */
	private class btSearch implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The same button opens and closes the search panel and swaps its icon to match.
			if (SearchFlag) {
				btSearch.setBackgroundResource(R.drawable.search);
				rlSearch.setVisibility(View.GONE);
				SearchFlag = false;
			} else {
				btSearch.setBackgroundResource(R.drawable.arrow);
				rlSearch.setVisibility(View.VISIBLE);
				SearchFlag = true;
			}
		}
	}

	/**
	 * 监听--搜索电影--GO开始
	 */
	private class btSearchGo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stops scroll paging of the old list until the new first page arrives, and switches
			// fetchPage and the handler to search behaviour.
			ScrollFlag = true;
			MoreFlag = false;
			UrlSearchFlag = true;
			VideoNum = "";
			// Strips the listed ASCII and full-width punctuation before encoding; for example "a-b
			// c" becomes "ab c", then "ab+c" after URLEncoder.encode, which uses the platform
			// default charset.
			String searchKey = etSearch.getText().toString().replace(",", "").replace(".", "").replace(";", "")
					.replace("\"", "").replace("\\", "").replace("%", "").replace("#", "").replace("$", "")
					.replace("@", "").replace("!", "").replace("~", "").replace("^", "").replace("*", "")
					.replace("&", "").replace("(", "").replace(")", "").replace("-", "").replace("_", "")
					.replace("/", "").replace("、", "").replace("？", "").replace("?", "").replace("￥", "")
					.replace("`", "");
			passUrl = "http://videoapi.clipstream.example/search.asp?k=" + URLEncoder.encode(searchKey);
			// Resetting page to 0 makes fetchPage do a full fetch and makes the handler rebind the
			// new adapter.
			page = 0;
			mbp = new MovieBriefPojo();
			myAdapter = new MyAdapter();
			showall();
		}
	}

	/**
	 * 监听--新发布视频
	 */
	private class btNew implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same reset as btSearchGo but back to the home address; the search panel is left as
			// it is.
			ScrollFlag = true;
			MoreFlag = false;
			UrlSearchFlag = false;
			passUrl = "http://videoapi.clipstream.example/hp.asp";
			page = 0;
			mbp = new MovieBriefPojo();
			myAdapter = new MyAdapter();
			showall();
		}
	}

	/**
	 * 监听--我爱的视频
	 */
	private class btMyVideo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(KBM.this, KBM_MyVideo.class);
			startActivity(intent);
			// This activity closes, so only the favourites list remains; KBM_MyVideo does the same
			// in the other direction.
			finish();
		}
	}

	/**
	 * Page 0 replaces aList; later pages extend a copy of aList with newMovieBriefInfo. The result
	 * goes to the handler with the fetching thread's id in arg1; on the UI thread it puts the list
	 * in aList, where the adapter reads it, and advances page. Search asks for pg = page + 1 and
	 * the home list for pg = page. After the first load page is 1, so search requests pg=2 and
	 * home requests pg=1. Page only advances on success.
	 */
	Runnable fetchPage = new Runnable() {
		@Override
		public void run() {
			Message message = Message.obtain();
			message.arg1 = (int) Thread.currentThread().getId();
			try {
				if (page == 0) {
					message.obj = new MovieBriefInfo().findXml(passUrl, UrlSearchFlag);
				} else {
					if (UrlSearchFlag) {
						// The worker gets a copy so it never changes the list the adapter is
						// drawing; the extended result replaces aList only on the UI thread.
						message.obj = new newMovieBriefInfo().findXml(new ArrayList<MovieBriefPojo>(aList), passUrl + "&pg=" + (page + 1));
					} else {
						message.obj = new newMovieBriefInfo().findXml(new ArrayList<MovieBriefPojo>(aList), "http://videoapi.clipstream.example/?pg=" + page);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a null aList in the copy, is reported as the string
				// "err", which the handler turns into a toast.
				message.obj = "err";
			}
			handler.sendMessage(message);
		}
	};

	/**
	 * Ad rows (getAd() != 0) do nothing. For other rows the play address, with name, keywords and
	 * id URL-encoded, goes into the "xxx" preferences with the star state and a "Main" origin
	 * flag. The intent carries no extras, so these preferences are the only data passed to
	 * KBM_WebView here.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			mbp = aList.get(position);
			if (mbp.getAd() == 0) {
				Intent intent = new Intent();
				SharedPreferences settings = getSharedPreferences("xxx", Context.MODE_PRIVATE);
				settings.edit().putString("Flag", "Main").putString("starFlag", "" + mbp.getStarTag()).putString("VideoInfo", "http://video.clipstream.example/play.asp?playurl=" + mbp.getVideoPlayUrl() + "&n="
						+ URLEncoder.encode(mbp.getMovieName()) + "&k=" + URLEncoder.encode(mbp.getKeyWord()) + "&vid=" + URLEncoder.encode(mbp.getID())).commit();
				intent.setClass(this, KBM_WebView.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "数据错误！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 
	 * 双击退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// exit is never reset, so the first back press only warns and the second finishes, however
		// far apart they are; held-key repeats are ignored.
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
			// Other keys keep the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Reads aList on every call, so replacing aList and calling notifyDataSetChanged is enough to
	 * show a new page.
	 */
	public class MyAdapter extends BaseAdapter {
		public int getCount() {
			return aList.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the item; click handlers index aList directly.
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
			// mbp is shared with the rest of the activity and is overwritten by every row drawn.
			mbp = aList.get(position);
			// Ad rows get no star button.
			if (mbp.getAd() == 1) {
				vh.ivStar.setVisibility(View.GONE);
			}
			// Tagging the image view with its URL lets the callback find the row still showing
			// that image; if none is in listView, findViewWithTag returns null and the bitmap is
			// dropped.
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
				// The star state is kept in the tag as "0" or "1", which the click handler
				// compares.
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
						// Updating the item as well keeps the star when the row is drawn again.
						mbp.setStarImage(R.drawable.star_1);
						mbp.setStarTag("1");
						// Deleting any row with this VideoId before inserting keeps one favourites
						// row per video.
						DataBaseOperate.Delete(KBM.this, "tMyVideo", "VideoId=?", new String[] { mbp.getID() });
						ContentValues values = new ContentValues();
						values.put("VideoId", mbp.getID());
						values.put("VideoDuration", mbp.getDuration());
						values.put("VideoName", mbp.getMovieName());
						values.put("VideoImageURL", mbp.getImageUrl());
						values.put("VideoSource", mbp.getSourceName());
						values.put("VideoPlayURL", mbp.getVideoPlayUrl());
						values.put("VideoKeywords", mbp.getKeyWord());
						DataBaseOperate.Insert(KBM.this, "tMyVideo", values);
					} else {
						vh.ivStar.setBackgroundResource(R.drawable.star_0);
						vh.ivStar.setTag("0");
						mbp.setStarImage(R.drawable.star_0);
						mbp.setStarTag("0");
						DataBaseOperate.Delete(KBM.this, "tMyVideo", "VideoId=?", new String[] { mbp.getID() });
					}
				}
			});
			return view;
		}
	}
}
