/*
 * Shows the signed-in user's courses as a list in one of two modes, wxkc and yxkc, each filled
 * from its own HTTP servlet, and moves to other screens from a bottom tab bar. onCreate reads the
 * user id from the login store, wires the tab and mode buttons, and starts a background load of
 * the wxkc list. Each load shows a spinner, POSTs the user id on a worker thread, cuts the reply
 * into <fdate> chunks, parses each into a Lesson and refills the parallel lists listLesson1 and
 * listLessonId1. The worker then posts mUpdateResults or yxUpdateResults to cwjHandler, which
 * attaches itemAdapter to lv on the UI thread and sets what a row click does. A row click opens
 * LessonContentActivity with classId, className and sfck; in the yxkc list a SOAP call is made
 * first, and SelExamDialog lets the user pick the sfck value.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalsario.learning.bean.Lesson;
import com.zalsario.learning.dialog.SelExamDialog;
import com.zalsario.learning.sqlite.LessonAdapter;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LessonActivity extends Activity {
	/**
	 * Tag strings that parseXml1, parseXml and insertLesson search for; each value is taken from
	 * between the opening tag and its closing tag, which those methods write as a literal.
	 */
	public static final String LESSONID = "<lessonid>";
	public static final String LESSON = "<lesson>";
	public static final String SCORE = "<score>";
	private LinearLayout linearLayout, download;
	private LinearLayout publish, more;
	private LinearLayout change;
	/**
	 * Shared by onCreate and yxUpdateResults; each read opens a fresh cursor here and closes it
	 * straight after.
	 */
	private Cursor cur = null;
	LoginAdapter m_MyLoginAdapter;
	/**
	 * Account taken from column 1 of the login store's current row; it stays null when the store
	 * returns no rows.
	 */
	String userId;
	/**
	 * One map per course row, keyed "lesson_title" and, in yxkc mode, also "lesson_score". Every
	 * load replaces it; listLessonId1 holds that course's id at the same index, so one click
	 * position indexes both lists.
	 */
	ArrayList listLesson1;
	ArrayList listLesson2 = new ArrayList();
	/**
	 * Shared spinner; each load creates a new one and overwrites this field, and the worker thread
	 * cancels whichever one is current.
	 */
	ProgressDialog pDialog;
	SimpleAdapter itemAdapter;
	/**
	 * lv and itemAdapter are assigned by worker threads but only attached to each other inside the
	 * Runnables run by cwjHandler.
	 */
	ListView lv;
	ArrayList listLessonId1;
	ArrayList listLessonId2 = new ArrayList();
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it run
	 * on the UI thread, where lv may be changed.
	 */
	final Handler cwjHandler = new Handler();
	private LinearLayout wxkc, yxkc;
	// 服务器路径
	private static final String SERVICE_NS = "http://learning.example/MobileService/services/DataBaseService";
	/**
	 * ksoap2 posts to this address; SERVICE_NS on its own is the namespace of the SOAP request
	 * object.
	 */
	private static final String SERVICE_URL = SERVICE_NS + "?wsdl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lessonmain);
		this.setTitle("我的课程");

		linearLayout = (LinearLayout) findViewById(R.id.home);
		// These tab listeners refer to publish, change, more and download, which are assigned
		// further down; that works because no click can arrive before onCreate returns.
		linearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				download.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(LessonActivity.this,
						LearningMainActivity.class);
				LessonActivity.this.startActivity(intent);
			}
		});

		// publish is the tab for this screen and starts highlighted; its click only resets the
		// other tabs and opens nothing.
		publish = (LinearLayout) findViewById(R.id.publish);
		publish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				download.setBackgroundResource(R.drawable.tab_one_normal);
			}
		});
		publish.setBackgroundResource(R.drawable.tab_two_highlight);

		change = (LinearLayout) findViewById(R.id.change);
		change.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				download.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(LessonActivity.this,
						NoticeTabActivity.class);
				LessonActivity.this.startActivity(intent);
			}
		});

		more = (LinearLayout) findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				download.setBackgroundResource(R.drawable.tab_one_normal);

				// Ends the whole app process at once rather than finishing activities.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		download = (LinearLayout) findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(LessonActivity.this,
						FileDownActivity.class);
				LessonActivity.this.startActivity(intent);
			}
		});

		// The account is read once at start; the same read is repeated on every yxkc row click.
		m_MyLoginAdapter = new LoginAdapter(this);
		m_MyLoginAdapter.open();
		cur = m_MyLoginAdapter.fetchData();
		if (cur.getCount() > 0) {
			// Reads column 1 of the cursor's current row; with an empty cursor this is skipped and
			// userId stays null.
			userId = cur.getString(1);
		}
		m_MyLoginAdapter.close();
		cur.close();
		// wxkc is the mode loaded at start, so it begins highlighted.
		wxkc = (LinearLayout) findViewById(R.id.wxkc);

		wxkc.setBackgroundResource(R.drawable.tab_two_highlight);

		yxkc = (LinearLayout) findViewById(R.id.yxkc);

		wxkc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				wxkc.setBackgroundResource(R.drawable.tab_two_highlight);
				yxkc.setBackgroundResource(R.drawable.tab_one_normal);

				// Each tap makes a fresh dialog; the worker below cancels it after a reply, on the
				// empty reply and on any exception.
				pDialog = new ProgressDialog(LessonActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				new Thread() {

					public void run() {
						// wxkc data comes from this servlet with the id sent as par1; the yxkc
						// button posts to a different servlet with par.
						String httpUrl = "http://learning.example/AndroidServer/LearningServlet";
						HttpPost httpRequest = new HttpPost(httpUrl);
						try {
							// Post运作传送变量必须用NameValuePair[]数组储存
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("par1", userId));
							// 发出HTTP request
							HttpEntity httpEntity = new UrlEncodedFormEntity(
									params, "gb2312");
							// The user id goes in a form body encoded as gb2312.
							httpRequest.setEntity(httpEntity);

							HttpClient httpclient = new DefaultHttpClient();
							// 取得HTTP response
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							// 取出回应字串
							String str = EntityUtils
									.toString(httpResponse.getEntity());
							// The reply is unescaped, trimmed and stripped of every <fdate>, so
							// splitting on </fdate> leaves one chunk per course. Example:
							// "<fdate><lessonid>12</lessonid><lesson>Math</lesson></fdate>" leaves
							// the single chunk "<lessonid>12</lessonid><lesson>Math</lesson>",
							// because String.split drops the empty text after the last </fdate>.
							String xmlStr =EscapeUnescape.unescape(str);
							xmlStr = xmlStr.trim().replaceAll("<fdate>", "");
							String[] xmlArray = xmlStr.split("</fdate>");
							System.out.println(xmlArray[0]);
							// Sized to the chunk count and used only as scratch while the row maps
							// are built.
							String[] lesson = new String[xmlArray.length];
							int[] id = new int[xmlArray.length];
							// Both lists are replaced before the UI runnable is posted, so the ids
							// line up with the rows of the adapter built below.
							listLesson1 = new ArrayList();
							listLessonId1 = new ArrayList();
							// A reply that is empty after stripping means no courses; the else
							// branch shows one placeholder row instead.
							if (!"".equals(xmlStr)) {
								for (int i = 0; i < xmlArray.length; i++) {
									// A chunk missing a tag makes indexOf return -1 and substring
									// or parseInt throw; the catch below then only cancels the
									// spinner, and the previous list stays on screen.
									Lesson fdata = parseXml1(xmlArray[i]);
									System.out.println(fdata.getLesson());
									lesson[i] = fdata.getLesson();
									id[i] = fdata.getId();
									Map map = new HashMap();
									map.put("lesson_title", lesson[i]);
									listLesson1.add(map);
									listLessonId1.add(id[i]);
									System.out
											.println(listLesson1.get(i));
								}
								// The adapter is built here, off the UI thread, and attached to lv
								// only inside mUpdateResults, which cwjHandler runs on the UI
								// thread.
								lv = (ListView) findViewById(R.id.t1);
								System.out.println(lesson[0]);
								itemAdapter = new SimpleAdapter(
										LessonActivity.this,
										listLesson1,
										R.layout.main_listview_template,
										new String[] { "lesson_title" },
										new int[] { R.id.title });
								cwjHandler
										.post(mUpdateResults);
								pDialog.cancel();
							} else {
								// Placeholder row with no matching entry in listLessonId1; the
								// click guard in mUpdateResults ignores it.
								String title = "暂无相关课程!";
								Map map = new HashMap();
								map.put("lesson_title", title);
								listLesson1.add(map);
								lv = (ListView) findViewById(R.id.t1);
								itemAdapter = new SimpleAdapter(
										LessonActivity.this,
										listLesson1,
										R.layout.main_listview_template,
										new String[] { "lesson_title" },
										new int[] { R.id.title });
								cwjHandler
										.post(mUpdateResults);
								pDialog.cancel();
							}
						} catch (Exception e) {
							// Failures here are only logged; no message is shown, unlike the load
							// started from onCreate.
							e.printStackTrace();
							pDialog.cancel();
							
						}
					}
				}.start();
			}
		});

		yxkc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				yxkc.setBackgroundResource(R.drawable.tab_two_highlight);
				wxkc.setBackgroundResource(R.drawable.tab_one_normal);
				pDialog = new ProgressDialog(LessonActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				new Thread() {
					public void run() {
						// yxkc rows come from this servlet, keyed by par, and each carries a score
						// as well.
						String httpUrl = "http://learning.example/AndroidServer/LearningYxServlet";
						HttpPost httpRequest = new HttpPost(httpUrl);
						try {
							// Post运作传送变量必须用NameValuePair[]数组储存
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("par", userId));
							// 发出HTTP request
							HttpEntity httpEntity = new UrlEncodedFormEntity(
									params, "gb2312");
							httpRequest.setEntity(httpEntity);

							HttpClient httpclient = new DefaultHttpClient();
							// 取得HTTP response
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							// 取出回应字串
							String str = EntityUtils
									.toString(httpResponse.getEntity());
							String xmlStr = EscapeUnescape.unescape(str);
							xmlStr = xmlStr.trim().replaceAll("<fdate>", "");
							String[] xmlArray = xmlStr.split("</fdate>");
							System.out.println(xmlArray[0]);
							String[] lesson = new String[xmlArray.length];
							String[] score = new String[xmlArray.length];
							int[] id = new int[xmlArray.length];
							listLesson1 = new ArrayList();
							listLessonId1 = new ArrayList();
							// On an empty reply the placeholder row is shown through
							// mUpdateResults, so the yxkc click handler with its SOAP call is
							// never attached to it.
							if ("".equals(xmlStr)) {
								String title = "暂无相关课程!";
								Map map = new HashMap();
								map.put("lesson_title", title);
								listLesson1.add(map);
								lv = (ListView) findViewById(R.id.t1);
								itemAdapter = new SimpleAdapter(
										LessonActivity.this,
										listLesson1,
										R.layout.main_listview_template,
										new String[] { "lesson_title" },
										new int[] { R.id.title });
								cwjHandler
										.post(mUpdateResults);
								pDialog.cancel();
							} else {
								// Parse errors are caught here, so the outer catches see only
								// encoding and network failures; the finally block cancels the
								// spinner in both cases.
								try {
									for (int i = 0; i < xmlArray.length; i++) {
										Lesson fdata = parseXml(xmlArray[i]);
										System.out.println(fdata
												.getLesson());
										lesson[i] = fdata.getLesson();
										id[i] = fdata.getId();
										// Example: a chunk holding <score>85</score> gives the
										// text 成绩:85, shown in R.id.remark next to the title.
										score[i] = "成绩:" + fdata.getScore();
										Map map = new HashMap();
										map.put("lesson_title", lesson[i]);
										map.put("lesson_score", score[i]);
										listLesson1.add(map);
										listLessonId1.add(id[i]);
										System.out
												.println(listLesson1.get(i));
									}
									lv = (ListView) findViewById(R.id.t1);
									System.out.println(lesson[0]);
									itemAdapter = new SimpleAdapter(
											LessonActivity.this,
											listLesson1,
											R.layout.main_listview_template,
											new String[] { "lesson_title",
													"lesson_score" },
											new int[] { R.id.title,
													R.id.remark });
									// yxUpdateResults rather than mUpdateResults, so a row click
									// also runs the SOAP call and the choice dialog.
									cwjHandler
											.post(yxUpdateResults);
									pDialog.cancel();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								System.out.println(xmlStr);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Cancels the spinner on every exit, including after a parse failure
							// that skipped the cancel above.
							pDialog.cancel();
						}
					}
				}.start();
			}
		});

		// Initial load, with the same request and parsing as the wxkc button, started without
		// waiting for a click.
		pDialog = new ProgressDialog(LessonActivity.this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("正在连接服务器，请稍候...");
		pDialog.setIndeterminate(false);
		pDialog.show();
		new Thread() {
			public void run() {
				String httpUrl = "http://learning.example/AndroidServer/LearningServlet";
				HttpPost httpRequest = new HttpPost(httpUrl);
				try {
					// Post运作传送变量必须用NameValuePair[]数组储存
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("par1", userId));
					// 发出HTTP request
					HttpEntity httpEntity = new UrlEncodedFormEntity(params,
							"gb2312");
					httpRequest.setEntity(httpEntity);

					HttpClient httpclient = new DefaultHttpClient();
					// 取得HTTP response
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);
					// 取出回应字串
					String str = EntityUtils.toString(httpResponse.getEntity());
					String xmlStr = EscapeUnescape.unescape(str);
					xmlStr = xmlStr.trim().replaceAll("<fdate>", "");
					String[] xmlArray = xmlStr.split("</fdate>");
					System.out.println(xmlArray[0]);
					String[] lesson = new String[xmlArray.length];
					int[] id = new int[xmlArray.length];
					listLesson1 = new ArrayList();
					listLessonId1 = new ArrayList();
					if (!"".equals(xmlStr)) {
						for (int i = 0; i < xmlArray.length; i++) {
							Lesson fdata = parseXml1(xmlArray[i]);
							System.out.println(fdata.getLesson());
							lesson[i] = fdata.getLesson();
							id[i] = fdata.getId();
							Map map = new HashMap();
							map.put("lesson_title", lesson[i]);
							listLesson1.add(map);
							listLessonId1.add(id[i]);
							System.out.println(listLesson1.get(i));
						}
						lv = (ListView) findViewById(R.id.t1);
						System.out.println(lesson[0]);
						itemAdapter = new SimpleAdapter(
								LessonActivity.this,
								listLesson1,
								R.layout.main_listview_template,
								new String[] { "lesson_title" },
								new int[] { R.id.title });
						cwjHandler.post(mUpdateResults);
						pDialog.cancel();
					} else {
						String title = "暂无相关课程!";
						Map map = new HashMap();
						map.put("lesson_title", title);
						listLesson1.add(map);
						lv = (ListView) findViewById(R.id.t1);
						itemAdapter = new SimpleAdapter(
								LessonActivity.this,
								listLesson1,
								R.layout.main_listview_template,
								new String[] { "lesson_title" },
								new int[] { R.id.title });
						cwjHandler.post(mUpdateResults);
						pDialog.cancel();
					}
				} catch (Exception e) {
					// Unlike the button loads, a failure here also tells the user with a toast.
					pDialog.cancel();
					// Toast must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LessonActivity.this, "请求失败！", Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Run on the UI thread via cwjHandler; attaches the adapter and makes a row click open the
	 * course directly with sfck "2".
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// A transparent cache colour hint keeps the list background visible while scrolling
			// instead of a solid fill.
			lv.setCacheColorHint(Color.TRANSPARENT);// 背景
			lv.setAdapter(itemAdapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the "no courses" placeholder row has no course id
					if (position >= listLessonId1.size()) {
						return;
					}
					Bundle bundle = new Bundle();

					// classId is the course id at the clicked position, parsed back to an int;
					// className is the row map's toString, which includes the key, for example
					// {lesson_title=Math}.
					bundle.putSerializable("classId", Integer
							.parseInt(listLessonId1.get(position).toString()));
					bundle.putSerializable("className", listLesson1.get(
							position).toString());
					bundle.putSerializable("sfck", "2");
					Intent it = new Intent(LessonActivity.this,
							LessonContentActivity.class);
					it.putExtras(bundle);
					System.out.println(listLessonId1.get(position));
					startActivity(it);
				}
			});
		}
	};

	/**
	 * Used for the yxkc list: a row click reads the account again, reports the course to the SOAP
	 * service and then shows SelExamDialog for that position.
	 */
	final Runnable yxUpdateResults = new Runnable() {
		public void run() {
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setAdapter(itemAdapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The shared m_MyLoginAdapter and cur fields are reused for this read and
					// closed right after it.
					m_MyLoginAdapter = new LoginAdapter(LessonActivity.this);
					m_MyLoginAdapter.open();
					cur = m_MyLoginAdapter.fetchData();
					if (cur.getCount() > 0) {
						userId = cur.getString(1);
					}
					m_MyLoginAdapter.close();
					cur.close();
					// The id at the clicked position goes into the request body as courseCode.
					String classid = listLessonId1.get(position).toString();
					// Hand-built JSON text: a head with role, account, function name, hashcode and
					// a fixed timestamp, and a body array with one courseCode entry.
					StringBuffer sb = new StringBuffer();
					sb.append("{");
					sb.append("\"head\": {");
					sb.append("\"role\": \"5\",");
					sb.append("\"account\": \"" + userId + "\",");
					sb.append("\"function\": \"Config_learnTime\",");
					sb.append("\"hashcode\": \"\",");
					sb.append("\"timestamp\": \"20131128174734\"");
					sb.append("},");
					sb.append("\"body\": [{\"courseCode\":\"" + classid + "\"}]");
					sb.append("}");
					System.out.println(sb.toString());
					String methodName = "execute";
					// SOAP 1.1 RPC call "execute" whose one property, executeRequest, carries the
					// JSON text; debug keeps the raw request and response on the transport.
					HttpTransportSE conn = new HttpTransportSE(SERVICE_URL);
			        conn.debug = true;
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					SoapObject rpc = new SoapObject(SERVICE_NS, methodName); // 设置命名空间、执行方法名称
					rpc.addProperty("executeRequest", sb.toString());
					envelope.bodyOut = rpc; // 将上面的RPC对象放入该容器
					
					try {
						// Sent with a null SOAP action; the call runs synchronously inside the
						// click handler, so the dialog below appears only after it returns or
						// fails.
						conn.call(null, envelope);
						if (envelope.getResponse() != null) {
							// The reply is only printed; nothing here depends on its content.
							SoapObject result = (SoapObject) envelope.bodyIn;
							System.out.println("result="
								+ result.getProperty(0));
						} 
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
			       
					// Shown whether or not the SOAP call succeeded.
					showSelExamDialog(position);
				}
			});
		}
	};

	/**
	 * Both buttons open LessonContentActivity with the same classId and className and differ only
	 * in sfck, "1" for cqButton and "2" for xdButton, then dismiss the dialog.
	 */
	public void showSelExamDialog(final int position) {

		final SelExamDialog m_MySelExamDialog = new SelExamDialog(
				LessonActivity.this);

		m_MySelExamDialog.show();

		Button cqButton = (Button) m_MySelExamDialog.findViewById(R.id.cqButton);
		Button xdButton = (Button) m_MySelExamDialog.findViewById(R.id.xdButton);

		cqButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The lists are read when the button is pressed, not when the dialog opened, so
				// they must still hold the rows that position referred to.
				Bundle bundle = new Bundle();

				bundle.putSerializable("classId", Integer
						.parseInt(listLessonId1.get(position).toString()));
				bundle.putSerializable("className", listLesson1
						.get(position).toString());
				bundle.putSerializable("sfck", "1");
				Intent it = new Intent(LessonActivity.this,
						LessonContentActivity.class);
				it.putExtras(bundle);
				System.out.println(listLessonId1.get(position));
				startActivity(it);
				m_MySelExamDialog.dismiss();
			}
		});

		xdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				bundle.putSerializable("classId", Integer
						.parseInt(listLessonId1.get(position).toString()));
				bundle.putSerializable("className", listLesson1
						.get(position).toString());
				bundle.putSerializable("sfck", "2");
				Intent it = new Intent(LessonActivity.this,
						LessonContentActivity.class);
				it.putExtras(bundle);
				System.out.println(listLessonId1.get(position));
				startActivity(it);
				m_MySelExamDialog.dismiss();
			}
		});
	}

	/**
	 * Takes the id and title from one chunk by finding the tag strings. Example:
	 * "<lessonid>12</lessonid><lesson>Math</lesson>" gives id 12 and lesson "Math"; searching for
	 * "<lesson>" does not match inside "<lessonid>" because the next character differs. A missing
	 * tag or a non-numeric id throws, which each caller shown here catches.
	 */
	public Lesson parseXml1(String xmlStr) throws Exception {
		Lesson fdata = new Lesson();

		fdata.setId(Integer.parseInt(xmlStr.substring(
						xmlStr.indexOf(LESSONID) + LESSONID.length(),
						xmlStr.indexOf("</lessonid>"))));
		fdata.setLesson(xmlStr.substring(xmlStr.indexOf(LESSON)
						+ LESSON.length(), xmlStr.indexOf("</lesson>")));

		return fdata;
	}
	
	/**
	 * Same as parseXml1 but also reads the score, kept as text; only the yxkc load uses it.
	 */
	public Lesson parseXml(String xmlStr) throws Exception {
		Lesson fdata = new Lesson();

		fdata.setId(Integer.parseInt(xmlStr.substring(
				xmlStr.indexOf(LESSONID) + LESSONID.length(),
				xmlStr.indexOf("</lessonid>"))));
		fdata.setLesson(xmlStr.substring(xmlStr.indexOf(LESSON)
				+ LESSON.length(), xmlStr.indexOf("</lesson>")));
		fdata.setScore(xmlStr.substring(xmlStr.indexOf(SCORE)
				+ SCORE.length(), xmlStr.indexOf("</score>")));
		return fdata;
	}

	/**
	 * Parses id and title the same way as parseXml1 and stores them through LessonAdapter, opened
	 * and closed around a single insert; parse errors are not caught here.
	 */
	public void insertLesson(String xmlStr) {
		Lesson lesson = new Lesson();

		lesson.setId(Integer
				.parseInt(xmlStr.substring(xmlStr.indexOf(LESSONID)
						+ LESSONID.length(), xmlStr.indexOf("</lessonid>"))));
		lesson.setLesson(xmlStr.substring(xmlStr.indexOf(LESSON)
				+ LESSON.length(), xmlStr.indexOf("</lesson>")));
		LessonAdapter m_lessonAdapter = new LessonAdapter(LessonActivity.this);
		m_lessonAdapter.open();
		m_lessonAdapter.insertData(lesson);
		m_lessonAdapter.close();
	}
}
