/*
 * Fetches and lists items for one class. onCreate first wires the same tab bar as the other main
 * screens, then reads the user id from the local login table. It then posts classId, sfck and that
 * user id as form fields par, par1 and par2 to the Zy servlet. The reply is unescaped, split into
 * records on the fdate tags, and each record is parsed by parseXml into a ZyItem whose zymc and
 * zysfpy fill the list rows. An empty reply shows a single placeholder row instead, and any
 * exception is printed and leaves the list unset.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsario.learning.bean.ZyItem;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class KcZyActivity extends Activity {
	private Cursor cur = null;
	LoginAdapter m_MyLoginAdapter;
	/**
	 * One HashMap per list row, keyed zymc, zysfpy and zyjsrq, or zyxx for the placeholder; the
	 * SimpleAdapter reads it directly.
	 */
	ArrayList listZy = new ArrayList();
	String userId;
	ArrayList listTzId = new ArrayList();
	/**
	 * Opening tags that parseXml searches for; their lengths give the start of each value, while
	 * the closing tags are written inline there.
	 */
	public final static String ZYMC = "<zymc>";
	public final static String ZYSFPY = "<zysfpy>";
	public final static String ZYJSRQ = "<zyjsrq>";

	private LinearLayout linearLayout, publish, change, more, download;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		linearLayout = (LinearLayout) findViewById(R.id.home);// 首页
		linearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);	
				Intent intent = new Intent(KcZyActivity.this,LearningMainActivity.class);
				startActivity(intent);
			}
		});
		// Home starts highlighted on this screen.
		linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
		publish = (LinearLayout) findViewById(R.id.publish);
		publish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(KcZyActivity.this, LessonActivity.class);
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
				Intent intent = new Intent(KcZyActivity.this,NoticeTabActivity.class);
				startActivity(intent);
			}
		});
		more = (LinearLayout) findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		download = (LinearLayout) findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);	
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				// The download tab opens the local lesson list.
				Intent intent = new Intent(KcZyActivity.this,FileDownActivity.class);
				startActivity(intent);
			}
		});	
		m_MyLoginAdapter = new LoginAdapter(this);
		m_MyLoginAdapter.open();
		cur = m_MyLoginAdapter.fetchData();

		// With no login row userId stays null and is still sent as par2.
		if (cur.getCount() > 0) {
			userId = cur.getString(1);
		}
		m_MyLoginAdapter.close();
		cur.close();

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The extras must carry classId as an Integer and sfck as a String; a missing one fails at
		// toString inside the try below and leaves the list empty.
		Integer classId = (Integer) data.getSerializable("classId");
		String sfck = (String) data.getSerializable("sfck");

		System.out.println(classId);
		System.out.println(userId);
		// The HTTP request runs on the thread that calls onCreate.
		try {

			String httpUrl = "http://learning.example/AndroidServer/ZyServlet";
			// HttpPost请求
			HttpPost httpRequest = new HttpPost(httpUrl);
			// The three fields go out as a form body encoded with gb2312, so non-ASCII values are
			// percent-encoded in that charset.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("par", classId.toString()));
			params.add(new BasicNameValuePair("par1", sfck.toString()));
			params.add(new BasicNameValuePair("par2", userId));
			/*
			 * HttpEntity接口的实作物件用来配置HttpMessage实体资料，既可以配置串流实体，也可以配置缓冲实体，
			 * 抽象类AbstractHttpEntity中的方法简化了不同实体实作
			 */
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "gb2312");
			httpRequest.setEntity(httpEntity);
			// 取得HttpClient 实例
			HttpClient httpClient = new DefaultHttpClient();
			// 取得HtpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 取得返回的資料
			String str = EntityUtils.toString(httpResponse.getEntity());
			// 解码服务器返回的转义字符串
			String xmlStr = EscapeUnescape.unescape(str);

			// Every opening fdate tag is removed and the text is then split on the closing tag, so
			// "<fdate>A</fdate><fdate>B</fdate>" yields ["A","B"]; split drops the trailing empty
			// string.
			xmlStr = xmlStr.trim().replaceAll("<fdate>", "");

			String[] xmlArray = xmlStr.split("</fdate>");
			System.out.println(xmlArray[0]);

			String[] zymc = new String[xmlArray.length];
			String[] zysfpy = new String[xmlArray.length];
			String[] zyjsrq = new String[xmlArray.length];
			// "".split gives a one-element array holding an empty string, so an empty reply is
			// detected from the string, not from the array length.
			if (!"".equals(xmlStr)) {
				for (int i = 0; i < xmlArray.length; i++) {
					// parseXml throws when a record lacks one of the tags; the outer catch then
					// skips the rest and no adapter is set, even for rows already added.
					ZyItem fdata = parseXml(xmlArray[i]);
					System.out.println(fdata.getZymc());
					zymc[i] = fdata.getZymc();
					zysfpy[i] = fdata.getZysfpy();
					zyjsrq[i] = fdata.getZyjsrq();
					HashMap map = new HashMap();
					map.put("zymc", zymc[i]);
					map.put("zysfpy", zysfpy[i]);
					map.put("zyjsrq", zyjsrq[i]);
					listZy.add(map);
					System.out.println(listZy.get(i));
				}
				// 绑定下拉框架
				// 第一参数为上下文
				// 第二参数为数据源，放在List里面。
				// 第三参数设置listview每行的布局文件。
				// 第四参数设置datasource有哪些column，放在一个string 数组中。
				// 第五参数设置listview每行有哪些控件用来显示column，放在一个int数组中。
				ListView lv = (ListView) findViewById(R.id.main_listview);
				// Only zymc and zysfpy are shown, in the title and remark views; zyjsrq stays in
				// the map.
				SimpleAdapter itemAdapter = new SimpleAdapter(this, listZy,
						R.layout.file_listview_template, new String[] { "zymc",
								"zysfpy" }, new int[] { R.id.title, R.id.remark });
				// A transparent cache colour hint keeps the list from drawing a solid background
				// while it scrolls.
				lv.setCacheColorHint(Color.TRANSPARENT);
				lv.setAdapter(itemAdapter);
			} else {
				// The placeholder uses a different row template and the key zyxx, bound to the
				// title only.
				String title = "暂无相关作业!";
				HashMap map = new HashMap();
				map.put("zyxx", title);
				listZy.add(map);
				ListView lv = (ListView) findViewById(R.id.main_listview);
				SimpleAdapter itemAdapter = new SimpleAdapter(this, listZy,
						R.layout.main_listview_template,
						new String[] { "zyxx" }, new int[] { R.id.title });
				lv.setCacheColorHint(Color.TRANSPARENT);
				lv.setAdapter(itemAdapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each tag it takes the text between the first opening tag and the first closing tag: in
	 * "<zymc>A</zymc>..." zymc starts at 0, so the value starts at index 6, and "</zymc>" sits at
	 * 7, giving "A". A missing tag makes indexOf return -1 and substring throw.
	 */
	public ZyItem parseXml(String xmlStr) throws Exception {
		ZyItem fdata = new ZyItem();
		fdata.setZymc(xmlStr.substring(xmlStr.indexOf(ZYMC) + ZYMC.length(),
				xmlStr.indexOf("</zymc>")));
		fdata.setZysfpy(xmlStr.substring(
				xmlStr.indexOf(ZYSFPY) + ZYSFPY.length(),
				xmlStr.indexOf("</zysfpy>")));
		fdata.setZyjsrq(xmlStr.substring(
				xmlStr.indexOf(ZYJSRQ) + ZYJSRQ.length(),
				xmlStr.indexOf("</zyjsrq>")));
		return fdata;

	}
}
