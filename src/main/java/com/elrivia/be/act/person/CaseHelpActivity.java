/*
 * Loads a help page from the server and shows it in a WebView. onCreate wires the back button,
 * configures the WebView, then starts DataGetAsyncTask on the application's executor. When the
 * task's status string is "Request Success", the HTML content kept by the same MasterApi instance
 * is loaded into the WebView; any other status is shown as a toast. onDestroy stops and destroys
 * the WebView before the activity is torn down.
 */
package com.elrivia.be.act.person;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.presenter.api.MasterApi;
import com.elrivia.be.utils.StringUtil;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CaseHelpActivity extends BaseActivity {

	private ImageView mTopLeftIv;
	/**
	 * Assigned in findViews, configured in setViews, filled by DataGetAsyncTask.onPostExecute and
	 * released in onDestroy.
	 */
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_case_fee_intro);
		findViews();
		setViews();
		// Runs on the shared executor from BWApplication rather than AsyncTask's default serial
		// executor, so it does not queue behind other tasks using the default.
		new DataGetAsyncTask().executeOnExecutor(BWApplication.getInstance().getExecutorService());
	}

	private void findViews() {
		TextView tvt = (TextView) findViewById(R.id.title_tv);
		tvt.setText("出诊设置帮助");
		mTopLeftIv = (ImageView) findViewById(R.id.left_iv);
		mTopLeftIv.setVisibility(View.VISIBLE);
		mTopLeftIv.setImageResource(R.drawable.topbar_back);
		mTopLeftIv.setOnClickListener(onClick);
		webView = (WebView) findViewById(R.id.webview);
	}

	private void setViews() {
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Every load skips the WebView cache, so each opening of this screen fetches referenced
		// resources fresh.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setSupportZoom(false);
		mWebSettings.setBuiltInZoomControls(false);
		// 设置自适应屏幕，两者合用
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped before destroy so no pending load touches a destroyed WebView;
		// super.onDestroy runs only after the WebView is released.
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.left_iv) {
				finish();
			}
		}

	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the app handled this exact URL, so navigation to it
			// is swallowed and the help page stays; any other URL falls through to the default
			// behaviour.
			if (url.equals("http://www.google.com/")) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setMessage(message).setPositiveButton("确定", null);
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
			// Confirming immediately unblocks the script without waiting for the user to tap the
			// button.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	};

	private class DataGetAsyncTask extends AsyncTask<String, String, String> {
		MasterApi restApi = new MasterApi();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns only a status string; the payload stays inside restApi and is read later
			// through getDataContent, so the same instance must serve both calls.
			return restApi.scheduleHelpGet();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Request Success")) {
				String dataStr = restApi.getDataContent();
				if (!StringUtil.isEmpty(dataStr)) {
					// A null base URL and explicit utf-8 load the HTML string directly; an empty
					// payload leaves the page blank without any message.
					webView.loadDataWithBaseURL(null, dataStr, "text/html", "utf-8", null);
				}
			} else {
				// The toast uses the application instance as its context.
				Toast.makeText(BWApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
