/*
 * Shows the signed-in user's current lessons under a five-tab bottom bar and opens the one the
 * user picks. onCreate wires the tab listeners, reads the user id from the local login table,
 * posts it to a lesson servlet, and splits the reply into records that parseXml turns into Lesson
 * objects. Titles and ids go into two parallel lists, so one list position selects both. Tapping a
 * row opens SelExamDialog, whose two buttons start LessonContentActivity for the same lesson with
 * a different "sfck" flag. insertLesson parses one record the same way and stores it through
 * LessonAdapter.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TestActivity extends Activity	{
	/**
	 * Opening-tag markers: parseXml finds them with indexOf and adds their length so that the
	 * substring starts just after the tag.
	 */
	public static final String LESSONID = "<lessonid>";
	public static final String LESSON = "<lesson>";
	private LinearLayout linearLayout;
	private LinearLayout publish;
	private LinearLayout change;
	private LinearLayout more;
	private LinearLayout download;
	String userId;
	LoginAdapter m_MyLoginAdapter;
	private Cursor cur = null;
	/**
	 * Row maps for the list view. Index i here and index i in listLessonId describe the same
	 * lesson, because the parse loop appends to both lists together.
	 */
	ArrayList listLesson = new ArrayList();
	ArrayList listLessonId = new ArrayList();
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lesson);
	    setTitle("您的在修课程");
        linearLayout = (LinearLayout)findViewById(R.id.home);
        // The tab listeners refer to publish, change, more and download before those fields are
        // assigned further down. This works because clicks only arrive after onCreate has
        // finished.
        linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tab handler highlights its own tab and resets the other tabs to the normal
				// background, so only one tab looks selected.
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);	
				change.setBackgroundResource(R.drawable.tab_one_normal);	
				more.setBackgroundResource(R.drawable.tab_one_normal);	
				download.setBackgroundResource(R.drawable.tab_one_normal);	
				Intent intent = new Intent(TestActivity.this, LearningMainActivity.class);
				startActivity(intent);
			}
		});
        publish = (LinearLayout)findViewById(R.id.publish);
        publish.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// This handler belongs to the tab of the current screen, so it starts no activity
 				// and only resets the other four tabs.
 				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
 				change.setBackgroundResource(R.drawable.tab_one_normal);	
 				more.setBackgroundResource(R.drawable.tab_one_normal);
 				download.setBackgroundResource(R.drawable.tab_one_normal);	
 			}
 		});
        // The lesson tab starts highlighted because it is the screen being shown.
        publish.setBackgroundResource(R.drawable.tab_two_highlight);
        change = (LinearLayout)findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				change.setBackgroundResource(R.drawable.tab_two_highlight);
 				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
 				publish.setBackgroundResource(R.drawable.tab_one_normal);	
 				more.setBackgroundResource(R.drawable.tab_one_normal);
 				download.setBackgroundResource(R.drawable.tab_one_normal);
 				Intent intent = new Intent(TestActivity.this, NoticeTabActivity.class);
 				startActivity(intent);
 			}
 		});
        more = (LinearLayout)findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				more.setBackgroundResource(R.drawable.tab_two_highlight);
 				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
 				publish.setBackgroundResource(R.drawable.tab_one_normal);	
 				change.setBackgroundResource(R.drawable.tab_one_normal);
 				download.setBackgroundResource(R.drawable.tab_one_normal);
 				// Ends the whole app process instead of opening a screen.
 				android.os.Process.killProcess(android.os.Process.myPid());
 			}
 		});
        download = (LinearLayout)findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);
 				more.setBackgroundResource(R.drawable.tab_one_normal);	
 				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);	
 				publish.setBackgroundResource(R.drawable.tab_one_normal);	
 				change.setBackgroundResource(R.drawable.tab_one_normal);
 				Intent intent = new Intent(TestActivity.this, FileDownActivity.class);
 				startActivity(intent);
			}
		});
        try	{
       		// 读取登录用户名
       		m_MyLoginAdapter = new LoginAdapter(this);
       		m_MyLoginAdapter.open();
       		cur = m_MyLoginAdapter.fetchData();
			// userId is read from column index 1 only when the login table has a row. With no row
			// it stays null and is still sent as the "par" value.
			if(cur.getCount() > 0)	{// 已有登录数据则取用户名
				userId = cur.getString(1);
			}
			// The adapter and cursor are closed before the network call, since only userId is
			// needed from them.
			m_MyLoginAdapter.close();
			cur.close();
		   String httpUrl="http://learning-server.example/AndroidServer/AlbetoLearningServlet";
		   HttpPost httpRequest =new HttpPost(httpUrl);
		   ArrayList <NameValuePair> params=new ArrayList <NameValuePair>();
		   params.add(new BasicNameValuePair("par", userId));
		   // "par" is sent as gb2312 form-encoded bytes rather than UTF-8.
		   HttpEntity httpEntity=new UrlEncodedFormEntity(params,"gb2312");
		   httpRequest.setEntity(httpEntity);
		   HttpClient httpClient=new DefaultHttpClient();
		   HttpResponse httpResponse=httpClient.execute(httpRequest);
		   String s=EntityUtils.toString(httpResponse.getEntity());
		   String data = EscapeUnescape.unescape(s);
		   // Example: the unescaped reply
		   // "<fdate><lessonid>3</lessonid><lesson>Art</lesson></fdate><fdate><lessonid>5</lessonid><lesson>Music</lesson></fdate>"
		   // loses every "<fdate>". Splitting on "</fdate>" then yields two records, and
		   // String.split drops the empty text after the last closing tag.
		   data=data.trim().replaceAll("<fdate>", "");
		   String[] xmlArray=data.split("</fdate>");
		   System.out.println(xmlArray[0]);
		   // These arrays are sized to the record count, so lesson[i] and lessonId[i] line up with
		   // xmlArray[i].
		   String lesson[] = new String[xmlArray.length];
		   int lessonId[] = new int[xmlArray.length];
		   // Any parse failure, such as a record missing a tag or a non-numeric id, jumps to the
		   // catch below. The stack trace is printed and the list view is left without an adapter.
		   try	{
			   for(int i=0; i < xmlArray.length; i++)	{
				   Lesson fdata = parseXml(xmlArray[i]);
				   System.out.println(fdata.getLesson());
				   lesson[i]=fdata.getLesson();
				   lessonId[i]=fdata.getId();
				   HashMap map=new HashMap();
				   	map.put("lesson_title", lesson[i]);
				   listLesson.add(map);
				   listLessonId.add(lessonId[i]);
				   System.out.println(listLesson.get(i));
			   }
		        ListView lv = (ListView)findViewById(R.id.lesson_listview);
		        System.out.println(lesson[0]);
		        // The "lesson_title" key of each row map is shown in the R.id.title view of the
		        // row template.
		        SimpleAdapter itemAdapter = new SimpleAdapter(this, listLesson, R.layout.main_listview_template,
		        			new String[]{"lesson_title"}, new int[]{R.id.title});
		        // A transparent cache hint keeps the list background from turning solid while
		        // scrolling.
		        lv.setCacheColorHint(Color.TRANSPARENT);
		        lv.setAdapter(itemAdapter);
		        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 将ListView中的项和事件处理方法捆绑
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View v, final int position, long arg3) {
						// position is final so that the two button listeners can later use it to
						// index listLessonId and listLesson.
						final SelExamDialog dialog = new SelExamDialog(TestActivity.this);
						dialog.show();
						Button cqButton = (Button)dialog.findViewById(R.id.cqButton);
						Button xdButton = (Button)dialog.findViewById(R.id.xdButton);
						cqButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle data = new Bundle();
								// classId is turned back into an int from the string of the stored
								// Integer. className is the toString of the row map, for example
								// "{lesson_title=Art}".
								data.putSerializable("classId", Integer.parseInt(listLessonId.get(position).toString()));
								data.putSerializable("className", listLesson.get(position).toString());
								// "1" marks the cqButton path; the xdButton handler below sends
								// the same extras with "2".
								data.putSerializable("sfck", "1");
								Intent intent = new Intent(TestActivity.this, LessonContentActivity.class);
								intent.putExtras(data);
								System.out.println(listLessonId.get(position));
								startActivity(intent);
								// The dialog is dismissed after the activity starts, so returning
								// to this screen shows the list again.
								dialog.dismiss();
							}
						});
						xdButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle data = new Bundle();
								data.putSerializable("classId", Integer.parseInt(listLessonId.get(position).toString()));
								data.putSerializable("className", listLesson.get(position).toString());
								data.putSerializable("sfck", "2");
								Intent intent = new Intent(TestActivity.this, LessonContentActivity.class);
								intent.putExtras(data);
								System.out.println(listLessonId.get(position));
								startActivity(intent);
								dialog.dismiss();
							}
						});
					}
		   		});
		    }	catch(Exception e)	{
		    	e.printStackTrace();
		    }
		   System.out.println(data);
        }	catch(ClientProtocolException e)	{
        	e.printStackTrace();
        }	catch (IOException e) {
				Toast.makeText(this, "服务器连接失败！", Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * Reads the text between the first "<lessonid>" and "</lessonid>" as the id, and the text
     * between "<lesson>" and "</lesson>" as the title. For
     * "<lessonid>12</lessonid><lesson>Art</lesson>" it returns id 12 and title "Art". If a closing
     * tag is missing, indexOf returns -1 and substring throws; a non-numeric id throws
     * NumberFormatException.
     */
    public Lesson parseXml(String xmlStr) throws Exception {
        Lesson fdata = new Lesson();
        fdata.setId(Integer.parseInt(xmlStr.substring(xmlStr.indexOf(LESSONID)
            + LESSONID.length(), xmlStr.indexOf("</lessonid>"))));// 设置课程ID
        fdata.setLesson(xmlStr.substring(xmlStr.indexOf(LESSON)
            + LESSON.length(), xmlStr.indexOf("</lesson>")));// 设置课程标题

        return fdata;
    }
    public void insertLesson(String xmlStr) {// 插入数据库
        Lesson fdata = new Lesson();
        fdata.setId(Integer.parseInt(xmlStr.substring(xmlStr.indexOf(LESSONID)
            + LESSONID.length(), xmlStr.indexOf("</lessonid>"))));// 设置课程ID
        fdata.setLesson(xmlStr.substring(xmlStr.indexOf(LESSON)
            + LESSON.length(), xmlStr.indexOf("</lesson>")));// 设置课程标题
        // A new LessonAdapter is opened and closed around the single insert, so no database handle
        // is held between calls.
        LessonAdapter adapter = new LessonAdapter(this);
        adapter.open();
        adapter.insertData(fdata);
        adapter.close();
      }
    
}
