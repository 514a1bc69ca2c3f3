/*
 * Lists notices for the logged-in user and hosts the app's bottom tab bar. onCreate reads the user
 * id from the local login store and wires the bottom tabs to other screens. It also wires three
 * category tabs, each of which shows a spinner and starts a thread that calls connectServer with
 * its own servlet; the first category is also loaded at start. connectServer posts the user id,
 * splits and parses the reply into list rows plus a parallel id list, and builds itemAdapter. The
 * thread then posts mUpdateResults, which attaches the adapter on the main thread and opens
 * NoticeItemActivity with the tapped row's id.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalsario.learning.bean.NoticeXy;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NoticeTabActivity extends Activity {
	/**
	 * Opening tags that parseXml searches for; the matching closing tags are written inline there.
	 */
	public static final String TZBID = "<tzbid>";
	public static final String TZBT = "<tzbt>";
	public static final String TZSJ = "<tzsj>";
	/* menu常量 */
	static final int MENU_KCXX = 0;
	static final int MENU_EXIT = 1;

	private LinearLayout linearLayout;//首页
	private LinearLayout publish;//课程信息
	private LinearLayout change;//通知
	private LinearLayout xytz;
	private LinearLayout xxzxtz;
	private LinearLayout kctz;
	private LinearLayout download;//下载
	private LinearLayout more;
	LoginAdapter m_MyLoginAdapter;
	ProgressDialog pDialog;
	SimpleAdapter itemAdapter;
	ListView lv;
	/**
	 * Servlets for the xytz, xxzxtz and kctz tabs in that order; each receives the user id as the
	 * par form field.
	 */
	String httpUrl = "http://school.example/AndroidServer/NoticeXyServlet";
	String httpUrl2 = "http://school.example/AndroidServer/NoticeXxzxServlet";
	String httpUrl3 = "http://school.example/AndroidServer/NoticeKcServlet";
	/**
	 * Rows for the adapter, one map with tzbt and tzsj keys per parsed notice, rebuilt by each
	 * connectServer call.
	 */
	ArrayList tz;
	/**
	 * Notice ids, appended in step with tz so that a list position indexes the matching id in the
	 * click handler.
	 */
	ArrayList tzId;
	/**
	 * Read from the login store in onCreate; stays null when the store has no rows.
	 */
	String userId;
	private Cursor cur = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		m_MyLoginAdapter = new LoginAdapter(this);
		m_MyLoginAdapter.open();
		cur = m_MyLoginAdapter.fetchData();
		// Column 1 of the cursor is taken as the user id; the store and the cursor are closed
		// right after, so only the copied string is kept.
		if (cur.getCount() > 0) {
			userId = cur.getString(1);
		}
		m_MyLoginAdapter.close();
		cur.close();
		linearLayout = (LinearLayout) findViewById(R.id.home);
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each bottom-tab handler highlights its own tab and resets the others before
				// acting; the same pattern repeats for publish, change, more and download.
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);

				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(NoticeTabActivity.this,
						LearningMainActivity.class);
				startActivity(intent);
			}
		});
		publish = (LinearLayout) findViewById(R.id.publish);
		publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);

				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(NoticeTabActivity.this,
						LessonActivity.class);
				startActivity(intent);
			}
		});
		change = (LinearLayout) findViewById(R.id.change);
		change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);

				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
			}
		});
		// The change tab starts highlighted because this screen is its target, and its handler
		// only updates highlights.
		change.setBackgroundResource(R.drawable.tab_two_highlight);
		more = (LinearLayout) findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);

				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				// The more tab ends the whole app process rather than finishing this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		download = (LinearLayout) findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);

				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(NoticeTabActivity.this,
						FileDownActivity.class);
				startActivity(intent);
			}
		});
		
		xytz = (LinearLayout) findViewById(R.id.xytz);
		// The xytz category starts highlighted to match the load of httpUrl at the end of
		// onCreate.
		xytz.setBackgroundResource(R.drawable.tab_two_highlight);
		xxzxtz = (LinearLayout) findViewById(R.id.xxzxtz);
		kctz = (LinearLayout) findViewById(R.id.kctz);
		xytz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				xytz.setBackgroundResource(R.drawable.tab_two_highlight);

				xxzxtz.setBackgroundResource(R.drawable.tab_one_normal);
				kctz.setBackgroundResource(R.drawable.tab_one_normal);

				pDialog = new ProgressDialog(NoticeTabActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				new Thread() {
					public void run() {
						try {
							// connectServer must return before the post, because mUpdateResults
							// reads the lv and itemAdapter it sets; connectServer catches its own
							// failures, so the post still runs with whatever adapter the previous
							// call left.
							connectServer(httpUrl);
							cwjHandler.post(mUpdateResults);
							pDialog.cancel();
						} catch (Exception e) {
							Toast.makeText(NoticeTabActivity.this,
									"请求失败！", Toast.LENGTH_LONG).show();
						}
					}
				}.start();
			}
		});
		xxzxtz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				xxzxtz.setBackgroundResource(R.drawable.tab_two_highlight);

				xytz.setBackgroundResource(R.drawable.tab_one_normal);
				kctz.setBackgroundResource(R.drawable.tab_one_normal);

				pDialog = new ProgressDialog(NoticeTabActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				new Thread() {
					public void run() {
						try {
							connectServer(httpUrl2);
							cwjHandler.post(mUpdateResults);
							pDialog.cancel();
						} catch (Exception e) {
							Toast.makeText(NoticeTabActivity.this,
									"请求失败！", Toast.LENGTH_LONG).show();
						}
					}
				}.start();
			}
		});
		kctz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				kctz.setBackgroundResource(R.drawable.tab_two_highlight);

				xytz.setBackgroundResource(R.drawable.tab_one_normal);
				xxzxtz.setBackgroundResource(R.drawable.tab_one_normal);

				pDialog = new ProgressDialog(NoticeTabActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				new Thread() {
					public void run() {
						try {
							connectServer(httpUrl3);
							cwjHandler.post(mUpdateResults);
							pDialog.cancel();
						} catch (Exception e) {
							Toast.makeText(NoticeTabActivity.this,
									"请求失败！", Toast.LENGTH_LONG).show();
						}
					}
				}.start();
			}
		});

		// Loads the xytz category once at start, the same way its tab handler does.
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("正在连接服务器，请稍候...");
		pDialog.setIndeterminate(false);
		pDialog.show();
		new Thread() {
			public void run() {
				try {
					connectServer(httpUrl);
					cwjHandler.post(mUpdateResults);
					pDialog.cancel();
				} catch (Exception e) {
					Toast.makeText(NoticeTabActivity.this,
							"请求失败！", Toast.LENGTH_LONG).show();
				}
			}
		}.start();
	}

	// 处理句柄
	final Handler cwjHandler = new Handler();

	// 处理好相应的数据后, 在UI线程中更新列表
	final Runnable mUpdateResults = new Runnable() {
		// Runs on the main thread through cwjHandler, which is created during construction of the
		// activity and so is tied to the main looper. It swaps in the adapter built by the latest
		// connectServer call and reinstalls the click listener.
		public void run() {
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setAdapter(itemAdapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Bundle bundle = new Bundle();
					// The row's id, for example 7, is stored as an Integer under tzId, which
					// NoticeItemActivity reads back through toString and parseInt.
					bundle.putSerializable("tzId", Integer.parseInt(tzId.get(position)
							.toString()));
					Intent intent = new Intent(NoticeTabActivity.this,
							NoticeItemActivity.class);
					intent.putExtras(bundle);
					System.out.println(tzId.get(position));
					startActivity(intent);
				}
			});
		}
	};

	/**
	 * 自定义的一个解析XML方法， 将xmlStr（即响应后的Xml字符串 ）解析为NoticeXy
	 * 
	 */
	public NoticeXy parseXml(String xmlStr) throws Exception {
		// Takes the text between each opening and closing tag by index. For
		// <tzbid>7</tzbid><tzbt>Exam</tzbt><tzsj>Mon</tzsj> the id is 7, tzbt is Exam and tzsj is
		// Mon. A null or empty chunk returns null so the caller skips it, and a chunk lacking a
		// tag throws from substring or parseInt.
		NoticeXy fdata = new NoticeXy();
		if (xmlStr != null && !"".equals(xmlStr)) {
			fdata.setTzb_id(Integer.parseInt(xmlStr.substring(
					xmlStr.indexOf(TZBID) + TZBID.length(), xmlStr
							.indexOf("</tzbid>"))));
			fdata.setTzbt(xmlStr.substring(xmlStr.indexOf(TZBT) + TZBT.length(),
					xmlStr.indexOf("</tzbt>")));
			fdata.setTzsj(xmlStr.substring(xmlStr.indexOf(TZSJ) + TZSJ.length(),
					xmlStr.indexOf("</tzsj>")));

		} else {

			fdata = null;
		}
		return fdata;
	}

	/**
	 * 根据URL直接创建URI再连接服务器
	 * 
	 * @param httpUrl
	 */
	public void connectServer(String httpUrl) {
		// Runs on a worker thread and only prepares lv and itemAdapter, leaving the attaching to
		// mUpdateResults.
		lv = (ListView) findViewById(R.id.t1);
		HttpPost httpRequest = new HttpPost(httpUrl);
		try {
			List params = new ArrayList();
			params.add(new BasicNameValuePair("par", userId));
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "gb2312");
			httpRequest.setEntity(httpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			String xmlStr = EntityUtils.toString(httpResponse.getEntity());
			xmlStr = EscapeUnescape.unescape(xmlStr);
			// The reply is unescaped, every <fdate> opener is removed and the text is split on
			// </fdate>. So <fdate>A</fdate><fdate>B</fdate> gives the chunks A and B, and split
			// drops the trailing empty piece after the last closer.
			xmlStr = xmlStr.trim().replaceAll("<fdate>", "");
			// 以fdate为标记，拆分xml数据
			String[] xmlArray = xmlStr.split("</fdate>");
			System.out.println(xmlArray[0]);
			// These arrays are sized to the chunk count and indexed by i, while tz and tzId grow
			// only for chunks that parse to a notice.
			String[] tzbt = new String[xmlArray.length];
			String[] tzsj = new String[xmlArray.length];
			int[] tzbId = new int[xmlArray.length];
			tz = new ArrayList();
			tzId = new ArrayList();
			for (int i = 0; i < xmlArray.length; i++) {
				NoticeXy fdata = parseXml(xmlArray[i]);
				if (fdata != null) {
					System.out.println(fdata.getTzbt());
					tzbt[i] = fdata.getTzbt();
					tzsj[i] = fdata.getTzsj();
					tzbId[i] = fdata.getTzb_id();
					Map map = new HashMap();
					map.put("tzbt", tzbt[i]);
					map.put("tzsj", tzsj[i]);
					tz.add(map);
					tzId.add(tzbId[i]);
					System.out.println(tz.get(i));
				}

			}
			// The adapter maps tzbt to the title view and tzsj to the remark view of each row.
			itemAdapter = new SimpleAdapter(this, tz, R.layout.file_listview_template,
					new String[] { "tzbt", "tzsj" }, new int[] { R.id.title,
							R.id.remark });

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
