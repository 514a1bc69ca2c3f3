/*
 * Shows one notice by id: onCreate opens a spinner, then a worker thread reads the tzId extra,
 * appends it as the par query value of the notice servlet address and loads that page into the
 * WebView.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

public class NoticeItemActivity extends Activity {

	WebView webView;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticeitem);

		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("正在连接服务器，请稍候...");
		pDialog.setIndeterminate(false);
		pDialog.show();

		new Thread() {
			public void run() {
				try {
					Intent intent = getIntent();
					// The extra goes through toString and parseInt, so an id of 42 requests the
					// address ending in par=42; a missing or non-numeric extra lands in the catch,
					// which closes the spinner and posts a failure toast.
					int tzId = Integer.parseInt(intent.getExtras().getSerializable("tzId")
							.toString());
					String httpUrl = "http://school.example/AndroidServer/NoticeItemServlet?par="+tzId;
					webView = (WebView) findViewById(R.id.webview);
					webView.loadUrl(httpUrl);
					pDialog.cancel();
				} catch (Exception e) {
					pDialog.cancel();
					// Toast 只能在主线程中显示
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(NoticeItemActivity.this, "请求失败！",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
