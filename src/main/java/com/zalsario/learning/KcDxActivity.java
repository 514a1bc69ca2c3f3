/*
 * Shows a spinner, then on a background thread reads the "classId" extra, appends it as par to the
 * KcDx servlet URL and loads that page into the WebView. The dialog is dismissed whether this
 * succeeds or fails, and a failure also shows a toast posted to the UI thread.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

public class KcDxActivity extends Activity {
	WebView webView;// 首先定义一个WebView
	ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticeitem);

		pDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 的进度条是否不明确
		pDialog.setIndeterminate(false);
		pDialog.setMessage("正在连接服务器，请稍候...");
		pDialog.show();
		new Thread(){
			public void run(){
				try{

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The extra is parsed from its string form, so "12" gives ...?par=12; a non-numeric or
		// missing value throws and reaches the catch below.
		int classId = Integer.parseInt(data.getSerializable("classId")
				.toString());

		String httpUrl = "http://learning.example/AndroidServer/KcDxServlet?par="
				+ classId;
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(httpUrl);// 加载url
			
			pDialog.cancel();
		}catch(Exception e){
			pDialog.cancel();
			// Toast 只能在主线程中显示
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(KcDxActivity.this,"请求失败！", Toast.LENGTH_LONG).show();
				}
			});
			
		}
			}
		}.start();
	}
}
