/*
 * Shows one video's play page in a full-screen WebView with JavaScript on. Both the URL and the
 * caller tag come from the "xxx" preferences, so the screen that starts it must write them first.
 */
package mobi.elvolor.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Play screen: loads the "VideoInfo" URL that KBM, KBM_MyVideo or the widget wrote to preferences
 * "xxx". "Flag" names the caller; opened from the widget, back opens KBM, since nothing of the app
 * lies beneath.
 */
public class KBM_WebView extends Activity {
	private WebView webView;
	private String Flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		SharedPreferences settings = getSharedPreferences("xxx", Context.MODE_PRIVATE);
		// A missing key gives "Main", which onKeyDown handles like any caller other than the
		// widget.
		Flag = settings.getString("Flag", "Main");
		webView = (WebView) findViewById(R.id.WebView01);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(settings.getString("VideoInfo", ""));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling never runs. finish() drops
		// this screen, so back from KBM doesn't come here again.
		if (keyCode == KeyEvent.KEYCODE_BACK && Flag.equals("Widget")) {
			Intent intent = new Intent();
			intent.setClass(this, KBM.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
