/*
 * Lists entries fetched from a servlet under the same bottom tab bar, with the home tab
 * highlighted. onCreate wires the tabs, posts an empty request, unescapes the reply and splits it
 * into records delimited by "</fdate>". parseXml turns each record into a YlXx holding an sj field
 * and a bz field. Each record becomes a two-field list row; an empty reply instead shows a single
 * placeholder row.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsario.learning.bean.YlXx;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class YlActivity extends Activity	{
   private LinearLayout linearLayout;
   private LinearLayout publish;
   private LinearLayout change;
   private LinearLayout more;
   private LinearLayout download;
   LoginAdapter m_MyLoginAdapter;
   private Cursor cur = null;
   	/**
   	 * Tag markers for parseXml; adding their length skips past the opening tag.
   	 */
   	public static final String SJ = "<sj>";
	public static final String BZ = "<bz>";
	ArrayList listYl = new ArrayList();// 院历
	ArrayList listTzId = new ArrayList();// 通知id
   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.main);
       linearLayout = (LinearLayout)findViewById(R.id.home);
       // These listeners refer to tabs that are assigned further down. They run only after
       // onCreate has set every field.
       linearLayout.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0) {
 				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
 				publish.setBackgroundResource(R.drawable.tab_one_normal);	
 				change.setBackgroundResource(R.drawable.tab_one_normal);	
 				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(YlActivity.this, LearningMainActivity.class);
				startActivity(intent);
			}
		});
       // Home starts highlighted, marking this screen as the home tab.
       linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
       publish = (LinearLayout)findViewById(R.id.publish);
       publish.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(YlActivity.this, LessonActivity.class);
				startActivity(intent);
			}
		});
       change = (LinearLayout)findViewById(R.id.change);
       change.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
				publish.setBackgroundResource(R.drawable.tab_one_normal);	
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(YlActivity.this, NoticeTabActivity.class);
				startActivity(intent);
			}
		});
       more = (LinearLayout)findViewById(R.id.more);
       more.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
				publish.setBackgroundResource(R.drawable.tab_one_normal);	
				change.setBackgroundResource(R.drawable.tab_one_normal);
 				// Ends the app process rather than opening a screen.
 				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
       download = (LinearLayout)findViewById(R.id.download);
       download.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View arg0) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);
				more.setBackgroundResource(R.drawable.tab_one_normal);	
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
				publish.setBackgroundResource(R.drawable.tab_one_normal);	
				change.setBackgroundResource(R.drawable.tab_one_normal);
				// 下载附件界面
				Intent intent = new Intent(YlActivity.this, FileDownActivity.class);
				startActivity(intent);
			}
		});
   	try	{
	   String httpUrl="http://learning-server.example/AndroidServer/AlbetoYlsjServlet";
	   // The POST carries no body, so the servlet receives no user id.
	   HttpPost httpRequest =new HttpPost(httpUrl);
	   HttpClient httpClient=new DefaultHttpClient();
	   HttpResponse httpResponse=httpClient.execute(httpRequest);
	   String s=EntityUtils.toString(httpResponse.getEntity());
	   String data = EscapeUnescape.unescape(s);
	   data=data.trim().replaceAll("<fdate>", "");
	   // Uses the same record format as the lesson list: every "<fdate>" is removed and the text
	   // is cut at each "</fdate>".
	   String[] xmlArray=data.split("</fdate>");
	   // This does not fail on an empty reply, because "".split returns a one-element array
	   // holding "".
	   System.out.println(xmlArray[0]);
	   String sj[] = new String[xmlArray.length];
	   String bz[] = new String[xmlArray.length];
	   // Example: an empty reply makes data "" and xmlArray [""]. That one element has no tags and
	   // would make parseXml throw, so this check sends it to the placeholder branch instead.
	   if(!"".equals(data))	{
		   for(int i=0; i < xmlArray.length; i++)	{
				   YlXx fdata = parseXml(xmlArray[i]);
				   System.out.println(fdata.getSj());
				   sj[i] = fdata.getSj();
				   bz[i] = fdata.getBz();
				   // The keys "sj" and "bz" fill R.id.title and R.id.remark of the two-field row
				   // template below.
				   HashMap map=new HashMap();
				   map.put("sj", sj[i]);
				   map.put("bz", bz[i]);
				   listYl.add(map);
				   System.out.println(listYl.get(i));
		   }
	        ListView lv = (ListView)findViewById(R.id.main_listview);
	        SimpleAdapter itemAdapter = new SimpleAdapter(this, listYl, R.layout.file_listview_template,
	        			new String[]{"sj" ,"bz"}, new int[]{R.id.title, R.id.remark});
	        lv.setCacheColorHint(Color.TRANSPARENT);
	        lv.setAdapter(itemAdapter);
	   }	else	{// 没有院历数据的情况
		   // The placeholder row has only an "sj" entry, so it uses the single-field template.
		   String title = "暂无相关院历消息!";
		   HashMap map=new HashMap();
		   map.put("sj", title);
		   listYl.add(map);
		   ListView lv = (ListView)findViewById(R.id.main_listview);
		   SimpleAdapter itemAdapter = new SimpleAdapter(this, listYl, R.layout.main_listview_template,
				   new String[]{"sj"}, new int[]{R.id.title});
		   lv.setCacheColorHint(Color.TRANSPARENT);
		   lv.setAdapter(itemAdapter);
	   }
   	}	catch(Exception e)	{
   		e.printStackTrace();
   	}
}
   	// XML解析
   	public YlXx parseXml(String xmlStr) throws Exception {
	   // For "<sj>Week 1</sj><bz>Term starts</bz>" this sets sj to "Week 1" and bz to "Term
	   // starts". If a closing tag is missing, indexOf returns -1 and substring throws, which the
	   // caller's catch handles.
	   YlXx fdata = new YlXx();
	   fdata.setSj(xmlStr.substring(xmlStr.indexOf(SJ) + SJ.length(),
	   xmlStr.indexOf("</sj>")));
	   fdata.setBz(xmlStr.substring(xmlStr.indexOf(BZ) + BZ.length(),
	   xmlStr.indexOf("</bz>")));
	   return fdata;
   	}
}
