/*
 * Shows the lesson items of one course as a list whose rows can play or download a media file.
 * onCreate posts the course id and a flag to a servlet, cuts the reply into rows with parseXml,
 * and fills parallel lists that MyAdapter reads by row position. A download click starts a
 * DownThread whose downloader posts progress messages to handler. handler runs on the main thread,
 * rewrites the row's status text and the per-row button flags, then refreshes the list. On
 * completion it stores the item through insertItem.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsario.download.impl.SmartDownloadProgressListener;
import com.zalsario.download.impl.SmartFileDownloader;
import com.zalsario.learning.bean.LessonItem;
import com.zalsario.learning.sqlite.LessonItemAdapter;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

/**
 * Five tab layouts at the bottom of the screen each open another screen or end the process.
 */
public class LessonItemActivity extends Activity {
	private LinearLayout download;
	private LinearLayout more;
	private LinearLayout publish;
	private LinearLayout linearLayout;
	private LinearLayout change;
	/**
	 * Cursor over the stored login row; it is opened and closed within onCreate.
	 */
	private Cursor cur = null;
	LoginAdapter m_MyLoginAdapter;
	/**
	 * Taken from column 1 of the login row and sent as in2 in both SOAP calls.
	 */
	String userId;
	/**
	 * Open tags searched for in each reply row; the close tags are written inline in parseXml.
	 */
	public static final String CLASSITEM = "<classitem>";
	public static final String CLASSITEMID = "<classitemid>";
	/**
	 * One map per row holding lesson_title and classId; getView reads row titles from here.
	 */
	List listLessonItem = new ArrayList();
	/**
	 * Parsed item ids, in the same order as the rows in listLessonItem.
	 */
	ArrayList listLessonItemId = new ArrayList();
	ListView lv;
	private TextView downloadsize;
	/**
	 * Backs getCount and the status text; its maps start as the same objects as in listLessonItem,
	 * but progress updates replace them.
	 */
	private ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
	private static final String SERVICE_NS = "http://service.example";
	private static final String SERVICE_URL = "http://portal.example/LearningService/INewOtherFunService.ws";
	ProgressDialog pDialog;
	/**
	 * Per-row flag for whether the download button is enabled.
	 */
	ArrayList stateList = new ArrayList();
	/**
	 * Per-row flag for whether the cancel button is enabled.
	 */
	ArrayList stateCancelList = new ArrayList();
	MyAdapter adapter = null;
	/**
	 * The downloader most recently created by DownThread.download; the cancel button and the
	 * completion branch pause through this field.
	 */
	private SmartFileDownloader loader = null;
	/**
	 * Holds only the latest thread, so starting a second download replaces the reference to the
	 * first.
	 */
	MyAdapter.DownThread downThread;

	@Override
	protected void onResume() {
		// Called on every resume, so portrait is forced again after another screen changes the
		// orientation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson);

		// 主页面
		linearLayout = (LinearLayout) findViewById(R.id.home);
		// The listener uses publish, change and more, which are assigned further down; this works
		// because a click can only arrive after onCreate returns.
		linearLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				linearLayout
						.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent();
				intent.setClass(LessonItemActivity.this,
						LearningMainActivity.class);
				startActivity(intent);
			}
		});
		linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);

		// 课时表管理
		publish = (LinearLayout) findViewById(R.id.publish);
		publish.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent();
				intent.setClass(LessonItemActivity.this, LessonActivity.class);
				startActivity(intent);

			}
		});

		// 通知消息入口
		change = (LinearLayout) findViewById(R.id.change);
		change.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent();
				intent.setClass(LessonItemActivity.this, NoticeTabActivity.class);
				startActivity(intent);
			}
		});

		// 更多页面之退出功能
		more = (LinearLayout) findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				// Ends the whole process instead of finishing this activity.
				Process.killProcess(Process.myPid());
			}
		});

		// 下载学件
		download = (LinearLayout) findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				download
						.setBackgroundResource(R.drawable.tab_two_highlight);
				more
						.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout
						.setBackgroundResource(R.drawable.tab_one_normal);
				publish
						.setBackgroundResource(R.drawable.tab_one_normal);
				change
						.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent();
				intent.setClass(LessonItemActivity.this,
						FileDownActivity.class);
				LessonItemActivity.this.startActivity(intent);

			}
		});
		// 获取课程ID和sfck参数
		Bundle data = this.getIntent().getExtras();
		// 获取ID
		Integer classId = (Integer) data.getSerializable("classId");
		// 获取sfck参数
		String sfck = (String) data.getSerializable("sfck");
		System.out.println(classId);

		// Any exception in the request, parse or list setup is only printed, which leaves the list
		// without an adapter. A missing classId or sfck extra leads to this through toString.
		try {
			// 发送课程ID和sfck参数返回课时表
			String httpUrl = "http://portal.example/AndroidServer/LessonServlet";
			HttpPost httpRequest = new HttpPost(httpUrl);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("par", classId.toString()));
			params.add(new BasicNameValuePair("par1", sfck.toString()));
			// The form parameters are encoded as gb2312 before posting.
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "gb2312");
			httpRequest.setEntity(httpEntity);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			String xmlStr = EntityUtils.toString(httpResponse.getEntity());
			xmlStr = EscapeUnescape.unescape(xmlStr);
			System.out.println(xmlStr);
			
			// 获取下载文件用户唯一标识
			m_MyLoginAdapter = new LoginAdapter(LessonItemActivity.this);
			// The userId lookup runs before the rows are built because every SOAP call later in
			// the file sends it.
			m_MyLoginAdapter.open();
			cur = m_MyLoginAdapter.fetchData();
			if (cur.getCount() > 0) {
				userId = cur.getString(1);
				System.out.println("userId=" + userId);
			}
			m_MyLoginAdapter.close();
			cur.close();

			// 将返回的数据分割
			xmlStr = xmlStr.trim().replaceAll("<fdate>", "");
			String[] xmlArray = xmlStr.split("</fdate>");
			System.out.println(xmlArray[0]);

			String[] lessonItem = new String[xmlArray.length];
			int[] lessonItemId = new int[xmlArray.length];
			System.out.println("xmlArray.length=" + xmlArray.length);
			lv = (ListView) super.findViewById(R.id.lesson_listview);
			// An empty reply still splits into one empty element. It gets a single placeholder row
			// with no classId, and getView hides that row's buttons.
			if ("".equals(xmlStr)) {
				String title = "\u6682\u65e0\u76f8\u5173\u8d44\u6e90!";
				Map map = new HashMap();
				map.put("lesson_title", title);
				listLessonItem.add(map);
				arrayList.add(map);
				stateList.add(true);
				stateCancelList.add(true);
			} else {
				for (int i = 0; i < xmlArray.length; i++) {
					// 遍历封装数据
					LessonItem fdata = parseXml(xmlArray[i]);
					System.out.println(fdata.getLessonitem());// 返回名字
					lessonItem[i] = fdata.getLessonitem();
					lessonItemId[i] = fdata.getId();
					// 得到ListView数据存放路径
					String[] nameParts = lessonItem[i].split("_");
					String fileName = "";
					System.out.println(nameParts[0]);

					for (int k = 0; k < nameParts.length - 1; k++) {
						if (nameToNum(nameParts[k]) != null) {
							fileName = fileName + nameToNum(nameParts[k]) + "_";
						}
					}
					fileName = fileName + nameParts[nameParts.length - 1];
					// This path is only printed here; the download click builds its own path from
					// the title.
					String path = "http://media.example/"
							+ nameToNum(nameParts[0]) + "/" + fileName;
					System.out.println(path);
					// 映射课时名字
					Map map = new HashMap();
					map.put("lesson_title", lessonItem[i]);
					map.put("classId", classId);
					listLessonItem.add(map);
					arrayList.add(map);
					stateList.add(true);
					// New rows start with download enabled and cancel disabled.
					stateCancelList.add(false);
					// 存入课程项ID
					listLessonItemId.add(lessonItemId[i]);
					System.out.println(listLessonItem.get(i));
				}
			}

			pDialog = new ProgressDialog(LessonItemActivity.this);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage("\u6b63\u5728\u8fde\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u5019...");
			pDialog.setIndeterminate(false);
			pDialog.show();

			// onCreate already runs on the main thread, so runOnUiThread runs this at once: the
			// adapter is attached and the dialog shown just above is cancelled straight away.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						adapter = new MyAdapter(LessonItemActivity.this);
						lv.setAdapter(adapter);
						lv.setCacheColorHint(Color.TRANSPARENT);
						pDialog.cancel();
					} catch (Exception e) {
						Toast.makeText(LessonItemActivity.this, "\u8bf7\u6c42\u5931\u8d25\uff01",
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 解析数据返回课时表
	public LessonItem parseXml(String xmlStr) throws Exception {
		// Extracts the text between the tags by index. For
		// "<classitemid>12</classitemid><classitem>Intro</classitem>" the id starts at 0 + 13 and
		// yields 12, and the title is "Intro". "<classitem>" does not match inside "<classitemid>"
		// because the next character differs. A missing tag or a non-numeric id throws.
		LessonItem fdata = new LessonItem();
		// 课程ID
		int start1 = xmlStr.indexOf(CLASSITEMID);
		int end1 = xmlStr.indexOf("</classitemid>");
		String strClassitemId = xmlStr.substring(start1 + CLASSITEMID.length(),
				end1);

		fdata.setId(Integer.parseInt(strClassitemId));

		// 课程章节
		int start2 = xmlStr.indexOf(CLASSITEM);
		int end2 = xmlStr.indexOf("</classitem>");
		String strClassitem = xmlStr.substring(start2 + CLASSITEM.length(),
				end2);

		fdata.setLessonitem(strClassitem);

		return fdata;
	}

	/**
	 * Prints every opening anchor tag that has an href attribute, each prefixed with "+".
	 */
	static void doCheckUrl(String s) {
		Pattern p = Pattern.compile("<a\\s+href[^>]*>");
		Matcher m = p.matcher(s);
		while (m.find()) {
			System.out.println("+" + s.substring(m.start(), m.end()));
		}
	}

	// 返回下载文件所占百分比
	private String downloadPercent;

	/**
	 * Returns how much of the file is already stored, as a percentage, and keeps it in
	 * downloadPercent. For example, 300 of 1200 bytes gives "25.0%". With a length of 0 the float
	 * division gives NaN or Infinity.
	 */
	@SuppressWarnings("unused")
	private String iniDownload(String path, File dir) {
		SmartFileDownloader loader = new SmartFileDownloader(
				LessonItemActivity.this, path, dir, 1);
		int length = loader.getFileSize();
		int size = loader.getFileDownloadSize(path);
		float percent = (float) size / (float) length * 100;
		downloadPercent = percent + "%";
		return downloadPercent;
	}

	public String nameToNum(String str) {

		// 正则表达式取学件编号
		Pattern p = Pattern.compile("[A-Z0-9-]+");
		// Returns the first run of uppercase letters, digits and hyphens, or null if there is
		// none. "ABC1234 intro" gives "ABC1234", "U2 unit" gives "U2", and "abc" gives null.
		Matcher m = p.matcher(str);
		while (m.find()) {
			int start = m.start();
			if (start < m.end()) {
				return m.group();
			}
		}

		return null;
	}

	// 插入数据
	public void insertItem(int position) {
		// Saves only the row's title, through LessonItemAdapter, after the handler sees a download
		// reach 100%.
		LessonItem lessonItem = new LessonItem();
		lessonItem.setLessonitem(((Map) listLessonItem.get(position))
				.get("lesson_title").toString());
		LessonItemAdapter lessonItemAdapter = new LessonItemAdapter(this);

		lessonItemAdapter.open();
		lessonItemAdapter.insertLessonItemState(lessonItem);
		lessonItemAdapter.close();
	}

	// 自定义Adapter
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		boolean flag = true;

		public MyAdapter(Context c) {
			this.inflater = LayoutInflater.from(c);
		}

		/**
		 * The row count follows arrayList. Rows are read by position from the lists directly, not
		 * through getItem.
		 */
		public int getCount() {
			return arrayList.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh row and attaches fresh
			// listeners. The downloadsize field ends up pointing at the last row built.
			View myView = inflater.inflate(R.layout.lesson_listview_template,null);

			TextView title = (TextView) myView.findViewById(R.id.title);
			title.setText(((Map) listLessonItem.get(position)).get("lesson_title").toString());

			downloadsize = (TextView) myView.findViewById(R.id.remark);
			downloadsize.setText((String) arrayList.get(position).get("lesson_download"));

			Button playButton = (Button) myView.findViewById(R.id.playbutton);
			final Button downloadButton = (Button) myView.findViewById(R.id.dowloadbutton);
			final Button canceldownloadButton = (Button) myView.findViewById(R.id.canceldowloadbutton);

			// The placeholder title from onCreate marks the empty-reply row, which gets no usable
			// buttons.
			if ("\u6682\u65e0\u76f8\u5173\u8d44\u6e90!".equals(arrayList.get(position).get("lesson_title"))) {
				playButton.setVisibility(View.INVISIBLE);
				downloadButton.setVisibility(View.INVISIBLE);
				canceldownloadButton.setVisibility(View.INVISIBLE);
			}
			// This is the same text the handler stores in lesson_download on completion; a
			// finished row hides its download and cancel buttons.
			if ("\u4e0b\u8f7d\u5b8c\u6210".equals(arrayList.get(position).get("lesson_download"))) {
				downloadButton.setVisibility(View.INVISIBLE);
				canceldownloadButton.setVisibility(View.INVISIBLE);
			}

			// 播放课程
			playButton.setFocusable(false);
			// Sends setSourceMessageAndroid with in0 "1", then opens PlayLessonActivity. A SOAP
			// IOException or parse error is only printed, and the screen opens anyway.
			playButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// 调用服务器setSourceMessageAndroid
					String methodName = "setSourceMessageAndroid";
					HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
					ht.debug = true;
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					SoapObject soapObject = new SoapObject(SERVICE_NS,
							methodName);

					soapObject.addProperty("in0", "1");
					soapObject.addProperty("in1", ((Map) listLessonItem
							.get(position)).get("lesson_title").toString());
					soapObject.addProperty("in2", userId);
					envelope.bodyOut = soapObject;

					try {
						ht.call(null, envelope);
						if (envelope.getResponse() != null) {
							SoapObject result = (SoapObject) envelope.bodyIn;
							System.out.println("result=" + result.getProperty(0));
						}
						
					} catch (IOException e) {						
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						
						e.printStackTrace();
					}

					// The title and classId are passed as strings; only real rows reach this
					// point, because the placeholder row's play button is hidden.
					Bundle data = new Bundle();
					data.putSerializable("lessonItem",((Map) listLessonItem.get(position)).get("lesson_title").toString());
					data.putSerializable("classId", ((Map) listLessonItem.get(position)).get("classId").toString());
					Intent intent = new Intent(LessonItemActivity.this,PlayLessonActivity.class);
					intent.putExtras(data);
					System.out.println("lessontitle="
							+ ((Map) listLessonItem.get(position)).get("lesson_title").toString());
					startActivity(intent);
				}
			});

			// 下载课程
			downloadButton.setFocusable(false);
			// The flags are stored as Booleans and read back through toString and parseBoolean.
			final String state = stateList.get(position).toString();
			final String stateCancel = stateCancelList.get(position).toString();
			boolean downloadEnabled = Boolean.parseBoolean(state);
			downloadButton.setEnabled(downloadEnabled);

			boolean cancelEnabled = Boolean.parseBoolean(stateCancel);
			canceldownloadButton.setEnabled(cancelEnabled);

			// Sends the same SOAP call as the play button but with in0 "0", then starts a download
			// of the row's file.
			downloadButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 调用服务器setSourceMessageAndroid
					String methodName = "setSourceMessageAndroid";
					HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
					ht.debug = true;
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					SoapObject soapObject = new SoapObject(SERVICE_NS,
							methodName);

					soapObject.addProperty("in0", "0");
					soapObject.addProperty("in1", ((Map) listLessonItem
							.get(position)).get("lesson_title").toString());
					soapObject.addProperty("in2", userId);
					envelope.bodyOut = soapObject;

					try {
						ht.call(null, envelope);
						if (envelope.getResponse() != null) {
							SoapObject result = (SoapObject) envelope.bodyIn;
							System.out.println("result=" + result.getProperty(0));
						}						
					} catch (IOException e) {						
						e.printStackTrace();
					} catch (XmlPullParserException e) {						
						e.printStackTrace();
					}

					String[] nameParts = ((Map) listLessonItem.get(position)).get("lesson_title").toString().split("_");
					String fileName = "";
					System.out.println(nameParts[0]);

					// Disabling the button right away keeps a second click from starting another
					// thread for this row before the first progress message arrives.
					downloadButton.setFocusable(false);
					downloadButton.setEnabled(false);
					for (int i = 0; i < nameParts.length - 1; i++) {
						if (nameToNum(nameParts[i]) != null) {
							fileName = fileName+nameToNum(nameParts[i]) + "_";
						}
					}
					fileName = fileName + nameParts[nameParts.length - 1];
					System.out.println("lessonItem=" + fileName);
					// The server folder is the first seven characters of the title's first part; a
					// first part shorter than seven characters throws here. With "ABC1234 intro_U2
					// unit_part.mp4" the path is media host + "/ABC1234/ABC1234_U2_part.mp4".
					nameParts = nameParts[0].substring(0, 7).split("_");
					final String path = "http://media.example/" + nameParts[0]+ "/" + fileName;
					// Without mounted external storage, only a toast is shown and the download
					// button stays disabled for this row view.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)// 判断手机中有无SDcard
					) {
						File dir = new File(Environment.getExternalStorageDirectory()+ "/lesson");

						// Both branches start the same thread; the only difference is that a
						// missing /lesson directory is created first.
						if (dir.exists()) {
							downThread = new DownThread();
							downThread.setPath(path);
							downThread.setDir(dir);
							downThread.setPosition(position);
							downThread.start();
							downThread.changeflag_start();
						} else {
							dir.mkdirs();
							downThread = new DownThread();
							downThread.setPath(path);
							downThread.setDir(dir);
							downThread.setPosition(position);
							downThread.start();
							downThread.changeflag_start();
						}
					} else {
						Toast.makeText(LessonItemActivity.this, "\u5185\u5b58\u4e0d\u8db3\u6216\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01",Toast.LENGTH_LONG).show();
					}
				}
			});

			// 取消下载课程
			canceldownloadButton.setFocusable(false);
			// Cancel is enabled only once a progress message has set the row's flag, so loader and
			// downThread are assigned by then. The placeholder row's enabled cancel button is
			// hidden.
			canceldownloadButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					canceldownloadButton.setFocusable(true);
					// Pausing the downloader and clearing runFlag together stop both the current
					// transfer and the loop in run.
					loader.pauseDownload();
					downThread.changeflag_stop();
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
					downThread.interrupt();
					// Every row is reset to download enabled and cancel disabled. Because each row
					// gets the same values, this row's own buttons end in that state too.
					for (int i = 0; i < arrayList.size(); i++) {
						stateList.set(i, true);
						stateCancelList.set(i, false);
						adapter.notifyDataSetChanged();
						downloadButton.setEnabled(Boolean.parseBoolean(stateList.get(i).toString()));
						canceldownloadButton.setEnabled(Boolean.parseBoolean(stateCancelList.get(i).toString()));
					}
				}
			});
			return myView;
		}

		/**
		 * Runs download repeatedly while runFlag is true, for the path, directory and row position
		 * set before start.
		 */
		class DownThread extends Thread {
			String path;
			File dir;
			int position;
			/**
			 * volatile because the main thread clears the flag while this thread reads it.
			 */
			private volatile boolean runFlag = true;
			private MyAdapter myAdapter = null;

			public boolean isRunFlag() {
				return this.runFlag;
			}

			public void setRunFlag(boolean runFlag) {
				this.runFlag = runFlag;
			}

			public String getPath() {
				return path;
			}

			public void setPath(String path) {
				this.path = path;
			}

			public File getDir() {
				return dir;
			}

			public void setDir(File dir) {
				this.dir = dir;
			}

			public int getPosition() {
				return position;
			}

			public void setPosition(int position) {
				this.position = position;
			}

			/**
			 * Sets runFlag before starting, so a thread whose flag was cleared can still run its
			 * loop.
			 */
			public void start() {
				this.runFlag = true;
				super.start();
			}

			public void changeflag_start() {
				runFlag = true;				
			}

			public void changeflag_stop() {
				runFlag = false;
			}

			public void run() {
				try {
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The flag is checked only between download calls, so clearing it takes effect
				// once the current call returns.
				while (runFlag) {
					download(path, dir, position);
				}
			}

			/**
			 * Each pass creates a new downloader and publishes it in the activity's loader field,
			 * where the main thread can pause it.
			 */
			private void download(String path, File dir, final int position) {
				loader = new SmartFileDownloader(LessonItemActivity.this, path,
						dir, 1);
				try {
					final int length = loader.getFileSize();

					// Each progress callback sends a what=1 message carrying the bytes so far, the
					// total length and the row position in arg1.
					loader.download(new SmartDownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							msg.getData().putInt("length", length);
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					});

				} catch (Exception e) {
					// Any failure sends a what=-1 message; arg1 is not set, so the handler does
					// not touch any row for it.
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "\u00e4\u00b8\u008b\u00e8\u00bd\u00bd\u00e5\u00a4\u00b1\u00e8\u00b4\u00a5");
					handler.sendMessage(msg);
				}
			}

		};

	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and it can update views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows a toast only; the row flags stay as they were.
			case -1:
				Toast.makeText(LessonItemActivity.this, "\u6682\u505c\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
				break;
			case 1:
				int size = msg.getData().getInt("size");
				int length = msg.getData().getInt("length");
				// For example, 512 of 2048 bytes gives 25.0. Only a value whose whole part is 100
				// counts as done.
				float percent = (float) size / (float) length * 100;
				String percentText = percent + "%";
				if ((int) percent == 100) {
					Toast.makeText(LessonItemActivity.this, R.string.success, Toast.LENGTH_LONG)
							.show();
					// On completion this row's download and cancel flags are cleared, and the
					// completion text replaces the progress text.
					stateList.set(msg.arg1, false);
					stateCancelList.set(msg.arg1, false);
					arrayList.get(msg.arg1).put("lesson_download", "\u4e0b\u8f7d\u5b8c\u6210");
					loader.pauseDownload();
					downThread.changeflag_stop();
					try {
						Thread.sleep(3);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					downThread.interrupt();
					// The finished row stays disabled and every other row gets its download button
					// back.
					for (int i = 0; i < arrayList.size(); i++) {
						if (i == msg.arg1) {
							stateList.set(i, false);
						} else {
							stateList.set(i, true);
						}
					}
					adapter.notifyDataSetChanged();
					// The item is stored after the list has been refreshed.
					insertItem(msg.arg1);
				} else {
					// A new map holding only the progress text replaces the row's arrayList entry,
					// while the title stays in listLessonItem. The text keeps at most two
					// decimals: "33.333332%" has its dot at index 2, so min(5, 9) cuts it to
					// "33.33" and "%" is appended. "25.0%" is cut at min(5, 4) to "25.0".
					Map map = new HashMap();
					map.put("lesson_download",
							"\u4e0b\u8f7d\u4e2d:" + percentText.substring(0, Math.min(percentText.indexOf(".") + 3, percentText.length() - 1)) + "%");
					arrayList.set(msg.arg1, map);
					stateCancelList.set(msg.arg1, true);
					// While any download reports progress, every row's download button is disabled
					// and only this row's cancel button is enabled.
					for (int i = 0; i < arrayList.size(); i++) {
						stateList.set(i, false);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
